/*
 * Logs a user in with the account name and password sent by the page, then reports the result to
 * its JS callbacks. A progress dialog is shown before the request is made. On success the app
 * shows a toast and sends a ResultModel with code 0 and the user. On error it shows the server
 * message and sends a ResultModel with the error code and message. Empty params return without any
 * request.
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.Context;
import android.text.TextUtils;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.hybrid.hybridModel.ResultModel;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.User;
import com.belnovel.pms.net.model.body.UserBody;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridHandlerLogin extends AbstractHybridHandler
{

    public HybridHandlerLogin(Context context, HybridWebView webView)
    {
        super(context, webView);
    }

    @Override
    public void callNative(String params, final CallbackListener callbackListener)
    {

        if (TextUtils.isEmpty(params))
        {
            return;
        }

        try
        {
            JSONObject jsonParam = new JSONObject(params);

            String accountName = jsonParam.optString("accountName");
            String password = jsonParam.optString("password");

            // These are final because the anonymous subscriber reads them when the response
            // arrives, after callNative has returned.
            final String successJsBridge = jsonParam.optString("success");
            final String faildJsBridge = jsonParam.optString("failed");
            // Both onNext and onError below dismiss this dialog, so each of the two outcomes
            // closes it.
            CustomDialogHelper.showProgress(context);
            ApiWrapperDCPMS.login(new UserBody(accountName, password)).subscribe(new NewSubscriber<User>(context)
            {
                @Override
                public void onNext(User user)
                {
                    // The base subscriber's onNext runs first, before the dialog is closed and the
                    // reply is built.
                    super.onNext(user);
                    CustomDialogHelper.dismissProgress();
                    ToastUtils.show("登录成功!");

                    ResultModel resultModel = new ResultModel(0, user);
                    Gson gson = new Gson();
                    String jsonResult = gson.toJson(resultModel);

                    // The reply is serialised with Gson from ResultModel, not built with
                    // JSONObject as in the other handlers.
                    callbackListener.callbackJS(successJsBridge, jsonResult);
                }

                @Override
                protected void onError(AppException ex)
                {
                    super.onError(ex);
                    CustomDialogHelper.dismissProgress();
                    ToastUtils.show(ex.responseMessage);

                    // The failure reply uses the same ResultModel shape as success, so the page
                    // reads the code and payload from one structure. The response code is cast to
                    // int to fit it.
                    ResultModel resultModel = new ResultModel((int)ex.responseCode, ex.responseMessage);
                    Gson gson = new Gson();
                    String jsonResult = gson.toJson(resultModel);

                    callbackListener.callbackJS(faildJsBridge, jsonResult);
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
