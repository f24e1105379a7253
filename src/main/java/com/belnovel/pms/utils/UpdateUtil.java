/*
 * Downloads the update APK to external storage while a progress notification is shown, then drives
 * installation. showNotification creates the static notificationManager and progressNotification.
 * downloadApkFile, hideNotification and setPendIntent all use them, so showNotification has to run
 * first. A finished download is not installed here; its file is posted as an ApkDownLoadEvent on
 * EventBus. installProcess installs a given file: on Android O and later it first checks the
 * unknown-sources permission. The application flag isDownLoadNotifiIsShow stops a second download
 * from starting its notification while one is active.
 */
package com.belnovel.pms.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.framework.utils.DownloadUtil;
import com.belnovel.framework.utils.log.CjiaLog;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.net.model.events.ApkDownLoadEvent;
import com.belnovel.pms.net.model.events.InstallPermissionSettingEvent;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class UpdateUtil {

    /**
     * A fixed id, so every notify and cancel call updates or removes the same notification.
     */
    private static final int NOTIFICATION = 10001;
    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder progressNotification;
    /**
     * The same file name is used for each download, so a new APK takes the place of the previous
     * one in the temp directory.
     */
    private static String apkName = "DCPMS.apk";

    /**
     * 下载最新APP
     */
    public static void downloadApkFile(final Activity activity, final String url) {
        // Without mounted external storage, nothing is downloaded and the notification is only
        // hidden.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断是否有内存卡
            File apkFile = new File(CommonUtil.getSDPath("temp"), apkName);
            // Deletes any earlier APK first so the new download is not mixed with an old file at
            // the same path.
            if (apkFile.exists()) { // 检测原来文件，谨慎删除
                apkFile.delete();
            }
            DownloadUtil util = new DownloadUtil();
            try {
                util.startDownload(url, new FileCallBack(CommonUtil.getSDPath("temp"), apkName) {
                    // Lives inside this callback, so each download starts counting from zero.
                    int preProgress = 0;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show("下载失败,请稍后重试。");
                        hideNotification();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // The file is posted instead of installed, and subscribers to
                        // ApkDownLoadEvent decide what happens next.
                        EventBus.getDefault().post(new ApkDownLoadEvent(response));
                        hideNotification();
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        CjiaLog.i("progress-->" + progress + ";" + "total-->" + total);
                        // progress is a 0 to 1 fraction turned into whole percent. Only a rise
                        // triggers notify: 0.423 and 0.428 both give 42, so only the first of them
                        // reposts, which limits updates to about one per percent.
                        int currentProgress = (int) (progress * 100);
                        if (preProgress < currentProgress) {
                            progressNotification.setProgress(100, currentProgress, false);
                            notificationManager.notify(NOTIFICATION, progressNotification.build());
                        }
                        preProgress = currentProgress;
                    }
                });
            } catch (IOException e) {
                // If starting the download throws, the notification is cleared as well.
                e.printStackTrace();
                hideNotification();
            }
        } else {
            hideNotification();
        }
    }

    /**
     * The builder and createChannelIfNeeded share this id. On Android O and later a notification
     * is shown only on an existing channel with a matching id.
     */
    private static final String CHANNELID_DOWNLOAD = "download";

    @TargetApi(Build.VERSION_CODES.O)
    public static void showNotification(Activity activity) {
        // While a download notification is already up, the user only gets a toast and the existing
        // builder is kept.
        if (DCPMSApplation.getInstance().isDownLoadNotifiIsShow()) {
            ToastUtils.show("正在下载...");
            return;
        }
        progressNotification = new NotificationCompat.Builder(activity);
        progressNotification.setChannelId(CHANNELID_DOWNLOAD);
        progressNotification.setSmallIcon(R.mipmap.logo);
        progressNotification.setContentTitle("版本更新");
        progressNotification.setContentText("");
        progressNotification.setAutoCancel(false);
        progressNotification.setOngoing(true);
        progressNotification.setPriority(NotificationCompat.PRIORITY_MAX);
        progressNotification.setOngoing(false);
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts at 0 of 100, the scale inProgress in downloadApkFile reports on.
        progressNotification.setProgress(100, 0, false);
        // Creates the channel before the first notify. Creating it again with the same id does not
        // add a duplicate channel.
        createChannelIfNeeded(notificationManager);
        notificationManager.notify(NOTIFICATION, progressNotification.build());
        // Set only after the notification is posted, so the flag matches what is on screen.
        DCPMSApplation.getInstance().setDownLoadNotifiIsShow(true);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static void createChannelIfNeeded(NotificationManager manager) {
        // The runtime check is needed because the annotation does not stop calls on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNELID_DOWNLOAD, "城家生活", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("下载");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    public static void hideNotification() {
        // Clears the application flag too, so showNotification can post again.
        notificationManager.cancel(NOTIFICATION);
        DCPMSApplation.getInstance().setDownLoadNotifiIsShow(false);
    }

    public void notifProgress(float progress, long total) {
        progressNotification.setProgress((int) total, (int) (total * progress), false);
        notificationManager.notify(NOTIFICATION, progressNotification.build());
    }

    public static void setPendIntent(Activity activity, Intent intent) {
        // The uptime-based request code gives each PendingIntent its own code. Reposting the
        // notification makes tapping it open the installer.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        progressNotification.setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION, progressNotification.build());
    }

    public static void installProcess(Activity context, File apkfile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reports whether the user lets this app install packages. If not, a dialog explains
            // why the setting is needed.
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {//没有权限。
                CustomDialogHelper.TwoButtonDialog(context, "提醒", "安装应用需要打开未知来源权限，请去设置中开启权限", "设置", "取消", new CustomDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doPositiveAction() {
                        //去打开设置。
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Passes the APK file to whoever handles
                            // InstallPermissionSettingEvent; this path never calls installApk
                            // itself.
                            EventBus.getDefault().post(new InstallPermissionSettingEvent(apkfile));
                        }
                    }

                    @Override
                    public void doCancelAction() {

                    }
                });
                return;
            }
        }
        installApk(context, apkfile);
    }

    public static void installApk(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(activity, activity.getString(R.string.FILE_PROVIDER), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            setPendIntent(activity, intent);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            setPendIntent(activity, intent);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    /**
     * The request code returned to the calling Activity's onActivityResult after the settings
     * screen closes.
     */
    public final static int CODE_INSTALL_PERMISSION_SETTING = 10086;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startInstallPermissionSettingActivity(Activity context) {
        // The package: Uri opens the unknown-sources switch for this app only.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        context.startActivityForResult(intent, CODE_INSTALL_PERMISSION_SETTING);

    }


}
