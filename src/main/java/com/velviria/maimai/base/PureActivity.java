/*
 * Base activity that fixes the startup order for subclasses. onCreate sets the layout, then calls
 * the view, data and listener hooks, so each hook can rely on the ones before it. Around that it
 * offers shortcuts for toasts, view lookup, starting screens, opening WebActivity, and a single
 * reusable loading dialog that onDestroy dismisses.
 */
package com.velviria.maimai.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the app's screens: onCreate sets the layout, then runs initViews, initData and initListeners in that order.
 */
public abstract class PureActivity extends FragmentActivity {
    /**
     * Set to this at the start of onCreate, so it is null before that point.
     */
    protected Context context;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout must be set before initViews, or findView calls there would return null.
        setContentView(getLayoutId());
        initViews();
        initData();
        initListeners();
    }

    public abstract int getLayoutId();

    public void initViews() {
    }

    public abstract void initData();

    public void initListeners() {
    }

    /**
     * Casts to whatever type the caller assigns it to, so a wrong target type fails with
     * ClassCastException at the call site, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        return (T) findViewById(id);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void startActivity2(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Starts the new screen first and then finishes this one, so this screen leaves the back
     * stack.
     */
    public void startAndFinish(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
    }

    public void startAndFinish(Class<?> cls, int flags) {
        startActivityWithFlags(cls, flags);
        finish();
    }

    public void startActivityWithFlags(Class<?> cls, int flags) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(flags);
        startActivity(intent);
    }

    public void openWeb(String title, String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Created once and then reused, so repeated calls show the same dialog instead of stacking new
     * ones.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public Context getActivityContext() {
        return this;
    }

    public void replaceFragment(@IdRes int id, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(id, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }
}
