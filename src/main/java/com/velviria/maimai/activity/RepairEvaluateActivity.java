/*
 * Loads one repair service by the "service_id" extra and shows its two star ratings and its
 * written appraisal. A non-staff user can submit a rating only when none exists yet. The views
 * start read-only; loadService fetches the repair from the staff or the user endpoint depending on
 * "staff", and showRepair decides from the loaded stars whether the form becomes editable. The
 * submit button posts the stars and the text as JSON to the appraisal endpoint and closes the
 * screen on status 200.
 */
package com.velviria.maimai.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.RepairModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rating of a finished repair (extras "service_id", "staff"). A rider rates a repair that
 * has no rating yet; otherwise the rating is only shown.
 */
public class RepairEvaluateActivity extends PureActivity {

    private ImageView backIv;
    private RatingBar speedRatingBar;
    private RatingBar attitudeRatingBar;
    private EditText appraisalEt;
    private Button submitBtn;

    /**
     * Read from the "service_id" extra; it is 0 when missing and is then still sent to the server
     * as is.
     */
    private int serviceId;
    /**
     * Picks the staff endpoint for loading, and keeps the form read-only whatever the repair's
     * rating is.
     */
    private boolean staff;

    @Override
    public int getLayoutId() {
        return R.layout.activity_repair_evaluate;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        speedRatingBar = findView(R.id.speed_stars_rb);
        attitudeRatingBar = findView(R.id.attitude_stars_rb);
        appraisalEt = findView(R.id.appraisal_et);
        submitBtn = findView(R.id.evaluate_submit_btn);
        // Read-only until the loaded repair turns out to be ratable.
        setEditable(false);
    }

    @Override
    public void initData() {
        serviceId = getIntent().getIntExtra("service_id", 0);
        staff = getIntent().getBooleanExtra("staff", false);
        loadService();
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns a float and the cast truncates it, so a fractional value such
                // as 3.5 becomes 3.
                int speedStars = (int) speedRatingBar.getRating();
                int attitudeStars = (int) attitudeRatingBar.getRating();
                // Zero on either bar means that aspect was not rated, so nothing is sent.
                if (speedStars == 0 || attitudeStars == 0) {
                    showToast("请为维修服务评分");
                    return;
                }
                submitAppraisal(speedStars, attitudeStars, appraisalEt.getText().toString().trim());
            }
        });
    }

    /**
     * When read-only, the bars become indicators that ignore touches and the text box is disabled.
     * The submit button is also removed from the layout (GONE), so a shown rating cannot be sent
     * again.
     */
    private void setEditable(boolean editable) {
        speedRatingBar.setIsIndicator(!editable);
        attitudeRatingBar.setIsIndicator(!editable);
        appraisalEt.setEnabled(editable);
        submitBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    private void showRepair(RepairModel repair) {
        speedRatingBar.setRating(repair.getSpeed_stars());
        attitudeRatingBar.setRating(repair.getAttitude_stars());
        appraisalEt.setText(repair.getAppraisal());
        // The form is editable only when a non-staff viewer opens a repair whose speed and
        // attitude stars are both 0. For example, a staff view, or stars of 4 and 5, leaves it
        // read-only.
        setEditable(!staff && repair.getSpeed_stars() == 0 && repair.getAttitude_stars() == 0);
    }

    private void loadService() {
        final Gson gson = new GsonBuilder().create();
        OkHttpUtils
                .get()
                .url(staff ? ApiEndpoints.STAFF_SERVICE_URL : ApiEndpoints.SERVICE_URL)
                .addParams("service_id", serviceId + "")
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleBody((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void handleBody(String response, int id) {
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        // Only a status of 200 is parsed further: the "service" value is read as a
                        // JSON string and parsed again into a RepairModel. Any other status shows
                        // the server's message and leaves the form read-only and empty.
                        if (resultData.getStatus() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                showRepair(gson.fromJson(jsonObject.getString("service"), RepairModel.class));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }

    private void submitAppraisal(int speedStars, int attitudeStars, String appraisal) {
        final Gson gson = new GsonBuilder().create();
        Map<String, Object> map = new HashMap<>();
        map.put("service_id", serviceId);
        map.put("speed_stars", speedStars);
        map.put("attitude_stars", attitudeStars);
        // The appraisal may be empty; only the star counts are checked before sending.
        map.put("appraisal", appraisal);
        OkHttpUtils
                .postString()
                .url(ApiEndpoints.SERVICE_APPRAISAL_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(gson.toJson(map))
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleBody((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("请求失败！");
                    }

                    public void handleBody(String response, int id) {
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        // On success the screen closes. A failed submit keeps the form open,
                        // filled as it was, for another try.
                        if (resultData.getStatus() == 200) {
                            showToast("评价成功!");
                            finish();
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }
}
