/*
 * Confirms an order and pays for it, either from the account balance or through an external charge
 * screen. initViews shows start time, service time, balance and price from the intent and
 * preferences. The two selector methods set selectPayId, and payForOrder posts the order to one of
 * two URLs, chosen by comparing the balance with the price. Both payment paths end with
 * setResult(ChatActivity.RESULT_CODE_PAYED) and finish only after a confirmed success; every
 * failure leaves this screen open with a dialog or a log line.
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.cydanex.translator.R;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMakeSureActivity extends BaseActivity {
	TextView lan_value;
	TextView start_time_value;
	TextView service_time_value;
	TextView account_value;
	TextView need_pay_value;
    /**
     * Payment type sent as "type": 2 by default and after wechatPaySelected, 1 after
     * alipaySelected. It is sent on the balance path as well.
     */
    int selectPayId=2;
	String orderNo;
	double price;
    /**
     * Request code for the charge activity started in payForOrder; onActivityResult handles only
     * results that carry it.
     */
    public static final int REQUEST_CODE_PAYMENT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_makesure);
		actList.add(this);
		initViews();
	}

	public void initViews(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		lan_value = (TextView) findViewById(R.id.lan_value);
        lan_value.setText("英语");
		start_time_value = (TextView) findViewById(R.id.start_time_value);
		// start_time and service_time are shown exactly as the caller formatted them. The language
		// label above is fixed and not read from the intent.
		start_time_value.setText(bundle.getString("start_time"));
		service_time_value = (TextView) findViewById(R.id.service_time_value);
		service_time_value.setText(bundle.getString("service_time"));
		account_value = (TextView) findViewById(R.id.account_value);
		account_value.setText(PersonalPreference.getInstance(this).getBalance());
		need_pay_value = (TextView) findViewById(R.id.need_pay_value);
        orderNo=getIntent().getStringExtra("orderNo");
        // The price defaults to 0 when the extra is missing, and it is appended to the need_pay
        // text as a plain double, e.g. 30 shows as "30.0".
        price=getIntent().getDoubleExtra("price",0);
		need_pay_value.setText(getResources().getString(R.string.need_pay)+price+"元");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    public void wechatPaySelected(View v){
        selectPayId=2;
        findViewById(R.id.wechat_pay_selected).setVisibility(View.VISIBLE);
        findViewById(R.id.alipay_selected).setVisibility(View.GONE);
    }

    public void alipaySelected(View v){
        selectPayId=1;
        findViewById(R.id.alipay_selected).setVisibility(View.VISIBLE);
        findViewById(R.id.wechat_pay_selected).setVisibility(View.GONE);
    }

    public void payForOrder(View v){
        String balance=PersonalPreference.getInstance(this).getBalance();
        String url=BasicConfig.PAY_URL;
        // Example: a balance of "50" and a price of 30 choose BALANCE_URL; a balance of "20" keeps
        // PAY_URL, whose reply is a charge string handed to the external flow below.
        if(Double.parseDouble(balance)>=price){
            url=BasicConfig.BALANCE_URL;
        }
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(this);
		HashMap<String, String> params = new HashMap<String, String>();
        String ticket=PersonalPreference.getInstance(this).getTicket();
        params.put("ticket", ticket);
        // The key is the MD5 of the ticket followed by a fixed suffix, and it is sent alongside
        // the ticket.
        String key= Utility.MD5(ticket + "API_KEY_SALT_PLACEHOLDER");
        params.put("key",key);
        params.put("apiVer", BasicConfig.API_VER);
        params.put("orderNo",orderNo);
        params.put("type",String.valueOf(selectPayId));
        httpRequest.postHttpRequest(url,params,new KCListener.Listener< String>() {
            @Override
            public void onDataReturned(String url, String s) {
                // An empty reply leaves the screen open with an error dialog.
                if(TextUtils.isEmpty(s)){
                    showMsg("请求出错","请检查URL","URL无法获取charge");
                }else if(url.equals(BasicConfig.BALANCE_URL)){
                    try {
                        JSONObject ret = new JSONObject(s);
                        if (ret.getInt("code") != 0) {//余额支付失败时不告诉调用方已支付
                            showMsg("支付失败", ret.optString("message"), null);
                            return;
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON is only logged; no dialog appears and the
                        // screen stays open.
                        e.printStackTrace();
                        return;
                    }
                    setResult(ChatActivity.RESULT_CODE_PAYED);
                    finish();
                }else{
                    Intent intent = new Intent();
                    String packageName = getPackageName();
                    // The charge string goes to the package's wxapi.WXPayEntryActivity under the
                    // charge extra key. Its outcome comes back to onActivityResult with
                    // REQUEST_CODE_PAYMENT.
                    ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                    intent.setComponent(componentName);
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", s);
                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                }
            }

            @Override
            public void onRequestError(String url, KCError error) {
                // Only the url is logged; the user sees a generic network message.
                Log.e("OrderMakeSureActivity",url);
                showMsg("请求出错", "网络错误，请稍后重试", null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Results other than RESULT_OK are ignored, and the screen stays open with no message.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {//只有支付成功才告诉调用方已支付
                    setResult(ChatActivity.RESULT_CODE_PAYED);
                    finish();
                    return;
                }
                // For a non-success result the dialog title is the pay_result text with "cancel"
                // replaced, so "cancel" becomes "取消支付". The error message gets the same treatment
                // for "user_cancelled".
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                result=result.replace("cancel","取消支付");
                errorMsg=errorMsg.replace("user_cancelled","用户取消");
                showMsg(result, errorMsg, extraMsg);
            }
        }
    }

    /**
     * Joins the title and each non-empty message with newlines, e.g. ("A", "B", null) gives
     * "A\nB". The dialog has a fixed title and an OK button with no action.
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
