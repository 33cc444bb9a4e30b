/*
 * Logs in a customer and then a translator through the base helper, and checks the stored role and
 * nickname and the IM user. It then shows that an empty password and a wrong password are both
 * refused, with no ticket stored.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.utils.PersonalPreference;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1: start and log in (customer, translator); empty field and wrong password refused. */
public class LoginTest extends AppTestBase {

    @Test
    public void customerAndTranslatorLogIn() throws Exception {
        otherPhone("13800000001", "客户", "0");
        Intent main = login("13800000001", "0");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        PersonalPreference pref = PersonalPreference.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("0", pref.getRole());
        assertEquals("客户", pref.getNickName());
        // The IM user is the phone number.
        assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());

        otherPhone("13800000002", "译员", "1");
        // Clearing the preferences ensures the "1" read below comes from the second login, not
        // from the customer's leftover "0".
        pref.clear();
        login("13800000002", "1");
        assertEquals("1", pref.getRole());
    }

    @Test
    public void emptyFieldAndWrongPasswordRefused() throws Exception {
        otherPhone("13800000003", "客户", "0");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneNum, "13800000003");
        clickText(login, "登录");
        // The empty-password check happens before any request, so its toast is there at once
        // without waiting.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.password, "wrong");
        clickText(login, "登录");
        // The wrong-password answer arrives asynchronously, so the test waits for a toast other
        // than the previous one.
        waitFor(() -> !"请输入密码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, login.isFinishing());
        // "0" is the ticket value when no one is signed in; LogoutTest expects it after sign-out
        // too.
        assertEquals("0", PersonalPreference.getInstance(login).getTicket());
    }
}
