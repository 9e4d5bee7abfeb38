/*
 * Screen where a player enters an activation code. The game's params arrive as a JSON intent
 * extra, are parsed to a map and are handed to ActivationCodeViewModel. The view model's LiveData
 * then drives the loading dialog, the error text and closing. On a real finish, onDestroy posts on
 * EventBus the view model's SdkUserInfo, or a cancel result if it has none.
 */
package com.bytedance.ttgame.sdk.module.account.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.sdk.module.account.api.SdkUserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import g.channel.account.ActivationCodeViewModel;
import g.channel.account.BaseActivity;

/**
 * The activation code panel: sends the code with the game's params to the GSDK server, shows the server's message on a
 * wrong code, and on closing posts the result (or a cancel) once on EventBus for TTAccountService.
 */
public class ActivationCodeActivity extends BaseActivity {
    /** Code of the result posted when the panel is closed before a check succeeded or failed. */
    public static final int CANCEL_CODE = -4010;

    /**
     * Obtained through ViewModelProviders, so it survives configuration changes and keeps its
     * result across recreation.
     */
    private ActivationCodeViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code);
        viewModel = ViewModelProviders.of(this).get(ActivationCodeViewModel.class);
        // Gson parses JSON numbers in a Map<String, Object> to Double, so 5 arrives as 5.0. A
        // missing extra makes params null.
        Map<String, Object> params = new Gson().fromJson(getIntent().getStringExtra("params"),
                new TypeToken<Map<String, Object>>() { }.getType());
        viewModel.setParamsMap(params);

        EditText codeInput = findViewById(R.id.et_activation_code);
        TextView errorText = findViewById(R.id.tv_activation_code_error);
        findViewById(R.id.btn_activation_code_confirm).setOnClickListener(v -> {
            // Hides the previous error before each check, so an old message never shows beside a
            // new attempt.
            errorText.setVisibility(View.GONE);
            // Trimmed, so " AB12 " is sent as "AB12".
            viewModel.verifyActivationCode(codeInput.getText().toString().trim());
        });
        // The close button goes through onBackPressed so that it marks the panel as cancelled too.
        findViewById(R.id.btn_activation_code_close).setOnClickListener(v -> onBackPressed());

        viewModel.getNeedLoad().observe(this, load -> {
            if (Boolean.TRUE.equals(load)) {
                showLoading();
            } else {
                dismissLoadingDialog();
            }
        });
        viewModel.getMessage().observe(this, message -> {
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
        });
        // Closing on the view model's signal reaches onDestroy, which posts its result.
        viewModel.getCloseEvent().observe(this, close -> {
            if (Boolean.TRUE.equals(close)) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Marks the cancel before finish, because onDestroy then reads the view model.
        viewModel.setCancel(true);
        finish();
    }

    @Override
    public void onDestroy() {
        // Only a real finish posts. A rotation destroys the activity without finishing, so it
        // posts nothing.
        if (isFinishing()) {
            SdkUserInfo result = viewModel.getSdkUserInfo();
            // No result means no check ended, so a cancel result with code -4010 is posted
            // instead.
            if (result == null) {
                result = new SdkUserInfo();
                result.setCode(CANCEL_CODE);
                result.setMessage("activation cancelled");
            }
            EventBus.getDefault().post(result);
        }
        super.onDestroy();
    }
}
