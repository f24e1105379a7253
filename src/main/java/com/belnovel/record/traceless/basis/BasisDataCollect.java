/*
 * Builds one scene record of what is on screen and uploads it. onResume and onPause only start and
 * stop the shake detector, whose handler calls takeScreenShot. takeScreenShot first records the
 * path, size and position of each view under the topmost window root. It then captures a bitmap,
 * saves it, reads it back as Base64, adds size, DPI, page name and software info, and posts the
 * model through ApiWrapperRecord. A busy flag turns away calls made while a capture is running.
 */
package com.belnovel.record.traceless.basis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.ex.SubAPICallback;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.framework.utils.DeviceUtils;
import com.belnovel.record.model.BasisDataModel;
import com.belnovel.record.model.HardInfo;
import com.belnovel.record.model.SoftInfo;
import com.belnovel.record.model.TraceInfo;
import com.belnovel.record.model.TraceSceneInfo;
import com.belnovel.record.net.ApiWrapperRecord;
import com.belnovel.record.traceless.ViewsTree;
import com.belnovel.record.utils.L;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础数据收集（ 包括:截图，场景，ui树等）
 */
public class BasisDataCollect {

    private static BasisDataCollect instance;
    /**
     * Set for the whole of takeScreenShot and cleared in its finally block. It therefore covers
     * building the model and subscribing to the upload, and drops as soon as the method returns,
     * however it ends.
     */
    private boolean isScreenShotting = false;//标记是否正在截图

    /**
     * Creates the instance on first call. The second null check inside the lock stops two threads
     * that both passed the first check from each making one.
     */
    public static BasisDataCollect getInstance() {
        if (instance == null) {
            synchronized (ViewsTree.class) {
                if (instance == null) {
                    instance = new BasisDataCollect();
                }
            }
        }
        return instance;
    }

    protected BasisDataCollect() {
    }

    /**
     * 开始摇一摇
     */
    public void onResume(Activity activity) {
        // Pair this with onPause in the same activity's lifecycle. Each call gives the detector a
        // new handler bound to this activity.
        SharkItOff.getInstance().resumed(activity);
    }

    /**
     * 停止摇一摇
     */
    public void onPause() {
        SharkItOff.getInstance().paused();
    }

    /**
     * 处理截图与相关数据收集并发送
     */
    public void takeScreenShot(final Activity activity) {
        // A call made while a capture is in progress only logs and returns, so repeated shakes
        // cannot start overlapping captures.
        if (isScreenShotting) {
            L.d("【截图】操作太频繁，截图正在处理中...");
            return;
        }
        L.d("【截图】Start......");
        isScreenShotting = true;
        try {
            BasisDataModel model = new BasisDataModel();
            // This can be the root of a dialog or popup lying over the activity rather than the
            // activity's own decor view. Both the view walk and the popup check below use it.
            View decorView = ScreenShot.getDecorView(activity);
            //1.TOV数据收集
            model.clientTraceSceneInfo = new TraceSceneInfo();
            model.clientTraceSceneInfo.uiInfoList = collectViewsData(decorView);
            //2.屏幕截图
            Bitmap bitmap;
            // The scroll-stitched capture is used only when ViewsTree holds a root ScrollView and
            // the top window was not tagged as a popup. Otherwise the capture is exactly one
            // screen in size.
            if (null != ViewsTree.getInstance().rootScrollView && !ScreenShot.rootViewIsPopupWindow(decorView)) {//当前界面是否有ScrollView 和弹出框
                bitmap = ScreenShot.getBitmapByScrollView(activity, ViewsTree.getInstance().rootScrollView);
            } else {
                bitmap = ScreenShot.getBitmapByRootView(activity);
            }
            // 将得到的bitmap保存为本地文件
            String filePath = ScreenShot.savePic(activity, bitmap);
            // savePic has already recycled the bitmap, so after this only its width and height are
            // read. For a stitched capture the height can exceed the screen, for example 3200 on a
            // 2000-pixel screen.
            model.clientTraceSceneInfo.pmRemark = "";
            model.clientTraceSceneInfo.image = ScreenShot.GetImageBase64FromPath(filePath);
            //3.硬件信息
            model.clientTraceSceneInfo.hardInfo = new HardInfo(bitmap.getWidth(), bitmap.getHeight(), DeviceUtils.getScreenDPI(activity));
            //4.当前页面
            model.clientTraceSceneInfo.page = activity.getClass().getSimpleName();
            //5.软件信息
            model.clientTraceSceneInfo.softInfo = new SoftInfo(activity);
            //测试
            L.i("viewDataItem:" + new Gson().toJson(model));
            //6.发送数据
            sendBasisData(activity, model);
        } catch (Exception e) {
            // An exception from view collection, capture, saving or encoding lands here. Nothing
            // is uploaded and the user sees a toast.
            Toast.makeText(activity, "场景数据发送出错啦", Toast.LENGTH_SHORT).show();
            L.d("【截图】截图失败");
        } finally {
            isScreenShotting = false;
            L.d("【截图】截图End......");
        }
    }

