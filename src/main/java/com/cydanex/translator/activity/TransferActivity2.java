/*
 * The second step of a transfer, used when the balance is too low. It shows the amount from the
 * "price" extra, lets the user pick one of two payment types, and posts a charge request for the
 * recipient in "userId". A non-empty response either ends the flow early for role "1" or is passed
 * as the charge to a payment activity in this app's wxapi package. onActivityResult then reads
 * that activity's pay_result. On "success" the price is added to the returned intent,
 * RESULT_CODE_TRANSFER is set, a balance refresh starts through ParseUtil and the screen closes;
 * other outcomes appear in a showMsg alert.
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.cydanex.translator.R;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.ParseUtil;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;

import java.util.HashMap;

import org.json.JSONObject;

public class TransferActivity2 extends BaseActivity {
    /**
     * Request code used to start the payment activity and to match its result in onActivityResult.
     */
    public static final int REQUEST_CODE_PAYMENT = 10;
    String title;
    String price;
    String phone;
    private TextView tv_account_value;
    String userId;
    /**
     * The value sent as "type": 2 after wechatPaySelected and 1 after alipaySelected. It starts at
     * 2, so if neither option is tapped, 2 is sent.
     */
    int selectPayId = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer2);
        price = getIntent().getStringExtra("price");
        userId = getIntent().getStringExtra("userId");
        phone = getIntent().getStringExtra("phone");
        initViews();
    }

    private void initViews() {
        tv_account_value = (TextView) findViewById(R.id.tv_account_value);
        tv_account_value.setVisibility(View.VISIBLE);
        tv_account_value.setText(price);
    }

    /**
     * Also switches the two check marks so that only the chosen option looks selected.
     */
    public void wechatPaySelected(View view){
        selectPayId = 2;
        findViewById(R.id.wechat_pay_selected).setVisibility(View.VISIBLE);
        findViewById(R.id.alipay_selected).setVisibility(View.GONE);
    }

    public void alipaySelected(View view){
        selectPayId = 1;
        findViewById(R.id.alipay_selected).setVisibility(View.VISIBLE);
        findViewById(R.id.wechat_pay_selected).setVisibility(View.GONE);
    }

    public void transfer(View view){
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(this);
        String url = BasicConfig.TRANSFER_URL;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("apiVer", BasicConfig.API_VER);
        String ticket = PersonalPreference.getInstance(this).getTicket();
        paramsMap.put("ticket", ticket);
        String key = Utility.MD5(ticket + "KEY_SALT_PLACEHOLDER");
        paramsMap.put("key", key);
        paramsMap.put("type", String.valueOf(selectPayId));
        // price comes straight from the extra and must be numeric, because parseDouble runs before
        // the post. For example, "30" is sent as "30.0".
        paramsMap.put("price", "" + Double.parseDouble(price));
        paramsMap.put("userId", userId);
        httpRequest.postHttpRequest(url, paramsMap, new KCListener.Listener<String>() {
            @Override
            public void onDataReturned(String requstURL, String data) {
                // create charge 即为获取的 charge
                if(TextUtils.isEmpty(data)){
                    showMsg("请求出错", "请检查URL", "URL无法获取charge");
                }else{
                    try {
                        // The server's "message" is shown first. A body that is not JSON or has no
                        // "message" skips the role check and still goes to the payment screen.
                        String message = new JSONObject(data).getString("message");
                        Toast.makeText(TransferActivity2.this, message, Toast.LENGTH_SHORT).show();
                        // For role "1" the flow stops with no result set. The calling
                        // TransferActivity then receives a null intent, relays it and closes as
                        // well.
                        if("1".equals(PersonalPreference.getInstance(TransferActivity2.this).getRole())){
                            finish();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    String packageName = getPackageName();
                    // The target class name is built from the package name at run time, and the
                    // whole response body is passed as the charge extra.
                    ComponentName componentName = new ComponentName(packageName,packageName+".wxapi.WXPayEntryActivity");
                    intent.setComponent(componentName);
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                }
            }

            // Transport errors show nothing and leave the screen open for another try.
            @Override
            public void onRequestError(String requstURL, KCError error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK for this request is ignored, and the screen stays open.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // Only the exact value "success" ends the flow; every other value falls through to
                // the failure alert.
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {
                    data.putExtra("price", price);
                    setResult(ChatActivity.RESULT_CODE_TRANSFER, data);
                    ParseUtil.getBalance(TransferActivity2.this, null, false);
                    finish();
                    return;
                }
                /*支付失败：*/
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");

                // Known codes are replaced with readable text before display; for example,
                // "cancel" becomes 取消支付 and "user_cancelled" becomes 用户取消.
                result = result.replace("cancel", "取消支付");
                errorMsg = errorMsg.replace("user_cancelled", "用户取消");
                showMsg(result, errorMsg, extraMsg);
            }
        }
    }

    /**
     * Joins the title and each non-empty message with newlines, so ("A", "", "C") gives "A\nC".
     * The result is shown in a dialog whose only button just dismisses it.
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
