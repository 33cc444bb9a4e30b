/*
 * Requests a cash withdrawal. charge checks the amount and account, then posts ticket, signed key,
 * type, cash and account to BasicConfig.CHECKOUTCASH. The server's "message" is shown and the
 * screen closes. A reply without that field shows "server error" and keeps the form open.
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.R;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;

import java.util.HashMap;

import org.json.JSONObject;

public class TixianActivity extends BaseActivity {
	EditText money_value;
	EditText account_value;
	/**
	 * Sent as "type"; nothing in this screen changes it from 1.
	 */
	int selectPayId=1;
    public static final int REQUEST_CODE_PAYMENT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian);
		initViews();
	}

	private void initViews(){
		money_value = (EditText) findViewById(R.id.money_value);
		account_value = (EditText) findViewById(R.id.account_value);
	}

    public void charge(View v){
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(this);
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("apiVer", BasicConfig.API_VER);
        String ticket=PersonalPreference.getInstance(this).getTicket();
        params.put("ticket", ticket);
        // The key is the MD5 of the ticket followed by a fixed suffix, the same scheme the order
        // payment uses.
        String key= Utility.MD5(ticket + "API_KEY_SALT_PLACEHOLDER");
        params.put("key",key);
        params.put("type",String.valueOf(selectPayId));
        // An empty field and a lone "." are rejected before parsing, because Double.parseDouble
        // would throw on both.
        if(TextUtils.isEmpty(money_value.getText().toString()) || ".".equals(money_value.getText().toString())){
            Toast.makeText(this,"金额不允许为空",Toast.LENGTH_SHORT).show();
        }else if(Double.parseDouble(money_value.getText().toString())<10){
            Toast.makeText(this,"金额不能小于10元",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(account_value.getText().toString())){
            Toast.makeText(this,"账号不允许为空",Toast.LENGTH_SHORT).show();
        }else{
            // The amount is parsed and rewritten, so "10" is sent as "10.0".
            params.put("cash",String.valueOf(Double.parseDouble(money_value.getText().toString())));
            params.put("account",account_value.getText().toString());
            httpRequest.postHttpRequest(BasicConfig.CHECKOUTCASH,params,new KCListener.Listener< String>() {
                @Override
                public void onDataReturned(String url, String s) {
                    // An empty reply does nothing; no message appears and the screen stays open.
                    if(!TextUtils.isEmpty(s)){
                        try {
                            String message = new JSONObject(s).getString("message");
                            Toast.makeText(TixianActivity.this,message,Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TixianActivity.this,"server error",Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onRequestError(String url, KCError error) {
                    // A network error keeps the form open so the user can retry with the same
                    // input.
                    Toast.makeText(TixianActivity.this,"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
