/*
 * Turns the screen into an image for upload. lastWindowRootViews uses reflection on
 * WindowManagerGlobal to take the root of the last window name it reports, and tags that root when
 * the name marks a PopupWindow; rootViewIsPopupWindow reads the tag back. A single-screen capture
 * draws that root's drawing cache centred on a screen-sized dark canvas. The ScrollView capture
 * lays the full scroll content under a single-screen image. savePic writes the result to a
 * per-page JPEG cache file and recycles it, and GetImageBase64FromPath reads the file back.
 */
package com.belnovel.record.traceless.basis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;
import android.widget.ScrollView;

import com.belnovel.framework.utils.DeviceUtils;
import com.belnovel.framework.utils.FileUtils;
import com.belnovel.record.traceless.ViewsTree;
import com.belnovel.record.utils.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * 屏幕截图相关处理
 */
public class ScreenShot {

    private static final String TAG = "dataCollection";
    /**
     * 弹出框tag标记
     */
    private static final String POPUP_WINDOW = "PopupWindow";

    /**
     * 获取DecorView
     */
    public static View getDecorView(Activity activity) {
        // Falls back to the activity's own root when reflection fails or no window name is
        // returned.
        View decorView = lastWindowRootViews();
        if (decorView == null) {
            decorView = activity.getWindow().getDecorView().getRootView();
        }
        return decorView;
    }

    /**
     * 采用反射获取WindowManagerGlobal中的窗口根View名称集合，返回最后一个窗口的根View，
     * 其中可能包含dialog、PopupWindow等窗口。
     */
    public static View lastWindowRootViews() {
        try {
            Object windowManagerGlobalObj = null;
            // WindowManagerGlobal is hidden platform API, so each lookup goes through reflection.
            // Any failure along the way reaches the catch and returns null.
            Class windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = windowManagerGlobalClass.getMethod("getInstance");
            windowManagerGlobalObj = getInstance.invoke(null);
            Method getViewRootNames = windowManagerGlobalClass.getMethod("getViewRootNames");
            Method getRootView = windowManagerGlobalClass.getMethod("getRootView", String.class);
            String[] rootViewNames = (String[]) getViewRootNames.invoke(windowManagerGlobalObj);
            if (rootViewNames.length - 1 >= 0) {
                String name = rootViewNames[rootViewNames.length - 1];//获取最后一个window的name
                View rootView = (View) getRootView.invoke(windowManagerGlobalObj, name);
                // The tag is set on the root view itself, so it stays there for later captures of
                // the same window.
                if (name.contains(POPUP_WINDOW)) {//对于PopupWindow做特殊处理
                    rootView.setTag(POPUP_WINDOW);
                }
                return rootView;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据标记判断rootView是否是PopupWindow (ps:目前无法区别PopupWindow种类 Menu or Dialog ...)
     */
    public static boolean rootViewIsPopupWindow(View rootView) {
        return rootView.getTag() != null && rootView.getTag() instanceof String && rootView.getTag().equals(POPUP_WINDOW);
    }

    /**
     * 采用截屏方式获取Bitmap
     */
    public static Bitmap getBitmapByRootView(Activity activity) {
        // Looks the root up again instead of reusing the view BasisDataCollect found, so it
        // captures whichever window is topmost at this moment.
        View openScreenshot = getDecorView(activity);
        openScreenshot.setDrawingCacheEnabled(true);
        openScreenshot.buildDrawingCache();
        Bitmap originalBitmap = openScreenshot.getDrawingCache();
        // The canvas is screen-sized whatever the root's size. RGB_565 keeps no alpha.
        Bitmap darkBitmap = Bitmap.createBitmap(DeviceUtils.getScreenW(activity), DeviceUtils.getScreenH(openScreenshot.getContext()), Bitmap.Config.RGB_565);
        // 把要截图的图层画到深色底图上
        Canvas canvas = new Canvas(darkBitmap);
        // 填充底色
        canvas.drawColor(Color.parseColor("#1a1d1f"));
        // Integer division centres the view. On a 1080-wide screen, a 960-wide view gives left =
        // 60. A view wider than the screen gives a negative offset, and its edges fall outside the
        // canvas.
        int left, top;
        //根据屏幕与View尺寸差计算居中的LEFT，TOP值，(正常情况两个值都等于0)
        left = (DeviceUtils.getScreenW(activity) - openScreenshot.getWidth()) / 2;
        top = (DeviceUtils.getScreenH(activity) - openScreenshot.getHeight()) / 2;
        canvas.drawBitmap(originalBitmap, new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()),
                new Rect(left, top, originalBitmap.getWidth() + left, originalBitmap.getHeight() + top), null);
        // The cache has already been drawn onto darkBitmap, so it can be released before
        // returning.
        openScreenshot.setDrawingCacheEnabled(false);
        openScreenshot.destroyDrawingCache();
        return darkBitmap;
    }

    /**
     * 截取scrollView的屏幕
     **/
    public static Bitmap getBitmapByScrollView(Activity activity, ScrollView scrollView) {
        // h becomes the sum of the child heights. If that is 0, Bitmap.createBitmap below throws
        // and takeScreenShot's catch reports the failure.
        int h = 0;
        scrollView.fullScroll(ScrollView.FOCUS_UP);//截图前先滚动到顶部
        //获取 scrollView 的Y坐标
        int[] location = ViewsTree.getInstance().traverseNodeLocation(scrollView);
        int scrollViewY = 0;
        // scrollViewY stays 0 if the traversal returns fewer than two values.
        if (location.length >= 2) {
            scrollViewY = location[1];
        }
        //scrollView 中所有 childView 加起来就是 scrollView 的总高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        //1.获取 rootView 的截屏图片
        Bitmap rootBitmap = getBitmapByRootView(activity);
        //2.获取scrollView截图
        Bitmap bitmap = convertViewToBitmap(scrollView, DeviceUtils.getScreenW(activity), h);
        //3.将截图图片拼接，高度至少为屏幕高度
        Bitmap mainBmp = Bitmap.createBitmap(DeviceUtils.getScreenW(activity),
                h + scrollViewY >= DeviceUtils.getScreenH(activity) ? h + scrollViewY : DeviceUtils.getScreenH(activity),
                Bitmap.Config.RGB_565);
        // The image height is the larger of scroll bottom and screen height. With scrollViewY 200,
        // h 3000 and a 2000-pixel screen, it is 3200 tall. With h 1500 it stays 2000 tall.
        Canvas canvas = new Canvas(mainBmp);
        // Scroll content is drawn one-to-one from scrollViewY down only when it reaches the screen
        // bottom. The screen capture is drawn afterwards over the top. In the 3200 example it
        // covers rows 0 to 2000, so scroll content shows only below that.
        if (h + scrollViewY >= DeviceUtils.getScreenH(activity)) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect(0, scrollViewY, mainBmp.getWidth(), mainBmp.getHeight()), null);
        }
        //画 rootView 的截图
        canvas.drawBitmap(rootBitmap, new Rect(0, 0, rootBitmap.getWidth(), rootBitmap.getHeight()),
                new Rect(0, 0, mainBmp.getWidth(), rootBitmap.getHeight()), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);// 保存canvas画布上的所有操作
        canvas.restore();
        return mainBmp;
    }

