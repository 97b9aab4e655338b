/*
 * Final screen after a payment is collected, offering either to go back or to return to the
 * partner home screen. The back arrow and the continue button both finish this activity, revealing
 * whichever screen launched it, while the home button starts MainPartnerActivity on a cleared
 * task.
 */
package com.velviria.maimai.admin;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;

/**
 * @描述:收款结果
 */
public class ReceiptResultActivity extends PureActivity {
    private ImageView backIv;
    private Button continueRentalBtn;
    private Button backToMainBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_receipt_result;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findView(R.id.back_iv);
        continueRentalBtn = (Button) findView(R.id.continue_rental_btn);
        backToMainBtn = (Button) findView(R.id.back_to_main_btn);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        //返回键点击
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        continueRentalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backToMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TASK empties the current task before the home
                // screen starts, so Back cannot return to this result or to the screens before it.
                startActivityWithFlags(MainPartnerActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        });
    }
}
