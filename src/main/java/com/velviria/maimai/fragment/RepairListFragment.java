/*
 * One repair-ticket tab. Each resume asks the service list endpoint for the tab's status, refills
 * the shared repairs list and refreshes the adapter. Tapping a row opens that repair's detail
 * screen. The adapter's buttons call back here: cancel sends a DELETE and then reloads, pay finds
 * the repair that owns the service order and opens its detail, and evaluate opens the rating
 * screen.
 */
package com.velviria.maimai.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.base.BaseFragment;
import com.velviria.maimai.R;
import com.velviria.maimai.activity.RepairDetailActivity;
import com.velviria.maimai.activity.RepairEvaluateActivity;
import com.velviria.maimai.adapter.RepairListAdapter;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.RepairModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab of MyRepairActivity. Tab index 0 全部工单, 1 申请中, 2 维修中, 3 已维修 is sent as
 * service_status (0 = all).
 */
public class RepairListFragment extends BaseFragment {

    private ListView repairListView;

    private RepairListAdapter repairAdapter;
    /**
     * Owned here and shared with the adapter. It is only cleared and refilled in place, so the
     * adapter always sees the same list object.
     */
    private List<RepairModel> repairs;

    /**
     * Read once from the "intent_int_index" argument, 0 when absent, and sent unchanged as the
     * status filter.
     */
    private int tabIndex;

    public RepairListFragment() {
    }

    @Override
    public int inflaterRootView() {
        return R.layout.fragment_repair_list;
    }

    @Override
    public void initUI() {
        repairListView = findView(R.id.listview);
        // The empty text shows whenever the adapter has no rows, including before the first load
        // finishes.
        repairListView.setEmptyView(findView(R.id.empty_tv));
    }

    @Override
    public void initData() {
        tabIndex = getArguments() == null ? 0 : getArguments().getInt("intent_int_index", 0);
        repairs = new ArrayList<>();
        repairAdapter = new RepairListAdapter(getActivity(), repairs);
        repairListView.setAdapter(repairAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so the list follows changes made on the detail screens.
        loadRepairs();
    }

    @Override
    public void addListeners() {
        repairListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows map one to one to repairs, so the position indexes straight into the list.
                openDetail(repairs.get(i).getId());
            }
        });

        repairAdapter.setListener(new RepairListAdapter.OnRepairActionListener() {
            @Override
            public void onCancel(int id) {
                // Cancel goes straight to the server, with no confirmation step here.
                cancelService(id);
            }

            @Override
            public void onPay(int id) {
                // The adapter passes the service order id; the detail screen of that repair pays it.
                for (RepairModel repair : repairs) {
                    // Matches the first repair whose service order id equals the one given, so id
                    // 57 opens the repair holding service order 57. With no match, nothing
                    // happens.
                    if (repair.getService_order_id() == id) {
                        openDetail(repair.getId());
                        return;
                    }
                }
            }

            @Override
            public void onEvaluate(int id) {
                Intent intent = new Intent(getActivity(), RepairEvaluateActivity.class);
                intent.putExtra("staff", false);
                intent.putExtra("service_id", id);
                startActivity(intent);
            }
        });
    }

    /**
     * Shared by row taps and the pay button, so both land on the same detail screen keyed by
     * "service_id".
     */
    private void openDetail(int serviceId) {
        Intent intent = new Intent(getActivity(), RepairDetailActivity.class);
        intent.putExtra("service_id", serviceId);
        startActivity(intent);
    }

    private void loadRepairs() {
        // One Gson instance is made per load, and the callback uses it for both the envelope and
        // each item.
        final Gson gson = new GsonBuilder().create();
        // The tab index is appended as a string query value, so tabIndex 2 becomes
        // service_status=2.
        OkHttpUtils
                .get()
                .url(ApiEndpoints.SERVICE_LIST_URL)
                .addParams("service_status", tabIndex + "")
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
                        RepairListFragment.this.showToast("请求失败！");
                    }

                    public void handleBody(String response, int id) {
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        // Only status 200 replaces the list. Otherwise the server's message is
                        // toasted.
                        if (resultData.getStatus() == 200) {
                            try {
                                repairs.clear();
                                JSONArray array = new JSONObject(response).getJSONArray("service_list");
                                for (int i = 0; i < array.length(); i++) {
                                    // Each array element is read back as a JSON string and mapped
                                    // to RepairModel by Gson using field names.
                                    repairs.add(gson.fromJson(array.getString(i), RepairModel.class));
                                }
                                // The adapter holds the same list, so one notify after the loop
                                // redraws every row at once.
                                repairAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            RepairListFragment.this.showToast(resultData.getMessage());
                        }
                    }
                });
    }

    /**
     * DELETE with the JSON body {service_id}, as RepairDetailActivity sends it; reloads on success.
     */
    private void cancelService(int serviceId) {
        final Gson gson = new GsonBuilder().create();
        // With an Integer value the body carries a JSON number, for example {"service_id":12}.
        Map<String, Integer> params = new HashMap<String, Integer>();
        params.put("service_id", serviceId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(params));
        OkHttpUtils
                .delete()
                .url(ApiEndpoints.SERVICE_URL)
                .requestBody(requestBody)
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
                        RepairListFragment.this.showToast("请求失败！");
                    }

                    public void handleBody(String response, int id) {
                        ResultData resultData = gson.fromJson(response, ResultData.class);
                        if (resultData.getStatus() == 200) {
                            RepairListFragment.this.showToast("维修申请已取消!");
                            // A successful cancel refetches the tab instead of removing the row
                            // locally, so the server decides what the list shows next.
                            loadRepairs();
                        } else {
                            RepairListFragment.this.showToast(resultData.getMessage());
                        }
                    }
                });
    }
}
