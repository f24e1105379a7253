package com.belnovel.pms.net;

import android.content.Context;
import android.view.View;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.ex.SubAPICallback;
import com.belnovel.framework.router.Router;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.pms.R;
import com.belnovel.pms.base.CommonConst;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.ui.LoginActivity;

/**
 * Base subscriber that maps AppException types to toasts or a re-login dialog. Passing
 * hideMessageToast true hides the server-message toast.
 */
public abstract class NewSubscriber<T> extends SubAPICallback<T> {
    private boolean hideMessageToast = false;
    private Context context;

    public NewSubscriber(Context context) {
        this.context = context;
    }

    public NewSubscriber(Context context, boolean hideMessageToast) {
        this.context = context;
        this.hideMessageToast = hideMessageToast;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCompleted() {

    }

    /**
     * Final, so every error goes through SubAPICallback. Subclasses customise behaviour through
     * onError(AppException).
     */
    @Override
    public final void onError(Throwable e) {
        super.onError(e);
    }

    @Override
    public void onNext(T t) {

    }

    @Override
    protected void onError(AppException e) {
        // The narrowing cast truncates any responseCode outside the int range.
        final int code = (int) e.responseCode;
        final String responseMessage = e.responseMessage;
        switch (e.type) {
            case AppException.ErrorType.PARSE_JSON:
            case AppException.ErrorType.TIMEOUT:
            case AppException.ErrorType.IO:
                ToastUtils.show(context.getString(R.string.request_error));
                break;
            default:
                break;
        }

        // Type SERVER gives the same toast as the types in the switch above, but it is checked
        // separately.
        if (e.type == AppException.ErrorType.SERVER) {
            ToastUtils.show(context.getString(R.string.request_error));
        } else if (e.type == AppException.ErrorType.MANUAL) {
            // invalid token: ask the user to log in again
            if (code == CommonConst.ERROR_CODE_TOKEN_INVALID || code == CommonConst.ERROR_CODE_BIZ_RESTART_LOGIN) {
                CustomDialogHelper.OnePositiveButtonDialog(context, "提示", context.getString(R.string.token_invalid), "登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DCPMSApplation.getInstance().logout();
                        Router.build(LoginActivity.class).go(context);
                    }
                });
                // The return skips the message toast, so only the dialog shows.
                return;
            }
            // These three codes show nothing. Any other code toasts the message unless
            // hideMessageToast is set.
            switch (code) {
                case 19020006:
                    break;
                case 19020007:
                    break;
                case 19020009:
                    break;
                default:
                    if (!hideMessageToast)
                        ToastUtils.show(e.getMessage());
                    break;
            }
        }
    }
}
