/*
 * Tests a transfer from the customer to an order's translator. transferScreen builds the whole
 * path: the customer signs in with a seeded balance, an order is created and grabbed through the
 * API, and a new_order command reaches a waiting OrderBuildActivity, which opens the chat. Then it
 * starts TransferActivity for the translator. A balance that covers the amount is transferred at
 * the server and its price returns to the chat. A short balance goes to TransferActivity2 and the
 * payment, and an unpaid answer leaves both balances as they were.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.OrderBuildActivity;
import com.cydanex.translator.activity.TransferActivity;
import com.cydanex.translator.activity.TransferActivity2;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 17: transfer to the order's translator, by balance or (balance short) through the payment. */
public class TransferTest extends AppTestBase {

    /**
     * Fixed phones are used by both tests, unlike the per-instance phones of the order tests.
     */
    private static final String CUSTOMER = "13800001701", TRANSLATOR = "13800001702";
    private String customerTicket, translatorTicket;

    /** The customer (balance seeded) orders; the translator grabs it and his new_order reaches the waiting order screen. */
    private TransferActivity transferScreen(double balance) throws Exception {
        otherPhone(CUSTOMER, "客户", "0");
        server.seedBalance(CUSTOMER, "0", balance);
        login(CUSTOMER, "0");
        // The customer's ticket is read from the app's stored sign-in rather than from
        // otherPhone's answer.
        customerTicket = PersonalPreference.getInstance(RuntimeEnvironment.getApplication()).getTicket();
        translatorTicket = otherPhone(TRANSLATOR, "译员", "1");
        // This login serves only to learn the translator's userId, which the command carries as
        // receiveUserId.
        String translatorId = api("account/login", "phone", TRANSLATOR, "password", Utility.MD5("secret1"), "role", "1")
                .getJSONObject("data").getString("userId");
        // The waiting order screen has to exist before the command arrives, so it can take the
        // intent it causes.
        ActivityController<OrderBuildActivity> waiting = Robolectric.buildActivity(OrderBuildActivity.class).setup();
        JSONObject order = api("order/create", "ticket", customerTicket, "price", "10", "code", "1", "startTime", "",
                "duration", "10", "orderType", "0").getJSONObject("data");
        JSONObject grab = api("order/grab", "ticket", translatorTicket, "orderId", order.getString("orderId")).getJSONObject("data");
        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmd.setFrom(TRANSLATOR);
        cmd.setReceipt(CUSTOMER);
        cmd.setAttribute("userId", TRANSLATOR);
        cmd.setAttribute("orderNo", grab.getString("orderNo"));
        // The what JSON repeats the grab's order fields, with the translator's phone, userId and
        // nickname, as the translator's phone would send them.
        cmd.setAttribute("what", new JSONObject().put("orderNo", grab.getString("orderNo")).put("orderId", grab.getString("orderId"))
                .put("phone", TRANSLATOR).put("price", grab.getDouble("price")).put("duration", "10").put("startTime", "")
                .put("receiveUserId", translatorId).put("nickName", "译员").toString());
        cmd.addBody(new CmdMessageBody("new_order"));
        EMChatManager.getInstance().sendMessage(cmd, null);
        // The command started an intent; handing it to the waiting screen through newIntent is
        // what makes that screen open the chat.
        waiting.newIntent(nextStarted());
        assertEquals(TRANSLATOR, nextStarted().getStringExtra("userId")); // the chat opens; ChatActivity's transfer:
        // The transfer screen is started with only the phone extra, as the chat starts it.
        TransferActivity transfer = start(TransferActivity.class, new Intent().putExtra("phone", TRANSLATOR));
        assertEquals("译员", ((TextView) transfer.findViewById(R.id.nickNameTextView)).getText().toString());
        return transfer;
    }

    private static String balance(String ticket) throws Exception {
        return api("account/getBalance", "ticket", ticket).getString("data");
    }

    @Test
    public void transferByBalance() throws Exception {
        final TransferActivity transfer = transferScreen(100);
        // 30.5 is within the seeded 100, so the transfer goes through the balance.
        type(transfer, R.id.et_money, "30.5");
        clickText(transfer, "转账");
        waitFor(() -> transfer.isFinishing());
        assertEquals(ChatActivity.RESULT_CODE_TRANSFER, shadowOf(transfer).getResultCode());
        // The price goes back to the chat as the string 30.5.
        assertEquals("30.5", shadowOf(transfer).getResultIntent().getStringExtra("price"));
        // 100 minus 30.5 leaves 69.5, and the translator receives exactly 30.5.
        assertEquals("69.5", balance(customerTicket));
        assertEquals("30.5", balance(translatorTicket));
        // the stored balance is still the 100 of the sign-in: the server refuses 80, no price goes back to the chat
        final TransferActivity again = start(TransferActivity.class, new Intent().putExtra("phone", TRANSLATOR));
        type(again, R.id.et_money, "80");
        clickText(again, "转账");
        waitFor(() -> again.isFinishing());
        assertEquals("转账失败", ShadowToast.getTextOfLatestToast());
        // A result intent still comes back, but without a price.
        assertNull(shadowOf(again).getResultIntent().getStringExtra("price"));
        assertEquals("69.5", balance(customerTicket));
    }

    @Test
    public void shortBalanceGoesToPaymentWhichAnswersUnpaid() throws Exception {
        // A balance of 10 is less than 30.5, so the transfer screen hands over to
        // TransferActivity2 instead.
        TransferActivity transfer = transferScreen(10);
        type(transfer, R.id.et_money, "30.5");
        clickText(transfer, "转账");
        Intent next = nextStarted();
        assertEquals(TransferActivity2.class.getName(), next.getComponent().getClassName());
        TransferActivity2 pay2 = start(TransferActivity2.class, next);
        assertEquals("30.5", ((TextView) pay2.findViewById(R.id.tv_account_value)).getText().toString());
        clickText(pay2, "确认转账");
        Intent pay = nextStarted();
        JSONObject charge = new JSONObject(pay.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getJSONObject("data");
        // The charge amount is 100 times the 30.5 entered, and the channel here is wx.
        assertEquals(3050, charge.getInt("amount"));
        assertEquals("wx", charge.getString("channel"));
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        shadowOf(pay2).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("取消支付\n用户取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(pay2.isFinishing());
        // The unpaid answer leaves the customer at the seeded 10.0 and the translator at 0.0.
        assertEquals("10.0", balance(customerTicket));
        assertEquals("0.0", balance(translatorTicket));
    }
}
