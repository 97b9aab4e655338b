/*
 * Agent order list for one tab. The tab index comes from the fragment arguments, and each resume
 * fetches that tab's orders into the shared orders list the adapter displays. The adapter's
 * buttons call back here to cancel an order or open its receipt screen. A successful cancel
 * triggers a fresh load, so the list reflects the server after each action.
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
import com.velviria.maimai.adapter.PartnerOrderAdapter;
import com.velviria.maimai.admin.OrderQrcodeActivity;
import com.velviria.maimai.admin.PartnerOrderDetailActivity;
import com.velviria.maimai.admin.ReceiptResultActivity;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.http.JsonResultCallback;
import com.velviria.maimai.http.ResultData;
import com.velviria.maimai.model.UnifiedOrder;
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
 * 代理商订单列表，tab 索引 0 全部、1 待付款、2 已付款、3 已失效
 */
public class OrderListFragment extends BaseFragment {

    private ListView listView;
    /**
     * Backing list owned by this fragment and shared with the adapter. It is only changed in place
     * and followed by notifyDataSetChanged, never replaced.
     */
    private List<UnifiedOrder> orders;
    private PartnerOrderAdapter orderAdapter;
    /**
     * Tab position, read once in initData, and 0 when there are no arguments or the key is absent.
     */
    private int index;

    public OrderListFragment() {
    }

    @Override
    public int inflaterRootView() {
        return R.layout.fragment_order_list;
    }

    @Override
    public void initUI() {
        listView = findView(R.id.listview);
        listView.setEmptyView(findView(R.id.empty_view));
    }

    @Override
    public void initData() {
        index = getArguments() == null ? 0 : getArguments().getInt("intent_int_index", 0);
        orders = new ArrayList<>();
        orderAdapter = new PartnerOrderAdapter(getActivity(), orders);
        listView.setAdapter(orderAdapter);
    }

    @Override
    public void addListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PartnerOrderDetailActivity.class);
                // The detail screen receives the unified order number under the key "order_id".
                intent.putExtra("order_id", orders.get(position).getUnified_order_no());
                startActivity(intent);
            }
        });
        orderAdapter.setListener(new PartnerOrderAdapter.OnOrderActionListener() {
            @Override
            public void onCancelOrder(UnifiedOrder unifiedOrder) {
                cancelOrder(unifiedOrder.getUnified_order_no());
            }

            @Override
            public void onReceiptOrder(UnifiedOrder unifiedOrder) {
                // Status 1 opens the receipt result screen. Every other status opens the QR code
                // screen, which gets the whole order as an extra.
                if (unifiedOrder.getOrder_status() == 1) {
                    startActivity(new Intent(getActivity(), ReceiptResultActivity.class));
                    return;
                }
                Intent intent = new Intent(getActivity(), OrderQrcodeActivity.class);
                intent.putExtra("order", unifiedOrder);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        // Loading on every resume refreshes the list after returning from the detail, QR code or
        // receipt screens.
        super.onResume();
        loadOrderList();
    }

    /**
     * 加载订单列表
     */
    private void loadOrderList() {
        Map<String, String> params = new HashMap<>();
        // Tab 0 sends no filter and gets every order. Other tabs send their index minus one, for
        // example tab 2 sends order_status "1" and tab 3 sends "2".
        if (index > 0) params.put("order_status", "" + (index - 1));
        // Tagged with this fragment, so the request can be cancelled by tag.
        OkHttpUtils.get()
                .url(ApiEndpoints.AGENT_UNIFIED_ORDER_LIST_URL)
                .params(params)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        parseResponse((String) response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        OrderListFragment.this.showToast("请求失败！");
                    }

                    public void parseResponse(String content) {
                        Gson gson = new GsonBuilder().create();
                        // The envelope is read first. Only status 200 goes on to the list, and any
                        // other status toasts the server message.
                        ResultData result = gson.fromJson(content, ResultData.class);
                        if (result.getStatus() == 200) {
                            try {
                                // The array is read before orders.clear(), so a response without
                                // "unified_order_list" throws JSONException and the previous rows
                                // stay showing.
                                JSONArray array = new JSONObject(content).getJSONArray("unified_order_list");
                                orders.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    // Each element is turned back into a JSON string and handed to
                                    // Gson as a UnifiedOrder.
                                    orders.add(gson.fromJson(array.getString(i), UnifiedOrder.class));
                                }
                                orderAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            OrderListFragment.this.showToast(result.getMessage());
                        }
                    }
                });
    }

    /**
     * 取消订单
     */
    private void cancelOrder(String orderNo) {
        final Gson gson = new GsonBuilder().create();
        Map<String, Object> params = new HashMap<>();
        params.put("unified_order_no", orderNo);
        // Sent as a JSON body on a DELETE request, where the one-entry map becomes an object with
        // the single key unified_order_no.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(params));
        OkHttpUtils.delete()
                .url(ApiEndpoints.AGENT_ORDER_URL)
                .requestBody(body)
                .tag(this)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        ResultData result = gson.fromJson((String) response, ResultData.class);
                        if (result.getStatus() == 200) {
                            OrderListFragment.this.showToast("订单已取消!");
                            // A successful cancel refetches the current tab rather than editing
                            // the list locally.
                            loadOrderList();
                        } else {
                            OrderListFragment.this.showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        OrderListFragment.this.showToast("请求失败！");
                    }
                });
    }
}
