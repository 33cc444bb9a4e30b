/*
 * Drives the order life cycle through the app's screens against the test server: paying,
 * completing, evaluating and listing orders. grabbedOrder registers a customer and a translator on
 * its first call and keeps their tickets, creates an order and has the translator grab it through
 * the API. Later serverOrder and the api calls reuse those tickets, so each test calls
 * grabbedOrder before anything else. myOrders clears the stored sign-in before each login, which
 * lets one test switch between the two roles. Most outcomes are checked twice: once on screen, and
 * again through the server's own order list or balance.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.EvaluateActivity;
import com.cydanex.translator.activity.MyOrdersActivity;
import com.cydanex.translator.activity.OrderCompleteActivity;
import com.cydanex.translator.activity.OrderMakeSureActivity;
import com.cydanex.translator.utils.PersonalPreference;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 10 (pay an order), 11 (complete and evaluate), 12 (my orders), and their rules. */
public class OrderPayCompleteTest extends AppTestBase {

    /**
     * JUnit builds a new instance for each test, so this static counter gives each instance a pair
     * of phones no earlier test has registered.
     */
    private static int nextPhone = 0; // the server outlives a test: each test has its own phones
    /**
     * Initializers run in order, so CUSTOMER's expression raises nextPhone by 2 before TRANSLATOR
     * reads it. For the first instance nextPhone becomes 2, giving 13977001002 and 13977001003;
     * the next instance gets 13977001004 and 13977001005.
     */
    private final String CUSTOMER = "1397700" + (1000 + (nextPhone += 2)), TRANSLATOR = "1397700" + (1001 + nextPhone);
    /**
     * These stay null until the first grabbedOrder call registers both phones.
     */
    private String customerTicket, translatorTicket;
    /**
     * Set by payScreen, so a test can hand the same intent back to the chat as its result.
     */
    private Intent payIntent;
    /**
     * job12_myOrdersOpenChatOrCompletion sets this to 2 before creating orders, and then expects
     * the chat to be started with 日语.
     */
    private String lan = "1"; // the language of the orders grabbedOrder makes

    /** The customer's order now (30 元), grabbed by the translator at the server; answers {orderNo, orderId}. */
    private String[] grabbedOrder() throws Exception {
        // Registration happens only once per instance; every later order reuses the two tickets.
        if (customerTicket == null) {
            customerTicket = otherPhone(CUSTOMER, "客户", "0");
            translatorTicket = otherPhone(TRANSLATOR, "译员", "1");
        }
        // The empty startTime and duration 30 are what payScreen later expects to see shown as 现在
        // and 30分钟.
        JSONObject d = api("order/create", "ticket", customerTicket, "price", "30", "code", lan,
                "startTime", "", "duration", "30", "orderType", "0").getJSONObject("data");
        // The grab's answer is ignored; only its effect at the server matters, and it happens
        // before any screen opens.
        api("order/grab", "ticket", translatorTicket, "orderId", d.getString("orderId"));
        return new String[] {d.getString("orderNo"), d.getString("orderId")};
    }

