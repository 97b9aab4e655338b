package com.velviria.maimai.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.base.b;
import com.king.base.util.g;
import com.velviria.maimai.R;
import com.velviria.maimai.activity.MessageActivity;
import com.velviria.maimai.activity.MyRepairActivity;
import com.velviria.maimai.activity.ProfileActivity;
import com.velviria.maimai.db.User;
import com.velviria.maimai.db.UserDao;

/**
 * 我的
 */
public class MineFragment extends b {

    private TextView nameTv;
    private TextView phoneTv;
    private RelativeLayout profileLayout;
    private RelativeLayout repairLayout;
    private RelativeLayout messageLayout;

    public static MineFragment newInstance() {
        Bundle args = new Bundle();

        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int m() {
        return R.layout.fragment_mine;
    }

    @Override
    public void n() {
        nameTv = b(R.id.mine_name_tv);
        phoneTv = b(R.id.mine_phone_tv);
        profileLayout = b(R.id.mine_profile_rl);
        repairLayout = b(R.id.mine_repair_rl);
        messageLayout = b(R.id.mine_message_rl);
    }

    @Override
    public void o() {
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
    public void p() {
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b(ProfileActivity.class);
            }
        });

        repairLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b(MyRepairActivity.class);
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b(MessageActivity.class);
            }
        });
    }

    private void showUser() {
        User user = UserDao.getUser(getActivity());
        if (user == null) {
            nameTv.setText("——");
            phoneTv.setText("");
            return;
        }
        // The real name is set only after identity verification; before that the username is shown.
        nameTv.setText(g.a((CharSequence) user.getReal_name()) ? user.getUsername() : user.getReal_name());
        phoneTv.setText(user.getPhone());
    }
}
