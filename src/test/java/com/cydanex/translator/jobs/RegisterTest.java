/*
 * Walks the registration screen, reached the way a person reaches it: through the login screen's
 * register link with a phone typed in. The agreement link opens a different page depending on the
 * chosen role. A valid customer registration closes the screen and allows a login. Bad inputs are
 * each refused with their own toast before anything reaches the server, and a phone already taken
 * is refused by the server.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.RegisterActivity;
import com.cydanex.translator.activity.WebViewActivity;
import com.cydanex.translator.utils.PersonalPreference;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: register (nickname, password twice, role, agreement box) and read the agreement. */
public class RegisterTest extends AppTestBase {

    /** Ticks a box or radio button (they have no click listener of their own). */
    private static void tick(android.app.Activity a, int id) {
        // Boxes and radio buttons have no listener of their own, so this relies on performClick
        // toggling them.
        a.findViewById(id).performClick();
    }

    /** From the login screen's register link, as a person comes to it. */
    private static RegisterActivity openRegister(String phone) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneNum, phone);
        clickText(login, "注册新用户");
        Intent i = nextStarted();
        // The screen is started only from the intent the link fired, after checking its target.
        assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
        return start(RegisterActivity.class, i);
    }

    private static void fill(RegisterActivity reg, String nick, String pwd, String confirm) {
        type(reg, R.id.nickName, nick);
        type(reg, R.id.password, pwd);
        type(reg, R.id.confirm_password, confirm);
    }

    @Test
    public void customerRegistersAfterReadingAgreements() throws Exception {
        RegisterActivity reg = openRegister("13900000001");
        // With no role picked yet, the link opens the customer agreement.
        click(reg, R.id.xieyi);
        WebViewActivity agreement = start(WebViewActivity.class, nextStarted());
        assertEquals("file:///android_asset/user.html",
                shadowOf((WebView) agreement.findViewById(R.id.webViewComponent)).getLastLoadedUrl());
        // Opening and at once closing the asset fails the test if the file the URL names is not
        // packaged.
        agreement.getAssets().open("user.html").close();
        tick(reg, R.id.RadioButton1);
        // With RadioButton1 picked, the same link passes the translator agreement as its url
        // extra.
        click(reg, R.id.xieyi);
        assertEquals("file:///android_asset/translator.html", nextStarted().getStringExtra("url"));
        reg.getAssets().open("translator.html").close();
        // The role is switched back to customer before registering, so no identity screen should
        // follow.
        tick(reg, R.id.RadioButton0);

        fill(reg, "小王", "secret1", "secret1");
        tick(reg, R.id.cb);
        click(reg, R.id.registerBtn);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // a customer goes on to no identity screen
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The new account signs in and lands on MainActivity, and the nickname is kept in the
        // preferences.
        Intent main = login("13900000001", "0");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("小王", PersonalPreference.getInstance(reg).getNickName());
    }

    @Test
    public void refusedInputsSendNothing() throws Exception {
        RegisterActivity reg = openRegister("13900000002");
        fill(reg, "小李", "secret1", "secret1");
        // The agreement box is checked first: valid fields are still refused while it is unticked.
        click(reg, R.id.registerBtn);
        assertEquals("请先同意协议内容", ShadowToast.getTextOfLatestToast());

        tick(reg, R.id.cb);
        fill(reg, "小李", "secret1", "secret2");
        click(reg, R.id.registerBtn);
        // Once the box is ticked, different passwords are the next refusal.
        assertEquals("两次密码不一致，请重新输入。", ShadowToast.getTextOfLatestToast());

        fill(reg, "小李", "abc12", "abc12");
        click(reg, R.id.registerBtn);
        // abc12 has 5 characters, one short of the 6 allowed.
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());

        fill(reg, "", "secret1", "secret1");
        click(reg, R.id.registerBtn);
        // An empty nickname is refused with a general message.
        assertEquals("校验不完整，请重新输入。", ShadowToast.getTextOfLatestToast());

        assertFalse(reg.isFinishing());
        // none of them reached the server: the phone is still free
        assertEquals(0, api("account/register", "phone", "13900000002", "nickName", "x",
                "password", "p", "role", "0").getInt("code"));
        // a phone already registered is refused, not shown as registered
        fill(reg, "小李", "secret1", "secret1");
        // Registering directly at the server answered code 0, which shows the app sent nothing
        // before. It also makes the phone taken for this attempt, which the server must refuse.
        click(reg, R.id.registerBtn);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
    }
}
