/*
 * Shows the logout confirmation dialog, with its text chosen by the stored role, and signs the
 * user out fully on confirm. The dialog adds itself to actList, so confirming finishes every
 * listed activity. Cancelling, or touching outside the content, closes only this dialog.
 * Confirming first posts the ticket to the logout endpoint, then signs out of the chat and push
 * services, and last clears PersonalPreference.
 */
package com.cydanex.translator;

import com.cydanex.translator.Constant.BasicConfig;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;

import java.util.HashMap;

import org.json.JSONObject;

public class Exit extends BaseActivity {

    private LinearLayout layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);

        // 判断个人中心 0是用户 非0是翻译员
        if ("0".equals(PersonalPreference.getInstance(this).getRole())) {
            TextView textView = (TextView) findViewById(R.id.eixt_des);
            textView.setText(getResources().getText(R.string.exit_desc));
        } else {
            TextView textView = (TextView) findViewById(R.id.eixt_des);
            textView.setText(getResources().getText(R.string.exit_desc2));
        }
        // Added so that exitbutton0's loop finishes this dialog along with the rest of the listed
        // activities.
        actList.add(this);

        layout = (LinearLayout) findViewById(R.id.exit_layout);

        // The empty listener takes taps on the dialog content, so they never reach onTouchEvent;
        // only touches outside the content close the dialog.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    public void exitbutton1(View v) {
        finish();
    }

    /**
     * Order matters: logout() copies the ticket into its request map before the preference clear
     * at the end, so the ticket is still stored when it is read.
     */
    public void exitbutton0(View v) {
        //退出前调用ticket失效接口
        logout();
        //登出环信
        EMChatManager.getInstance().logout();
        DemoApplication.getInstance().logout(false, null);
        JPushInterface.stopPush(DemoApplication.getInstance().getApplicationContext());
        for (Activity act : actList) {
            act.finish();
        }
        PersonalPreference.getInstance(this).clear();
    }
    //ticket失效
    private void logout(){
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(this);
        HashMap<String, String> param = new HashMap<String, String>();
        String ticket = PersonalPreference.getInstance(this).getTicket();
        param.put("ticket", ticket);
        // The key is the MD5 of the ticket joined with a fixed suffix, and it is sent along with
        // the ticket.
        String key = Utility.MD5(ticket+"<KEY_SALT>");
        param.put("key", key);
        param.put("apiVer", BasicConfig.API_VER);
        httpRequest.postHttpRequest(BasicConfig.LOGOUT, param, new KCListener.Listener<String>() {
            @Override
            public void onDataReturned(String url, String s) {
                try {
                    if (TextUtils.isEmpty(s)) {

                    } else {
                        JSONObject ret = new JSONObject(s);

                        JSONObject data = ret.getJSONObject("data");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String url, KCError error) {

            }
        });
    }
}
