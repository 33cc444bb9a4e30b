/*
 * The login screen is also the app's entry point. If a stored ticket exists, it skips the form,
 * starts the chat login with the saved phone and opens MainActivity. Otherwise it shows the phone
 * and password form, prefilled with the last saved phone. login checks the input, posts the phone,
 * the MD5 of the password, the role and the API version, and on code 0 writes the returned ticket
 * and profile into PersonalPreference before logging in to chat and switching screens. The
 * loggingIn flag is set before the request and cleared in both callbacks.
 */
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cydanex.translator.Constant.BasicConfig;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.ForgetPwdActivity;
import com.cydanex.translator.activity.RegisterActivity;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.ParseUtil;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录页（启动页）
 */
public class LoginActivity extends BaseActivity {
    private Context mContext;
    private EditText phoneNum;
    private EditText password;
    private RadioGroup radioGroup;
    /**
     * True from the moment a login request is sent until its success or error callback runs. Taps
     * in between return early without a second request.
     */
    private boolean loggingIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Adds this screen to the static BaseActivity.actList that all screens share.
        actList.add(this);
        //加载语言列表
        ParseUtil.getLanguage(this);
        //已登录过，直接进入主页
        String ticket = PersonalPreference.getInstance(this).getTicket();
        // A ticket that is null, empty or "0" counts as signed out. Any other value is taken as an
        // earlier login, and the form layout is never inflated.
        if (!TextUtils.isEmpty(ticket) && !"0".equals(ticket)) {
            loginIM(PersonalPreference.getInstance(this).getUserPhone(), "");
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here skips setContentView. Without it, the view lookups below would find
            // no views.
            return;
        }
        setContentView(R.layout.login);
        phoneNum = (EditText) findViewById(R.id.phoneNum);
        password = (EditText) findViewById(R.id.password);
        radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        // Prefills the phone that was last written to PersonalPreference by a login, register or
        // findPwd.
        String phone = PersonalPreference.getInstance(this).getUserPhone();
        if (!TextUtils.isEmpty(phone)) {
            phoneNum.setText(phone);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with JPushInterface.onResume in onResume, so the push SDK sees each pause and
        // resume of this screen.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    private String getRole() {
        // Role codes sent to the server are "1" when RadioButton1 is checked and "0" for anything
        // else, including nothing checked (getCheckedRadioButtonId returns -1).
        return radioGroup.getCheckedRadioButtonId() == R.id.RadioButton1 ? "1" : "0";
    }

    /**
     * 登录
     */
    public void login(View v) {
        // The phone is trimmed but the password is not, so spaces in the password are hashed
        // exactly as typed.
        final String phone = phoneNum.getText().toString().trim();
        String pwd = password.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // This check comes after the field checks, so an empty field still shows its hint while a
        // request is in flight.
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        final String role = getRole();
        // Only Utility.MD5 of the password is sent, and the same value later becomes the chat
        // password.
        final String md5Pwd = Utility.MD5(pwd);
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(mContext);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", md5Pwd);
        params.put("role", role);
        params.put("apiVer", BasicConfig.API_VER);
        httpRequest.postHttpRequest(BasicConfig.LOGIN_URL, params, new KCListener.Listener<String>() {
            @Override
            public void onDataReturned(String url, String s) {
                // Cleared first, so every outcome below, including a JSON parse failure, lets the
                // user tap again.
                loggingIn = false;
                try {
                    JSONObject ret = new JSONObject(s);
                    // Any nonzero code is a rejection: the server's message is shown, or a generic
                    // failure text if there is none. A missing code field throws and ends in the
                    // catch block.
                    if (ret.getInt("code") != 0) {
                        Toast.makeText(mContext, ret.optString("message", "登录失败"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject data = ret.getJSONObject("data");
                    PersonalPreference pref = PersonalPreference.getInstance(mContext);
                    pref.setTicket(data.getString("ticket"));
                    pref.setUserPhone(phone);
                    // The server's role wins when present, otherwise the radio choice is stored.
                    // For example, data {"role":1} stores "1" through String.valueOf, even though
                    // it arrived as a number.
                    pref.setRole(data.has("role") ? String.valueOf(data.get("role")) : role);
                    if (data.has("userId")) {
                        pref.setUserId(String.valueOf(data.get("userId")));
                    }
                    pref.setNickName(data.optString("nickName"));
                    // Missing fields get defaults: sex 1, balance "0", and optString's empty
                    // string for the nickname and image URL.
                    pref.setSex(data.optInt("sex", 1));
                    pref.setBalance(data.optString("balance", "0"));
                    pref.setProfileImageUrl(data.optString("profileImageUrl"));
                    DemoApplication.currentUserNick = data.optString("nickName");
                    // Chat login and push resume happen only after the ticket is stored. finish()
                    // removes the form, so Back does not return to it.
                    loginIM(phone, md5Pwd);
                    JPushInterface.resumePush(mContext);
                    startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(String url, KCError error) {
                loggingIn = false;
                Toast.makeText(mContext, "网络错误，登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //登录环信，用户名为手机号
    private void loginIM(String phone, String pwd) {
        // Without a phone there is no chat account name, so no chat login is attempted.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // The chat login result is only logged, so a chat failure never stops the main screen from
        // opening.
        EMChatManager.getInstance().login(phone, pwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d("LoginActivity", "im login onSuccess");
            }

            @Override
            public void onError(int code, String message) {
                Log.d("LoginActivity", "im login onError " + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 注册
     */
    public void register(View v) {
        // Writes the typed phone into PersonalPreference before leaving, replacing any phone saved
        // by an earlier login.
        PersonalPreference.getInstance(this).setUserPhone(phoneNum.getText().toString().trim());
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * 忘记密码
     */
    public void findPwd(View v) {
        PersonalPreference.getInstance(this).setUserPhone(phoneNum.getText().toString().trim());
        startActivity(new Intent(this, ForgetPwdActivity.class));
    }
}
