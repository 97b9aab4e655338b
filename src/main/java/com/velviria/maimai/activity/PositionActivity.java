/*
 * Displays a location passed in the starting Intent. The "title" extra goes straight into the
 * header, and the latitude and longitude extras are shown as labelled numbers. The back icon
 * closes the screen.
 */
package com.velviria.maimai.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;

/**
 * Shows a place given by the extras "title", "lat" and "lng" as text.
 */
public class PositionActivity extends PureActivity {

    private ImageView backIv;
    private TextView titleTv;
    private TextView latTv;
    private TextView lngTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_position;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        titleTv = findView(R.id.title_tv);
        latTv = findView(R.id.position_lat_tv);
        lngTv = findView(R.id.position_lng_tv);
    }

    @Override
    public void initData() {
        titleTv.setText(getIntent().getStringExtra("title"));
        // A missing "lat" or "lng" extra falls back to 0, so the label then reads 0.0 rather than
        // staying empty.
        latTv.setText("纬度：" + getIntent().getDoubleExtra("lat", 0));
        lngTv.setText("经度：" + getIntent().getDoubleExtra("lng", 0));
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
