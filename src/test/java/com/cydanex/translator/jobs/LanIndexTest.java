/*
 * On a small 320×240dp screen, loads the seven languages and opens the letter-indexed list. A
 * touch on the SideBar at "R" must scroll the list to the first R entry and show the letter in an
 * overlay added to the window manager. A row click sets the activity's result, and destroying the
 * screen removes the overlay.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.LanSelectActivity_backup;
import com.cydanex.translator.bean.LanguageItem;
import com.cydanex.translator.dao.LanguageManage;
import com.cydanex.translator.widget.SideBar;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Job 27: language list with letter index (LanSelectActivity_backup, SideBar). */
@Config(qualifiers = "w320dp-h240dp")
public class LanIndexTest extends AppTestBase {

    @Test
    public void touchingLetterShowsItAndMovesList() throws Exception {
        otherPhone("13900002701", "客户", "0");
        login("13900002701", "0");
        // The languages load asynchronously after MainActivity starts, so the next line waits
        // until all seven are in the database.
        start(MainActivity.class); // loads the languages (ParseUtil.getLanguage)
        waitFor(() -> LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguage().size() == 7);

        ActivityController<LanSelectActivity_backup> screen = Robolectric.buildActivity(LanSelectActivity_backup.class).setup();
        LanSelectActivity_backup lan = screen.get();
        ListView list = lan.findViewById(R.id.list);
        SideBar bar = lan.findViewById(R.id.sideBar);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((LanguageItem) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        assertEquals("德语 俄语 法语 韩语 日语 西班牙语 英语 ", names.toString());

        long t = SystemClock.uptimeMillis();
        // Adding 0.5 aims at the middle of the band rather than its edge, so rounding cannot land
        // on a neighbouring letter.
        float y = bar.getHeight() * (17 + 0.5f) / 27; // "R"
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // 日语 (R) is position 4 in the pinyin order, the first R entry, so the list scrolls to show
        // it first.
        waitFor(() -> list.getFirstVisiblePosition() == 4);
        ShadowWindowManagerImpl wm = Shadow.extract(lan.getWindowManager());
        TextView shown = null;
        // The last TextView in the window manager's views is taken as the letter overlay.
        for (View v : wm.getViews()) {
            shown = v instanceof TextView ? (TextView) v : shown;
        }
        assertEquals("R", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, y, 0));
        // Lifting the finger hides the overlay but leaves it in the window until the screen is
        // destroyed.
        assertEquals(View.INVISIBLE, shown.getVisibility());

        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        // The row click returns result code 8 with 日语's name and its id 2.
        assertEquals(8, shadowOf(lan).getResultCode());
        assertEquals("日语", shadowOf(lan).getResultIntent().getStringExtra("lan"));
        assertEquals(2, shadowOf(lan).getResultIntent().getIntExtra("lanid", 0));
        screen.destroy(); // the letter overlay leaves the window with the screen
        assertFalse(wm.getViews().contains(shown));
    }
}
