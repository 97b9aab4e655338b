/*
 * Shows the locally stored user and offers identity verification. On every resume it reloads the
 * user from UserDao into the user field and fills the views through showUser. The verified label's
 * click handler reads that same field, so it can only act after a resume has found a user. An
 * unverified user is sent to UserAuthActivity with "isFirst" false, so that screen closes itself
 * on success and comes back here, where onResume shows the new state.
 */
package com.velviria.maimai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.king.base.util.StringUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.db.User;
import com.velviria.maimai.db.UserDao;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Shows the saved user: portrait, name, phone and whether the identity is verified.
 */
public class ProfileActivity extends PureActivity {

    private ImageView backIv;
    private ImageView portraitIv;
    private TextView nameTv;
    private TextView phoneTv;
    private TextView verifiedTv;

    /**
     * Null until onResume finds a stored user. It stays null if none is stored, which leaves the
     * views with their layout defaults and the label click doing nothing.
     */
    private User user;

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        portraitIv = findView(R.id.profile_portrait_iv);
        nameTv = findView(R.id.profile_name_tv);
        phoneTv = findView(R.id.profile_phone_tv);
        verifiedTv = findView(R.id.profile_verified_tv);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a finished verification shows at once.
        user = UserDao.getUser(context);
        if (user != null) {
            showUser(user);
        }
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        verifiedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unverified user is sent to the verification form.
                if (user != null && !user.getIdentity_verified()) {
                    Intent intent = new Intent(ProfileActivity.this, UserAuthActivity.class);
                    // With false, UserAuthActivity just finishes after a successful verification
                    // instead of opening the home screen.
                    intent.putExtra("isFirst", false);
                    startActivity(intent);
                }
            }
        });
    }

    private void showUser(User user) {
        Glide.with(this)
                .load(user.getPortrait_url())
                .placeholder(R.mipmap.img_default_header)
                .error(getResources().getDrawable(R.mipmap.img_default_header))
                .bitmapTransform(new CropCircleTransformation(context))
                .into(portraitIv);
        // A blank real name falls back to the username.
        nameTv.setText(StringUtils.isBlank(user.getReal_name()) ? user.getUsername() : user.getReal_name());
        phoneTv.setText(user.getPhone());
        // Verified shows in black and unverified in orangered; only the unverified state leads
        // anywhere when the label is tapped.
        if (user.getIdentity_verified()) {
            verifiedTv.setText("已认证");
            verifiedTv.setTextColor(getResources().getColor(R.color.colorBlack));
        } else {
            verifiedTv.setText("未认证");
            verifiedTv.setTextColor(getResources().getColor(R.color.orangered));
        }
    }
}