    /** The server's state of the order, as its customer's list tells it. */
    private JSONObject serverOrder(String orderNo) throws Exception {
        // Role 0 asks for the customer's list. The scan matches on orderNo and returns the first
        // hit.
        JSONArray list = api("order/getOrderList", "ticket", customerTicket, "role", "0").getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            if (orderNo.equals(list.getJSONObject(i).getString("orderNo"))) {
                return list.getJSONObject(i);
            }
        }
        // Failing here names the missing order rather than returning null to the caller.
        throw new AssertionError("no order " + orderNo);
    }

    /** Signs in, opens the mine tab and its 我的订单 entry (getOrderList): the orders screen. */
    private MyOrdersActivity myOrders(String phone, String role) throws Exception {
        // Without this, the previous role's stored sign-in would carry over into the next login.
        PersonalPreference.getInstance(RuntimeEnvironment.getApplication()).clear();
        MainActivity main = start(MainActivity.class, login(phone, role));
        click(main, R.id.btn_mine);
        click(main, R.id.orderBtnLayout);
        // The orders screen is started from the intent the mine entry actually fired, and only
        // after checking its target.
        Intent next = nextStarted();
        assertEquals(MyOrdersActivity.class.getName(), next.getComponent().getClassName());
        return start(MyOrdersActivity.class, next);
    }

    /** Taps the order's row in my orders; answers the screen it starts. */
    private Intent openItem(MyOrdersActivity orders, int position) throws Exception {
        ListView list = (ListView) orders.findViewById(R.id.list_view);
        // The adapter position is also passed as the row id.
        list.performItemClick(row(orders, position), position, position);
        return nextStarted();
    }

    private static View row(MyOrdersActivity orders, int position) {
        ListView list = (ListView) orders.findViewById(R.id.list_view);
        // Passing a null convertView makes the adapter build a new row on every call, so this view
        // is never the one attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String lastCommand(String to) {
        // Takes the last message of the conversation with `to`. An empty conversation makes the
        // index -1 and the get throws.
        List<EMMessage> all = EMChatManager.getInstance().getConversation(to).getAllMessages();
        EMMessage m = all.get(all.size() - 1);
        // The answer is "action orderNo", for example "payed " followed by the order number. A
        // message without orderNo ends in a bare space.
        return ((CmdMessageBody) m.getBody()).action + " " + m.getStringAttribute("orderNo", "");
    }

    /** Customer: my orders → chat → 支付 → confirm screen; pays from the seeded balance. */
    private OrderMakeSureActivity payScreen(ChatActivity[] chat, String[] order) throws Exception {
        // Each test that uses this has made exactly one order, so row 0 is that order.
        MyOrdersActivity orders = myOrders(CUSTOMER, "0");
        // chat is an out parameter, letting the caller feed the pay result back into this chat
        // screen.
        chat[0] = start(ChatActivity.class, openItem(orders, 0));
        clickText(chat[0], "支付");
        Intent pay = payIntent = nextStarted();
        assertEquals(order[0], pay.getStringExtra("orderNo"));
        // A delta of 0 demands exactly 30.0.
        assertEquals(30.0, pay.getDoubleExtra("price", 0), 0);
        assertEquals("现在", pay.getStringExtra("start_time"));
        assertEquals("30分钟", pay.getStringExtra("service_time"));
        return start(OrderMakeSureActivity.class, pay);
    }

    /**
     * The balance shown on opening is 100, but it drops to 5 before confirming. The first confirm
     * must therefore fail at the server; the second, with 100 again, pays 30.
     */
    @Test
    public void job10_payByBalance() throws Exception {
        String[] order = grabbedOrder();
        server.seedBalance(CUSTOMER, "0", 100);
        ChatActivity[] chat = new ChatActivity[1];
        OrderMakeSureActivity sure = payScreen(chat, order);
        // The screen shows the balance read when it opened, not the later reseeded one.
        assertEquals("100.0", ((TextView) sure.findViewById(R.id.account_value)).getText().toString());
        server.seedBalance(CUSTOMER, "0", 5); // spent meanwhile: the server refuses, nothing is paid
        clickText(sure, "确认支付");
        waitFor(() -> "支付失败\n余额不足".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(sure.isFinishing());
        server.seedBalance(CUSTOMER, "0", 100);
        clickText(sure, "确认支付");
        // Success is asynchronous, so the test waits for the screen to close itself.
        waitFor(sure::isFinishing);
        assertEquals(ChatActivity.RESULT_CODE_PAYED, shadowOf(sure).getResultCode());
        // After a balance payment the server reports state 3; an unpaid order reports 2.
        assertEquals("3", serverOrder(order[0]).getString("orderState"));
        // 100 seeded minus the 30 price leaves 70.0.
        assertEquals("70.0", api("account/getBalance", "ticket", customerTicket).getString("data"));

        // Handing the pay result to the chat by hand plays the part of onActivityResult. The chat
        // then sends the payed command to the translator and relabels its button.
        shadowOf(chat[0]).receiveResult(payIntent, ChatActivity.RESULT_CODE_PAYED, null);
        assertEquals("payed " + order[0], lastCommand(TRANSLATOR));
        assertEquals("转账", ((Button) chat[0].findViewById(R.id.pay_btn)).getText().toString());
    }

    /** Rule: the payment stand-in answers unpaid; the server's order stays unpaid, the balance unchanged. */
    @Test
    public void job10_unpaidPaymentLeavesOrderUnpaid() throws Exception {
        // With a balance of 5 against a price of 30, confirming goes to the outside payment rather
        // than the balance.
        String[] order = grabbedOrder();
        server.seedBalance(CUSTOMER, "0", 5);
        OrderMakeSureActivity sure = payScreen(new ChatActivity[1], order);
        clickText(sure, "确认支付");
        Intent toPay = nextStarted();
        // The intent names WXPayEntryActivity, but the manifest resolves that name to
        // PaymentActivity as its target, so the next assertion checks the alias.
        assertEquals("com.cydanex.translator.wxapi.WXPayEntryActivity", toPay.getComponent().getClassName());
        assertEquals(PaymentActivity.class.getName(),
                sure.getPackageManager().resolveActivity(toPay, 0).activityInfo.targetActivity);
        // The intent is copied so the payment screen gets its own, while toPay is kept for
        // receiveResult.
        PaymentActivity pay = start(PaymentActivity.class, new Intent(toPay));
        // RESULT_OK comes back even for an unpaid outcome; the outcome itself travels in the
        // result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        shadowOf(sure).receiveResult(toPay, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("取消支付\n用户取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The order keeps the unpaid state 2, and the balance stays at the 5 seeded.
        assertEquals("2", serverOrder(order[0]).getString("orderState"));
        assertEquals("5.0", api("account/getBalance", "ticket", customerTicket).getString("data"));
        assertFalse(sure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sure).getResultCode());

        PaymentActivity.answerSuccessForTest(true); // only a paid answer tells the chat so
        // A second payment run, now answering paid, is fed to the same confirm screen through the
        // same request intent.
        shadowOf(sure).receiveResult(toPay, Activity.RESULT_OK,
                shadowOf(start(PaymentActivity.class, new Intent(toPay))).getResultIntent());
        assertTrue(sure.isFinishing());
        assertEquals(ChatActivity.RESULT_CODE_PAYED, shadowOf(sure).getResultCode());
    }

    /**
     * Paying goes through the API so that the test starts at the translator's 完成 button.
     */
    @Test
    public void job11_completeAndEvaluate() throws Exception {
        String[] order = grabbedOrder();
        server.seedBalance(CUSTOMER, "0", 100);
        api("order/pay/balance", "ticket", customerTicket, "orderNo", order[0]);

        // translator: my orders → chat → 完成
        ChatActivity chat = start(ChatActivity.class, openItem(myOrders(TRANSLATOR, "1"), 0));
        // Signed in as the translator, the single paid order is row 0 of the list.
        clickText(chat, "完成");
        Intent done = nextStarted();
        assertEquals(OrderCompleteActivity.class.getName(), done.getComponent().getClassName());
        // Completing moves the server state from 3 to 4 and sends the complete command to the
        // customer.
        assertEquals("4", serverOrder(order[0]).getString("orderState"));
        assertEquals("complete " + order[0], lastCommand(CUSTOMER));
        OrderCompleteActivity translatorSide = start(OrderCompleteActivity.class, done);
        assertEquals("客户", ((TextView) translatorSide.findViewById(R.id.offer_user)).getText().toString());
        clickText(translatorSide, "确定");
        assertTrue(translatorSide.isFinishing());
        // After 确定, the translator's side starts nothing further.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // customer: the command complete arrives from the translator's phone
        myOrders(CUSTOMER, "0");
        // The customer's sign-in is needed first, so the command below arrives at a customer
        // session. The command is then built as the translator's phone would send it.
        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmd.addBody(new CmdMessageBody("complete"));
        cmd.setFrom(TRANSLATOR);
        cmd.setReceipt(CUSTOMER);
        cmd.setAttribute("userId", TRANSLATOR);
        cmd.setAttribute("orderNo", order[0]);
        EMChatManager.getInstance().sendMessage(cmd, null);
        // The command's arrival alone starts the completion screen for the customer.
        Intent customerDone = nextStarted();
        assertEquals(OrderCompleteActivity.class.getName(), customerDone.getComponent().getClassName());
        OrderCompleteActivity customerSide = start(OrderCompleteActivity.class, customerDone);
        assertEquals("译员", ((TextView) customerSide.findViewById(R.id.translator)).getText().toString());
        clickText(customerSide, "确定");
        Intent toEvaluate = nextStarted();
        EvaluateActivity evaluate = start(EvaluateActivity.class, toEvaluate);
        assertEquals("译员", ((TextView) evaluate.findViewById(R.id.nickNameTextView)).getText().toString());
        ((RatingBar) evaluate.findViewById(R.id.ratingbar)).setRating(4);
        // The rating is set to 4 before submitting, which the server stores as score 4.0 and state
        // 5.
        clickText(evaluate, "提交评价");
        waitFor(evaluate::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JSONObject evaluated = serverOrder(order[0]);
        assertEquals("5", evaluated.getString("orderState"));
        assertEquals("4.0", evaluated.getString("score"));
        // the same order evaluated again: the server's refusal is shown, not success
        EvaluateActivity again = start(EvaluateActivity.class, toEvaluate);
        // The same evaluate intent is replayed, so the server sees a second evaluation of one
        // order.
        clickText(again, "提交评价");
        waitFor(() -> "订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the screen open, unlike the success above.
        assertFalse(again.isFinishing());
    }

    @Test
    public void job12_myOrdersOpenChatOrCompletion() throws Exception {
        // This must be set before grabbedOrder runs, since every order it makes takes this code.
        lan = "2";
        String[] paid = grabbedOrder();
        // One seeding of 100 covers both 30 orders, leaving 40.
        server.seedBalance(CUSTOMER, "0", 100);
        api("order/pay/balance", "ticket", customerTicket, "orderNo", paid[0]);
        String[] completed = grabbedOrder();
        api("order/pay/balance", "ticket", customerTicket, "orderNo", completed[0]);
        // The second order is completed through the API, so the list holds one paid order and one
        // completed order.
        api("order/complete", "ticket", translatorTicket, "orderNo", completed[0]);

        MyOrdersActivity orders = myOrders(CUSTOMER, "0");
        assertEquals(2, ((ListView) orders.findViewById(R.id.list_view)).getAdapter().getCount());
        Intent chat = openItem(orders, 1); // newest first: the completed order is row 0
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TRANSLATOR, chat.getStringExtra("userId"));
        assertEquals(paid[0], chat.getStringExtra("orderNo"));
        assertEquals("日语", chat.getStringExtra("language"));
        Intent complete = openItem(orders, 0);
        assertEquals(OrderCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals(completed[0], complete.getStringExtra("orderNo"));
        // performClick returns true only when a click listener is attached, so this proves the
        // evaluate button is live.
        assertTrue(row(orders, 0).findViewById(R.id.btn_pingjia).performClick());
        Intent evaluate = nextStarted();
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        // Evaluating is keyed by orderId (index 1 of grabbedOrder's answer), not by orderNo.
        assertEquals(completed[1], evaluate.getStringExtra("orderId"));
    }

    /** Rule: each state's label, and the evaluate button only for a customer's completed order. */
    @Test
    public void job12_statesAndEvaluateButtonPerRole() throws Exception {
        // Orders are made oldest to newest: cancelled, unpaid, paid, completed, evaluated, and
        // finally an ungrabbed one. Newest first, the list reverses that order, which is the order
        // of labels below.
        String[] cancelled = grabbedOrder();
        api("order/cancel", "ticket", customerTicket, "orderNo", cancelled[0]);
        grabbedOrder(); // unpaid
        server.seedBalance(CUSTOMER, "0", 100);
        // Seeding happens after the first two orders; only the paid ones draw on it, three at 30
        // each.
        api("order/pay/balance", "ticket", customerTicket, "orderNo", grabbedOrder()[0]);
        String[] completed = grabbedOrder();
        api("order/pay/balance", "ticket", customerTicket, "orderNo", completed[0]);
        api("order/complete", "ticket", translatorTicket, "orderNo", completed[0]);
        String[] evaluated = grabbedOrder();
        api("order/pay/balance", "ticket", customerTicket, "orderNo", evaluated[0]);
        api("order/complete", "ticket", translatorTicket, "orderNo", evaluated[0]);
        api("order/evaluate", "ticket", customerTicket, "orderId", evaluated[1], "score", "5");
        // This order is created but never grabbed, so it stays open.
        api("order/create", "ticket", customerTicket, "price", "30", "code", "1", "startTime", "",
                "duration", "30", "orderType", "0"); // open

        String[] labels = {"待抢单", "已评价", "已完成", "已支付", "待支付", "已取消"};
        MyOrdersActivity customer = myOrders(CUSTOMER, "0");
        for (int i = 0; i < labels.length; i++) {
            View row = row(customer, i);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.order_status)).getText().toString());
            // The label doubles as the assertion message, so a failure names the row's state.
            assertEquals(labels[i], "已完成".equals(labels[i]),
                    row.findViewById(R.id.btn_pingjia).getVisibility() == View.VISIBLE);
        }
        // an open order's row opens nothing
        ((ListView) customer.findViewById(R.id.list_view)).performItemClick(row(customer, 0), 0, 0);
        // Clicking row 0, the open order, starts no screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        MyOrdersActivity translator = myOrders(TRANSLATOR, "1");
        ListAdapter adapter = ((ListView) translator.findViewById(R.id.list_view)).getAdapter();
        // The translator sees six orders minus the ungrabbed one. Newest first, row 0 is the
        // evaluated order and row 1 the completed one.
        assertEquals(5, adapter.getCount()); // the open order is nobody's yet
        View row = row(translator, 1);
        assertEquals("已完成", ((TextView) row.findViewById(R.id.order_status)).getText().toString());
        assertFalse(row.findViewById(R.id.btn_pingjia).getVisibility() == View.VISIBLE);
    }
}
