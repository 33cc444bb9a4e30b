/*
 * Base for Robolectric tests that drive the real screens. A static block starts TranslateServer
 * with port 0 and publishes its baseUrl in the translate.server system property. freshApp then
 * resets app singletons and SDK state before each test. Helpers type into and click views, idle
 * the main looper until a condition holds, and take the next started intent, and login chains them
 * through LoginActivity. api, otherPhone, serverUser, push and sendCmd act from outside the app,
 * through HTTP form posts, reflection into the server's user map, push broadcasts and IM commands.
 */
package com.cydanex.translator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydanex.translator.activity.OrderBuildActivity;
import com.cydanex.translator.dao.LanguageManage;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.dao.UserManager;
import com.cydanex.translator.framework.net.KCImageMgr;
import com.cydanex.translator.framework.net.KCRequestMgr;
import com.cydanex.translator.framework.net.KCUploadMgr;
import com.cydanex.translator.server.TranslateServer;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.pingplusplus.android.PaymentActivity;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the app's tests: the server stand-in on 127.0.0.1 (started before any app class
 * reads BasicConfig), fresh singletons and helpers that act as a person on the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One server serves the whole test run and every subclass. freshApp never resets its accounts
     * or orders.
     */
    protected static TranslateServer server;

    static {
        try {
            // A start failure is rethrown unchecked, so the class fails to initialise and none of
            // its tests run.
            server = TranslateServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("translate.server", server.baseUrl());
    }

    @Before
    public void freshApp() throws Exception {
        // Nulls every static, non-final, non-primitive, non-String field of these classes, so
        // objects held there by an earlier test are dropped.
        for (Class<?> c : new Class<?>[] {PersonalPreference.class, OrderManager.class, LanguageManage.class,
                UserManager.class, KCRequestMgr.class, KCImageMgr.class, KCUploadMgr.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Finals cannot be set this way and primitives cannot hold null, so those, along
                // with Strings, keep their values between tests.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && !f.getType().equals(String.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        BaseActivity.actList.clear();
        // Also signs out the chat SDK, sets the payment test answer to false and clears the stored
        // order number, so no earlier result carries over.
        EMChatManager.getInstance().logout();
        PaymentActivity.answerSuccessForTest(false);
        OrderBuildActivity.getSuccessedOrderNo = "";
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition, so the condition always gets at least
        // one try. The 20 ms sleep gives background work such as HTTP calls time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (intent == null) {
            // A given intent keeps its extras; only its target class is replaced.
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        } else {
            intent.setClass(RuntimeEnvironment.getApplication(), cls);
        }
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready for clicks.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        // performClick returns false when no click listener ran, and that fails the test.
        assertTrue(v.performClick());
    }

    /** Clicks the view that shows this text, as a person would. */
    protected static void clickText(Activity a, String text) {
        View v = findText(a.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        assertTrue(v.performClick());
    }

    private static View findText(View v, String text) {
        // Only a shown, clickable TextView with exactly this text matches, so hidden tabs and
        // plain labels are skipped. The search is depth-first and returns the first match in child
        // order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown() && v.isClickable()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static PersonalPreference pref() {
        return PersonalPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The next activity the app started, waiting for it. */
    protected static Intent nextStarted() throws Exception {
        // A one-element array lets the anonymous Callable hand its result back.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each call of
                // nextStarted yields a later start.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Signs in through the login screen (the start) as a person would; returns the main screen's intent. */
    protected static Intent login(String phone, String role) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneNum, phone);
        // Every account in these helpers uses this password, the same one otherPhone hashes.
        type(login, R.id.password, "secret1");
        ((RadioGroup) login.findViewById(R.id.main_radiogroup)).check("1".equals(role) ? R.id.RadioButton1 : R.id.RadioButton0);
        // The button is found by its visible text, not its id.
        clickText(login, "登录");
        return nextStarted();
    }

    /** A form post straight to the server stand-in, as another phone would make it. */
    protected static JSONObject api(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments come as key, value pairs. Values are URL-encoded and keys are not, so
        // ("phone","1 2") gives phone=1+2. An odd count reads past the end of the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "translate/api/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // getInputStream throws on an HTTP error status, which fails the test.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** A field of the server stand-in's user with this phone (read, not changed). */
    protected static Object serverUser(String phone, String name) throws Exception {
        // Reads the server's private users map by reflection and scans it for a matching phone
        // field. Returns null if no user has that phone, and a wrong field name throws
        // NoSuchFieldException.
        Field users = TranslateServer.class.getDeclaredField("users");
        users.setAccessible(true);
        for (Object u : ((Map<?, ?>) users.get(server)).values()) {
            Field f = u.getClass().getDeclaredField("phone");
            f.setAccessible(true);
            if (phone.equals(f.get(u))) {
                f = u.getClass().getDeclaredField(name);
                f.setAccessible(true);
                return f.get(u);
            }
        }
        return null;
    }

    /** A push message as the push SDK broadcasts it (extras under "extras"). */
    protected static void push(String title, String message, JSONObject extras) throws Exception {
        Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        i.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        i.putExtra(JPushInterface.EXTRA_TITLE, title);
        i.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        // The extras JSON is turned into a string and nested under "extras" inside EXTRA_EXTRA.
        // For example, extras {"a":1} is sent as {"extras":"{\"a\":1}"}.
        i.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("extras", extras.toString()).toString());
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        // Idling the main looper delivers the broadcast to receivers before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An IM command from another phone, as the app sends it (the current user receives it). */
    protected static void sendCmd(String from, String to, String action, String orderNo, String what) {
        // Builds an outgoing CMD message whose sender is the other phone. userId carries the same
        // value, and orderNo and what are set only when non-null.
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.CMD);
        m.setFrom(from);
        m.setReceipt(to);
        m.setAttribute("userId", from);
        if (orderNo != null) {
            m.setAttribute("orderNo", orderNo);
        }
        if (what != null) {
            m.setAttribute("what", what);
        }
        m.addBody(new CmdMessageBody(action));
        EMChatManager.getInstance().sendMessage(m, null);
    }

    /** Signs in another phone at the server; returns its ticket. */
    protected static String otherPhone(String phone, String nick, String role) throws Exception {
        // Registers and then logs in over HTTP with the MD5 of the shared password, giving a
        // second account without using any screen. The register reply is ignored, so an existing
        // account simply logs in.
        String password = Utility.MD5("secret1");
        api("account/register", "phone", phone, "nickName", nick, "password", password, "role", role);
        return api("account/login", "phone", phone, "password", password, "role", role)
                .getJSONObject("data").getString("ticket");
    }
}
