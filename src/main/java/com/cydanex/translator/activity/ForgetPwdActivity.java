/*
 * Password reset screen: the user enters a phone number, a new password twice and a role, and
 * resetPwd validates locally before posting the hashed password. On a zero reply code the phone
 * number is saved in PersonalPreference and the screen closes, first opening InditifyActivity when
 * the role is 1. The role is read from the radio group on every click, so the latest selection is
 * what gets sent.
 */
package com.cydanex.translator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.Constant.BasicConfig;
import com.cydanex.translator.R;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;
import com.cydanex.translator.widget.MyEditText;
import com.cydanex.translator.widget.ui.UIButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{

    private MyEditText phoneNum, password, confirm_password;
    private UIButton registerBtn;
    private Context mContext;
    RadioGroup radioGroup;
    /**
     * Starts at 0; when neither radio button is checked, a click leaves it at its previous value.
     */
    String role = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.forgetpwd);
        initView();
    }

    private void initView() {
        phoneNum = (MyEditText) findViewById(R.id.phoneNum);
        password = (MyEditText) findViewById(R.id.password);
        confirm_password = (MyEditText) findViewById(R.id.confirm_password);
        radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        registerBtn = (UIButton) findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The role is resolved before the switch so it is current when resetPwd reads the field.
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither
        // branch.
        int btnId = radioGroup.getCheckedRadioButtonId();
        if(btnId == R.id.RadioButton0) {
            role = "0";
        }else if(btnId == R.id.RadioButton1) {
            role = "1";
        }
        switch (id) {
            case R.id.registerBtn:
                resetPwd();
                break;
            default:
                break;
        }

    }

    private void resetPwd() {
        // Checks run in order and stop at the first failure: an empty field, then a mismatch, then
        // a length under 6. For example, abc12 typed twice passes the first two checks and is
        // rejected by the length check.
        if(TextUtils.isEmpty(phoneNum.getText().toString()) || TextUtils.isEmpty(password.getText().toString())
                || TextUtils.isEmpty(confirm_password.getText().toString())) {
            Toast.makeText(mContext, "校验不完整，请重新输入。", Toast.LENGTH_SHORT).show();
        }else if(!password.getText().toString().equals(confirm_password.getText().toString())) {
            Toast.makeText(mContext, "两次密码不一致，请重新输入。", Toast.LENGTH_SHORT).show();
        }else if(password.getText().toString().length() < 6) {
            Toast.makeText(mContext, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
        }else {
            ShadowHttpRequest httpRequest = new ShadowHttpRequest(mContext);
            HashMap<String, String> params = new HashMap<>();
            // The phone number is trimmed, but the password is hashed exactly as typed, so leading
            // or trailing spaces become part of it.
            params.put("phone", phoneNum.getText().toString().trim());
            // Only the digest from Utility.MD5 is put into the request; the typed password itself
            // is not.
            params.put("newPassword", Utility.MD5(password.getText().toString()));
            params.put("role", role);
            params.put("apiVer", BasicConfig.API_VER);
            params.put("ticket", PersonalPreference.getInstance(this).getTicket());
            httpRequest.postHttpRequest(BasicConfig.FORGET_PWD, params, new KCListener.Listener<String>() {

                @Override
                public void onDataReturned(String url, String data) {
                    try {
                        JSONObject ret = new JSONObject(data);
                        // A non-zero code shows the server's message, or a default, and keeps the
                        // form open for correction.
                        if (ret.getInt("code") != 0) {
                            Toast.makeText(mContext, ret.optString("message", "密码修改失败"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_SHORT).show();
                    // The trimmed phone number is stored as the user's phone in
                    // PersonalPreference.
                    PersonalPreference.getInstance(mContext).setUserPhone(phoneNum.getText().toString().trim());
                    // Role 1 users are sent on to InditifyActivity with from=register before this
                    // screen finishes; role 0 users only see the screen finish.
                    if("1".equals(role)) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("from", "register");
                        mIntent.setClass(mContext, InditifyActivity.class);
                        startActivity(mIntent);
                    }
                    finish();
                }

                @Override
                public void onRequestError(String url, KCError kcError) {
                    // Transport errors show the KCError text, and the fields stay filled for a
                    // retry.
                    Toast.makeText(mContext, kcError.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
