/*
 * Tab that shows the locally saved user's name and phone, with three rows that open the profile,
 * repair list and message screens. The user is read from UserDao on the first data load and again
 * each time the tab is unhidden, so details saved elsewhere appear when the user comes back to it.
 */
package com.velviria.maimai.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.base.BaseFragment;
import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.activity.MessageActivity;
import com.velviria.maimai.activity.MyRepairActivity;
import com.velviria.maimai.activity.ProfileActivity;
import com.velviria.maimai.db.User;
import com.velviria.maimai.db.UserDao;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {

    private TextView nameTv;
    private TextView phoneTv;
    private RelativeLayout profileLayout;
    private RelativeLayout repairLayout;
    private RelativeLayout messageLayout;

    /**
     * The arguments are an empty Bundle, and nothing in this class reads them.
     */
    public static MineFragment newInstance() {
        Bundle args = new Bundle();

        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int inflaterRootView() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initUI() {
        // Views must be bound here, before initData calls showUser, which writes to nameTv and
        // phoneTv.
        nameTv = findView(R.id.mine_name_tv);
        phoneTv = findView(R.id.mine_phone_tv);
        profileLayout = findView(R.id.mine_profile_rl);
        repairLayout = findView(R.id.mine_repair_rl);
        messageLayout = findView(R.id.mine_message_rl);
    }

    @Override
    public void initData() {
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The tab is shown and hidden, not recreated, so the saved user is read again on show.
        if (!hidden) {
            showUser();
        }
    }

    @Override
    public void addListeners() {
        // Each row only starts its screen and expects no result back.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ProfileActivity.class);
            }
        });

        repairLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MyRepairActivity.class);
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MessageActivity.class);
            }
        });
    }

    /**
     * Reads the database synchronously on every call. With no saved user, for example on an empty
     * table, it shows a dash placeholder for the name and clears the phone.
     */
    private void showUser() {
        User user = UserDao.getUser(getActivity());
        if (user == null) {
            nameTv.setText("——");
            phoneTv.setText("");
            return;
        }
        // The real name is set only after identity verification; before that the username is shown.
        nameTv.setText(StringUtils.isBlank(user.getReal_name()) ? user.getUsername() : user.getReal_name());
        // The phone is shown as stored, and a null phone leaves the TextView empty.
        phoneTv.setText(user.getPhone());
    }
}
