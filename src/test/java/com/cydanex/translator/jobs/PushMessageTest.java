/*
 * Sends push payloads through the test base's push helper and checks how the app reacts. pushType
 * 1 posts a notification carrying the given title and text. pushType 2 starts OrderBuildActivity
 * with the whole JSON as its what extra, and it does so only once for each orderNo.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.activity.OrderBuildActivity;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 23: push messages (JPushReceiver): pushType 1 notifies, pushType 2 opens OrderBuildActivity once per order number. */
public class PushMessageTest extends AppTestBase {

    @Test
    public void pushTypesNotifyOrOpenOrderOnce() throws Exception {
        push("新订单", "有译员抢单了", new JSONObject().put("pushType", "1"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the first notification posted in the test, so index 0 is the type 1 push.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新订单", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("有译员抢单了", n.extras.getString(Notification.EXTRA_TEXT));

        // A type 2 payload needs no title or text; only its JSON fields travel on.
        JSONObject grabbed = new JSONObject().put("pushType", "2").put("orderId", 51).put("orderNo", "2023000051")
                .put("phone", "13923000002").put("nickName", "译员");
        push(null, null, grabbed);
        Intent open = nextStarted();
        assertEquals(OrderBuildActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(JPushInterface.ACTION_MESSAGE_RECEIVED, open.getAction());
        // The extra holds the payload as a JSON string, so reading phone back proves it arrived
        // whole.
        assertEquals("13923000002", new JSONObject(open.getStringExtra("what")).getString("phone"));

        push(null, null, grabbed);
        // The same orderNo a second time starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // put changes grabbed in place, and the new orderNo opens the screen again.
        push(null, null, grabbed.put("orderNo", "2023000052"));
        assertEquals(OrderBuildActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
