// Stand-in for KingBase's base fragment (com.king.base): inflates inflaterRootView(), runs the initUI/initData/addListeners hooks; find, start, toast helpers.
package com.king.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {
    private View rootView;

    public abstract int inflaterRootView();

    public abstract void initUI();

    public abstract void initData();

    public abstract void addListeners();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(inflaterRootView(), container, false);
        initUI();
        initData();
        addListeners();
        return rootView;
    }

    public Context getContext() {
        return getActivity();
    }

    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    protected void showToast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    protected void startActivity(Class<?> cls, int flags) {
        startActivity(new Intent(getActivity(), cls).setFlags(flags));
    }
}
