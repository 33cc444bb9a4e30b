/*
 * Collects free-text feedback and posts it with the session ticket, the API version, a fixed type
 * of 0 and the device's OS release. A reply of any kind closes the screen with a thank-you toast.
 */
package com.cydanex.translator.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.Constant.BasicConfig;
import com.cydanex.translator.R;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity {

    private EditText feedback_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initViews();
    }

    public void initViews() {
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText("反馈");
        feedback_et = (EditText) findViewById(R.id.feedback_et);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void submitFeedBack(View v) {
        // Blank text is rejected locally with a prompt, so no request is sent; text made only of
        // spaces is not empty by this check and is sent.
        if(TextUtils.isEmpty(feedback_et.getText().toString())) {
            Toast.makeText(this, "请填写反馈内容...", Toast.LENGTH_SHORT).show();
        }else {
            ShadowHttpRequest httpRequest = new ShadowHttpRequest(this);
            HashMap<String, String> params = new HashMap<>();
            params.put("ticket", PersonalPreference.getInstance(this).getTicket());
            params.put("apiVer", BasicConfig.API_VER);
            // type is always 0 from this screen.
            params.put("type", "0");
            // The Android release string of the device, as reported by Build.VERSION.
            params.put("sysVersion", Build.VERSION.RELEASE);
            params.put("feedbackMessage", feedback_et.getText().toString());
            httpRequest.postHttpRequest(BasicConfig.FEEDBACK, params,
                    new KCListener.Listener<String>() {

                        @Override
                        public void onDataReturned(String queryUrl, String data) {
                            // The reply body is not inspected here, so any response that reaches
                            // this callback counts as success.
                            Toast.makeText(FeedBackActivity.this, "反馈成功，谢谢您的宝贵意见.", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onRequestError(String queryUrl, KCError e) {
                            // Shows the KCError's string form directly and leaves the typed text
                            // in place for a retry.
                            Toast.makeText(FeedBackActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
