/*
 * Drives the password reset screen for accounts registered directly through the API with an
 * MD5-hashed old password, then checks that login reaches MainActivity afterwards. One test enters
 * from the login screen with the phone already typed, and the other opens the reset screen on its
 * own, first with an unregistered phone and then with a registered one.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.ForgetPwdActivity;
import com.cydanex.translator.activity.InditifyActivity;
import com.cydanex.translator.utils.Utility;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 3: reset password (ForgetPwdActivity). */
public class ForgetPwdTest extends AppTestBase {

    /** Ticks a box or radio button (they have no click listener of their own). */
    private static void tick(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void translatorResetsPasswordAndLogsInWithIt() throws Exception {
        // The password is registered as the MD5 hash of the plain text, not as the text itself.
        api("account/register", "phone", "13900000011", "nickName", "译员", "password", Utility.MD5("oldpass"), "role", "1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneNum, "13900000011");
        clickText(login, "忘记密码");
        Intent i = nextStarted();
        assertEquals(ForgetPwdActivity.class.getName(), i.getComponent().getClassName());
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, i);
        type(forget, R.id.phoneNum, "13900000011");
        type(forget, R.id.password, "secret1");
        type(forget, R.id.confirm_password, "secret1");
        // This translator account's reset ticks RadioButton1; the customer reset in the next test
        // leaves it unticked.
        tick(forget, R.id.RadioButton1);
        clickText(forget, "重置密码");
        waitFor(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("unknow", pref().getNickName()); // the new password is kept nowhere
        // After a successful reset the screen goes on to InditifyActivity, not back to login.
        assertEquals(InditifyActivity.class.getName(), nextStarted().getComponent().getClassName());

        Intent main = login("13900000011", "1");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /** Opened with no phone on the login screen: the phone typed here is reset; an unknown one is refused. */
    @Test
    public void typedPhoneIsReset() throws Exception {
        api("account/register", "phone", "13900000012", "nickName", "客户", "password", Utility.MD5("oldpass"), "role", "0");
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.phoneNum, "13900000019");
        type(forget, R.id.password, "secret1");
        type(forget, R.id.confirm_password, "secret1");
        clickText(forget, "重置密码");
        // The answer for an unknown phone arrives asynchronously, so the test waits for any toast
        // to appear.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // Only the phone changes; the two passwords typed before stay in their fields for the
        // second try.
        type(forget, R.id.phoneNum, "13900000012");
        clickText(forget, "重置密码");
        waitFor(forget::isFinishing);
        // After the customer's reset, login with role "0" reaches MainActivity.
        assertEquals(MainActivity.class.getName(), login("13900000012", "0").getComponent().getClassName());
    }
}
