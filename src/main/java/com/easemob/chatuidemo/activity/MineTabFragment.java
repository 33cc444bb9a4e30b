/*
 * Builds the personal-center tab from values stored in PersonalPreference: avatar, nickname,
 * balance and the push toggle. Its rows open the user center, feedback and about screens, or
 * refresh orders and balance. onCreateView wires every view and fills it once. onResume fills the
 * avatar, nickname and balance again, so edits made on other screens show on return. The avatar
 * comes from a local file path when one is stored; otherwise it comes from the server image URL
 * through imageCallback. Order and balance refreshes are handed to ParseUtil together with a
 * progress dialog.
 */
package com.easemob.chatuidemo.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanex.translator.R;
import com.cydanex.translator.activity.AboutActivity;
import com.cydanex.translator.activity.FeedBackActivity;
import com.cydanex.translator.activity.UserCenterActivity;
import com.cydanex.translator.utils.ImageUtil;
import com.cydanex.translator.utils.ParseUtil;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.widget.RoundedImageView;

/**
 * Desc: 个人中心Fragment
 */
public class MineTabFragment extends Fragment{

    View view;
    private Context mContext;
    private RoundedImageView headImageView;
    private TextView nickNameTextView;
    private RelativeLayout orderBtnLayout;
    private RelativeLayout balanceBtnLayout;
    private RelativeLayout newOrderPush;
    private RelativeLayout feedbackBtnLayout;
    private TextView banlance_value;
    private RelativeLayout aboutBtnLayout;
    private CheckBox cb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.main_tab_mine, container, false);
        mContext = view.getContext();
        headImageView = (RoundedImageView)view.findViewById(R.id.headImageView);
            // "unknown" marks that no local avatar file is stored; if a stored path fails to load,
            // the layout's default image stays.
            if(!PersonalPreference.getInstance(mContext).getAvatarLocalPath().equals("unknown")){
                Bitmap avatarBitmap = ImageUtil.getLoacalBitmap(PersonalPreference.getInstance(mContext).getAvatarLocalPath());
                if(avatarBitmap != null) {
                    headImageView.setImageBitmap(avatarBitmap);
                }
            }
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, UserCenterActivity.class);
                startActivity(intent);
            }
        });

        orderBtnLayout = (RelativeLayout)view.findViewById(R.id.orderBtnLayout);
        orderBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMyOrders();
            }
        });
        balanceBtnLayout = (RelativeLayout)view.findViewById(R.id.balanceBtnLayout);
        balanceBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBalance();
            }
        });
        feedbackBtnLayout = (RelativeLayout)view.findViewById(R.id.feedbackBtnLayout);
        feedbackBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FeedBackActivity.class);
                startActivity(intent);
            }
        });
        cb = (CheckBox)view.findViewById(R.id.cb);
        boolean open = PersonalPreference.getInstance(mContext).isPushOpen();
        cb.setChecked(open);
        // Each change inverts the stored flag instead of writing b. The flag tracks the box only
        // because setChecked above seeded the box from the same flag before this listener existed.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PersonalPreference.getInstance(mContext).setPushOpen(!PersonalPreference.getInstance(mContext).isPushOpen());
                // The box already holds b, so this call changes nothing and does not re-enter the
                // listener.
                cb.setChecked(b);
            }
        });
        newOrderPush = (RelativeLayout)view.findViewById(R.id.newOrderPush);
        // Role "0" has no new-order push, so both the row and its divider line are hidden.
        if(PersonalPreference.getInstance(mContext).getRole().equals("0")){//用户身份隐藏新订单推送
            newOrderPush.setVisibility(View.GONE);
            View line = view.findViewById(R.id.newline);
            line.setVisibility(View.GONE);
        }

        aboutBtnLayout = (RelativeLayout)view.findViewById(R.id.aboutBtnLayout);
        aboutBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
            }
        });
        //设置昵称和余额
        nickNameTextView = (TextView)view. findViewById(R.id.nickNameTextView);
        nickNameTextView.setText(PersonalPreference.getInstance(mContext).getNickName());
        banlance_value = (TextView) view.findViewById(R.id.banlance_value);
        String balance = PersonalPreference.getInstance(mContext).getBalance();
        // The balance string is shown as stored, with the yuan sign added and no other formatting.
        banlance_value.setText(balance + "元");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //设置头像
        if(!PersonalPreference.getInstance(mContext).getAvatarLocalPath().equals("unknown")){
            Bitmap avatarBitmap =ImageUtil.getLoacalBitmap(PersonalPreference.getInstance(mContext).getAvatarLocalPath());
            if(avatarBitmap!=null) {
                headImageView.setImageBitmap(avatarBitmap);
            }
        }
        else if(!TextUtils.isEmpty(PersonalPreference.getInstance(mContext).getProfileImageUrl())) {
            String img_url = PersonalPreference.getInstance(mContext).getProfileImageUrl();
            // The stored value is a path relative to SERVER_IMG_URL, and the loaded bitmap arrives
            // through imageCallback.
            ImageUtil.setThumbnailView(BasicConfig.SERVER_IMG_URL+img_url, headImageView, mContext, imageCallback, false);
        }
        //设置昵称和余额
        nickNameTextView.setText(PersonalPreference.getInstance(mContext).getNickName());
        String balance = PersonalPreference.getInstance(mContext).getBalance();
        banlance_value.setText(balance + "元");
    }

    /**
     * A null headImageView at callback time is logged instead of crashing the caller.
     */
    ImageUtil.ImageCallback imageCallback = new ImageUtil.ImageCallback() {
        @Override
        public void loadImage(Bitmap bitmap, String imagePath) {
            try {
                headImageView.setImageBitmap(bitmap);
            } catch (NullPointerException npe) {
                Log.e("error", "ImageView = null");
            }
        }
    };



    /**
     * 我的订单
     */
    private void getMyOrders(){
        // The dialog is indeterminate and cancelable, and it is shown on the calling thread before
        // the work moves off it.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "订单查询中，请稍后...", true, true);
        // ParseUtil.updateMyOrders runs on a new thread with the context and the open dialog;
        // nothing here dismisses the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseUtil.updateMyOrders(mContext, progressDialog, null);
            }
        }).start();
    }
    //更新余额
    private void getBalance() {
        ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "余额更新中...", true, true);
        // Unlike getMyOrders, this call runs on the calling thread, which is the UI thread that
        // handled the click.
        ParseUtil.getBalance(mContext, progressDialog, true);
    }
}
