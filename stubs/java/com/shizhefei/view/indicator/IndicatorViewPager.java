// Stand-in for ViewPagerIndicator's IndicatorViewPager (com.shizhefei:ViewPagerIndicator): ties a FixedIndicatorView's tabs to a ViewPager of fragments.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shizhefei.view.viewpager.SViewPager;

public class IndicatorViewPager {
    private final FixedIndicatorView indicatorView;
    private final SViewPager viewPager;

    public IndicatorViewPager(FixedIndicatorView indicatorView, SViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.select(position);
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        indicatorView.removeAllViews();
        for (int k = 0; k < adapter.getCount(); k++) {
            final int position = k;
            View tab = adapter.getViewForTab(k, null, indicatorView);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            indicatorView.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        indicatorView.select(viewPager.getCurrentItem());
    }

    public abstract static class IndicatorFragmentPagerAdapter extends FragmentPagerAdapter {
        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public abstract Fragment getFragmentForPage(int position);

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        @Override
        public Fragment getItem(int position) {
            return getFragmentForPage(position);
        }
    }
}
