/*
 * Lets the user withdraw money: it shows the stored balance, validates the amount and account
 * fields, and posts a cash-out request. checkoutcash is the view click entry point and calls
 * checkout. checkout builds apiVer, ticket, a key derived from the ticket, and payType 1, then
 * adds cash and account only when every check passes. A response toasts the server's message and
 * closes the screen; getRecord opens TransactionActivity.
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

public class MyWalletActivity extends BaseActivity {

    EditText account_value;
    EditText money_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initViews();
    }

    private void initViews() {
        money_value = (EditText) findViewById(R.id.money_value);
        account_value = (EditText) findViewById(R.id.account_value);
        // The balance is read from PersonalPreference when the screen opens, shown with a "元"
        // suffix, and is not reloaded after a withdrawal.
        String balance = PersonalPreference.getInstance(this).getBalance();
        ((TextView) findViewById(R.id.balance)).setText(balance + "元");
    }

    /**
     * Takes a View so a layout click attribute can call it.
     */
    public void checkoutcash(View v) {
        checkout();
    }

    public void checkout() {
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(this);
        HashMap<String, String> params = new HashMap<String, String>();
        String url = BasicConfig.CHECKOUTCASH;
        params.put("apiVer", BasicConfig.API_VER);
        String ticket = PersonalPreference.getInstance(this).getTicket();
        params.put("ticket", ticket);
        // The key is the MD5 of the ticket followed by a fixed suffix, so the server can match it
        // against the ticket it receives.
        String key = Utility.MD5(ticket + "API_SALT_PLACEHOLDER");
        params.put("key", key);
        params.put("payType", String.valueOf(1));
        // Checks run in order: empty amount, then an amount below 10, then an empty account. Only
        // the first failing check shows a toast, and no request is sent.
        if (TextUtils.isEmpty(money_value.getText().toString())) {
            Toast.makeText(this, "金额不允许为空", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(money_value.getText().toString()) < 10) {
            Toast.makeText(this, "金额不能小于10元", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(account_value.getText().toString())) {
            Toast.makeText(this, "账号不允许为空", Toast.LENGTH_SHORT).show();
        } else {
            // The amount is converted through Double, so an input of "10" is sent as "10.0".
            params.put("cash", String.valueOf(Double.parseDouble(money_value.getText().toString())));
            params.put("account", account_value.getText().toString());
            httpRequest.postHttpRequest(url, params, new KCListener.Listener<String>() {
                @Override
                public void onDataReturned(String queryUrl, final String response) {
                    // An empty response shows "server error" and closes. A parsed response shows
                    // the server's "message" and closes. A parse failure shows "server error" but
                    // keeps the screen open.
                    if (TextUtils.isEmpty(response)) {
                        Toast.makeText(MyWalletActivity.this, "server error", Toast.LENGTH_SHORT).show();
                        MyWalletActivity.this.finish();
                    } else {
                        try {
                            JSONObject data = new JSONObject(response);
                            String message = data.getString("message");
                            Toast.makeText(MyWalletActivity.this, message, Toast.LENGTH_SHORT).show();
                            MyWalletActivity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MyWalletActivity.this, "server error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onRequestError(String queryUrl, KCError error) {
                    // A network error only shows a toast, leaving the form filled in so the user
                    // can try again.
                    Toast.makeText(MyWalletActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                }

            });
        }

    }

    public void getRecord(View v) {
        Intent intent = new Intent();
        intent.setClass(this, TransactionActivity.class);
        startActivity(intent);
    }

}
