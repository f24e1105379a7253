/*
 * Shows the server URL entries of the app's Environment in a list, with a check mark on the
 * current environment. A tap makes the tapped entry's title the current environment, and a long
 * press on the DEV entry opens a dialog to edit its host and port. Both paths mutate the shared
 * Environment object in place and then call changeEnvionment, which saves it with
 * EnvConfigLoader.writeEnvConfigXml. On success it posts message 0, whose handler rebuilds the
 * list and hands the Environment to the application.
 */
package com.belnovel.pms.base.environment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.DCPMSBaseActivity;

public class EnvironmentConfigActivity extends DCPMSBaseActivity{

    private ListView environmentConfigList;
    private EnvConfigListAdapter envConfigListAdapter;
    /**
     * Taken from DCPMSApplation; edits change this same object, which is then written to the file
     * and passed back to the application.
     */
    private Environment environment ;


    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Message 0 is sent only by changeEnvionment after a successful write. A new adapter
            // is built because the adapter captures currEnvConfig in its constructor, so
            // notifyDataSetChanged alone would not move the check mark.
            if (msg.what == 0) {
                dismissProgress();
                envConfigListAdapter = new EnvConfigListAdapter(EnvironmentConfigActivity.this, environment);
                environmentConfigList.setAdapter(envConfigListAdapter);
                // The application receives the Environment only after the file has been written.
                DCPMSApplation.getInstance().changeEnvironment(environment);
            }
            super.handleMessage(msg);
        }
    };



    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_environment_config, true);
        setSwipeBackEnable(true);
        // Read here so that initView can build the adapter from it.
        environment = DCPMSApplation.getInstance().getEnvironment();
    }

    @Override
    protected void initView() {
        setMyTitle(getString(R.string.title_environment_config));
        environmentConfigList = (ListView) findViewById(R.id.activity_environment_config_list);
        envConfigListAdapter = new EnvConfigListAdapter(EnvironmentConfigActivity.this, environment);
        environmentConfigList.setAdapter(envConfigListAdapter);
        environmentConfigList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The progress indicator is dismissed on the early return below, in the handler
                // after a successful write, or in the failure branch of changeEnvionment.
                showProgress();
                EnvConfing envConfing = (EnvConfing) parent.getAdapter().getItem(position);
                // Entry titles such as DEV serve as environment names; tapping the entry that is
                // already current does nothing further.
                if (environment.getCurrEnvironment().equals(envConfing.configTitle)) {
                    dismissProgress();
                    return;
                }
                // Set before writing, so the saved file records the newly chosen environment.
                environment.setCurrEnvironment(envConfing.configTitle);
                changeEnvionment();
            }
        });

        //长按只允许修改DEV的配置
        environmentConfigList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ToastUtils.show("onItemLongClick");
                EnvConfing envConfing = (EnvConfing) parent.getAdapter().getItem(position);
                // Exact, case-sensitive match, so only an entry titled exactly "DEV" can be
                // edited.
                if (envConfing.configTitle.equals("DEV")) {
                    changeEnvConfig(envConfing);
                }else {
                    ToastUtils.show("选择的配置不能修改，只有dev的配置可以修改！");
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    public void setView() {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 修改dev环境配置
     */
    public void changeEnvConfig(EnvConfing envConfing) {
        View changeEnvConfigView = LayoutInflater.from(this).inflate(R.layout.view_dialog_change_environment, null);
        TextView config = (TextView) changeEnvConfigView.findViewById(R.id.config);
        final EditText ipEdit = (EditText) changeEnvConfigView.findViewById(R.id.change_config_ip);
        final EditText portEdit = (EditText) changeEnvConfigView.findViewById(R.id.change_config_port);

        config.setText(envConfing.configTitle + ":" + envConfing.configValue);
        String url = envConfing.configValue;
        String ip = url.substring(0, url.lastIndexOf(":"));
        String port = url.substring(url.lastIndexOf(":") + 1);
        ipEdit.setText(ip);
        portEdit.setText(port);

        CustomDialogHelper.CustomViewDialog(this, "修改配置", changeEnvConfigView, "是", "否", new CustomDialogHelper.OnDialogActionListener() {
            @Override
            public void doPositiveAction() {
                // 修改DEV的配置
                if (ipEdit.getText().toString().trim().isEmpty()) {
                    ToastUtils.show("请输入ip地址");
                    return;
                }
                if (portEdit.getText().toString().trim().isEmpty()) {
                    ToastUtils.show("请输入端口");
                    return;
                }
                String devURL = ipEdit.getText().toString().trim() + ":" + portEdit.getText().toString().trim();

                // The same value goes to the DEV entry of both the server and security lists,
                // stopping at the first DEV match in each; DEV entries of the other lists keep
                // their values.
                for (EnvConfing serverURL : environment.getServerURLs()) {
                    if (serverURL.getConfigTitle().equals("DEV")) {
                        serverURL.setConfigValue(devURL);
                        break;
                    }
                }

                for (EnvConfing securityURL : environment.getSecurityURLs()) {
                    if (securityURL.getConfigTitle().equals("DEV")) {
                        securityURL.setConfigValue(devURL);
                        break;
                    }
                }

                // Saved through the same path as an environment switch, so the list refreshes and
                // the application gets the new URL.
                changeEnvionment();
            }
            @Override
            public void doCancelAction() {

            }
        });
    }

    /**
     * 更改当前环境
     */
    public void changeEnvionment() {
        // writeEnvConfigXml returns false on any exception, and the list and application are then
        // left as they were.
        if (EnvConfigLoader.writeEnvConfigXml(environment)) {
            ToastUtils.show("请求地址切换到" + environment.getCurrEnvironment() + "环境");
            handler.sendEmptyMessage(0);
        } else {
            ToastUtils.show("请求地址切换失败！");
            dismissProgress();
        }
    }


    /**
     * Holder stored in each row view's tag, so recycled rows reuse their looked-up child views.
     */
    static class ViewHodel{
        LinearLayout configLayout;
        TextView configTitle;
        TextView configValue;
        ImageView isChecked;
    }

    public class EnvConfigListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context mContext;
        private Environment environment;
        /**
         * Snapshot taken in the constructor; changeEnvironment replaces environment but not this
         * field.
         */
        private String currEnvConfig;


        public EnvConfigListAdapter(Context context, Environment environment) {
            this.mContext = context;
            this.environment = environment;
            this.currEnvConfig = environment.getCurrEnvironment();
            this.inflater = LayoutInflater.from(mContext);
        }

        public void changeEnvironment(Environment environment){
            this.environment = environment;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One row per server URL entry; the other URL lists are not shown.
            return environment.getServerURLs().size();
        }

        @Override
        public Object getItem(int position) {
            return environment.getServerURLs().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodel hodel = null;
            if (convertView == null) {
                hodel = new ViewHodel();
                convertView = inflater.inflate(R.layout.item_listview_environment_config, null);
                hodel.configLayout = (LinearLayout) convertView.findViewById(R.id.item_config_layout);
                hodel.configTitle = (TextView) convertView.findViewById(R.id.item_config_title);
                hodel.configValue = (TextView) convertView.findViewById(R.id.item_config_value);
                hodel.isChecked = (ImageView) convertView.findViewById(R.id.item_config_isChecked);
                convertView.setTag(hodel);
            } else {
                hodel = (ViewHodel) convertView.getTag();
            }

            EnvConfing envConfing = (EnvConfing)getItem(position);
            hodel.configTitle.setText(envConfing.configTitle);
            hodel.configValue.setText(envConfing.configValue);
            // Background and colours are reset on every bind because a recycled row view may be
            // reused for any position.
            hodel.configLayout.setBackgroundResource(R.color.white);
            hodel.configTitle.setTextColor(mContext.getResources().getColor(R.color.gray_06));
            hodel.configValue.setTextColor(mContext.getResources().getColor(R.color.gray_06));
            // Only the row whose title equals the snapshotted current environment shows the check
            // mark.
            if (currEnvConfig.equals(envConfing.configTitle)) {
                hodel.isChecked.setVisibility(View.VISIBLE);
            } else {
                hodel.isChecked.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

}
