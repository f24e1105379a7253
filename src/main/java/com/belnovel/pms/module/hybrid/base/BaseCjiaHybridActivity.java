/*
 * Shows a web page inside an activity and serves the page's file inputs from the camera or the
 * gallery. The activity reads the URL and title from the launching intent, builds a HybridWebView
 * in the layout container and loads the URL. It maps the view's load events onto the loading
 * overlay, and a "setheader" callback from the page sets the title bar. A file request from the
 * page is stored in one of two callback fields and answered with a dialog that starts a camera or
 * gallery intent. onActivityResult turns that intent's answer into URIs, hands them to the stored
 * callback and clears it. The activity registers with CjiaHybridStackManage when its content is
 * set, and removes itself after releasing the WebView when it is destroyed.
 */
package com.belnovel.pms.module.hybrid.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.belnovel.framework.uikit.widget.LoadingOverLayView;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.framework.utils.DateUtils;
import com.belnovel.framework.utils.FileUtils;
import com.belnovel.framework.utils.RomUtils;
import com.belnovel.hybrid.Hybrid;
import com.belnovel.hybrid.HybridError;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.hybrid.HybridWebViewListener;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.module.hybrid.CjiaHybridStackManage;
import com.belnovel.pms.module.hybrid.HybridConfig;
import com.belnovel.pms.module.hybrid.handler.HybridHandlerFactory;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCjiaHybridActivity extends DCPMSBaseActivity {

    /**
     * Intent extra keys read by getBaseData; a launcher must supply a non-empty "url" extra or
     * setup throws.
     */
    public final static String key_URL = "url";
    public final static String key_TITLE = "title";

    private String mTitle = "";
    private String mUrl = "";

    private HybridWebView hybridWebView;
    private HybridHandlerFactory factory;
    /**
     * Set by a load failure with a negative code and cleared by the retry button, so that the
     * finish callback does not replace the failure view.
     */
    private boolean loadFailed = false;

    /**
     * Each callback is set when the page asks for files and set back to null after its one
     * onReceiveValue call, so a result that arrives with no pending callback is ignored.
     */
    private ValueCallback<Uri> uploadMessage;//5.0以下用的
    private ValueCallback<Uri[]> uploadMessageAboveL;//5.0以上用的
    /**
     * The camera and gallery intents share this request code; the result handlers tell them apart
     * by currOperationType, not by the code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;//RequestCode

    private Uri currSelectCameraUri; //当期拍照获取的图片Uri
    public static final String SELECT_CAMERA_FILENAME = "select_camera_temp";

    /**
     * Stays -1 until the user picks camera or gallery in the dialog; both result handlers branch
     * on it.
     */
    private long currOperationType = -1;
    private long operationType_camera = 1;  //公共相机拍照的类型
    private long operationType_gallery = 2;  //公共相册选择的类型

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_cjia_hybrid, true, true);
        // An empty or missing URL throws IllegalArgumentException here, so setup ends before the
        // activity is added to the stack manager.
        getBaseData();
        CjiaHybridStackManage.instance().addActivity(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Missing extras leave the fields at "", so a missing url and an empty one fail the same
     * check, while a missing title only leads to a hidden title bar.
     */
    public void getBaseData() {
        if (getIntent().hasExtra(key_URL)) {
            mUrl = getIntent().getStringExtra(key_URL);
        }
        if (getIntent().hasExtra(key_TITLE)) {
            mTitle = getIntent().getStringExtra(key_TITLE);
        }

        if(TextUtils.isEmpty(mUrl)){
            throw new IllegalArgumentException("mUrl can not be null !!!");
        }
    }


    @Override
    protected void initView() {
        setTitle(mTitle);
        //错误界面的按钮的监听
        mLoadingOverLayView.setOnRefreshClickListener(new LoadingOverLayView.OnRefreshClickListener() {
            @Override
            public void onRefreshBtn() {
                // Cleared before reloading so that the finish event of a successful retry can
                // switch the overlay to complete.
                loadFailed = false;
                hybridWebView.loadUrl(mUrl);
            }
        });
        mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateGone);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.hybrid_webview_container);
        // The WebView is created in code and added to the container so that clearWebViewResource
        // can detach it and destroy it on exit.
        hybridWebView = new HybridWebView(this);
        hybridWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(hybridWebView);

        factory = new HybridHandlerFactory();
        hybridWebView.setHybridHandlerFactory(factory);


        hybridWebView.setHybridWebViewListener(new HybridWebViewListener() {
            @Override
            public void hybridWebViewLoadSuccess() {
                // Each load callback first dismisses the shared hybrid progress dialog, so
                // whichever of success, finish or failure arrives first closes it.
                CustomDialogHelper.dismissHybridProgress();
                mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateComplete);
            }

            @Override
            public void hybridWebViewLoadFinished() {
                CustomDialogHelper.dismissHybridProgress();
                // A page that failed to load finishes too, with the WebView's error page; the
                // failure view then stays.
                if (!loadFailed) {
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateComplete);
                }
            }

            @Override
            public void hybridWebViewLoadFail(HybridError error) {
                CustomDialogHelper.dismissHybridProgress();
                // The WebView's load errors have negative codes. A failed bridge call (10000 and
                // up) leaves the page shown.
                if (error.code < 0) {
                    loadFailed = true;
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateFailing);
                }
            }

            @Override
            public void hybridHandlerCallbackJS(String callbackMethodName, String data) {
                // Only the "setheader" callback name is acted on; any other name is ignored.
                if (callbackMethodName.equals("setheader")) {
                    setHybridHeader(data);
                }
            }
        });

        //处理上传操作
        compatibilityInputTypeFile(hybridWebView);

        //加载首页
        hybridWebView.loadUrl(mUrl);
    }

    /**
     * Example: data {"title":" Orders "} yields " Orders ", which setTitle shows trimmed as
     * "Orders".
     */
    private void setHybridHeader(String data) {
        String title = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            title = jsonObject.optString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the data is not valid JSON or has no title, title stays empty and the title bar is
        // hidden.
        setTitle(title);
    }

    /**
     * TextUtils.isEmpty is true for null and "", so a whitespace-only title such as "  " still
     * shows the bar, with a blank centre title after the trim.
     */
    private void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleBarView.setVisibility(View.VISIBLE);
            mTitleBarView.initCenterTitle(title.trim());
        } else {
            mTitleBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hybrid.getInstance() is one shared instance, so setting the listener on each resume puts
        // this activity's config back whenever it returns to the front.
        Hybrid.getInstance().setHybridConfigListener(new HybridConfig());

        // The first resume follows the initial loadUrl and only clears the flag; later resumes
        // call appear() on the view.
        if (!hybridWebView.isfirstLoad) {
            hybridWebView.appear();
        } else {
            hybridWebView.isfirstLoad = false;
        }
    }




    @Override
    protected void onDestroy() {
        // After this call hybridWebView is null, so nothing that runs later in the activity may
        // use it.
        clearWebViewResource();
        super.onDestroy();
        CustomDialogHelper.dismissHybridProgress();
        CjiaHybridStackManage.instance().removeActivity(this);
    }



    /**
     * 释放webView资源，防止内存泄露
     */
    public void clearWebViewResource() {
        if (hybridWebView != null) {
            // The view is detached from its container before destroy(), and the field is nulled so
            // the activity keeps no reference to the destroyed view.
            hybridWebView.removeAllViews();
            ((ViewGroup)hybridWebView.getParent()).removeView(hybridWebView);
            hybridWebView.setTag(null);
            hybridWebView.clearHistory();
            hybridWebView.destroy();
            hybridWebView = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //后退
            if (hybridWebView.canGoBack()) {
                hybridWebView.goBack();//返回上一页面
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * 处理拍照、相册
     *
     * @param view
     */
    private void compatibilityInputTypeFile(HybridWebView view) {
        // Deletes leftover camera files from earlier captures, matched by the
        // SELECT_CAMERA_FILENAME prefix, before any new capture can be made.
        clearSelectCameraCache();

        view.setWebChromeClient(new WebChromeClient() {

            // Android 5.0以下
            public void openFileChooser(ValueCallback<Uri> uploadFiles, String acceptType, String capture) {
                uploadMessage = uploadFiles;
                openImageChooserActivity(false);
            }

            // Android 5.0及以上
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> uploadFiles, FileChooserParams fileChooserParams) {
                // MODE_OPEN asks for a single file and any other mode allows several gallery
                // picks; returning true tells the WebView that the callback will be answered
                // later.
                uploadMessageAboveL = uploadFiles;
                if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN) {
                    //文件单选
                    openImageChooserActivity(true);
                }else{
                    //文件多选
                    openImageChooserActivity(false);
                }
                return true;
            }
        });
    }


    private void openImageChooserActivity(final boolean isSingle) {

        // Cancelling the dialog with back or an outside tap, and choosing the third item, both end
        // in cancelChoice, which sends null and releases the page's file input.
        new AlertDialog.Builder(this).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelChoice();
            }
        }).setTitle("选择照片").setItems(new String[]{"拍照", "相册", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    //相机拍照
                    currOperationType = operationType_camera;
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to this prepared URI, which is kept in a field because the
                    // camera's result intent is not used to find the photo.
                    currSelectCameraUri = getCapturedImageURI();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, currSelectCameraUri);
                    startActivityForResult(cameraIntent, FILE_CHOOSER_RESULT_CODE);
                } else if (which == 1) {
                    //相册选择
                    currOperationType = operationType_gallery;
                    Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");    //设置文件类型

                    // Above KitKat, MIUI gets ACTION_GET_CONTENT and other ROMs get
                    // ACTION_OPEN_DOCUMENT; EXTRA_ALLOW_MULTIPLE is true unless the request was
                    // for a single file.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                        //多次选择，兼容处理
                        if(RomUtils.isMiui()){
                            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        }else{
                            galleryIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        }
                        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !isSingle);
                    }else{
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    }
                    startActivityForResult(galleryIntent, FILE_CHOOSER_RESULT_CODE);
                } else {
                    //取消
                    dismissProgress();
                    cancelChoice();
                }
            }
        }).create().show();
    }

    /**
     * Answers whichever callback is pending with null; the older callback is checked first, and
     * only one of the two is answered per call.
     */
    private void cancelChoice() {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    private Uri getCapturedImageURI() {
        // The name is the prefix, a yyyyMMddHHmmss timestamp and ".jpg", so clearSelectCameraCache
        // can find it by prefix; two captures in the same second get the same name.
        String imageFileName = SELECT_CAMERA_FILENAME + DateUtils.format(new Date(), "yyyyMMddHHmmss") + ".jpg";
        String currFilePath = FileUtils.getFilePath(this, "cache/", imageFileName);
        File file = new File(currFilePath);
        Uri fileUrl = null;

        //android7.0兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUrl = FileProvider.getUriForFile(this, getString(R.string.FILE_PROVIDER), file);
        } else {
            fileUrl = Uri.fromFile(file);
        }
        return fileUrl;
    }

    private void clearSelectCameraCache() {
        String cacheFolderPath = FileUtils.getCjiaCachePath(this);
        File folder = new File(cacheFolderPath);
        String[] fileNames = folder.list();
        for (String fileName : fileNames) {
            if (fileName.startsWith(SELECT_CAMERA_FILENAME)) {
                File file = new File(cacheFolderPath, fileName);
                file.delete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only results of the file-chooser intents are handled here.
        if (requestCode != FILE_CHOOSER_RESULT_CODE) return;

        Uri result = null;
        if (uploadMessage == null && uploadMessageAboveL == null) return;

        // While the Lollipop callback is pending, all handling goes to onActivityResultAboveL.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
            return;
        }

        if (uploadMessage == null) return;
        // If the result is not OK, result stays null, so a cancelled camera capture delivers null
        // to the page.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }
        if (currOperationType == operationType_camera) {
            if (resultCode == Activity.RESULT_OK && currSelectCameraUri != null) {
                result = currSelectCameraUri;
            }
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (currOperationType == operationType_gallery) {
            // When getData is null, as with multi-pick results, the first ClipData item is used,
            // but a non-null data string replaces it.
            if(result != null){
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }else{
                result = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && intent != null){
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        Uri[] results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                        if (results.length > 0)
                            result = results[0];
                    }
                    if (dataString != null)
                        result = Uri.parse(dataString);
                }
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        // A result that is not OK leaves results null, which the page receives as a cancelled
        // choice.
        if (resultCode == Activity.RESULT_OK) {
            if (currOperationType == operationType_camera) {
                //拍照
                if (currSelectCameraUri != null) {
                    results = new Uri[]{currSelectCameraUri};
                }
            } else if (currOperationType == operationType_gallery) {
                //相册
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // Each ClipData item becomes one entry, so three picks give a three-element
                    // array; if the intent also carries a data string, that single URI replaces
                    // the array.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The callback is answered once and nulled, so a later result stops at the null check at
        // the top.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
