/*
 * Signs in a customer or a translator and checks what MainActivity's home and mine tabs show for
 * each role, comparing against server values read through the API helper. It covers the count of
 * signed-in translators, the count of open orders, the new-order push switch and its
 * notifications, where the balance row leads, and the exit dialog's cancel. Tab switches go
 * through tab(), which idles the main looper so the fragment's views exist before findViewById
 * runs.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.ExitFromSettings;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.ChargeActivity;
import com.cydanex.translator.activity.MyWalletActivity;
import com.easemob.chatuidemo.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 4, 5, 25, 13: the home and mine tabs, and what each role sees there. */
public class HomeMineTabsTest extends AppTestBase {

    /** A tab click; the fragment switch is committed on the main looper. */
    private static void tab(MainActivity main, int id) {
        click(main, id);
        // Without this idle the fragment is not yet attached, and findViewById returns null for
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity mainAs(String phone, String role) throws Exception {
        // phone.substring(9) of an 11-digit phone gives its last two digits, so "13977702501" gets
        // the nickname "tb01".
        otherPhone(phone, "tb" + phone.substring(9), role);
        return start(MainActivity.class, login(phone, role));
    }

    /** Job 4: the customer's home counts the translators signed in, as "00N位". */
    @Test
    public void customerHomeCountsSignedInTranslators() throws Exception {
        String ticket = otherPhone("13977700401", "客户", "0");
        // The baseline is read before the translator signs in, so the expected value does not
        // depend on how many users are already counted.
        int before = Integer.parseInt(api("account/getOnlineUser", "ticket", ticket).getString("data"));
        otherPhone("13977700402", "译员", "1");
        MainActivity main = start(MainActivity.class, login("13977700401", "0"));
        final TextView count = (TextView) main.findViewById(R.id.translator_number);
        // %03d pads the count to three digits: a baseline of 0 gives "001位".
        final String shown = String.format("%03d位", before + 1);
        waitFor(() -> shown.contentEquals(count.getText()));
        // order_number exists only on the translator's home.
        assertNull(main.findViewById(R.id.order_number));
    }

    /** Job 5: the translator's home counts the open orders now, and again on coming back after a new one. */
    @Test
    public void translatorHomeCountsOpenOrders() throws Exception {
        String customer = otherPhone("13977700501", "客户", "0");
        otherPhone("13977700502", "译员", "1");
        Intent intent = login("13977700502", "1");
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The controller is kept instead of using start, so the same instance can be paused and
        // resumed later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final TextView count = (TextView) c.get().findViewById(R.id.order_number);
        // The expected count comes from the server, read with the customer's ticket.
        final int open = api("order/queryUngrapNum", "ticket", customer).getJSONObject("data").getInt("realTimeNum");
        waitFor(() -> String.valueOf(open).contentEquals(count.getText()));
        assertNull(c.get().findViewById(R.id.translator_number));

        api("order/create", "ticket", customer, "price", "30", "code", "1", "duration", "30", "orderType", "0", "startTime", "");
        // A pause and resume must fetch the count again, so after one new order it reads open + 1.
        c.pause().resume();
        waitFor(() -> String.valueOf(open + 1).contentEquals(count.getText()));
    }

    /** Job 25: the translator turns the new-order push off; it stays off, and a pushType 1 push no longer notifies. */
    @Test
    public void translatorSwitchesNewOrderPush() throws Exception {
        MainActivity main = mainAs("13977702501", "1");
        tab(main, R.id.btn_mine);
        CheckBox cb = (CheckBox) main.findViewById(R.id.cb);
        // For a translator the switch is shown and on by default.
        assertTrue(cb.isShown() && cb.isChecked());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the switch is on, a pushType "1" push posts exactly one notification.
        push("新订单", "有新订单", new JSONObject().put("pushType", "1"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Clearing the notifications lets the later emptiness check see only what the second push
        // posts.
        nm.cancelAll();
        cb.performClick();
        // The click stores the off state in the preferences.
        assertFalse(pref().isPushOpen());
        push("新订单", "有新订单", new JSONObject().put("pushType", "1"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // A freshly started MainActivity reads the stored state, so the box starts unchecked.
        assertFalse(((CheckBox) start(MainActivity.class).findViewById(R.id.cb)).isChecked());
    }

    /** Job 13: the translator's balance is fetched and opens the wallet. */
    @Test
    public void translatorBalanceOpensWallet() throws Exception {
        MainActivity main = mainAs("13977701301", "1");
        // The balance is seeded before the mine tab opens, so the value fetched on opening is
        // 88.5, shown as "88.5元".
        server.seedBalance("13977701301", "1", 88.5);
        tab(main, R.id.btn_mine);
        click(main, R.id.balanceBtnLayout);
        Intent next = nextStarted();
        assertEquals(MyWalletActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("88.5元", ((TextView) start(MyWalletActivity.class, next).findViewById(R.id.balance)).getText().toString());
    }

    /** Customer branches: no push switch, balance opens recharge, the exit dialog's cancel keeps the sign-in. */
    @Test
    public void customerSeesOwnBranches() throws Exception {
        MainActivity main = mainAs("13977700013", "0");
        String ticket = pref().getTicket();
        tab(main, R.id.btn_mine);
        // A customer has neither the push row nor its divider line.
        assertEquals(View.GONE, main.findViewById(R.id.newOrderPush).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.newline).getVisibility());
        click(main, R.id.balanceBtnLayout);
        assertEquals(ChargeActivity.class.getName(), nextStarted().getComponent().getClassName());

        tab(main, R.id.btn_home);
        clickText(main, "退出");
        // The exit confirmation is a separate activity started from the home tab's "退出".
        ExitFromSettings exit = start(ExitFromSettings.class, nextStarted());
        assertEquals(main.getString(R.string.exit_desc), ((TextView) exit.findViewById(R.id.eixt_des)).getText().toString());
        clickText(exit, "取消");
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(ticket, pref().getTicket());
        // Code 0 shows the server still accepts the ticket; LogoutTest waits for -1 after a real
        // sign-out.
        assertEquals(0, api("account/getBalance", "ticket", ticket).getInt("code"));
    }
}
