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
        tick(forget, R.id.RadioButton1);
        clickText(forget, "重置密码");
        waitFor(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(InditifyActivity.class.getName(), nextStarted().getComponent().getClassName());

        Intent main = login("13900000011", "1");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
