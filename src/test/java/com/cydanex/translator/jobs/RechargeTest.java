/*
 * Checks a recharge that the payment never completes. A customer with a balance of 5 picks the 支付宝
 * row on ChargeActivity and enters an amount on MyWalletUserActivity, which builds a charge and
 * starts the payment screen. The payment's answer is fed back as an activity result. The cancel
 * dialog shows, the wallet stays open, and the server balance is still 5.0.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.ChargeActivity;
import com.cydanex.translator.activity.MyWalletUserActivity;
import com.cydanex.translator.utils.PersonalPreference;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: recharge (ChargeActivity, MyWalletUserActivity): charge made, the payment answers unpaid, balance unchanged. */
public class RechargeTest extends AppTestBase {

    @Test
    public void rechargeAnswersUnpaidAndBalanceStays() throws Exception {
        otherPhone("13800001401", "客户", "0");
        server.seedBalance("13800001401", "0", 5);
        login("13800001401", "0");
        ChargeActivity charge = start(ChargeActivity.class);
        assertEquals("5.0元", ((TextView) charge.findViewById(R.id.balance)).getText().toString());
        ((View) charge.findViewById(R.id.ali_pay_icon).getParent()).performClick(); // the 支付宝 row
        // The icon's parent row is clicked above to pick the channel; that choice reaches the next
        // screen as type 1.
        clickText(charge, "充值");
        Intent next = nextStarted();
        assertEquals(1, next.getIntExtra("type", 0));

        MyWalletUserActivity wallet = start(MyWalletUserActivity.class, next);
        clickText(wallet, "充值");
        // An empty amount is refused locally, with no charge started.
        assertEquals("金额不允许为空", ShadowToast.getTextOfLatestToast());
        type(wallet, R.id.money_value, "50");
        clickText(wallet, "充值");
        Intent pay = nextStarted();
        assertEquals("com.cydanex.translator.wxapi.WXPayEntryActivity", pay.getComponent().getClassName());
        JSONObject chargeJson = new JSONObject(pay.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getJSONObject("data");
        // The charge amount is 100 times the 50 entered.
        assertEquals(5000, chargeJson.getInt("amount"));
        assertEquals("alipay", chargeJson.getString("channel"));

        Activity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        // Feeding the payment's own result code and intent to the wallet plays the part of
        // onActivityResult.
        shadowOf(wallet).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("取消支付\n用户取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(wallet.isFinishing());
        // The ticket is read from the preferences that login filled in, so the balance check asks
        // as the same customer.
        String ticket = PersonalPreference.getInstance(wallet).getTicket();
        assertEquals("5.0", api("account/getBalance", "ticket", ticket).getString("data"));
    }
}
