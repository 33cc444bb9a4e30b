/*
 * Tops up the wallet. It reads an amount, asks the server for a charge at CHARGE_URL, then passes
 * the raw response to this package's WXPayEntryActivity and waits for its result. The payment type
 * comes from the "type" intent extra. For role "1" the flow stops after the server message is
 * toasted. onActivityResult refreshes the balance through ParseUtil.getBalance on success and
 * closes the screen. showMsg builds an alert from a title and any non-empty lines.
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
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
import com.cydanex.translator.utils.ParseUtil;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;

import java.util.HashMap;

import org.json.JSONObject;

public class MyWalletUserActivity extends BaseActivity {

    EditText money_value;
    /**
     * onActivityResult matches this code to recognise the payment screen's result.
     */
    public static final int REQUEST_CODE_PAYMENT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_user);
        initViews();
    }

    private void initViews() {
        money_value = (EditText) findViewById(R.id.money_value);
    }

    public void charge(View v) {
        //获取支付方式
        int selectPayId = getIntent().getIntExtra("type", 2);
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(this);
        HashMap<String, String> params = new HashMap<String, String>();
        String url = BasicConfig.CHARGE_URL;
        params.put("apiVer", BasicConfig.API_VER);
        String ticket = PersonalPreference.getInstance(this).getTicket();
        params.put("ticket", ticket);
        String key = Utility.MD5(ticket + "API_SALT_PLACEHOLDER");
        params.put("key", key);
        params.put("type", String.valueOf(selectPayId));
        // A lone "." is rejected here along with empty input, because Double.parseDouble below
        // would not accept it as a number.
        if (TextUtils.isEmpty(money_value.getText().toString()) || ".".equals(money_value.getText().toString())) {
            Toast.makeText(this, "金额不允许为空", Toast.LENGTH_SHORT).show();
        } else {
            params.put("price", String.valueOf(Double.parseDouble(money_value.getText().toString())));
            httpRequest.postHttpRequest(url, params, new KCListener.Listener<String>() {
                @Override
                public void onDataReturned(String queryUrl, final String response) {
                    if (TextUtils.isEmpty(response)) {
                        // An empty response shows an alert dialog instead of a toast and starts no
                        // payment.
                        showMsg("请求出错", "请检查URL", "URL无法获取charge");
                    } else {
                        try {
                            JSONObject data = new JSONObject(response);
                            String message = data.getString("message");
                            Toast.makeText(MyWalletUserActivity.this, message, Toast.LENGTH_SHORT).show();

                            // Role "1" returns here, after the toast and before any payment screen
                            // is started.
                            if ("1".equals(PersonalPreference.getInstance(MyWalletUserActivity.this).getRole())) {
                                MyWalletUserActivity.this.finish();
                                return;
                            }
                        } catch (Exception e) {
                            // If the response is not JSON or has no "message", the exception is
                            // only logged, and the raw response is still handed to the payment
                            // screen below.
                            e.printStackTrace();
                        }

                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        // The target is named as a string, package name plus
                        // ".wxapi.WXPayEntryActivity", and is resolved only when the activity is
                        // started.
                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        // The payment screen reads the unparsed charge response from this extra
                        // key.
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", response);
                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    }
                }

                @Override
                public void onRequestError(String queryUrl, KCError error) {

                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is handled; any other result code on this request is ignored.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // finish() does not return from this method, so the alert below is still built
                // after a successful payment.
                if ("success".equals(result)) {
                    ParseUtil.getBalance(MyWalletUserActivity.this, null, false);
                    MyWalletUserActivity.this.finish();
                }
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                // Raw codes are replaced with readable text, for example "cancel" becomes "取消支付"
                // and "user_cancelled" becomes "用户取消".
                result = result.replace("cancel", "取消支付");
                errorMsg = errorMsg.replace("user_cancelled", "用户取消");
                showMsg(result, errorMsg, extraMsg);
            }

        }
    }

    /**
     * Puts the title first, then each non-null, non-empty message on its own line; for example
     * ("a", "", "c") gives "a\nc". The dialog has the fixed title "提示" and an OK button that only
     * dismisses it.
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }


}
