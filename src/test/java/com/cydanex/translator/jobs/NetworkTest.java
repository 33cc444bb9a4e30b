package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.Constant.BasicConfig;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.InditifyActivity;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCImageMgr;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.KCUploadMgr;
import com.cydanex.translator.framework.net.PostMap;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.framework.net.volley.toolbox.Volley;
import com.cydanex.translator.server.TranslateServer;
import com.cydanex.translator.utils.HttpUtil;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.HashMap;

/** Job 28: the network layer against the server stand-in on 127.0.0.1, and its failures. */
public class NetworkTest extends AppTestBase {

    /**
     * One slot per request a test waits on; a slot stays null until its listener fires, which is
     * what the waitFor conditions poll. No test here waits on more than three requests at once.
     */
    private final Object[] got = new Object[3];

    /**
     * Builds a listener that stores the payload, or the marker "error" on failure, at index i of
     * got. This lets a test wait on several requests independently and tell success from failure
     * by the value's type. The type parameter lets the same helper serve both String and byte[]
     * listeners.
     */
    private <T> KCListener.Listener<T> into(final int i) {
        return new KCListener.Listener<T>() {
            public void onDataReturned(String url, T t) {
                got[i] = t;
            }

            public void onRequestError(String url, KCError error) {
                got[i] = "error";
            }
        };
    }

    /**
     * Accepts either the byte[] a KCUploadMgr listener receives, decoded as UTF-8, or the String a
     * ShadowHttpRequest listener receives, so both kinds of answer parse the same way. Passing the
     * "error" marker makes JSONObject throw, because that text is not JSON.
     */
    private static JSONObject json(Object bytesOrText) throws Exception {
        return new JSONObject(bytesOrText instanceof byte[] ? new String((byte[]) bytesOrText, "UTF-8") : (String) bytesOrText);
    }

