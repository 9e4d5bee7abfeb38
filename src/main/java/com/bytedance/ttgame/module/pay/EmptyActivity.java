/*
 * Hosts a single startActivityForResult or runtime-permission request for code that has no
 * Activity of its own. A caller first stores a handler in one of the static fields, and optionally
 * sets shouldFullscreen. It then launches this activity, with any payload under CUSTOM_DATA.
 * onCreate hands the activity to each handler that is set. The matching result callback forwards
 * the outcome to the handler and finishes the activity, and onDestroy clears both handlers.
 */
package com.bytedance.ttgame.module.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import g.channel.account.ActivityCallbacks;

import java.io.Serializable;

import timber.log.Timber;

/**
 * 一个空的额外用于接收onactivityresult回调的activity
 */
public class EmptyActivity extends Activity {

    /**
     * Static, so it must be set before launch; onCreate starts the real request through it and
     * onActivityResult forwards the outcome.
     */
    public static ActivityCallbacks.ActivityResultHandler doActivityResult;
    /**
     * Never reset here, so once set it stays in effect for every later launch.
     */
    public static boolean shouldFullscreen;
    public static ActivityCallbacks.PermissionRequestHandler requestPermissionResult;
    public static final String CUSTOM_DATA = "custom_data";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag("zhangsan").d("onCreate: ");
        // Runs before any content is set, which Android requires for requestWindowFeature.
        if (shouldFullscreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Null when the launcher added no extra; it is passed on unchanged.
        Serializable data = getIntent().getSerializableExtra(CUSTOM_DATA);
        if (doActivityResult != null) {
            doActivityResult.doStartActivityForResult(this,data);
        }

        // Not exclusive with the branch above; if both handlers are set, both run.
        if (requestPermissionResult != null) {
            requestPermissionResult.requestPermission(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.tag("zhangsan").d("onDestroy: ");
        // Clearing the statics keeps a later launch from reusing this launch's handlers.
        doActivityResult = null;
        requestPermissionResult = null;
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to the stored handler, then finishes, so the activity lives
        // for only one request.
        requestPermissionResult.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.tag("zhangsan").d("onActivityResult: ");
        // Delivers the result to the handler that started the request, then closes the activity.
        doActivityResult.onActivityResult(requestCode, resultCode, data);
        finish();
    }

}
