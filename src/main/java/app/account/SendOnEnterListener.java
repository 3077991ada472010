/*
 * Lets a text field submit through an ActionLambda from the soft keyboard.
 */
package app.account;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.model.ActionLambda;

/** The keyboard's Send action runs the stored action. */
public final class SendOnEnterListener implements TextView.OnEditorActionListener {
    public final ActionLambda action;

    public SendOnEnterListener(ActionLambda action) {
        this.action = action;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning true consumes the Send action; any other action returns false so the field
        // handles it normally.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            action.invoke();
            return true;
        }
        return false;
    }
}
