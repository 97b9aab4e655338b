/*
 * Lists the stations fetched from the group list endpoint. initData creates one list instance that
 * the adapter holds. loadStations later clears and refills that same instance and calls
 * notifyDataSetChanged, so the field must never be given a new list object, or the adapter would
 * keep showing the old one. Tapping a row passes its position to the adapter as the selected
 * index.
 */
package com.velviria.maimai.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.maimai.R;
import com.velviria.maimai.adapter.StationListAdapter;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.StationModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理站点: the stations with their stock. The adapter's phone icon dials the station agent.
 */
public class StationActivity extends PureActivity {

    private ImageView backIv;
    private ListView stationListView;

    private StationListAdapter stationAdapter;
    /**
     * Shared with stationAdapter and only ever changed in place.
     */
    private List<StationModel> stations;

    @Override
    public int getLayoutId() {
        return R.layout.activity_station;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        stationListView = findView(R.id.listview);
        // The ListView shows this view while the adapter has no rows. That includes the time
        // before the request returns and after a failure.
        stationListView.setEmptyView(findView(R.id.empty_tv));
    }

    @Override
    public void initData() {
        stations = new ArrayList<>();
        stationAdapter = new StationListAdapter(context, stations);
        stationListView.setAdapter(stationAdapter);
        // This is the only place the list is requested, so nothing reloads it when the screen
        // comes back to the foreground.
        loadStations();
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter receives the row position; the click itself does not open another
                // screen.
                stationAdapter.setSelectedIndex(i);
            }
        });
    }

    private void loadStations() {
        final Gson gson = new GsonBuilder().create();
        OkHttpUtils
                .get()
                .url(ApiEndpoints.GROUP_LIST_URL)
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
                        // A non-200 status shows the server's message and keeps the stations
                        // already listed.
                        if (resultData.getStatus() == 200) {
                            try {
                                // The list is cleared before parsing, so a repeated load replaces
                                // the rows rather than appending to them.
                                stations.clear();
                                JSONArray array = new JSONObject(response).getJSONArray("group_list");
                                for (int i = 0; i < array.length(); i++) {
                                    // Each array element is read back as a JSON string and parsed
                                    // on its own. For example, three elements give three
                                    // StationModel rows in server order.
                                    stations.add(gson.fromJson(array.getString(i), StationModel.class));
                                }
                                stationAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(resultData.getMessage());
                        }
                    }
                });
    }
}
