/*
 * Drives OrderBuildActivity through an immediate order and an appointment, checking what reaches
 * the local server through the order API. openOrder signs a customer in and waits until
 * MainActivity has stored the seven languages. It then saves the ticket and the home screen in
 * fields and opens the order screen from a home button. myOrders reads the customer's orders back
 * with that ticket. Wheels are moved with synthetic touch drags, and rows are clicked through
 * their parent view; ticket and main are only set once openOrder has run.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.LanSelectActivity;
import com.cydanex.translator.activity.OrderBuildActivity;
import com.cydanex.translator.dao.LanguageManage;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.widget.RoundProgressBar;
import com.cydanex.translator.widget.wheelview.WheelView;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Job 6: order an interpreter now / by appointment (OrderBuildActivity), and the rules it rests on. */
public class OrderBuildTest extends AppTestBase {

    /**
     * Set by openOrder; myOrders and the My orders clicks depend on them, so they are null before
     * it runs.
     */
    private String ticket;
    private MainActivity main;

    /** Signs the customer in, opens the home screen (languages load) and presses a home button. */
    private OrderBuildActivity openOrder(String phone, String button) throws Exception {
        login(phone, "0");
        main = start(MainActivity.class);
        // The order screen's language choices come from the local table, so it is only opened once
        // all seven languages are stored.
        waitFor(() -> LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguage().size() == 7);
        ticket = PersonalPreference.getInstance(main).getTicket();
        clickText(main, button);
        Intent order = nextStarted();
        return start(OrderBuildActivity.class, order);
    }

    /** Drags a wheel by a number of items (positive: up, to later items). */
    private static void drag(WheelView wheel, int items) {
        // Treats one wheel item as 36 dp high, converted to pixels with the screen density. Moving
        // the finger up by step * items scrolls that many items forward; for example items = 2 at
        // density 1.5 moves 108 px.
        float step = 36 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP share the down time t, with event times 10 ms apart, so they form one
        // gesture; x stays at 50, so only the vertical distance counts.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100 - step * items, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100 - step * items, 0));
    }

    private static void clickRow(Activity a, int idInRow) {
        // The id names a value TextView inside a row, and the click listener sits on the row, its
        // parent. performClick returns false when no listener is attached, which fails the
        // assertion.
        assertTrue(((View) a.findViewById(idInRow).getParent()).performClick());
    }

    private JSONArray myOrders() throws Exception {
        // Role "0" lists the customer's own orders; the tests read the newest order at index 0.
        return api("order/getOrderList", "ticket", ticket, "role", "0").getJSONArray("data");
    }

    @Test
    public void orderNowWithLanguageAndMinutesThenBackCancels() throws Exception {
        otherPhone("13900000601", "客户", "0");
        // Seeds a balance of 20 before the screen opens. The charge panel is hidden at the default
        // 10 minutes and must appear once 30 minutes are picked.
        server.seedBalance("13900000601", "0", 20);
        OrderBuildActivity order = openOrder("13900000601", "现在翻译");
        RoundProgressBar ring = order.findViewById(R.id.roundProgressBar1);
        // The ring starts at the default of 10 minutes.
        assertEquals(10, ring.getProgress());
        assertEquals(View.GONE, order.findViewById(R.id.charge_layout).getVisibility());

        clickRow(order, R.id.lan_value);
        Intent lanIntent = nextStarted();
        LanSelectActivity lan = start(LanSelectActivity.class, lanIntent);
        ListView list = lan.findViewById(R.id.list);
        int ri = 4; // sorted by pinyin: 德 俄 法 韩 日 西 英
        // A freshly built row view at position 4 is clicked, which selects 日语; the chosen name
        // comes back in the "lan" result extra.
        list.performItemClick(list.getAdapter().getView(ri, null, list), ri, ri);
        assertEquals("日语", shadowOf(lan).getResultIntent().getStringExtra("lan"));
        // The language screen's result is handed to the order screen by hand with receiveResult,
        // as Robolectric does not route results between these activities.
        shadowOf(order).receiveResult(lanIntent, shadowOf(lan).getResultCode(), shadowOf(lan).getResultIntent());
        assertEquals("日语", ((TextView) order.findViewById(R.id.lan_value)).getText().toString());

        clickRow(order, R.id.service_time_value);
        drag((WheelView) order.findViewById(R.id.time), 1); // 10分钟 -> 30分钟
        clickText(order, "确定");
        assertEquals("30 分钟", ((TextView) order.findViewById(R.id.service_time_value)).getText().toString());
        // The ring's value is polled rather than read at once, since it need not reach 30 within
        // the click.
        waitFor(() -> ring.getProgress() == 30);
        assertEquals(View.VISIBLE, order.findViewById(R.id.charge_layout).getVisibility());

        clickText(order, "立即下单");
        waitFor(() -> myOrders().length() == 1);
        JSONObject o = myOrders().getJSONObject(0);
        // The server record holds a price of 30.0 for 30 minutes, language id 2 for 日语, orderType
        // "0" for an immediate order, and an empty startTime.
        assertEquals(30.0, o.getDouble("price"), 0.001);
        assertEquals(2, o.getInt("languageId"));
        assertEquals("30", o.getString("duration"));
        assertEquals("0", o.getString("orderType"));
        assertEquals("", o.getString("startTime"));
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The waiting message counts up from 00:0…, so only its prefix is compared; polling also
        // lets the dialog show before the check.
        waitFor(() -> waiting.isShowing() && String.valueOf(
                ((TextView) waiting.findViewById(android.R.id.message)).getText()).startsWith("正在等待翻译接单00:0"));

        // Back on the waiting dialog asks for confirmation. Confirming cancels the order, closes
        // the screen, shows the cancel toast and sets the server order's status to "-1".
        waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        waitFor(order::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("-1", myOrders().getJSONObject(0).getString("status"));
    }

    /**
     * parseStartTime: the shown day and time become the server's date text ("今天" and a picked day);
     * the appointment grabbed after its screen closed still reaches the customer.
     */
    @Test
    public void appointmentStartTimeReachesServer() throws Exception {
        otherPhone("13900000602", "客户", "0");
        OrderBuildActivity order = openOrder("13900000602", "预约翻译");
        clickText(order, "立即下单"); // as shown: 今天 12:00
        waitFor(() -> myOrders().length() == 1);
        // The expected start is today at 12:00:00.000 local time, compared in milliseconds with
        // the startTime the server stored.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), myOrders().getJSONObject(0).getLong("startTime"));

        clickRow(order, R.id.start_time_value);
        // Moving the day wheel two items forward picks two days after today, which matches adding
        // two days to c below.
        drag((WheelView) order.findViewById(R.id.day), 2);
        drag((WheelView) order.findViewById(R.id.hour), 13); // 01 -> 14
        drag((WheelView) order.findViewById(R.id.min), -15); // cyclic 00 -> 45
        clickText(order, "确定");
        clickText(order, "立即下单");
        waitFor(() -> myOrders().length() == 2);
        JSONObject o = myOrders().getJSONObject(0);
        // c still holds today at 12:00 from the first order; adding two days and setting 14:45
        // gives the expected time, so the 10th at 12:00 becomes the 12th at 14:45.
        c.add(Calendar.DAY_OF_MONTH, 2);
        c.set(Calendar.HOUR_OF_DAY, 14);
        c.set(Calendar.MINUTE, 45);
        c.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR)); // the screen shows no year: the current one is taken
        assertEquals(c.getTimeInMillis(), o.getLong("startTime"));
        assertEquals("1", o.getString("orderType"));

