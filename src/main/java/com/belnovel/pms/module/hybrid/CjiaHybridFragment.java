/*
 * Fragment that shows one URL in a HybridWebView, with a title bar and a loading/failure overlay.
 * initView reads the title and url from the arguments that getInstance built and finds the views.
 * setView then installs the handler factory and listener and loads the page, so it needs initView
 * to have run first. The listener hides the progress dialog and switches the overlay; loadFailed
 * is set on a WebView error and cleared by each refresh. Back presses step through WebView history
 * only while the host is Main1Activity.
 */
package com.belnovel.pms.module.hybrid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belnovel.framework.uikit.base.BaseFragment;
import com.belnovel.framework.uikit.widget.LoadingOverLayView;
import com.belnovel.framework.uikit.widget.TitleBarView;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.hybrid.Hybrid;
import com.belnovel.hybrid.HybridError;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.hybrid.HybridWebViewListener;
import com.belnovel.pms.R;
import com.belnovel.pms.module.hybrid.handler.HybridHandlerFactory;
import com.belnovel.pms.module.hybrid.listerner.HybridFragmentListener;
import com.belnovel.pms.ui.Main1Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class CjiaHybridFragment extends BaseFragment implements HybridFragmentListener{
    public static final String key_TITLE = "mTitle";
    public static final String key_URL = "url";
    private String mTitle = "";
    private String mUrl = "";
    private HybridWebView hybridWebView;
    /**
     * True only while attached to Main1Activity; canBack refuses to intercept otherwise.
     */
    private boolean isInterception = false;
    /**
     * Set by a negative-code load error and cleared by refresh, so the finish callback that
     * follows a failed load does not hide the failure view.
     */
    private boolean loadFailed = false;

    /**
     * Title and url travel as fragment arguments, which initView reads back under the same keys.
     */
    public static CjiaHybridFragment getInstance(String title,String url){
        CjiaHybridFragment cjiaHybridFragment = new CjiaHybridFragment();
        Bundle bundle = new Bundle();
        bundle.putString(key_TITLE, title);
        bundle.putString(key_URL, url);
        cjiaHybridFragment.setArguments(bundle);
        return cjiaHybridFragment;
    }

    private TitleBarView mTitleBarView;
    private LoadingOverLayView mLoadingOverLayView;

    @Override
    protected void initView(View rootView) {
        // Assumes the fragment was built by getInstance; with no arguments, bundle is null and the
        // next line throws.
        Bundle bundle = getArguments();
        mTitle = bundle.getString(key_TITLE);
        mUrl = bundle.getString(key_URL);
        mTitleBarView = (TitleBarView) rootView.findViewById(R.id.title_layout);
        mLoadingOverLayView = (LoadingOverLayView) rootView.findViewById(R.id.loading_layout);
        // The overlay's refresh button reloads the same url through refresh, which also clears
        // loadFailed.
        mLoadingOverLayView.setOnRefreshClickListener(new LoadingOverLayView.OnRefreshClickListener() {
            @Override
            public void onRefreshBtn() {
                CjiaHybridFragment.this.refresh();
            }
        });
        // The overlay stays hidden unless the page fails to load.
        mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateGone);
        hybridWebView = (HybridWebView) rootView.findViewById(R.id.home_hybridWebView);

    }

    @Override
    protected void setView() {
        setTitle(mTitle);

        // The factory is set before refresh runs at the end of setView, so it is in place when the
        // first page loads.
        hybridWebView.setHybridHandlerFactory(new HybridHandlerFactory());

        hybridWebView.setHybridWebViewListener(new HybridWebViewListener() {
            // Marks the overlay complete whatever loadFailed holds.
            @Override
            public void hybridWebViewLoadSuccess() {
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
            public void hybridWebViewLoadFail(HybridError e) {
                CustomDialogHelper.dismissHybridProgress();
                // The WebView's load errors have negative codes. A failed bridge call (10000 and
                // up) leaves the page shown.
                if (e.code < 0) {
                    loadFailed = true;
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateFailing);
                }
            }

            // Only the "setheader" event is acted on; its data is JSON carrying the new title, and
            // other events are ignored.
            @Override
            public void hybridHandlerCallbackJS(String eventName, String data) {
                if(eventName.equals("setheader")){
                    setHybridHeader(data);
                }
            }
        });

        // Loads last, once the factory and listener are installed, so the first load's callbacks
        // reach this listener.
        refresh();

    }

    /**
     * A null or empty url does nothing: nothing loads, and loadFailed and the overlay keep their
     * current state.
     */
    private void refresh(){
        if(!TextUtils.isEmpty(mUrl)){
            loadFailed = false;
            hybridWebView.loadUrl(mUrl);
        }

    }

    /**
     * Malformed JSON or a missing "title" key leaves title as "", which hides the bar; for
     * example, {"title":" Orders "} shows "Orders".
     */
    private void setHybridHeader(String data){
        String title = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            title = jsonObject.optString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTitle(title);

    }

    /**
     * A title that is blank after trimming hides the bar; otherwise the trimmed text is shown as
     * the centre title.
     */
    private void setTitle(String title){
        if (!TextUtils.isEmpty(title.trim())) {
            mTitleBarView.setVisibility(View.VISIBLE);
            mTitleBarView.initCenterTitle(title.trim());
        }else {
            mTitleBarView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int setContentViewLayoutId(){
        return R.layout.fragment_tab_home_hybrid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installs a new HybridConfig as the library's config listener on every resume.
        Hybrid.getInstance().setHybridConfigListener(new HybridConfig());
        // The first resume only clears isfirstLoad; every later resume calls appear() on the web
        // view.
        if (!hybridWebView.isfirstLoad) {
            hybridWebView.appear();
        } else {
            hybridWebView.isfirstLoad = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any hybrid progress dialog so it does not outlive the fragment.
        CustomDialogHelper.dismissHybridProgress();
    }

    public boolean isInterception() {
        return isInterception;
    }

    public void setInterception(boolean interception) {
        isInterception = interception;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if( context instanceof Main1Activity){
            setInterception(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if( getActivity() instanceof Main1Activity){
            setInterception(false);
        }
    }

    /**
     * Intercepts back only when the view exists, the host is Main1Activity and the WebView has
     * history; doBackForward then steps back one page.
     */
    @Override
    public boolean canBack() {
        if(hybridWebView != null && isInterception() && hybridWebView.canGoBack()){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void doBackForward() {
        if(hybridWebView != null){
            hybridWebView.goBack();
        }
    }
}
