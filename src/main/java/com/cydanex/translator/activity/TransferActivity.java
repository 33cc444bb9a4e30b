/*
 * Sends money to another user. The transfer is paid from the stored balance when that balance
 * covers the amount; otherwise TransferActivity2 takes over. The recipient id comes from
 * PersonalPreference, and the local user found by the "phone" extra fills it in when it is empty
 * and also supplies the avatar and nickname. doTransfer checks the entered amount and picks a
 * path. Both transferByBalance and the onActivityResult relay end with
 * setResult(ChatActivity.RESULT_CODE_TRANSFER) and finish, so the caller gets the outcome under
 * one result code.
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.utils.UserUtils;
import com.cydanex.translator.R;
import com.cydanex.translator.bean.MyUser;
import com.cydanex.translator.dao.UserManager;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;
import com.cydanex.translator.widget.MyEditText;
import com.cydanex.translator.widget.RoundedImageView;

import java.util.HashMap;

import org.json.JSONObject;

public class TransferActivity extends BaseActivity{
    RoundedImageView headImageView;
    TextView nickNameTextView;
    private MyEditText et_money;
    String price;
    String transferUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer);
        initViews();
    }

    public void initViews(){
        // A receiver id already stored in PersonalPreference wins; the phone lookup below only
        // fills it in when this is empty.
        transferUserId = PersonalPreference.getInstance(this).getReceiverId();
        headImageView = (RoundedImageView)findViewById(R.id.headImageView);
        nickNameTextView = (TextView)findViewById(R.id.nickNameTextView);

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("转账");
        et_money = (MyEditText)findViewById(R.id.et_money);

        String phone = getIntent().getStringExtra("phone");
        if(!TextUtils.isEmpty(phone)){
            // Looks the phone up in the local user table. An unknown phone leaves the avatar and
            // nickname unset, and leaves the recipient id as stored.
            MyUser user = UserManager.getManage(DemoApplication.getInstance().getSQLHelper()).getUserByPhone(phone);
            if(user != null){
                if(TextUtils.isEmpty(transferUserId)){
                    transferUserId = user.getUserId();
                }
                UserUtils.setUserAvatar(this, phone, headImageView);
                nickNameTextView.setText(user.getNickName());
            }
        }
    }

    public void doTransfer(View view){
        // Kept in a field because transferByBalance and its callback read it later.
        price = et_money.getText().toString();
        if(TextUtils.isEmpty(price)){
            Toast.makeText(this, "金额不允许为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // parseDouble throws on text that is not a number. Only negative amounts are turned away
        // here, so zero goes on to the balance check.
        if(Double.parseDouble(price) < 0){
            Toast.makeText(this, "金额不能小于10元", Toast.LENGTH_SHORT).show();
        }else{
            // The stored balance is also a string and is parsed the same way. For example, balance
            // "50" with price "30" pays from the balance, while price "80" opens TransferActivity2
            // with request code 105.
            String balance = PersonalPreference.getInstance(this).getBalance();
            if(Double.parseDouble(balance) >= Double.parseDouble(price)){
                ProgressDialog progressDialog = ProgressDialog.show(TransferActivity.this, null, "余额支付中...", true, true);
                transferByBalance(this, progressDialog);
            }else{
                Intent intent = new Intent();
                intent.putExtra("title", "转账");
                intent.putExtra("price", price);
                intent.putExtra("userId", transferUserId);
                intent.setClass(this, TransferActivity2.class);
                startActivityForResult(intent, 105);
            }
        }
    }

    /**
     * Sends the same ticket, key and apiVer fields as the other requests, plus price and userId.
     * The price goes through parseDouble again, so "30" is sent as "30.0".
     */
    public void transferByBalance(Context context, final ProgressDialog progressDialog){
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(context);
        String url = BasicConfig.TRANSFER_BY_BALANCE;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String ticket = PersonalPreference.getInstance(context).getTicket();
        paramsMap.put("ticket", ticket);
        String key = Utility.MD5(ticket + "KEY_SALT_PLACEHOLDER");
        paramsMap.put("key", key);
        paramsMap.put("apiVer", BasicConfig.API_VER);
        paramsMap.put("price", "" + Double.parseDouble(price));
        paramsMap.put("userId", transferUserId);
        httpRequest.postHttpRequest(url, paramsMap, new KCListener.Listener<String>() {
            @Override
            public void onDataReturned(String requstURL, String data) {
                if(progressDialog != null)
                    progressDialog.dismiss();
                // Success needs a non-empty body whose integer "code" is 0. Bad JSON or a missing
                // code is caught and counts as failure.
                boolean transferred = false;
                try {
                    transferred = !TextUtils.isEmpty(data) && new JSONObject(data).getInt("code") == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(transferred){
                    Toast.makeText(TransferActivity.this, "转账成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(TransferActivity.this, "转账失败", Toast.LENGTH_SHORT).show();
                }
                // The result code is RESULT_CODE_TRANSFER either way. The caller can only tell
                // success from failure by whether the "price" extra is present.
                Intent intent = new Intent();
                if(transferred)
                    intent.putExtra("price", price);
                setResult(ChatActivity.RESULT_CODE_TRANSFER, intent);
                finish();
            }

            @Override
            public void onRequestError(String requstURL, KCError error) {
                if(progressDialog != null)
                    progressDialog.dismiss();
                // Closes without setResult, so the caller receives the default canceled result
                // with no intent.
                finish();
            }
        });
    }

    /**
     * Passes whatever TransferActivity2 returns, even a null intent, back to the caller under
     * RESULT_CODE_TRANSFER, without checking requestCode or resultCode, and then closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(ChatActivity.RESULT_CODE_TRANSFER, data);
        finish();
    }
}
