/*
 * Collects a repair request and posts it as JSON to the service endpoint. On start, the activity
 * fetches the user's device record only to learn the rented bike's coordinates, and it offers one
 * fixed address row standing for the bike's current position. The radio group switches between
 * urgent and reserved service and shows the time field only for the reserved kind. Submit gathers
 * the form fields, the title of the selected address row and the stored coordinates; on a 200
 * status it moves on to MyRepairActivity.
 */
package com.velviria.maimai.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.maimai.R;
import com.velviria.maimai.adapter.PoiResultAdapter;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.BikeManage;
import com.velviria.maimai.model.BikeModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 车辆维修: a repair request, 立即救援 (type 1) or 预约维修 (type 2 with a reserved time). The place
 * offered is the rented bike's position.
 */
public class ApplyRepairActivity extends PureActivity {

    private ImageView backIv;
    private RadioGroup typeRadioGroup;
    private RadioButton urgentRadio;
    private EditText subjectEt;
    private EditText descriptionEt;
    private EditText phoneEt;
    private EditText reservedTimeEt;
    private ListView addressListView;
    private Button submitBtn;

    private PoiResultAdapter poiAdapter;
    /**
     * The adapter holds this same list, and submitRepair reads the chosen row back out of it by
     * the adapter's selected index.
     */
    private List<PoiItem> poiItems;

    // The rented bike's position; 0 while there is no bike.
    private double lat = 0;
    private double lng = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_apply_repair;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        typeRadioGroup = findView(R.id.repair_type_rg);
        urgentRadio = findView(R.id.repair_urgent_rb);
        subjectEt = findView(R.id.repair_subject_et);
        descriptionEt = findView(R.id.repair_description_et);
        phoneEt = findView(R.id.repair_phone_et);
        reservedTimeEt = findView(R.id.repair_reserved_time_et);
        addressListView = findView(R.id.repair_address_lv);
        submitBtn = findView(R.id.apply_repair_btn);
        // Urgent is the default, so the reserved-time field is hidden here to match; afterwards
        // the group's check-change listener keeps the two in step.
        urgentRadio.setChecked(true);
        reservedTimeEt.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        poiItems = new ArrayList<>();
        // This is the only row: its title, 车辆当前位置, is what submitRepair sends as
        // formatted_address, while the actual coordinates come from lat and lng.
        poiItems.add(new PoiItem("regeo", "车辆当前位置", "", "", ""));
        poiAdapter = new PoiResultAdapter(context);
        poiAdapter.setItems(poiItems);
        addressListView.setAdapter(poiAdapter);
        // The request is asynchronous; until its answer arrives, lat and lng stay 0, and a submit
        // in that window sends those zeros.
        loadDevice();
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only 预约维修 asks for a time.
                reservedTimeEt.setVisibility(checkedId == R.id.repair_reserve_rb ? View.VISIBLE : View.GONE);
            }
        });
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection lives in the adapter; submitRepair reads it back with
                // getSelectedIndex.
                poiAdapter.setSelectedIndex(i);
                poiAdapter.notifyDataSetChanged();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRepair();
            }
        });
    }

    private void submitRepair() {
        final Gson gson = new GsonBuilder().create();
        // 1 when the urgent radio is checked, otherwise 2, the reserved kind.
        int serviceType = urgentRadio.isChecked() ? 1 : 2;
        PoiItem poiItem = poiItems.get(poiAdapter.getSelectedIndex());
        Map<String, Object> map = new HashMap<>();
        map.put("service_type", serviceType);
        map.put("subject", subjectEt.getText().toString().trim());
        map.put("description", descriptionEt.getText().toString().trim());
        map.put("phone", phoneEt.getText().toString().trim());
        map.put("formatted_address", poiItem.getTitle());
        map.put("lat", lat);
        map.put("lng", lng);
        // For type 1 the key is still sent, as an empty string, so the body always has the same
        // keys; for type 2 the trimmed text is sent, which may itself be empty.
        map.put("reserved_time", serviceType == 2 ? reservedTimeEt.getText().toString().trim() : "");
        // Posted as a UTF-8 JSON string; the token header is added by the client that
        // MaimaiApplication registered.
        OkHttpUtils
                .postString()
                .url(ApiEndpoints.SERVICE_URL)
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
                        // The body is parsed into ResultData only for its status and message; 200
                        // means the request was accepted.
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            showToast("维修申请已提交!");
                            startAndFinish(MyRepairActivity.class);
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }

    private void loadDevice() {
        final Gson gson = new GsonBuilder().create();
        OkHttpUtils
                .get()
                .url(ApiEndpoints.DEVICE_URL)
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
                        // The same body is parsed twice: once as ResultData for the status, then
                        // as BikeManage for the bike.
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            BikeModel bike = gson.fromJson(response, BikeManage.class).getBike();
                            // A null bike, meaning no rental, leaves lat and lng at 0.
                            if (bike != null) {
                                lat = bike.getLat();
                                lng = bike.getLng();
                            }
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }
}
