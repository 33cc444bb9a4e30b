package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.Exit;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.UserCenterActivity;
import com.cydanex.translator.utils.PersonalPreference;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.MainActivity;

import android.widget.TextView;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/** Job 22: log out from the profile: ticket signed out, IM and push stopped, preferences cleared, screens closed. */
public class LogoutTest extends AppTestBase {

    @Test
    public void translatorLogsOut() throws Exception {
        otherPhone("13977702201", "译员", "1");
        MainActivity main = start(MainActivity.class, login("13977702201", "1"));
        final String ticket = PersonalPreference.getInstance(main).getTicket();
        click(main, R.id.btn_mine);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.headImageView);
        UserCenterActivity center = start(UserCenterActivity.class, nextStarted());
        clickText(center, "退出登录");
        Exit exit = start(Exit.class, nextStarted());
        assertEquals(main.getString(R.string.exit_desc2), ((TextView) exit.findViewById(R.id.eixt_des)).getText().toString());
        clickText(exit, "退出");

        waitFor(() -> api("account/getBalance", "ticket", ticket).getInt("code") == -1);
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertTrue(JPushInterface.isPushStopped(main));
        assertEquals("0", PersonalPreference.getInstance(main).getTicket());
        assertTrue(main.isFinishing() && center.isFinishing() && exit.isFinishing());
    }
}
