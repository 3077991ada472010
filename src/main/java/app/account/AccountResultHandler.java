/*
 * Receives an ApiResult from an account request and picks the next step on the shared
 * AccountActivity. For kinds 0 to 4, a SuccessResult moves the flow forward: the verify screen,
 * finishing with the result, a "code sent" status, a return to login after a password reset, or
 * the reset screen. Any other result is passed to showResultStatus. The default kind ignores the
 * outcome and always shows "verify".
 */
package app.account;

import p.l_2;
import app.strings.ApiResult;
import app.strings.SuccessResult;

import kotlin.Unit;

import com.melvato.granny.AccountActivity;

import kotlin.jvm.functions.Function1;

public final class AccountResultHandler implements l_2 {
    /**
     * Fixed at construction; picks which success step c applies.
     */
    public final int kind;
    public final AccountActivity activity;

    public AccountResultHandler(AccountActivity accountActivity, int i) {
        this.kind = i;
        this.activity = accountActivity;
    }

    @Override
    public final Object c(Object obj) {
        AccountActivity accountActivity = this.activity;
        switch (this.kind) {
            case 0: {
                // The argument is cast without a check, so an object that is not an ApiResult
                // throws ClassCastException; every branch does the same cast.
                ApiResult apiResult = (ApiResult) obj;
                int i = AccountActivity.resultCanceled;
                if (apiResult instanceof SuccessResult) {
                    accountActivity.showScreen("verify");
                } else {
                    accountActivity.showResultStatus(apiResult);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ApiResult apiResult2 = (ApiResult) obj;
                int i2 = AccountActivity.resultCanceled;
                if (apiResult2 instanceof SuccessResult) {
                    // This cast is guarded by the instanceof test above.
                    accountActivity.finishWithResult((SuccessResult) apiResult2);
                } else {
                    accountActivity.showResultStatus(apiResult2);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                ApiResult apiResult3 = (ApiResult) obj;
                int i3 = AccountActivity.resultCanceled;
                if (apiResult3 instanceof SuccessResult) {
                    // Uses the activity's email as it stands when the reply arrives.
                    accountActivity.setStatus(accountActivity.localize("code_sent_to", accountActivity.email));
                } else {
                    accountActivity.showResultStatus(apiResult3);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                ApiResult apiResult4 = (ApiResult) obj;
                int i4 = AccountActivity.resultCanceled;
                if (apiResult4 instanceof SuccessResult) {
                    // The success message goes into pendingStatus before the screen switch rather
                    // than straight to setStatus.
                    accountActivity.pendingStatus = accountActivity.localize("password_reset_success");
                    accountActivity.showScreen("login");
                } else {
                    accountActivity.showResultStatus(apiResult4);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                ApiResult apiResult5 = (ApiResult) obj;
                int i5 = AccountActivity.resultCanceled;
                if (apiResult5 instanceof SuccessResult) {
                    accountActivity.showScreen("reset");
                } else {
                    accountActivity.showResultStatus(apiResult5);
                }
                return Unit.INSTANCE;
            }
            default: {
                ApiResult apiResult6 = (ApiResult) obj;
                int i6 = AccountActivity.resultCanceled;
                accountActivity.showScreen("verify");
                return Unit.INSTANCE;
            }
        }
    }
}
