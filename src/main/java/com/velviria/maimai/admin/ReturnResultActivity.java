/*
 * Final screen after a vehicle return, offering either to continue with another return or to go
 * home. The back arrow and the continue button both finish this activity, revealing whichever
 * screen launched it, while the home button starts MainPartnerActivity on a cleared task.
 */
package com.velviria.maimai.admin;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;

/**
 * @描述:归还结果
 */
public class ReturnResultActivity extends PureActivity {
    private ImageView backIv;
    private Button continueReturnBtn;
    private Button backToMainBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_return_result;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findView(R.id.back_iv);
        continueReturnBtn = (Button) findView(R.id.continue_return_btn);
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
        continueReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backToMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TASK empties the current task before the home
                // screen starts, so Back cannot reach this result or the return screens before it.
                startActivityWithFlags(MainPartnerActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        });
    }
}