        // the customer leaves the order screen; a translator grabs the appointment and sends new_order
        order.finish();
        // otherPhone returns the new translator's ticket, which is used directly to grab the
        // order.
        JSONObject grab = api("order/grab", "ticket", otherPhone("13900000605", "译员", "1"),
                "orderId", o.getString("orderId")).getJSONObject("data");
        String no = grab.getString("orderNo");
        // The customer receives new_order with the order's details as JSON, although the order
        // screen that placed the order has already finished.
        sendCmd("13900000605", "13900000602", "new_order", no, new JSONObject().put("orderNo", no)
                .put("orderId", o.getString("orderId")).put("phone", "13900000605").put("nickName", "译员")
                .put("price", grab.getDouble("price")).toString());
        // The order screen opened from the command finishes at once and starts the chat with the
        // translator; the order is stored locally as unpaid under the translator's phone.
        assertTrue(start(OrderBuildActivity.class, nextStarted()).isFinishing());
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13900000605", chat.getStringExtra("userId"));
        assertEquals(no, OrderManager.getManage(DemoApplication.getInstance().getSQLHelper())
                .getUnPayOrderByPhone("13900000605").getOrderNo());
    }

    /** submitIntimeOrder refuses while an unpaid or an uncompleted order is stored (from My orders). */
    @Test
    public void unpaidOrUncompletedOrderRefusesNewOrder() throws Exception {
        otherPhone("13900000603", "客户", "0");
        String translator = otherPhone("13900000604", "译员", "1");
        // A balance of 100 lets the balance payment inside the loop succeed.
        server.seedBalance("13900000603", "0", 100);
        OrderBuildActivity order = openOrder("13900000603", "现在翻译");
        // an earlier order of this customer, grabbed by the translator; paid by balance after the first refusal
        int orderId = api("order/create", "ticket", ticket, "price", "10", "code", "1", "startTime", "",
                "duration", "10", "orderType", "0").getJSONObject("data").getInt("orderId");
        api("order/grab", "ticket", translator, "orderId", String.valueOf(orderId));
        String orderNo = myOrders().getJSONObject(0).getString("orderNo");

        // Switches to the mine tab, where the My orders button is.
        click(main, R.id.btn_mine);
        // On the first pass the grabbed order is unpaid, so the screen refuses with the unpaid
        // message. After it is paid by balance, the second pass finds it paid but not completed
        // and refuses with the uncompleted message. Opening My orders on each pass stores the
        // current list that the refusal checks.
        for (String expected : new String[] {"您有未支付的订单，请先支付", "您有未完成的订单，请先完成"}) {
            click(main, R.id.orderBtnLayout);
            nextStarted(); // My orders opens once the list is stored
            clickText(order, "立即下单");
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
            api("order/pay/balance", "ticket", ticket, "orderNo", orderNo);
        }
        // Neither refused attempt created an order on the server.
        assertEquals(1, myOrders().length());
    }
}
