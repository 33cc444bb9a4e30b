/*
 * Lets a user rate another user after an order. The caller passes nickName, userId and orderId as
 * intent extras, initViews shows the name and avatar, and submitEvaluate posts the rating with a
 * signed ticket. A zero code in the JSON reply closes the screen with a success toast. A non-zero
 * code shows the server's message and keeps the screen open for another try.
 */
package com.cydanex.translator.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.utils.UserUtils;
import com.cydanex.translator.Constant.BasicConfig;
import com.cydanex.translator.R;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.ImageUtil;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity {

    String nickName;
    String userId;
    private RatingBar ratingbar;
    private TextView nickNameTextView;
    private com.cydanex.translator.widget.RoundedImageView headImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViews() {
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText("评价");
        nickNameTextView = (TextView) findViewById(R.id.nickNameTextView);
        nickName = getIntent().getStringExtra("nickName");
        userId = getIntent().getStringExtra("userId");
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        nickNameTextView.setText(nickName);
        headImageView = (com.cydanex.translator.widget.RoundedImageView) findViewById(R.id.headImageView);
        // The avatar lookup is skipped when no userId extra was passed, leaving the layout's
        // default image in place.
        if (!TextUtils.isEmpty(userId)) {
            UserUtils.setUserAvatar(this, userId, headImageView);
        }
    }

    ImageUtil.ImageCallback imageCallback = new ImageUtil.ImageCallback() {
        @Override
        public void loadImage(Bitmap bitmap, String imagePath) {
            try {
                headImageView.setImageBitmap(bitmap);
            } catch (NullPointerException e) {
                Log.e("error", "ImageView = null");
            }
        }
    };

    public void submitEvaluate(View v) {
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(this);
        HashMap<String, String> params = new HashMap<>();
        // The ticket identifies the logged-in session, and key is the MD5 of that ticket plus the
        // shared suffix, so both must be derived from the same ticket value.
        String ticket = PersonalPreference.getInstance(this).getTicket();
        params.put("ticket", ticket);
        String key = Utility.MD5(ticket + BasicConfig.MD5_STR);
        params.put("key", key);
        params.put("apiVer", BasicConfig.API_VER);
        // orderId is read from the launching intent at submit time; if the extra is missing, the
        // map holds null for it.
        params.put("orderId", getIntent().getStringExtra("orderId"));
        // getRating returns a float, so score is sent as text such as 4.0 or 3.5, depending on the
        // bar's step.
        params.put("score", ratingbar.getRating() + "");
        httpRequest.postHttpRequest(BasicConfig.EVALUATE, params,
                new KCListener.Listener<String>() {

                    @Override
                    public void onDataReturned(String queryUrl, String data) {
                        // An empty reply does nothing: no toast is shown and the screen stays
                        // open.
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject ret = new JSONObject(data);
                                if (ret.getInt("code") != 0) {//评价被拒时不显示评价成功
                                    // Falls back to 评价失败 when the reply carries no message field.
                                    Toast.makeText(EvaluateActivity.this, ret.optString("message", "评价失败"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(EvaluateActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onRequestError(String queryUrl, KCError e) {
                        // A network failure only shows a toast; the rating bar keeps its value, so
                        // the user can submit again.
                        Toast.makeText(EvaluateActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
