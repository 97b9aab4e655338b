/*
 * Shows a partner's orders in four swipeable tabs (all, awaiting payment, paid, expired), each an
 * OrderListFragment. IndicatorViewPager ties the fixed tab strip to the SViewPager. A colour bar
 * of height 8 and width 160 marks the current tab, and the tab text changes between black and dark
 * as pages scroll. The inner adapter supplies both the tab views and the fragments. Each fragment
 * learns which list to show only from the tab title and index passed in its arguments.
 */
package com.velviria.maimai.admin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.fragment.OrderListFragment;

public class PartnerOrderActivity extends PureActivity {
    private ImageView backIv;
    private FixedIndicatorView indicatorView;
    private IndicatorViewPager indicatorPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_partner_order;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findView(R.id.back_iv);

        SViewPager viewPager = (SViewPager) findViewById(R.id.tab_viewPager);
        indicatorView = (FixedIndicatorView) findViewById(R.id.tab_indicator);
        // 设置滚动监听和颜色渐变
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(getResources().getColor(R.color.colorBlack), getResources().getColor(R.color.colorDark)));
        // 设置tab指示器，是一个滚动条
        ColorBar indicator = new ColorBar(getApplicationContext(), getResources().getColor(R.color.colorDark), 8);
        indicator.setWidth(160);
        indicatorView.setScrollBar(indicator);
        // 创建IndicatorViewPager对象
        indicatorPresenter = new IndicatorViewPager(indicatorView, viewPager);
        indicatorPresenter.setAdapter(new PartnerOrderPagerAdapter(getSupportFragmentManager()));
        // 设置可滚动
        viewPager.setCanScroll(true);
        // With four pages, a limit of 3 keeps every other page within range of any position, so
        // each tab's fragment stays alive and switching tabs does not rebuild its list.
        viewPager.setOffscreenPageLimit(3);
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
    }

    private class PartnerOrderPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * Array order defines tab positions, from index 0 for all orders to 3 for expired;
         * getCount, the tab labels and the fragment arguments all read from it.
         */
        private String[] tabTitles = {"全部", "待付款", "已付款", "已失效"};
        private LayoutInflater inflater;

        @Override
        public Fragment getFragmentForPage(int position) {
            return createFragment(position);
        }

        public PartnerOrderPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tab views are reused when convertView is given; the inflated layout's root must be a
            // TextView because it is cast directly.
            if (convertView == null) convertView = inflater.inflate(R.layout.tab_repair_content, container, false);
            TextView textView = (TextView) convertView;
            textView.setText(tabTitles[position]);
            return convertView;
        }

        /**
         * Builds a new fragment on each call; the title and index go in through setArguments, so
         * the fragment can read them back when the system recreates it.
         */
        public OrderListFragment createFragment(int position) {
            OrderListFragment fragment = new OrderListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("intent_String_tabname", tabTitles[position]); // 标题
            bundle.putInt("intent_int_index", position); // 索引值，0表示全部。
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
