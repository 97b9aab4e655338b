/*
 * Shows repair work orders under four tabs over a swipeable pager. Each page is a
 * RepairListFragment that receives its tab title and index as arguments. IndicatorViewPager links
 * the tab strip to the pager, and the inner adapter supplies both the tab views and the page
 * fragments from one titles array.
 */
package com.velviria.maimai.activity;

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
import com.velviria.maimai.fragment.RepairListFragment;

public class MyRepairActivity extends PureActivity {

    private ImageView backIv;
    private FixedIndicatorView indicator;
    private IndicatorViewPager indicatorPager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_repair;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findView(R.id.back_iv);
        SViewPager viewPager = (SViewPager) findViewById(R.id.tab_viewPager);
        indicator = (FixedIndicatorView) findViewById(R.id.tab_indicator);
        // Tab text colour moves between colorBlack and colorDark as pages change.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(getResources().getColor(R.color.colorBlack),
                getResources().getColor(R.color.colorDark)));
        // The sliding bar under the selected tab is drawn in colorDark with a size of 8, and its
        // width is set to 160.
        ColorBar barView = new ColorBar(getApplicationContext(),
                getResources().getColor(R.color.colorDark), 8);
        barView.setWidth(160);
        indicator.setScrollBar(barView);
        indicatorPager = new IndicatorViewPager(indicator, viewPager);
        indicatorPager.setAdapter(new RepairPagerAdapter(getSupportFragmentManager()));
        viewPager.setCanScroll(true);
        // With four pages and a limit of 3, every page is within range of any other. For example,
        // from page 0, pages 1 to 3 are all kept, so all four fragments stay created.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private class RepairPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * This array sets the tab count, the tab labels and the title passed to each page.
         */
        private String[] titles = new String[]{"全部工单", "申请中", "维修中", "已维修"};
        private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        public RepairPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // The inflated layout's root is cast straight to TextView, so tab_repair_content must
            // have a TextView as its root.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_repair_content, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(titles[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return createTabFragment(position);
        }

        public RepairListFragment createTabFragment(int tabPosition) {
            RepairListFragment repairListFragment = new RepairListFragment();
            Bundle bundle = new Bundle();
            // Each fragment receives its title and position under these two keys, so the position
            // doubles as the page's filter index.
            bundle.putString("intent_String_tabname", titles[tabPosition]);
            bundle.putInt("intent_int_index", tabPosition);
            repairListFragment.setArguments(bundle);
            return repairListFragment;
        }
    }

}
