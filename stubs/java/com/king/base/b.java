// Stand-in for KingBase's base fragment (com.king.base): inflates m(), runs the n/o/p hooks; find, start, toast helpers.
package com.king.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class b extends Fragment {
    private View rootView;

    public abstract int m();

    public abstract void n();

    public abstract void o();

    public abstract void p();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(m(), container, false);
        n();
        o();
        p();
        return rootView;
    }

    public Context getContext() {
        return getActivity();
    }

    protected <T extends View> T b(int id) {
        return rootView.findViewById(id);
    }

    protected void b(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    protected void a(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    protected void c(Class<?> cls, int flags) {
        startActivity(new Intent(getActivity(), cls).setFlags(flags));
    }
}
