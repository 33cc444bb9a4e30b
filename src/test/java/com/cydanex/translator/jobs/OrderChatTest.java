/*
 * Covers the translator's open-order list and grab, the new_order command that moves a waiting
 * customer into chat, and chat messages both ways. It also covers the button offering each role's
 * next step and the IM commands received. Orders are created straight through the server API by
 * order, listed and grabbed through openOrders and grab, and commands are sent with sendCmd.
 * Results are read back from the local OrderManager database, the EMChatManager conversations and
 * the started intents. The states checked are "2" after a grab, "3" after payment and "4" after
 * completion.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.IntimeOrdersActivity;
import com.cydanex.translator.activity.OrderBuildActivity;
import com.cydanex.translator.activity.OrderCompleteActivity;
import com.cydanex.translator.activity.OrderMakeSureActivity;
import com.cydanex.translator.activity.TransferActivity;
import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.dao.LanguageManage;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.dao.UserManager;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 7 (grab an open order), 8 (new_order arrives at the customer), 9 (chat and the order's next step), 24 (IM commands). */
public class OrderChatTest extends AppTestBase {

    @Test
    public void translatorFiltersAndGrabsOrder() throws Exception {
        String c = "13907000001";
        String ticket = otherPhone(c, "客户七", "0");
        // Two orders are created, 法语 (code 3) and then 日语 (code 2); they are expected as the last
        // two rows of the list, in that order.
        order(ticket, "3");
        String ja = order(ticket, "2").getString("orderNo");
        IntimeOrdersActivity list = openOrders("13907000002");
        ListView lv = (ListView) list.findViewById(R.id.list_view);
        // Other orders may be listed too, so rows are counted from the end.
        int n = lv.getAdapter().getCount();
        assertEquals(3, ((OrderItem) lv.getAdapter().getItem(n - 2)).getLan_code());
        assertEquals("法语", text(lv, n - 2, R.id.txt_lan_code));
        assertEquals("日语", text(lv, n - 1, R.id.txt_lan_code));

        // The filter dialog shows one button per language; pressing 日语 once selects it, a second
        // press clears it, and a third selects it again.
        clickText(list, "筛选");
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.userGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Button b = (Button) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ib_language);
            if ("日语".contentEquals(b.getText())) {
                b.performClick();
                b.performClick(); // no language chosen again: every order shows
                assertEquals(n, lv.getAdapter().getCount());
                b.performClick();
            }
        }
        // With 日语 selected, only code 2 orders remain.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            assertEquals(2, ((OrderItem) lv.getAdapter().getItem(i)).getLan_code());
        }

        // Grabbing opens the chat with the customer, stores the order locally in state "2" and
        // sends new_order with the translator's phone in the "what" attribute.
        grab(list, ja);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(c, chat.getStringExtra("userId"));
        assertEquals("2", orders().getOrderByOrderNo(ja).getOrderState());
        // The grab's command is the first message in the conversation with the customer.
        EMMessage cmd = EMChatManager.getInstance().getConversation(c).getAllMessages().get(0);
        assertEquals("new_order", ((CmdMessageBody) cmd.getBody()).action);
        assertEquals("13907000002", new JSONObject(cmd.getStringAttribute("what", "")).getString("phone"));
        ChatActivity screen = start(ChatActivity.class, chat);
        assertEquals("客户七", ((TextView) screen.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void grabbingTakenOrderShowsMessage() throws Exception {
        // A fresh order is listed for the translator before a second translator grabs it through
        // the API; the list is not reloaded, so it still offers the order.
        String id = order(otherPhone("13907000011", "客户", "0"), "1").getString("orderId");
        IntimeOrdersActivity list = openOrders("13907000012");
        String no = null;
        ListView lv = (ListView) list.findViewById(R.id.list_view);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            OrderItem item = (OrderItem) lv.getAdapter().getItem(i);
            // Maps the created order id to the order number shown in the list.
            no = id.equals(item.getOrderId()) ? item.getOrderNo() : no;
        }
        assertEquals(0, api("order/grab", "ticket", otherPhone("13907000013", "别的译员", "1"), "orderId", id).getInt("code"));

        // The server refuses this grab: a toast appears, no screen starts, the list stays open and
        // nothing is stored locally.
        grab(list, no);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("订单已被抢", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(list.isFinishing());
        assertNull(orders().getOrderByOrderNo(no));
    }

    @Test
    public void newOrderCommandOpensCustomerChat() throws Exception {
        Intent chat = newOrderArrives("13908000001", "13908000002");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13908000002", chat.getStringExtra("userId"));
        OrderItem stored = orders().getUnPayOrderByPhone("13908000002");
        assertEquals("13908000001", stored.getOfferUserPhone());
        assertEquals("2", stored.getOrderState());
        // The receiveUserId "7" from the command is stored under the translator's nickname.
        assertEquals("7", UserManager.getManage(DemoApplication.getInstance().getSQLHelper()).getUserByNickName("译员").getUserId());

        // the same order number again opens nothing
        sendCmd("13908000002", "13908000001", "new_order", stored.getOrderNo(), "{}");
        // Runs pending main-thread work, so any activity start would already be recorded before
        // the null check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void chatTextBothWays() throws Exception {
        ChatActivity chat = start(ChatActivity.class, newOrderArrives("13909000001", "13909000002"));
        type(chat, R.id.et_sendmessage, "你好");
        clickText(chat, "发送");
        // The reply is built as a message from the translator to the customer and sent through the
        // same chat manager; it must show up in the open chat as the second row.
        EMMessage reply = EMMessage.createSendMessage(EMMessage.Type.TXT);
        reply.setFrom("13909000002");
        reply.setReceipt("13909000001");
        reply.addBody(new TextMessageBody("您好，我是译员"));
        EMChatManager.getInstance().sendMessage(reply, null);

        ListView lv = (ListView) chat.findViewById(R.id.list);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("你好", text(lv, 0, R.id.tv_chatcontent));
        assertEquals("您好，我是译员", text(lv, 1, R.id.tv_chatcontent));
        assertEquals(1, lv.getAdapter().getItemViewType(1));
        // While the order is unpaid, the customer's next step is 支付.
        assertEquals("支付", step(chat));
    }

    @Test
    public void nextStepPerRoleAndState() throws Exception {
        String c = "13909100001", t = "13909100002";
        ChatActivity chat = start(ChatActivity.class, newOrderArrives(c, t));
        assertEquals("支付", step(chat));
        click(chat, R.id.pay_btn);
        Intent pay = nextStarted();
        assertEquals(OrderMakeSureActivity.class.getName(), pay.getComponent().getClassName());
        String no = pay.getStringExtra("orderNo");
        // Payment is made directly through the API after seeding a balance, and the chat is then
        // told with RESULT_CODE_PAYED. That sets the local state to "3" and sends payed to the
        // translator.
        server.seedBalance(c, "0", 100);
        assertEquals(0, api("order/pay/balance", "ticket", pref().getTicket(), "orderNo", no).getInt("code"));
        shadowOf(chat).receiveResult(pay, ChatActivity.RESULT_CODE_PAYED, new Intent());
        assertEquals("3", orders().getOrderByOrderNo(no).getOrderState());
        assertEquals("payed", lastCmd(t));
        // Once the order is paid, the customer's button offers 转账, which opens TransferActivity
        // with the translator's phone.
        assertEquals("转账", step(chat));
        click(chat, R.id.pay_btn);
        Intent transfer = nextStarted();
        assertEquals(TransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals(t, transfer.getStringExtra("phone"));

        // the translator on this phone: paid order -> complete; then nothing is left to do
        pref().clear();
        login(t, "1");
        chat = start(ChatActivity.class, new Intent().putExtra("userId", c).putExtra("orderNo", no));
        assertEquals("完成", step(chat));
        click(chat, R.id.pay_btn);
        Intent done = nextStarted();
        assertEquals(OrderCompleteActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("4", orders().getOrderByOrderNo(no).getOrderState());
        assertEquals("complete", lastCmd(c));
        // A completed order leaves no next step, so the button is hidden.
        chat = start(ChatActivity.class, new Intent().putExtra("userId", c).putExtra("orderNo", no));
        assertEquals(View.GONE, chat.findViewById(R.id.pay_btn).getVisibility());
    }

    @Test
    public void imCommandsReachTranslator() throws Exception {
        String c = "13924000001", t = "13924000002";
        // The translator grabs the order first; the chat that the grab starts is discarded by the
        // nextStarted below.
        String no = order(otherPhone(c, "客户", "0"), "1").getString("orderNo");
        grab(openOrders(t), no);
        nextStarted();

        // Each command from the customer starts a chat intent on the translator's side, and
        // opening it shows a toast for that command. The fourth argument is the order number and
        // the fifth the command's data, here the transferred amount "5".
        sendCmd(c, t, "payed", no, null);
        Intent payed = nextStarted();
        assertEquals("3", orders().getOrderByOrderNo(no).getOrderState());
        ChatActivity chat = start(ChatActivity.class, payed);
        assertEquals("对方已支付订单", ShadowToast.getTextOfLatestToast());
        assertEquals("完成", step(chat));

        sendCmd(c, t, "transfer", no, "5");
        start(ChatActivity.class, nextStarted());
        assertEquals("对方已转账5元", ShadowToast.getTextOfLatestToast());
        sendCmd(c, t, "cancel", no, null);
        start(ChatActivity.class, nextStarted());
        assertEquals("对方已取消订单", ShadowToast.getTextOfLatestToast());
        // complete leads straight to OrderCompleteActivity for that order instead of a chat.
        sendCmd(c, t, "complete", no, null);
        Intent complete = nextStarted();
        assertEquals(OrderCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals(no, complete.getStringExtra("orderNo"));

        // Sets a cancel count and a location, then broadcasts a date change; the app must reset
        // both.
        pref().addCancelOrderTimes();
        pref().setLocation("上海");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, pref().getCancelOrderTimes());
        assertEquals("", pref().getLocation());
    }

    // --- helpers ---

    private static JSONObject order(String ticket, String lan) throws Exception {
        // Creates an immediate order priced 20 for 10 minutes with language code lan, and returns
        // the server's data object, which carries orderId and orderNo.
        return api("order/create", "ticket", ticket, "price", "20", "code", lan, "startTime", "",
                "duration", "10", "orderType", "0").getJSONObject("data");
    }

    /** The translator signs in and opens the open orders from the home tab. */
    private static IntimeOrdersActivity openOrders(String phone) throws Exception {
        // The nickname is 译员 plus the phone's last two digits, so 13907000002 gives 译员02.
        otherPhone(phone, "译员" + phone.substring(9), "1");
        // login returns the intent used to start MainActivity; the wait makes sure language 2 is
        // stored before the order list reads names from it.
        MainActivity home = start(MainActivity.class, login(phone, "1"));
        waitFor(() -> LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguageById(2) != null);
        clickText(home, "实时订单");
        IntimeOrdersActivity list = start(IntimeOrdersActivity.class, nextStarted());
        // The adapter is only set once the order list has loaded, so this wait ends after the
        // first load.
        waitFor(() -> ((ListView) list.findViewById(R.id.list_view)).getAdapter() != null);
        return list;
    }

    private static void grab(IntimeOrdersActivity list, String orderNo) {
        ListView lv = (ListView) list.findViewById(R.id.list_view);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (orderNo.equals(((OrderItem) lv.getAdapter().getItem(i)).getOrderNo())) {
                // A null view is passed to performItemClick; the item click shows a confirm
                // dialog, and its positive button performs the grab.
                lv.performItemClick(null, i, i);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return;
            }
        }
        // Reaching this line means the order number is not in the list.
        throw new AssertionError("order not listed: " + orderNo);
    }

    /**
     * The customer waits on the order screen; a translator grabs the order and sends command new_order,
     * as IntimeOrdersActivity does. Returns the chat the customer's app opens.
     */
    private static Intent newOrderArrives(String c, String t) throws Exception {
        String tTicket = otherPhone(t, "译员", "1");
        otherPhone(c, "客户", "0");
        login(c, "0");
        // The order screen is built with intime set to true and left running, because the customer
        // waits there; setup takes it through create, start and resume.
        ActivityController<OrderBuildActivity> build = Robolectric.buildActivity(OrderBuildActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderBuildActivity.class).putExtra("intime", true)).setup();
        String id = order(pref().getTicket(), "1").getString("orderId");
        JSONObject data = api("order/grab", "ticket", tTicket, "orderId", id).getJSONObject("data");
        JSONObject what = new JSONObject().put("orderNo", data.getString("orderNo")).put("orderId", id)
                .put("phone", t).put("startTime", data.getString("startTime")).put("duration", "10")
                .put("price", data.getDouble("price")).put("receiveUserId", "7").put("nickName", "译员");
        // Sent from the translator to the customer with what as the command data, as the grab side
        // sends it.
        sendCmd(t, c, "new_order", data.getString("orderNo"), what.toString());
        // The command starts an OrderBuildActivity intent. Delivering it to the waiting screen
        // with newIntent makes that screen finish and start the chat that the next nextStarted
        // returns.
        build.newIntent(nextStarted());
        assertTrue(build.get().isFinishing());
        return nextStarted();
    }

    private static String lastCmd(String to) throws Exception {
        // Called with a condition that is already true, so it does not block before the
        // conversation is read.
        waitFor(() -> true);
        List<EMMessage> all = EMChatManager.getInstance().getConversation(to).getAllMessages();
        // The last message's action is the command most recently sent to that user.
        return ((CmdMessageBody) all.get(all.size() - 1).getBody()).action;
    }

    private static String step(ChatActivity chat) {
        Button b = (Button) chat.findViewById(R.id.pay_btn);
        // An empty string means the button is hidden, that is, no next step is offered.
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    private static String text(ListView lv, int i, int id) {
        // Builds a fresh row view from the adapter instead of reading a visible one, so rows that
        // are not on screen can be read too.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    private static OrderManager orders() {
        return OrderManager.getManage(DemoApplication.getInstance().getSQLHelper());
    }
}
