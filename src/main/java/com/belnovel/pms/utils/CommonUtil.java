/*
 * Static helpers shared across the app: opening the update screen, dialing, opening hybrid web
 * pages, trimming and masking text, formatting amounts held in hundredths, and finding external
 * storage. One static timestamp, lastClickTime, is shared by every caller of isClickSoFast, so all
 * callers use a single debounce window; startHybridBrowserForPage relies on it with a 400 ms
 * window. getSDPath(String) builds on getSDPath(), which in turn depends on hasSdcard.
 */
package com.belnovel.pms.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.belnovel.framework.router.Router;
import com.belnovel.framework.uikit.base.BaseActivity;
import com.belnovel.framework.utils.log.CjiaLog;
import com.belnovel.pms.R;
import com.belnovel.pms.module.hybrid.CjiaHybrid;
import com.belnovel.pms.net.model.Version;
import com.belnovel.pms.ui.AppUpdateActivity;

import java.io.File;
import java.text.DecimalFormat;

public class CommonUtil {

    /**
     * Hands the Version to AppUpdateActivity as a serializable extra. The slide-in animation is
     * applied only when the context is a BaseActivity, because overridePendingTransition needs an
     * Activity.
     */
    public static void updateAppVersion(Context context, Version version) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppUpdateActivity.key_Version, version);
        Router.build(AppUpdateActivity.class)
                .extras(bundle)
                .go(context);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).overridePendingTransition(R.anim.push_bottom_in, android.R.anim.fade_out);
        }
    }

    /**
     * Keeps the first length characters and adds an ellipsis, so ("abcdef", 3) gives "abc...".
     * Text no longer than length is returned unchanged, and null or empty input becomes "".
     */
    public static String overlength(String str, int length) {
        if (str != null && !TextUtils.isEmpty(str)) {
            if (str.length() > length)
                str = str.substring(0, length) + "...";
        } else {
            str = "";
        }
        return str;
    }

    public static void call(Context context, String phoneNo) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        // NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * price is in hundredths. 12345 gives "123.45", and 5 gives "0.05" because the pattern keeps
     * at least one integer digit and exactly two decimals.
     */
    public static String formatPaymentPrice(long price) {
        DecimalFormat format = new DecimalFormat();
        format.applyPattern("##0.00");
        return format.format(price / 100.0);
    }

    /**
     * Uses the same scale with grouping every three digits, so 123456789 gives "1,234,567.89" in
     * comma-grouping locales.
     */
    public static String formatShowCash(long price) {
        DecimalFormat format = new DecimalFormat();
        format.applyPattern("##,##0.00");
        return format.format(price / 100.0);
    }


    /**
     * 电话加密
     * 不符合加密规则的 返回原电话号码
     */
    public static String addPassPhone(String phone) {
        // Only 11-character numbers are masked: characters 3 to 6 become asterisks, so
        // "12345678901" gives "123****8901".
        if (phone.length() == 11)
            return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        CjiaLog.d("电话号码不符合加密规则");
        return phone;
    }


    /**
     * 避免快速点击时，启动同一个activity多个实例。
     */
    private static long lastClickTime;

    /**
     * Returns true when fewer than mistiming ms have passed since the last accepted call. Only
     * accepted calls move lastClickTime, so a burst of rejected taps does not stretch the window.
     * A zero or negative gap counts as not too fast.
     */
    public static boolean isClickSoFast(long mistiming) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD > 0 && timeD < mistiming) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static void startHybridBrowserForPage(Context pContext, String pageTitle, String pageUrl) {
        // A second launch within 400 ms of an accepted one is dropped, so a double tap opens one
        // page.
        if (CommonUtil.isClickSoFast(400)) {
            return;
        }
        Intent intent = new Intent(pContext, CjiaHybrid.class);
        intent.putExtra("title", pageTitle);
        intent.putExtra("url", pageUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pContext.startActivity(intent);

    }


    /**
     * 判断是否有外存卡
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as absent.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取内存卡路径，无外存卡时返回null
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = hasSdcard(); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
        }
        return sdDir == null ? null : sdDir.toString();

    }

    /**
     * 获取完整内存卡路径
     */
    public static String getSDPath(String path) {
        // Puts path under the storage root and creates any missing directories before returning
        // the full path.
        String sdPath = getSDPath() + File.separator + path;
        File file = new File(sdPath);
        if (file != null) {
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return sdPath;
    }
}
