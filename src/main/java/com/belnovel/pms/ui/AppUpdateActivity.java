/*
 * Shows an update prompt for a Version passed in the intent extra. onCreate reads the extra,
 * initView binds the views and sizes the dialog once after the first layout, and setView fills the
 * title and the intro list and decides whether the prompt may be closed. In forced mode the close
 * icon, the outside areas and the back key do nothing; otherwise each of them calls dismiss, which
 * finishes with a custom exit animation. The confirm button starts a download with a notification
 * unless the application reports that one is already showing.
 */
package com.belnovel.pms.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovel.framework.uikit.utils.ScreenUtil;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.SuperButton;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperAdapter;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperViewHolder;
import com.belnovel.pms.R;
import com.belnovel.pms.base.CommonConst;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.net.model.Version;
import com.belnovel.pms.utils.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Intent extra key under which callers put the Serializable Version read in onCreate.
     */
    public static String key_Version = "Version";
    private Version version;// 更新的版本实体类

    private View contentLayout;

    private RelativeLayout topLayout, middleLayout, bottomLayout;
    private View outSideTop, outSideBottom;
    private ImageView closeImage;
    private TextView appUpdateTitle;
    private SuperButton update;

    private RecyclerView appUpdateContentRecycler;
    private UpdateContentAdpater updateContentAdpater;

    /**
     * Set in setView from the version's needUpdate; while true, every close path stays disabled,
     * including onBackPressed.
     */
    private boolean isForceUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_upload);

        // If the extra is missing, version stays null and setView returns early, leaving the title
        // empty and no click listeners on any button.
        if (getIntent().hasExtra(key_Version)) {
            version = (Version) getIntent().getSerializableExtra(key_Version);
        }

        // initView must run before setView, because setView writes into the views and the adapter
        // that initView creates.
        initView();
        setView(version);
    }

    public void initView(){
        contentLayout = findViewById(R.id.content_layout);

        topLayout = (RelativeLayout) findViewById(R.id.app_update_top_layout);
        middleLayout = (RelativeLayout) findViewById(R.id.app_update_middle_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.app_update_bottom_layout);

        outSideTop = findViewById(R.id.outside_top);
        outSideBottom = findViewById(R.id.outside_bottom);

        closeImage = (ImageView) findViewById(R.id.app_update_cancel);
        appUpdateTitle = (TextView) findViewById(R.id.app_update_title);
        update = (SuperButton) findViewById(R.id.app_update_confirm);
        appUpdateContentRecycler = (RecyclerView) findViewById(R.id.app_update_content_recycler);

        // With nested scrolling off and no focus, the list does not take scroll or focus from the
        // surrounding layout.
        appUpdateContentRecycler.setNestedScrollingEnabled(false);
        appUpdateContentRecycler.setFocusable(false);

        appUpdateContentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts with an empty list; setView later fills it through replaceAll.
        updateContentAdpater = new UpdateContentAdpater(this, new ArrayList<String>(), R.layout.item_recycler_app_update_content);
        appUpdateContentRecycler.setAdapter(updateContentAdpater);


        // Runs only once: the listener removes itself first, so the layout changes it makes below
        // do not trigger it again.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int screenHeight = ScreenUtil.getScreenHeight(AppUpdateActivity.this);
                int topHeight = topLayout.getMeasuredHeight();
                int bottomHeight = bottomLayout.getMeasuredHeight();
                int middleHeight = middleLayout.getMeasuredHeight();

                int contentHeight = appUpdateContentRecycler.getMeasuredHeight()
                        + appUpdateContentRecycler.getPaddingTop()
                        + appUpdateContentRecycler.getPaddingBottom();
                // Shrinks the middle section to the list's real height plus 30 px when it measured
                // taller; e.g. middle 800 and a list of 500 with padding 20 + 20 gives 540 + 30 =
                // 570.
                if(middleHeight > contentHeight) {
                    middleHeight = contentHeight + 30;
                    // The cast requires middleLayout to sit inside a LinearLayout; the outside
                    // views below get LinearLayout params for the same reason.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) middleLayout.getLayoutParams();
                    params.height = middleHeight;
                    middleLayout.setLayoutParams(params);
                }

                int w = ScreenUtil.getScreenWidth(AppUpdateActivity.this);
                // Splits the leftover screen height evenly above and below the content so the
                // dialog sits centred; e.g. screen 1920, top 200, middle 570, bottom 150 leaves
                // 1000, so each outside area is 500 px high.
                int h = (screenHeight - topHeight - middleHeight - bottomHeight) / 2;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
                outSideTop.setLayoutParams(params);
                outSideBottom.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            }
        });
    }

    public void setView(Version v){
        if(v == null){
            return;
        }
        // Only the exact string FORCE_UPDATE ("1") marks a forced update; any other value allows closing.
        isForceUpdate = v.needUpdate.equals(CommonConst.FORCE_UPDATE);
        appUpdateTitle.setText(v.title);
        // Each line of the intro becomes one row of the list.
        updateContentAdpater.replaceAll(processingData(v.intro));

        // The confirm button is wired in both modes; only the close paths differ.
        update.setOnClickListener(this);

        if(!isForceUpdate){
            closeImage.setVisibility(View.VISIBLE);
            closeImage.setOnClickListener(this);
            outSideTop.setOnClickListener(this);
            outSideBottom.setOnClickListener(this);
        }else{
            closeImage.setVisibility(View.GONE);
            // Listeners are cleared as well as the icon hidden, so a later setView call that
            // switches to forced mode leaves no old close handlers active.
            closeImage.setOnClickListener(null);
            outSideTop.setOnClickListener(null);
            outSideBottom.setOnClickListener(null);
        }

    }

    /**
     * Splits on "\n" only; a null or empty intro gives an empty list. split drops trailing empty
     * strings but keeps blank lines in the middle, e.g. "a\n\nb\n" gives ["a", "", "b"].
     */
    private List<String> processingData(String intro){
        List<String> list = new ArrayList<>();
        if(!TextUtils.isEmpty(intro)){
            String[] lines = intro.split("\n");
            for(String line : lines){
                list.add(line);
            }
        }
        return list;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_update_confirm:
                // version is non-null here, because this listener is attached only in setView
                // after its null check. When the download notification is already showing, only a
                // toast appears and no second download starts.
                if(!DCPMSApplation.getInstance().isDownLoadNotifiIsShow()){
                    UpdateUtil.showNotification(this);
                    UpdateUtil.downloadApkFile(this, version.downloadUrl);
                }else {
                    ToastUtils.show("正在下载...");
                }

                // In forced mode the prompt stays open and the button text changes to the
                // downloading label; otherwise the prompt closes right away.
                if(!isForceUpdate){
                    dismiss();
                }else{
                    update.setText("正在下载...");
                }
                break;
            case R.id.app_update_cancel:
            case R.id.outside_bottom:
            case R.id.outside_top:
                dismiss();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Any touch on a view this listener is attached to closes the prompt and consumes the
        // event, whatever the forced-update state.
        dismiss();
        return true;
    }

    /**
     * 关闭当前Activity
     */

    public void dismiss(){
        finish();
        // Called after finish, this sets the transition used as the activity leaves: fade_in
        // paired with push_bottom_out.
        overridePendingTransition(android.R.anim.fade_in, R.anim.push_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In forced mode the back key is swallowed, so the confirm button is the only action left.
        if(!isForceUpdate) {
            dismiss();
        }
    }



    /**
     * Binds each intro line as plain text into the row's TextView.
     */
    class UpdateContentAdpater extends SuperAdapter<String> {

        public UpdateContentAdpater(Context context, List<String> items, int layoutResId) {
            super(context, items, layoutResId);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, String item) {
            TextView contentView = (TextView) holder.findViewById(R.id.item_app_update_content);
            contentView.setText(item);
        }
    }
}
