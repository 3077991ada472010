/*
 * Submit actions for two-field account forms. Kind 0 logs in with an email and a password; any
 * other kind checks a code and sets a new password. Both read trimmed text from the two fields and
 * check it locally first. On failure they set a localized status; on success they pass a
 * CredentialRequestAction and a result handler to the activity's runAccountRequest.
 */
package app.account;

import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.melvato.granny.AccountActivity;

public final class FormSubmitAction implements Function0 {

    public final int kind;

    public final AccountActivity activity;

    public final EditText firstField;

    public final EditText secondField;

    /**
     * The kind comes last here, after the two fields, unlike ActionHandler where it comes first.
     */
    public FormSubmitAction(AccountActivity accountActivity, EditText editText, EditText editText2, int i) {
        this.kind = i;
        this.activity = accountActivity;
        this.firstField = editText;
        this.secondField = editText2;
    }

    @Override
    public final Object invoke() {
        EditText secondField = this.secondField;
        AccountActivity accountActivity = this.activity;
        EditText firstField = this.firstField;
        switch (this.kind) {
            case 0: {
                int i = AccountActivity.resultCanceled;
                accountActivity.getClass();
                String trimmedText = AccountActivity.getTrimmedText(firstField);
                String trimmedText2 = AccountActivity.getTrimmedText(secondField);
                // If isValidEmail returns false, this method sets no status of its own and sends
                // nothing.
                if (accountActivity.isValidEmail(trimmedText)) {
                    if (trimmedText2.length() == 0) {
                        accountActivity.setStatus(accountActivity.localize("error_fill_all_fields"));
                    } else {
                        // The email is stored on the activity before the request. The result
                        // handler also receives it, so an unverified account can be sent a new
                        // verification email.
                        accountActivity.email = trimmedText;
                        accountActivity.runAccountRequest("logging_in", new CredentialRequestAction(accountActivity, trimmedText, trimmedText2, 1), new ActionHandler(0, accountActivity, trimmedText));
                    }
                }
                break;
            }
            default: {
                int i2 = AccountActivity.resultCanceled;
                accountActivity.getClass();
                String trimmedText3 = AccountActivity.getTrimmedText(firstField);
                String trimmedText4 = AccountActivity.getTrimmedText(secondField);
                // The code must be exactly 6 characters and is checked first. "12345" with any
                // password reports only the code format error.
                if (trimmedText3.length() != 6) {
                    accountActivity.setStatus(accountActivity.localize("error_invalid_code_format"));
                } else if (trimmedText4.length() < 8) {
                    accountActivity.setStatus(accountActivity.localize("error_weak_password"));
                } else {
                    accountActivity.runAccountRequest("verifying_code", new CredentialRequestAction(accountActivity, trimmedText3, trimmedText4, 0), new AccountResultHandler(accountActivity, 3));
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
