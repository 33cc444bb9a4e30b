/*
 * Checks cash withdrawal from both screens that offer it, the wallet and TixianActivity, against
 * the server balance of a translator account (role "1"). The first test subtracts each accepted
 * amount from the server balance. The second runs every local check and the server's refusal on
 * each screen, then shows the balance untouched. Local checks answer with a toast and leave the
 * screen open; an answer from the server ends with the screen finishing and its message as the
 * latest toast.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.MyWalletActivity;
import com.cydanex.translator.activity.TixianActivity;
import com.cydanex.translator.utils.PersonalPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 15: withdraw (MyWalletActivity checkout, TixianActivity). */
public class WithdrawTest extends AppTestBase {

    private static final String PHONE = "13800001501";

    /**
     * Creates the translator account, sets its server balance and logs in, in that order:
     * seedBalance finds the account by phone and role, so the account must exist first.
     */
    private void translatorWith(double balance) throws Exception {
        otherPhone(PHONE, "译员", "1");
        server.seedBalance(PHONE, "1", balance);
        login(PHONE, "1");
    }

    /**
     * Fills the amount and account fields and presses the button labelled 提现; an empty string
     * leaves a field empty.
     */
    private static void withdraw(Activity a, String money, String account) {
        type(a, R.id.money_value, money);
        type(a, R.id.account_value, account);
        clickText(a, "提现");
    }

    private static String serverBalance(Activity a) throws Exception {
        // The ticket saved at login authorises the call; the server answers the balance as the
        // text of a double, so 100 reads "100.0" and 69.5 reads "69.5".
        String ticket = PersonalPreference.getInstance(a).getTicket();
        return api("account/getBalance", "ticket", ticket).getString("data");
    }

    private static void answered(final Activity a, String message) throws Exception {
        // Waits for the screen to finish, which it does after the server's answer, then compares
        // that answer's message with the latest toast.
        waitFor(() -> a.isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawFromWalletAndTixian() throws Exception {
        translatorWith(100);
        MyWalletActivity wallet = start(MyWalletActivity.class);
        // The wallet shows the seeded balance as the double's text with 元 appended.
        assertEquals("100.0元", ((TextView) wallet.findViewById(R.id.balance)).getText().toString());
        withdraw(wallet, "30.5", "alipay@example.com");
        answered(wallet, "提现申请已提交");
        // 100 minus 30.5 leaves 69.5 on the server.
        assertEquals("69.5", serverBalance(wallet));

        TixianActivity tixian = start(TixianActivity.class);
        // A lone decimal point counts as no amount: the same empty-amount toast appears, and the
        // screen stays open for the next try.
        withdraw(tixian, ".", "alipay@example.com");
        assertEquals("金额不允许为空", ShadowToast.getTextOfLatestToast());
        withdraw(tixian, "20", "alipay@example.com");
        answered(tixian, "提现申请已提交");
        // 69.5 minus 20 leaves 49.5.
        assertEquals("49.5", serverBalance(tixian));
    }

    @Test
    public void refusedWithdrawalsLeaveTheBalance() throws Exception {
        translatorWith(100);
        // Both screens are started up front and put through the same refusals in turn.
        for (Activity a : new Activity[] {start(MyWalletActivity.class), start(TixianActivity.class)}) {
            withdraw(a, "", "alipay@example.com");
            assertEquals("金额不允许为空", ShadowToast.getTextOfLatestToast());
            // 9 is under the 10 yuan minimum.
            withdraw(a, "9", "alipay@example.com");
            assertEquals("金额不能小于10元", ShadowToast.getTextOfLatestToast());
            withdraw(a, "20", "");
            assertEquals("账号不允许为空", ShadowToast.getTextOfLatestToast());
            // None of the three local refusals closes the screen.
            assertFalse(a.isFinishing());
            // more than the balance: the server answers code -1, its message is shown
            withdraw(a, "500", "alipay@example.com");
            answered(a, "余额不足");
        }
        // The refused server call changed nothing: the balance is still the seeded 100.
        assertEquals("100.0", serverBalance(start(TixianActivity.class)));
    }
}
