/*
 * Confirmation screen shown after a successful payment; it loads no data. The back arrow simply
 * closes it, and the button returns to the MainActivity already in the task.
 */
package com.velviria.maimai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;

/**
 * Shown after a successful payment.
 */
public class PayResultActivity extends PureActivity {

    private ImageView backIv;
    private Button backToMainBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_result;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        backToMainBtn = findView(R.id.back_to_main_btn);
    }

    /**
     * Nothing to load; the screen only shows fixed layout content.
     */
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
        backToMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the home screen already in the task instead of stacking a new one.
                startAndFinish(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });
    }
}