    /**
     * TOV数据收集
     */
    private ArrayList<TraceInfo> collectViewsData(View decorView) {
        ArrayList<TraceInfo> viewDataArrayList = new ArrayList<TraceInfo>();
        // 获取所有Views
        List<View> allChildViews = ViewsTree.getInstance().findAllView(decorView);
        // When ViewsTree finds no views, an empty list is returned rather than null.
        if (allChildViews == null || allChildViews.size() <= 0) {
            return viewDataArrayList;
        }
        // Walks from last to first, so the output is in the reverse order of findAllView's list.
        for (int vi = allChildViews.size() - 1; vi >= 0; vi--) {
            View view = allChildViews.get(vi);
            // Each view gets a fresh, empty list on the shared ViewsTree field before its location
            // is traversed. That same list is read after the traversal to build the view's path.
            ViewsTree.getInstance().vieXPathParents = new ArrayList<String>();
            int[] location = ViewsTree.getInstance().traverseNodeLocation(view);
            viewDataArrayList.add(getViewInfoFromViews(view, location, ViewsTree.getInstance().vieXPathParents));
        }
        return viewDataArrayList;
    }

    /**
     * 组装View的路径、尺寸与位置信息
     */
    private TraceInfo getViewInfoFromViews(View view, int[] location, List<String> parents) {
        // Width and height are the view's laid-out size in pixels. x and y are the first two
        // values from traverseNodeLocation.
        TraceInfo item = new TraceInfo();
        item.uiPath = ViewsTree.getInstance().getViewXPaht(parents);
        item.setW(new Float(view.getWidth()));
        item.setH(new Float(view.getHeight()));
        item.setX(new Float(location[0]));
        item.setY(new Float(location[1]));
        return item;
    }

    /**
     * 基础数据收集
     */
    private void sendBasisData(final Activity activity, final BasisDataModel model) {
        // An error or an unsuccessful or null response shows an error toast, and a successful
        // response shows a success toast. onCompleted does nothing.
        ApiWrapperRecord.uploadClientTraceScene(model).subscribe(new SubAPICallback<RestFullApi>() {
            @Override
            protected void onError(AppException ex) {
                Toast.makeText(activity, "场景数据发送出错啦!", Toast.LENGTH_SHORT).show();
                L.e("【发送】基础数据收集服务异常");
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(RestFullApi response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        Toast.makeText(activity, "场景数据发送成功", Toast.LENGTH_SHORT).show();
                        L.d("【发送】基础数据收集服务成功");
                    } else {
                        Toast.makeText(activity, "场景数据发送出错啦!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "场景数据发送出错啦!response is null", Toast.LENGTH_SHORT).show();
                    L.e("【发送】基础数据收集服务异常");
                }
            }
        });
    }
}
