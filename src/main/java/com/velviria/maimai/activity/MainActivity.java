/*
 * Hosts a home tab and a mine tab that swap two fragments inside one container, and turns the back
 * key into a press-twice-to-exit rule. Each fragment is created and added on its first selection
 * and is afterwards only hidden or shown, so it keeps its state across tab switches. A switch is
 * one transaction: hide every fragment that exists, add the target if it is new, show it and
 * commit.
 */
package com.velviria.maimai.activity;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.fragment.HomeFragment;
import com.velviria.maimai.fragment.MineFragment;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends PureActivity implements View.OnClickListener {

    /**
     * True only during the 2-second window after a first back press. Being static, it is shared
     * across instances.
     */
    private static Boolean isExit = false;

    private HomeFragment homeFragment;
    private MineFragment mineFragment;
    private RadioButton homeRb;
    private RadioButton mineRb;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        homeRb = (RadioButton) findViewById(R.id.rbHome);
        mineRb = (RadioButton) findViewById(R.id.rbMine);
        // Checks the home tab and shows its fragment at start-up, so there is content before any
        // click.
        homeRb.setChecked(true);
        showHomeFragment();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        homeRb.setOnClickListener(this);
        mineRb.setOnClickListener(this);
    }

    public void showHomeFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        // The first call creates and adds the fragment; later calls only show it.
        if (homeFragment  == null){
            homeFragment = HomeFragment.newInstance();
            transaction.add(R.id.fragmentContent,homeFragment);
        }
        showFragment(transaction,homeFragment);
    }

    public void showMineFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        if (mineFragment  == null){
            mineFragment = MineFragment.newInstance();
            transaction.add(R.id.fragmentContent,mineFragment);
        }
        showFragment(transaction,mineFragment);
    }

    public void showFragment(FragmentTransaction transaction, Fragment fragment ){
        transaction.show(fragment);
        // Every transaction begun by the two show methods is committed here. hideAllFragments and
        // hideFragment only queue hide operations and rely on a caller to commit.
        transaction.commit();
    }

    public void hideAllFragments(FragmentTransaction transaction){
        hideFragment(transaction,homeFragment);
        hideFragment(transaction,mineFragment);

    }

    /**
     * A tab that has never been opened has no fragment yet, so there is nothing to hide.
     */
    private void hideFragment(FragmentTransaction transaction, Fragment fragment){
        if (fragment != null){
            transaction.hide(fragment);
        }
    }

    @Override
    public void replaceFragment(@IdRes int contanerViewId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(contanerViewId,fragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rbHome:
                showHomeFragment();
                break;
            case R.id.rbMine:
                showMineFragment();
                break;
        }
    }

    /**
     * Example: a press at 0 s sets the flag and shows the tip, and a second press at 1.5 s ends
     * the process with System.exit(0). If the second press instead comes at 2.5 s, the timer has
     * already cleared the flag, so it counts as a first press again.
     */
    private void exitApp() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    // The timer runs only once, so it is cancelled here to end its thread.
                    timer.cancel();
                }
            }, 2000);
        } else {
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }
}
