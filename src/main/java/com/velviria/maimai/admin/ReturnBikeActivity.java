/*
 * Screen where a vehicle return is confirmed. The back arrow finishes it, and tapping the return
 * text moves on to ReturnResultActivity.
 */
package com.velviria.maimai.admin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;

/**
 * @描述:归还车辆
 */
public class ReturnBikeActivity extends PureActivity {
    private ImageView backIv;
    private TextView returnBikeTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_return_bike;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findView(R.id.back_iv);
        returnBikeTv = (TextView) findView(R.id.activity_return_bike_tv);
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
        returnBikeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the base class helper startAndFinish, named for starting the result screen
                // and finishing this one, instead of a plain start.
                startAndFinish(ReturnResultActivity.class);
            }
        });
    }
}
