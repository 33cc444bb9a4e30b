/*
 * Signs in a customer, opens About or Feedback from a row of the main screen's mine tab, and
 * checks the version label, the toast that refuses an empty feedback and the result of a
 * successful submit.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.AboutActivity;
import com.cydanex.translator.activity.FeedBackActivity;
import com.easemob.chatuidemo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 19: About shows the version; job 18: feedback, empty text refused. */
public class AboutFeedbackTest extends AppTestBase {

    /** Signs in and opens a screen from the "mine" tab. */
    private static Intent fromMineTab(int id) throws Exception {
        // The account has to exist with this nickname and role before login can sign it in.
        otherPhone("13900000021", "客户", "0");
        MainActivity main = start(MainActivity.class, login("13900000021", "0"));
        click(main, id);
        // The caller starts the screen from the intent the click produced, so any extras the main
        // screen put on it are delivered.
        return nextStarted();
    }

    @Test
    public void aboutShowsVersion() throws Exception {
        AboutActivity about = start(AboutActivity.class, fromMineTab(R.id.aboutBtnLayout));
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.versionbuild)).getText().toString());
    }

    @Test
    public void feedbackSentAndEmptyRefused() throws Exception {
        FeedBackActivity fb = start(FeedBackActivity.class, fromMineTab(R.id.feedbackBtnLayout));
        clickText(fb, "提交");
        assertEquals("请填写反馈内容...", ShadowToast.getTextOfLatestToast());
        // A refused submit only shows the toast and leaves the screen open.
        assertFalse(fb.isFinishing());

        type(fb, R.id.feedback_et, "翻译很专业");
        clickText(fb, "提交");
        // The submit answers asynchronously, so the test waits until the screen finishes before it
        // reads the success toast.
        waitFor(fb::isFinishing);
        assertEquals("反馈成功，谢谢您的宝贵意见.", ShadowToast.getTextOfLatestToast());
    }
}
