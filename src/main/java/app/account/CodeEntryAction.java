/*
 * Reads the text of one EditText through AccountActivity.getTrimmedText and acts on it according
 * to kind. Kind 0 checks a six-character code and sends it for verification. Kind 1 checks an
 * address, stores it and requests a password reset code. The remaining kinds store the text as the
 * email and switch to the "forgot" or "register" screen.
 */
package app.account;

import p.a_2;
import android.widget.EditText;

import kotlin.Unit;

import com.melvato.granny.AccountActivity;

import kotlin.jvm.functions.Function0;

public final class CodeEntryAction implements a_2 {
    public final int kind;
    public final AccountActivity activity;
    public final EditText input;

    public CodeEntryAction(AccountActivity accountActivity, EditText editText, int i) {
        this.kind = i;
        this.activity = accountActivity;
        this.input = editText;
    }

    @Override
    public final Object a() {
        AccountActivity accountActivity = this.activity;
        EditText editText = this.input;
        switch (this.kind) {
            case 0:
                int i2 = AccountActivity.resultCanceled;
                String trimmedText = AccountActivity.getTrimmedText(editText);
                // Only the length is checked, so any six characters pass; with five characters the
                // format error is shown and no request is made.
                if (trimmedText.length() != 6) {
                    accountActivity.setStatus(accountActivity.localize("error_invalid_code_format"));
                    return Unit.INSTANCE;
                }
                accountActivity.runAccountRequest("verifying_code", new EmailRequestAction(accountActivity, trimmedText, 0), new AccountResultHandler(accountActivity, 1));
                return Unit.INSTANCE;
            case 1:
                int i3 = AccountActivity.resultCanceled;
                String trimmedText2 = AccountActivity.getTrimmedText(editText);
                // When the check fails, the method returns without setting a status here.
                if (!accountActivity.isValidEmail(trimmedText2)) {
                    return Unit.INSTANCE;
                }
                // Stored before the request so that a later reset step, which reads
                // activity.email, uses this address.
                accountActivity.email = trimmedText2;
                accountActivity.runAccountRequest("sending_reset_code", new EmailRequestAction(accountActivity, trimmedText2, 1), new AccountResultHandler(accountActivity, 4));
                return Unit.INSTANCE;
            case 2:
                int i4 = AccountActivity.resultCanceled;
                // Copied without validation, even when empty.
                accountActivity.email = AccountActivity.getTrimmedText(editText);
                accountActivity.showScreen("forgot");
                return Unit.INSTANCE;
            default:
                int i5 = AccountActivity.resultCanceled;
                accountActivity.email = AccountActivity.getTrimmedText(editText);
                accountActivity.showScreen("register");
                return Unit.INSTANCE;
        }
    }
}
