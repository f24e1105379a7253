/*
 * Turns a wake-up key sent by a hybrid page into navigation. invoke looks up the key's activity
 * class in HybridBridge and then dispatches on the key. For each key, parms is JSON parsed by Gson
 * into WakeUpParams, whose fields pick the target. It returns true for any handled key, even when
 * nothing is started because parms or url is empty.
 */
package com.belnovel.pms.module.hybrid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.hybrid.HybridBridge;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.module.WakeUpParams;
import com.google.gson.Gson;

public class PageInvoke {
    private Context context;
    public final static String wakeUpKeyParams = "wakeUpKeyParams";
    private static final String errorNOWay = "访问路径或者参数为空！";
    private static final String errorParams = "参数为空";

    public PageInvoke(Context context) {
        this.context = context;
    }

    /**
     * 根据唤起key跳转到对应页面，未注册该key时返回false
     */
    public boolean invoke(String wakeUpKey, String url, String parms) {
        // A key must both resolve to a class here and have a case below; either miss returns
        // false.
        Class page = HybridBridge.getInstance().getPage(wakeUpKey);
        if (page == null) {
            return false;
        }
        // Only the openWebInApp, innOrderDetail and CjiaHybrid branches start this intent.
        Intent intent = new Intent(context, page);
        switch (wakeUpKey) {
            // Returns to the main screen at wakeUpParams.tabindex, passing pageurl along; a
            // missing tabindex does nothing.
            case HybridConfig.wakeUpKey_nativeHome:
                if (!TextUtils.isEmpty(parms)) {
                    Gson gson = new Gson();
                    WakeUpParams wakeUpParams = gson.fromJson(parms, WakeUpParams.class);
                    if (wakeUpParams.tabindex != null) {
                        DCPMSApplation.getInstance().goBackMain2(context, wakeUpParams.tabindex, 1, wakeUpParams.pageurl);
                    }

                }
                break;
            // Takes title and url from parms only; the url argument is not used here.
            case HybridConfig.wakeUpKey_openWebInApp://open new page
                if (!TextUtils.isEmpty(parms)) {
                    Gson gson = new Gson();
                    WakeUpParams wakeUpParams = gson.fromJson(parms, WakeUpParams.class);
                    intent.putExtra("title", wakeUpParams.title);
                    intent.putExtra("url", wakeUpParams.url);
                    context.startActivity(intent);

                }
                break;
            case HybridConfig.wakeUpKey_innOrderDetail:
                if (!TextUtils.isEmpty(parms)) {
                    Gson gson = new Gson();
                    WakeUpParams wakeUpParams = gson.fromJson(parms, WakeUpParams.class);
                    // Passes the whole parsed object under wakeUpKeyParams, so WakeUpParams must
                    // be Serializable or Parcelable for putExtra.
                    intent.putExtra(PageInvoke.wakeUpKeyParams, wakeUpParams);
                    context.startActivity(intent);
                }
                break;

            // Hands the url to whichever app handles ACTION_VIEW; having no such app is caught,
            // and an empty parms or url shows a toast instead.
            case HybridConfig.wakeUpKey_openBrowser://open new page
                if (!TextUtils.isEmpty(parms)) {
                    Gson gson = new Gson();
                    WakeUpParams wakeUpParams = gson.fromJson(parms, WakeUpParams.class);
                    if (!TextUtils.isEmpty(wakeUpParams.url)) {
                        Intent action = new Intent();
                        action.setAction(Intent.ACTION_VIEW);
                        Uri data = Uri.parse(wakeUpParams.url);
                        action.setData(data);
                        try {
                            context.startActivity(action);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.show(errorNOWay);
                    }
                } else {
                    ToastUtils.show(errorParams);
                }
                break;
            // Uses the url argument, with an optional title from parms; an empty url starts
            // nothing but still returns true.
            case HybridConfig.wakeUpKey_CjiaHybrid:
                if (!TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(parms)) {
                        Gson gson = new Gson();
                        WakeUpParams wakeUpParams = gson.fromJson(parms, WakeUpParams.class);
                        intent.putExtra("title", wakeUpParams.title);
                    }
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
                break;
            // A key that resolves to a class but has no case here reports false.
            default:
                return false;
        }
        return true;
    }
}