    @Test
    public void stringGetAndPostThroughKCRequestMgr() throws Exception {
        // Registers two accounts so both logins below succeed; their distinct nicknames let each
        // answer be matched to the request that produced it.
        otherPhone("13910000001", "网络", "0");
        otherPhone("13910000006", "同址", "0");
        ShadowHttpRequest http = new ShadowHttpRequest(RuntimeEnvironment.getApplication());
        http.getHttpRequest(BasicConfig.GET_LANGUAGE, this.<String>into(0));
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("phone", "13910000001");
        form.put("password", Utility.MD5("secret1"));
        form.put("role", "0");
        http.postHttpRequest(BasicConfig.LOGIN_URL, form, this.<String>into(1));
        // a second POST to the same URL right away: each sends its own params, each listener gets its answer
        HashMap<String, String> other = new HashMap<String, String>(form);
        other.put("phone", "13910000006");
        http.postHttpRequest(BasicConfig.LOGIN_URL, other, this.<String>into(2));
        // The three requests run concurrently; the test only waits until all three slots hold
        // something, whether data or "error".
        waitFor(() -> got[0] != null && got[1] != null && got[2] != null);
        // The language list must hold seven entries with 英语 first; got[1] and got[2] must carry
        // different nicknames, proving that each POST kept its own form.
        assertEquals(7, json(got[0]).getJSONArray("data").length());
        assertEquals("英语", json(got[0]).getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals(0, json(got[1]).getInt("code"));
        assertEquals("网络", json(got[1]).getJSONObject("data").getString("nickName"));
        assertEquals("同址", json(got[2]).getJSONObject("data").getString("nickName"));
    }

    /** With the server down, a failure reaches the listeners (login's toast); once it is back, login works again. */
    @Test
    public void failedRequestReachesErrorHandlers() throws Exception {
        // The port is saved before stopping, so the restart in the finally block listens on the
        // same port and the retried login later reaches it.
        int port = server.getPort();
        server.stop();
        LoginActivity login = start(LoginActivity.class);
        try {
            // Both managers, the plain GET and the login button all hit the closed port; each
            // listener must end in onRequestError and write "error".
            KCUploadMgr.getInstance(login).getByteArray(BasicConfig.GET_LANGUAGE, null, this.<byte[]>into(0));
            KCUploadMgr.getInstance(login).getByteArray(BasicConfig.LOGIN_URL, new PostMap(), this.<byte[]>into(1));
            new ShadowHttpRequest(login).getHttpRequest(BasicConfig.GET_LANGUAGE, this.<String>into(2));
            type(login, R.id.phoneNum, "13910000005");
            type(login, R.id.password, "secret1");
            clickText(login, "登录");
            // The login screen's failure toast and all three error slots are awaited together,
            // since they can complete in any order.
            waitFor(() -> "网络错误，登录失败".equals(ShadowToast.getTextOfLatestToast()) && got[0] != null && got[1] != null && got[2] != null);
            assertEquals("error", got[0]);
            assertEquals("error", got[1]);
            assertEquals("error", got[2]);
        } finally {
            // Reassigns the inherited server field inside finally, so a failing assertion above
            // still leaves a running server behind.
            server = TranslateServer.start(port);
        }
        // The account is registered only now; the login screen that is still open, with the phone
        // and password still typed in, then succeeds and starts MainActivity.
        otherPhone("13910000005", "重试", "0");
        clickText(login, "登录");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void byteGetAndPostThroughKCUploadMgr() throws Exception {
        // A role "1" account, used by both login requests below.
        otherPhone("13910000002", "字节", "1");
        KCUploadMgr up = KCUploadMgr.getInstance(RuntimeEnvironment.getApplication());
        // With a null body the request is a plain fetch, answered with the seven-entry language
        // list asserted below.
        up.getByteArray(BasicConfig.GET_LANGUAGE, null, this.<byte[]>into(0));
        // a PostMap body goes as a form POST, even through getByteArray
        PostMap login = new PostMap();
        login.put("phone", "13910000002");
        login.put("password", Utility.MD5("secret1"));
        login.put("role", "1");
        up.getByteArray(BasicConfig.LOGIN_URL, login, this.<byte[]>into(1));
        // a Map body goes as form params, with the form content type
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("phone", "13910000002");
        form.put("password", Utility.MD5("secret1"));
        form.put("role", "1");
        // The last two arguments are a timeout in milliseconds and a retry count; 10000 and 1
        // leave ample time for the local server.
        up.postByteArray(BasicConfig.LOGIN_URL, form, this.<byte[]>into(2), 10000, 1);
        waitFor(() -> got[0] != null && got[1] != null && got[2] != null);
        assertEquals(7, json(got[0]).getJSONArray("data").length());
        assertEquals("字节", json(got[1]).getJSONObject("data").getString("nickName"));
        assertEquals("字节", json(got[2]).getJSONObject("data").getString("nickName"));
    }

    /** postByteArray's own timeout and retry count are used: a server that never answers fails after 0.5 s + 1 s. */
    @Test
    public void postByteArrayUsesItsTimeoutAndRetries() throws Exception {
        // Port 0 lets the system pick a free port. The socket listens but never writes a reply, so
        // the connection opens and each attempt runs into the read timeout instead of being
        // refused. try-with-resources closes it at the end.
        try (ServerSocket silent = new ServerSocket(0)) {
            long start = System.currentTimeMillis();
            KCUploadMgr.getInstance(RuntimeEnvironment.getApplication()).postByteArray(
                    "http://127.0.0.1:" + silent.getLocalPort() + "/", "x", this.<byte[]>into(0), 500, 1);
            waitFor(() -> got[0] != null);
            long took = System.currentTimeMillis() - start;
            assertEquals("error", got[0]);
            // The lower bound of 1500 ms follows from the given values: 500 ms for the first
            // attempt plus 1000 ms for the single retry. The 5000 ms ceiling fails the test if the
            // wait runs far past what those values allow. The elapsed time is the assertion
            // message, so it is shown on failure.
            assertTrue(String.valueOf(took), took >= 1500 && took < 5000);
        }
    }

    @Test
    public void uploadedThumbIsLoadedOnceThenServedFromCache() throws Exception {
        otherPhone("13910000003", "头像", "0");
        // Signs in so that uploadThumb has an account to attach the picture to.
        login("13910000003", "0");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        // A solid red 40×30 bitmap written as PNG; its distinct width and height are checked after
        // download to prove that the same image came back.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The upload returns nothing here, so the loop below polls the login API until the
        // account's profileImageUrl is non-empty; that value is the stored file name.
        HttpUtil.uploadThumb(RuntimeEnvironment.getApplication(), png);
        final String[] name = new String[1];
        waitFor(() -> {
            name[0] = api("account/login", "phone", "13910000003", "password", Utility.MD5("secret1"), "role", "0")
                    .getJSONObject("data").getString("profileImageUrl");
            return name[0].length() > 0;
        });
        // The server holding a name is not enough on its own: the upload path must also not have
        // shown its failure toast.
        assertFalse("上传失败".equals(ShadowToast.getTextOfLatestToast()));

        String url = BasicConfig.SERVER_IMG_URL + name[0];
        KCImageMgr images = KCImageMgr.getKCImageMgr(RuntimeEnvironment.getApplication(), null);
        // Width and height 0 are passed as the size arguments; the first load is asynchronous, so
        // got[0] is still null right after the call.
        images.getKCBitmap(url, imageInto(0), 0, 0);
        assertNull(got[0]);
        waitFor(() -> got[0] != null);
        assertEquals(40, ((Bitmap) got[0]).getWidth());
        // the second get is answered within the call from the memory cache: no request is made
        images.getKCBitmap(url, imageInto(1), 0, 0);
        // assertSame requires the identical Bitmap object, not merely an equal one.
        assertSame(got[0], got[1]);
        // a new manager (memory cleared) still answers at once, from the disk cache
        KCImageMgr.stop();
        // got[2] is checked straight after the call with no waitFor, so the disk-cache answer must
        // arrive synchronously.
        KCImageMgr.getKCImageMgr(RuntimeEnvironment.getApplication(), null).getKCBitmap(url, imageInto(2), 0, 0);
        assertNotNull(got[2]);
        assertEquals(30, ((Bitmap) got[2]).getHeight());
        // a preload tells its listener the file the image is kept in
        final String[] path = new String[1];
        // preLoadBitmap gets its own Volley request queue and reports through a FileListener; its
        // error callback is empty, so a failure would only show as waitFor running out.
        KCImageMgr.getKCImageMgr(RuntimeEnvironment.getApplication(), null).preLoadBitmap(
                Volley.newRequestQueue(RuntimeEnvironment.getApplication()), url, new KCListener.FileListener<String>() {
                    public void onFilePathReturned(String u, String p) {
                        path[0] = p;
                    }

                    public void onFilePathError(String u, KCError e) {
                    }
                }, 0, 0);
        waitFor(() -> path[0] != null);
        // File.length returns 0 for a missing file, so this assertion also checks that the
        // reported path exists; the path itself is the failure message.
        assertTrue(path[0], new File(path[0]).length() > 0);
    }

    /**
     * Image counterpart of into: onPrepare is ignored, and either a Bitmap or "error" lands in
     * got[i].
     */
    private KCListener.ImageListener<Bitmap> imageInto(final int i) {
        return new KCListener.ImageListener<Bitmap>() {
            public void onDataReturned(String url, Bitmap bitmap) {
                got[i] = bitmap;
            }

            public void onPrepare(String url) {
            }

            public void onRequestError(String url, KCError error) {
                got[i] = "error";
            }
        };
    }

    @Test
    public void identityPhotoUploadedAsMultipart() throws Exception {
        otherPhone("13910000004", "认证", "1");
        // Signs in as the role "1" account before opening the identity screen.
        login("13910000004", "1");
        InditifyActivity id = start(InditifyActivity.class);
        type(id, R.id.et_real_name, "张三");
        type(id, R.id.et_inditify_number, "110101199001011234");
        // Pressing 拍照 starts an activity for a result. The test captures that intent and answers
        // it with RESULT_OK and a 20×20 bitmap under the "data" extra, so the screen gets a photo
        // without a camera.
        clickText(id, "拍照");
        Intent camera = shadowOf(id).getNextStartedActivityForResult().intent;
        Intent photo = new Intent();
        photo.putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        shadowOf(id).receiveResult(camera, Activity.RESULT_OK, photo);
        // Submitting sends the name, the number and the photo as a multipart request; the screen
        // finishing marks the end of that request.
        clickText(id, "提交认证");
        waitFor(() -> id.isFinishing());
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(PersonalPreference.getInstance(id).isInditified());
        // the server stand-in got the fields and the photo
        assertEquals("张三", serverUser("13910000004", "realName"));
        // A non-empty identityImage on the server shows that the file part arrived, not just the
        // text fields.
        assertFalse("".equals(serverUser("13910000004", "identityImage")));
    }
}
