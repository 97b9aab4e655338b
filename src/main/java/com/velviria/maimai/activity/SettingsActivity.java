/*
 * A settings screen with two actions: opening the staff password reset screen, and logging out.
 * Logout overwrites the saved "token" preference and then starts LoginActivity in a cleared task.
 */
package com.velviria.maimai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.base.util.SharedPreferencesUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.admin.StaffResetPwdActivity;
import com.velviria.maimai.base.PureActivity;

/**
 * @描述:设置（代理商/服务商）
 */
public class SettingsActivity extends PureActivity {
    private ImageView backIv;
    private TextView resetPwdTv;
    private Button logoutBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        resetPwdTv = findView(R.id.reset_pwd_tv);
        logoutBtn = findView(R.id.logout_btn);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity2(StaffResetPwdActivity.class);
            }
        });
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.put(context, "token", "");
                // NEW_TASK together with CLEAR_TASK empties the existing task. This screen and
                // everything below it are discarded, so pressing back on the login screen cannot
                // return to them.
                startAndFinish(LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        });
    }
}
