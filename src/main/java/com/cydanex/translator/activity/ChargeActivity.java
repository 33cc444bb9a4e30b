/*
 * Top-up screen: it shows the stored balance, lets the user pick one of two payment types and
 * hands that choice to MyWalletUserActivity. The choice lives in selectPayId, which the two
 * selection handlers set and only checkoutcash reads. The section headings of the description text
 * are styled by finding them inside the string resource.
 */
package com.cydanex.translator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.R;
import com.cydanex.translator.utils.ImageUtil;
import com.cydanex.translator.utils.PersonalPreference;

public class ChargeActivity extends BaseActivity {

    public static final int CHARGE_ID = 1001;
    TextView charge_tv;
    ImageView wechat_pay_icon;
    ImageView wechat_pay_selected;
    ImageView ali_pay_icon;
    ImageView alipay_selected;
    /**
     * Defaults to 2, so checking out without tapping either option sends type 2.
     */
    int selectPayId = 2; //1 为支付宝，2为微信

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate, so the balance is refreshed each time the user
        // returns to this screen.
        String balance = PersonalPreference.getInstance(this).getBalance();
        ((TextView)findViewById(R.id.balance)).setText(balance + "元");
    }

    /**
     * Takes a View so it can serve as a click handler; it opens TransactionActivity without
     * passing any extras.
     */
    public void getRecord(View v) {
        Intent mIntent = new Intent();
        mIntent.setClass(this, TransactionActivity.class);
        startActivity(mIntent);
    }

    private void initViews() {
        wechat_pay_icon = (ImageView) findViewById(R.id.wechat_pay_icon);
        wechat_pay_icon.setImageBitmap(ImageUtil.readBitMap(this, R.drawable.wechat));
        wechat_pay_selected = (ImageView) findViewById(R.id.wechat_pay_selected);
        wechat_pay_selected.setImageBitmap(ImageUtil.readBitMap(this, R.drawable.selected_play_type));
        ali_pay_icon = (ImageView) findViewById(R.id.ali_pay_icon);
        ali_pay_icon.setImageBitmap(ImageUtil.readBitMap(this, R.drawable.alipay));
        alipay_selected = (ImageView) findViewById(R.id.alipay_selected);
        alipay_selected.setImageBitmap(ImageUtil.readBitMap(this, R.drawable.selected_play_type));

        charge_tv = (TextView) findViewById(R.id.charge_tv);
        String desc = getResources().getString(R.string.charge_desc);
        // indexOf returns -1 when a heading is absent, and a span starting at -1 makes setSpan
        // throw, so these headings must stay word for word in charge_desc.
        int start2 = desc.indexOf("2.充值说明");
        int start3 = desc.indexOf("3.活动时间");
        int start4 = desc.indexOf("4.充值范围");
        int start5 = desc.indexOf("5.分段计算方法");
        SpannableString spanableInfo = new SpannableString(desc);
        // Each span covers its heading plus one more character. For example, 2.充值说明 is 6
        // characters long and its span length is 7, and 5.分段计算方法 is 8 characters long with a span
        // of 9. The first span styles characters 0 to 3.
        spanableInfo.setSpan(new TextAppearanceSpan(this, R.style.tv_charge_style), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new TextAppearanceSpan(this, R.style.tv_charge_style), start2, start2 + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new TextAppearanceSpan(this, R.style.tv_charge_style), start3, start3 + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new TextAppearanceSpan(this, R.style.tv_charge_style), start4, start4 + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new TextAppearanceSpan(this, R.style.tv_charge_style), start5, start5 + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        charge_tv.setText(spanableInfo, TextView.BufferType.SPANNABLE);
    }

    /**
     * Marks type 2 as chosen and swaps which check mark is visible; together the two handlers keep
     * exactly one mark shown.
     */
    public void wechatPaySelected(View v) {
        selectPayId = 2;
        findViewById(R.id.wechat_pay_selected).setVisibility(View.VISIBLE);
        findViewById(R.id.alipay_selected).setVisibility(View.GONE);
    }

    public void alipaySelected(View v) {
        selectPayId = 1;
        findViewById(R.id.alipay_selected).setVisibility(View.VISIBLE);
        findViewById(R.id.wechat_pay_selected).setVisibility(View.GONE);
    }

    /**
     * Passes the current selectPayId as the int extra type, which is all the next screen receives
     * about the choice.
     */
    public void checkoutcash(View v) {
        Intent mIntent = new Intent();
        mIntent.putExtra("type", selectPayId);
        mIntent.setClass(ChargeActivity.this, MyWalletUserActivity.class);
        startActivity(mIntent);
    }
}
