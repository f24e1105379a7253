/*
 * Asks for permissions on behalf of a caller. startActivityForResult passes the permission names
 * as an extra, and onCreate requests them once. onRequestPermissionsResult then sets
 * PERMISSIONS_GRANTED or PERMISSIONS_DENIED as the result code and closes the page; the caller
 * receives that code in onActivityResult under its own requestCode.
 */
package com.belnovel.framework.uikit.utils.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 请求权限的页面：拒绝时返回PERMISSIONS_DENIED
 */
public class PermissionsActivity extends Activity {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "permissions";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked once; a recreated page waits for the pending answer.
        if (savedInstanceState == null) {
            // Request code 0 is internal to this page; the caller's requestCode only applies to
            // the result of this Activity.
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int result = PERMISSIONS_GRANTED;
        // One refused permission is enough: results of granted, denied, granted end as
        // PERMISSIONS_DENIED.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = PERMISSIONS_DENIED;
            }
        }
        setResult(result);
        finish();
    }
}
