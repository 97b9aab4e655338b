/*
 * Shows a fixed list of four message categories that is built locally, not fetched.
 * Pull-to-refresh only rebuilds the same list. A tap is routed by list position to the
 * notification screen or to one of three web pages, so the order of entries in loadMessages must
 * match the positions in the click switch.
 */
package com.velviria.maimai.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.velviria.maimai.http.ApiEndpoints;
import com.velviria.maimai.R;
import com.velviria.maimai.adapter.MessageKindAdapter;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends PureActivity {

    private ImageView backIv;
    private TwinklingRefreshLayout refreshLayout;
    private ListView listView;
    private MessageKindAdapter adapter;
    private List<PushMessage> messages;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findView(R.id.back_iv);
        listView = (ListView) findView(R.id.listview);
        // The empty view appears whenever the adapter has no items.
        View emptyView = findView(R.id.empty_view);
        listView.setEmptyView(emptyView);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        ProgressLayout headerView = new ProgressLayout(context);
        refreshLayout.setHeaderView(headerView);
        // A ProgressLayout serves as the refresh header, and load-more is switched off, leaving
        // pull-down refresh as the only gesture.
        refreshLayout.setEnableLoadmore(false);
    }

    @Override
    public void initData() {
        messages = new ArrayList<>();
        adapter = new MessageKindAdapter(context, messages);
        listView.setAdapter(adapter);
        // Fills the list at once. It uses listView and refreshLayout, so it needs initViews to
        // have run first.
        loadMessages();
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadMessages();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadMessages();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position maps to entry: 0 is order notices, 1 the user agreement, 2 the rental
                // notice and 3 the rental process. The ids 2 to 5 stored in each PushMessage play
                // no part here, and reordering the list without changing this switch would open
                // the wrong page.
                switch (i) {
                    case 0:
                        startActivity2(NotificationActivity.class);
                        break;
                    case 1:
                        openWeb("用户协议",ApiEndpoints.GUIDE_REGISTER_URL);
                        break;
                    case 2:
                        openWeb("租还须知",ApiEndpoints.GUIDE_RENT_URL);
                        break;
                    case 3:
                        openWeb("租车流程",ApiEndpoints.GUIDE_INDEX_URL);
                        break;
                }
            }
        });
    }

    private void loadMessages() {
        // Clearing first keeps repeated refreshes from adding duplicate entries; the list always
        // holds exactly four.
        messages.clear();
        messages.add(new PushMessage(2, R.mipmap.img_message_inform, "订单通知", "租赁、续签、逾期等通知"));
        messages.add(new PushMessage(3, R.mipmap.img_message_protocol, "用户协议", "易租平台用户使用协议"));
        messages.add(new PushMessage(4, R.mipmap.img_message_return, "租还须知", "用户租借及退还车辆须知"));
        messages.add(new PushMessage(5, R.mipmap.img_message_rental, "租车流程", "新用户租赁流程"));
        adapter.notifyDataSetChanged();
        // Ends the refresh header's animation. It is also called on the first load, when no
        // refresh is running.
        refreshLayout.finishRefreshing();
    }

}
