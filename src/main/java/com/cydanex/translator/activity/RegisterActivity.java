/*
 * Registers a new account as a user (role "0") or a translator (role "1") after local checks, and
 * sends translators on to identity verification. The radio group sets role and switches the
 * agreement link. onClick reads the checked button again before register, so the request uses the
 * current selection. On success the nickname is saved. For translators the returned ticket, role
 * and userId are saved too, before InditifyActivity opens with from="register".
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.R;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;
import com.cydanex.translator.widget.MyEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	MyEditText nickName;
	MyEditText pwd;
	MyEditText pwd_confirm;
	RadioButton radioButton;
    RadioGroup radioGroup;
	private Button registerBtn;
	private TextView tv_xieyi;
	/**
	 * Starts at "0" and is read when the request is built and when the agreement link is tapped.
	 */
	String role="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actList.add(this);
		mContext = this;
		setContentView(R.layout.register2);
		initView();
	}

	private void initView() {
		nickName = (MyEditText) findViewById(R.id.nickName);
		pwd = (MyEditText) findViewById(R.id.password);
		pwd_confirm = (MyEditText) findViewById(R.id.confirm_password);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(this);
		tv_xieyi = (TextView) findViewById(R.id.xieyi);
		tv_xieyi.setText(Html.fromHtml("<u>用户协议</u>"));
		tv_xieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RegisterActivity.this,WebViewActivity.class);
                // The agreement page is chosen by role when the link is tapped, not when the
                // screen is created.
                String url = "file:///android_asset/user.html";
                if(role.equals("1")){
					url = "file:///android_asset/translator.html";
				}
				intent.putExtra("url",url);
				startActivity(intent);
			}
		});
        radioGroup=(RadioGroup)findViewById(R.id.main_radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==R.id.RadioButton0){
                    tv_xieyi.setText(Html.fromHtml("<u>用户协议</u>"));
                    role="0";
                }else{
					tv_xieyi.setText(Html.fromHtml("<u>译员协议</u>"));
					role="1";
				}
            }
        });
    }

	@Override
	protected void onPause() {
		super.onPause();
		// JPushInterface.onPause and onResume are called from the matching lifecycle callbacks.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        // Syncs role with the radio group. If no button is checked, role keeps its previous value.
        int btnId=radioGroup.getCheckedRadioButtonId();
        if (btnId==R.id.RadioButton0){
			role="0";
		}else if(btnId==R.id.RadioButton1){
			role="1";
		}
		switch (id) {
		case R.id.registerBtn:
			register();
			break;
		default:
			break;
		}
	}

	private void register() {
		// The agreement check runs first, so an unticked box shows only this message even when the
		// fields are empty.
		if(!((CheckBox)findViewById(R.id.cb)).isChecked()){
			Toast.makeText(this,"请先同意协议内容", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!TextUtils.isEmpty(nickName.getText().toString())
				&& !TextUtils.isEmpty(pwd.getText().toString())
				&& !TextUtils.isEmpty(pwd_confirm.getText().toString())) {
			if (!pwd.getText().toString().equals(pwd_confirm.getText().toString())) {
				Toast.makeText(mContext, "两次密码不一致，请重新输入。", Toast.LENGTH_SHORT).show();
				return;
			} 
			// Runs only after the two passwords match and counts characters: "abc12" (5) is
			// rejected, "abc123" (6) passes.
			if (pwd.getText().toString().length() < 6) {
				Toast.makeText(mContext, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
				return;
			}
			// A nickname of 10 characters passes; 11 or more is rejected.
			if(nickName.getText().toString().length()>10){
				Toast.makeText(mContext, "昵称过长，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			ShadowHttpRequest httpRequest = new ShadowHttpRequest(mContext);
			HashMap<String, String> params = new HashMap<String, String>();
			// The phone is not entered on this screen; it is read from preferences, and only the
			// MD5 of the password is sent.
			params.put("phone", PersonalPreference.getInstance(this).getUserPhone());
			params.put("nickName", nickName.getText().toString());
			params.put("password", Utility.MD5(pwd.getText().toString()));
			params.put("role",role);
			httpRequest.postHttpRequest(BasicConfig.REGISTER_URL, params, new KCListener.Listener<String>() {
				@Override
				public void onDataReturned(String url, String s) {
					try {
						JSONObject ret = new JSONObject(s);
						if (ret.getInt("code") != 0) {
							Toast.makeText(mContext, ret.optString("message", "注册失败"), Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
					PersonalPreference.getInstance(mContext).setNickName(nickName.getText().toString());
					if("1".equals(role)){
						//认证和语种设置页面用注册返回的ticket提交，再次启动时按翻译身份进入
						try {
							// The ticket and userId come from the reply's "data" object. If a key
							// is missing, the JSONException stops the remaining saves, but
							// InditifyActivity still opens.
							JSONObject data = new JSONObject(s).getJSONObject("data");
							PersonalPreference.getInstance(mContext).setTicket(data.getString("ticket"));
							PersonalPreference.getInstance(mContext).setRole(role);
							PersonalPreference.getInstance(mContext).setUserId(String.valueOf(data.get("userId")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent intent=new Intent();
						intent.putExtra("from","register");
						intent.setClass(mContext,InditifyActivity.class);
						startActivity(intent);
					}
					// Every successful reply closes this screen, so going back from
					// InditifyActivity does not return here.
					RegisterActivity.this.finish();
				}

				@Override
				public void onRequestError(String url, KCError error) {
					// On a request error the form stays filled and the KCError text is shown.
					Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// Any empty field gives this one general message, without saying which field is empty.
			Toast.makeText(mContext, "校验不完整，请重新输入。", Toast.LENGTH_SHORT).show();
			return;
		}

	}
}
