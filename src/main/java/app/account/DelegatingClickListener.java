/*
 * Click listener that runs the held Function0 on every click; each kind ends in the same invoke()
 * call and differs only in which activity class it reads a static value from.
 */
package app.account;

import android.view.View;

import com.melvato.granny.AccountActivity;
import com.melvato.granny.ChatActivity;
import com.melvato.granny.TextActivity;

import kotlin.jvm.functions.Function0;

public final class DelegatingClickListener implements View.OnClickListener {
    public final int kind;
    public final Function0 action;

    /**
     * The action is stored as given; a null action would throw NullPointerException on the first
     * click.
     */
    public DelegatingClickListener(Function0 action, int i) {
        this.kind = i;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int i = AccountActivity.resultCanceled;
                // The action's return value is discarded.
                this.action.invoke();
                return;
            case 1:
                int i2 = ChatActivity.resultCanceled;
                this.action.invoke();
                return;
            default:
                int i3 = TextActivity.resultCanceled;
                this.action.invoke();
                return;
        }
    }
}