    /**
     * 将ScrollView转成Bitmap
     **/
    public static Bitmap convertViewToBitmap(View view, int width, int height) {
        // White fill sits under the view, so areas it leaves undrawn are white. The size comes
        // from the caller, not from the view.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565); //定义一个待截取bitmap
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ffffff")); //填充颜色
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 图片质量压缩
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Integer KB division, so the loop stops once the data is under 101 KB. The first pass
        // repeats quality 100, and each later pass drops the quality by 10, down to 0.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }
        // Decodes whatever the last pass wrote, so the returned bitmap carries the JPEG loss of
        // that quality.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return newBitmap;
    }

    /**
     * 保存并返回bitmap路径
     **/
    public static String savePic(Activity activity, Bitmap bitmap) throws IOException {
        // There is one file per activity class, so a later capture of the same page overwrites the
        // earlier one.
        String fileName = activity.getClass().getSimpleName() + ".png";//name to system,the same page only a time cache
        String path = FileUtils.getFilePath(activity, "cache/", fileName);
        File f = new File(path);
        if (f.exists()) {
            L.d("截图已经保存过，重新创建文件保存");
            f.createNewFile();
        }
        // Opening the output stream truncates any earlier file at this path.
        File file = new File(path);
        //保存图片到本地
        FileOutputStream out = new FileOutputStream(file);
        if (null != out) {
            try {
                // JPEG at quality 50. If compression throws, finally still closes the stream, and
                // the exception goes to the caller before the bitmap is recycled.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
            } finally {
                out.close();
            }
            // The caller's bitmap is recycled here, so it must not be drawn again after savePic
            // returns.
            bitmap.recycle();
        }
        return path;
    }

    /**
     * 本地图片文件url转base64
     **/
    public static String GetImageBase64FromPath(String path) {
        InputStream in = null;
        byte[] data = null;
        // 读取文件字节数组
        try {
            in = new FileInputStream(path);
            // The buffer is sized by available(). If the file can't be opened, data stays null and
            // the encode below throws, which takeScreenShot's catch reports. Base64.DEFAULT wraps
            // the output into lines.
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // 对字节数组进行Base64编码,得到Base64编码的字符串
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
