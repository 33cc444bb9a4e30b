/*
 * Walks a fresh install through registering as a translator, then the identity screen, then the
 * choice of preferred languages. Each screen is started from the intent the one before it
 * launched, taken with nextStarted. The test checks what reached the server with serverUser, and
 * that a later start goes straight to MainActivity as that translator with the push row visible.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.InditifyActivity;
import com.cydanex.translator.activity.PreferLanguageActivity;
import com.cydanex.translator.activity.RegisterActivity;
import com.cydanex.translator.dao.LanguageManage;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 21: a translator who registers goes on to identity, then to preferred languages. */
public class IdentityTest extends AppTestBase {

    /** Ticks a box or radio button (they have no click listener of their own). */
    private static void tick(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** On a fresh install: register, identity and two preferred languages reach the server for the new account; a new start enters as that translator. */
    @Test
    public void registeredTranslatorGoesThroughIdentityToLanguages() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Languages load asynchronously once LoginActivity starts; the language grid later needs
        // all seven rows.
        waitFor(() -> LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguage().size() == 7);
        type(login, R.id.phoneNum, "13900000031");
        clickText(login, "注册新用户");
        RegisterActivity reg = start(RegisterActivity.class, nextStarted());
        type(reg, R.id.nickName, "新译员");
        type(reg, R.id.password, "secret1");
        type(reg, R.id.confirm_password, "secret1");
        // RadioButton1 picks the role that leads to the identity screen, and cb is ticked as well;
        // both are compound buttons toggled by tick.
        tick(reg, R.id.RadioButton1);
        tick(reg, R.id.cb);
        click(reg, R.id.registerBtn);
        Intent next = nextStarted();
        assertEquals(InditifyActivity.class.getName(), next.getComponent().getClassName());
        // The "from" extra tells the identity screen it was reached from registration.
        assertEquals("register", next.getStringExtra("from"));

        InditifyActivity id = start(InditifyActivity.class, next);
        clickText(id, "提交认证");
        // An empty name and number are refused with a toast before any photo is asked for.
        assertEquals("请填写真实姓名和身份证号", ShadowToast.getTextOfLatestToast());
        type(id, R.id.et_real_name, "王五");
        type(id, R.id.et_inditify_number, "110101199001011234");
        clickText(id, "拍照");
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The result carries a 40×30 bitmap under the "data" extra, the form in which
        // ACTION_IMAGE_CAPTURE returns a thumbnail when no output file is given.
        shadowOf(id).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        clickText(id, "提交认证");

        Intent langs = nextStarted();
        assertEquals(PreferLanguageActivity.class.getName(), langs.getComponent().getClassName());
        // The identity screen finishes once it starts the language screen.
        assertTrue(id.isFinishing());
        PreferLanguageActivity prefer = start(PreferLanguageActivity.class, langs);
        GridView grid = prefer.findViewById(R.id.gview);
        assertEquals(7, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView is called for each position to get that row's button; clicking it selects
            // the language.
            Button b = grid.getAdapter().getView(i, null, grid).findViewById(R.id.ib_language);
            if ("日语".contentEquals(b.getText()) || "法语".contentEquals(b.getText())) {
                b.performClick();
            }
        }
        clickText(prefer, "提交");
        // The existing comment's progress dialog must be closed again once the screen finishes,
        // which the next assertions check.
        assertFalse(prefer.isFinishing()); // the screen waits for the answer under its progress dialog
        waitFor(prefer::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 日语 has id 2 in DataTest, so the two chosen ids reach the server comma-joined as "2,3";
        // the write can land after the screen closes, so the test waits for it.
        waitFor(() -> "2,3".equals(serverUser("13900000031", "preferLanguages")));
        assertEquals("王五", serverUser("13900000031", "realName"));
        // A non-empty identityImage shows the photo was uploaded along with the real name.
        assertFalse("".equals(serverUser("13900000031", "identityImage")));

        // With a signed-in translator stored, LoginActivity goes on to MainActivity at once.
        start(LoginActivity.class);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", pref().getRole());
        assertEquals(String.valueOf(serverUser("13900000031", "id")), pref().getUserId());
        MainActivity home = start(MainActivity.class, main);
        click(home, R.id.btn_mine);
        shadowOf(Looper.getMainLooper()).idle();
        // The new-order push row is visible for a translator; for a customer HomeMineTabsTest
        // finds it GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.newOrderPush).getVisibility());
    }
}
