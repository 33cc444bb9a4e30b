/*
 * A translator grabs a customer's order, then logs out from the profile through the Exit dialog.
 * The test checks that the server rejects the old ticket, that IM and push are stopped, that the
 * stored ticket is reset and that all three screens close. A second translator then signs in on
 * the same phone, and the test checks that push runs again and that none of the first account's
 * orders are shown or stored.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.Exit;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.MyOrdersActivity;
import com.cydanex.translator.activity.UserCenterActivity;
import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.utils.PersonalPreference;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.MainActivity;

import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * Job 22: log out from the profile: ticket signed out, IM and push stopped, preferences cleared, local orders
 * dropped, screens closed.
 */
public class LogoutTest extends AppTestBase {

    /** 我的 → 我的订单: the orders that the phone shows for the signed-in account. */
    private static List<OrderItem> myOrders(MainActivity main) throws Exception {
        // The click on the orders row only has its intent consumed; the list returned is the
        // static field MyOrdersActivity.orders, not one read from a created activity.
        click(main, R.id.btn_mine);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.orderBtnLayout);
        nextStarted();
        return MyOrdersActivity.orders;
    }

    @Test
    public void translatorLogsOut() throws Exception {
        String customer = otherPhone("13977702203", "客户", "0");
        String orderId = api("order/create", "ticket", customer, "price", "10", "code", "1", "startTime", "",
                "duration", "10", "orderType", "0").getJSONObject("data").getString("orderId");
        otherPhone("13977702201", "译员", "1");
        MainActivity main = start(MainActivity.class, login("13977702201", "1"));
        final String ticket = PersonalPreference.getInstance(main).getTicket();
        // The grab with the translator's ticket gives the account exactly one order to see.
        api("order/grab", "ticket", ticket, "orderId", orderId);
        assertEquals(1, myOrders(main).size());
        click(main, R.id.headImageView);
        UserCenterActivity center = start(UserCenterActivity.class, nextStarted());
        clickText(center, "退出登录");
        Exit exit = start(Exit.class, nextStarted());
        assertEquals(main.getString(R.string.exit_desc2), ((TextView) exit.findViewById(R.id.eixt_des)).getText().toString());
        clickText(exit, "退出");

        // Sign-out reaches the server asynchronously; code -1 from getBalance means the ticket is
        // no longer accepted.
        waitFor(() -> api("account/getBalance", "ticket", ticket).getInt("code") == -1);
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertTrue(JPushInterface.isPushStopped(main));
        assertEquals("0", PersonalPreference.getInstance(main).getTicket());
        assertTrue(main.isFinishing() && center.isFinishing() && exit.isFinishing());

        // another account signs in on the same phone: push runs again, none of the first one's orders
        otherPhone("13977702202", "译员二", "1");
        MainActivity second = start(MainActivity.class, login("13977702202", "1"));
        assertFalse(JPushInterface.isPushStopped(second));
        // An empty list and no unpaid local order show that the first account's orders were
        // dropped from the phone.
        assertTrue(myOrders(second).isEmpty());
        assertNull(OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).getUnPayOrder());
    }
}
