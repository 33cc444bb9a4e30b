/*
 * Checks the local database managers, each obtained from the application's SQL helper. Languages
 * are fetched through ParseUtil, read back from the database and shown in the picker in pinyin
 * order; orders and users are saved, updated and looked up by phone according to the signed-in
 * role. The static caches LanguageManage.userLanguages and OrderManager.orderItems are nulled at
 * chosen points so the next read comes from the table, not from the list in memory.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.LanSelectActivity;
import com.cydanex.translator.bean.LanguageItem;
import com.cydanex.translator.bean.MyUser;
import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.dao.LanguageManage;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.dao.UserManager;
import com.cydanex.translator.utils.ParseUtil;
import com.cydanex.translator.utils.PersonalPreference;
import com.easemob.chatuidemo.DemoApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Data rules: languages, orders and users kept on the phone. */
public class DataTest extends AppTestBase {

    /**
     * Every call returns the manager for the same SQL helper, so each check reads the same
     * database.
     */
    private static LanguageManage languages() {
        return LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper());
    }

    @Test
    public void languagesStoredOnceAndListedByPinyinLetter() throws Exception {
        ParseUtil.getLanguage(RuntimeEnvironment.getApplication());
        // The fetch runs asynchronously; the static list filling with 7 entries shows that it has
        // finished.
        waitFor(() -> LanguageManage.userLanguages != null && LanguageManage.userLanguages.size() == 7);
        // Clearing the list lets the next wait detect the second fetch's own fill rather than the
        // first one's.
        LanguageManage.userLanguages = null;
        ParseUtil.getLanguage(RuntimeEnvironment.getApplication()); // a second fetch updates, adds no rows
        waitFor(() -> LanguageManage.userLanguages != null);
        LanguageManage.userLanguages = null; // read back from the database
        // With the cache cleared this queries the table, so a duplicate insert by the second fetch
        // would show up as more than 7 rows.
        ArrayList<LanguageItem> stored = languages().getUserLanguage();
        assertEquals(7, stored.size());
        assertEquals("日语", languages().getUserLanguageById("2").getName());
        // The language fetch also stores the English price in the preferences.
        assertEquals("1.0", PersonalPreference.getInstance(RuntimeEnvironment.getApplication()).getEnPrice());

        LanSelectActivity select = start(LanSelectActivity.class);
        ListView list = (ListView) select.findViewById(R.id.list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((LanguageItem) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        // The order follows the pinyin initial: 德 D, 俄 E, 法 F, 韩 H, 日 R, 西 X, 英 Y.
        assertEquals("德语 俄语 法语 韩语 日语 西班牙语 英语 ", names.toString());
        // Position 1 is 俄语, whose id is 6; the picker returns both its name and its id in the
        // result intent.
        list.performItemClick(null, 1, 1);
        Intent chosen = shadowOf(select).getResultIntent();
        assertEquals("俄语", chosen.getStringExtra("lan"));
        assertEquals(6, chosen.getIntExtra("lanid", 0));
    }

    @Test
    public void ordersAndUsersRoundTripByPhoneAndRole() throws Exception {
        // The signed-in role decides which phone column a lookup matches, so the customer logs in
        // before the orders are queried.
        otherPhone("13700000001", "顾客", "0");
        login("13700000001", "0");
        OrderManager orders = OrderManager.getManage(DemoApplication.getInstance().getSQLHelper());
        OrderItem o = new OrderItem();
        o.setOrderId("41");
        o.setOrderNo("N41");
        o.setOrderState("2");
        o.setStatus("0");
        o.setOfferUserPhone("13700000001");
        o.setReceiveUserPhone("13700000002");
        o.setLan_code(3);
        o.setPrice(12.5);
        ArrayList<OrderItem> list = new ArrayList<OrderItem>();
        list.add(o);
        orders.saveOrderList(list);

        // the customer looks the order up by the translator's phone
        assertEquals("N41", orders.getUnPayOrderByPhone("13700000002").getOrderNo());
        // The customer's own phone is the offer phone, and a customer lookup matches the receive
        // phone, so nothing is found.
        assertNull(orders.getUnPayOrderByPhone("13700000001"));
        assertEquals(12.5, orders.getOrderByOrderNo("N41").getPrice(), 0.001);
        assertNull(orders.getOrderByOfferPhone("13700000009"));
        OrderItem copy = orders.getOrderByOrderNo("N41"); // the list in memory follows an update
        copy.setOrderState("3");
        // updateOrder also changes the cached list that getOrderItems returns, so the new state
        // shows without a reload.
        orders.updateOrder(copy);
        assertEquals("3", orders.getOrderItems().get(0).getOrderState());

        // orderState "3" moves the order from the unpaid lookup to the paid one.
        o.setOrderState("3");
        orders.updateOrder(o);
        assertNull(orders.getUnPayOrderByPhone("13700000002"));
        assertEquals(3, orders.getPayedOrderByPhone("13700000002").getLan_code());
        // Dropping the cache makes getOrderItems reload from the table; size 1 shows that the
        // updates replaced the row rather than adding rows.
        OrderManager.orderItems = null;
        assertEquals(1, orders.getOrderItems().size());

        // the translator looks it up by the customer's phone; a cancelled order is none
        otherPhone("13700000002", "译员", "1");
        // Clearing the preferences keeps the customer's ticket and role from carrying over into
        // the translator's login.
        PersonalPreference.getInstance(RuntimeEnvironment.getApplication()).clear();
        login("13700000002", "1");
        // As role "1", the lookup matches the offer phone, the customer's.
        assertEquals("41", orders.getPayedOrderByPhone("13700000001").getOrderId());
        assertNull(orders.getPayedOrderByPhone("13700000002"));
        // Status "-1" takes the order out of the paid lookup even though orderState is still "3".
        o.setStatus("-1");
        orders.updateOrder(o);
        assertNull(orders.getPayedOrderByPhone("13700000001"));

        UserManager users = UserManager.getManage(DemoApplication.getInstance().getSQLHelper());
        MyUser u = new MyUser();
        u.setPhone("13700000001");
        u.setNickName("顾客");
        u.setUserId("1");
        users.saveUser(u);
        u.setHeadUrl("head_1_1.png");
        // updateUser changes the stored row in place; the row is then found both by phone and by
        // nickname, and an unknown phone gives null.
        users.updateUser(u);
        assertEquals("head_1_1.png", users.getUserByPhone("13700000001").getHeadUrl());
        assertEquals("13700000001", users.getUserByNickName("顾客").getPhone());
        assertNull(users.getUserByPhone("13700000009"));
    }
}
