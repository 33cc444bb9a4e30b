/*
 * Drives the profile screen against the test server as a customer account (role "0"): the masked
 * phone number, then a nickname change through its dialog, a sex change through the radio dialog,
 * and an avatar picked from the gallery, cropped, saved and uploaded. Each change is checked in
 * three places: the screen's value view, PersonalPreference, and the server's own record, which
 * atServer reads by logging in again. The profile rows carry no ids, so clickRow finds a row by
 * its visible label and clicks the label's parent. The avatar part is a chain of started intents
 * answered one after another: pick, then crop, then the upload the test waits for.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.UserCenterActivity;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/** Job 20: profile (UserCenterActivity): nickname, sex, avatar from the gallery, cropped, saved and uploaded. */
public class UserCenterTest extends AppTestBase {

    /**
     * The account phone for this test; the screen shows it with the middle four digits masked, as
     * "138****2001".
     */
    private static final String PHONE = "13800002001";

    /** Clicks the row (a clickable layout without id) that holds the label. */
    private static void clickRow(Activity a, String label) {
        // Searches the activity's own window from the decor view, so views in dialog windows are
        // not reached; the label text must match exactly.
        View row = find(a.getWindow().getDecorView(), label);
        assertNotNull(label, row);
        // The label itself is not the clickable view: its parent row holds the listener, and
        // performClick returns true only when a click listener ran.
        assertTrue(((View) row.getParent()).performClick());
    }

    /**
     * Depth-first, children in order, returning the first TextView (Buttons and other subclasses
     * included) whose text equals the given string exactly, or null when none does; contentEquals
     * compares the CharSequence, so styled text matches too.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Folding the ViewGroup check into the loop condition makes a leaf view skip the loop and
        // fall through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the account as the server holds it by logging in afresh with role "0" and the MD5 of
     * "secret1", and returns the answer's data object, which carries nickName, sex and
     * profileImageUrl; each call makes the server issue one more ticket.
     */
    private static JSONObject atServer() throws Exception {
        return api("account/login", "phone", PHONE, "password", Utility.MD5("secret1"), "role", "0").getJSONObject("data");
    }

    @Test
    public void nickSexAndAvatarChanged() throws Exception {
        otherPhone(PHONE, "客户", "0");
        login(PHONE, "0");
        final UserCenterActivity center = start(UserCenterActivity.class);
        assertEquals("138****2001", ((TextView) center.findViewById(R.id.phone_number_value)).getText().toString());

        clickRow(center, "昵称");
        // The latest dialog is the nickname dialog just opened by the row click; its text field
        // and submit button are looked up inside it.
        Dialog nick = ShadowDialog.getLatestDialog();
        ((TextView) nick.findViewById(R.id.et_content)).setText("新昵称");
        nick.findViewById(R.id.submit_nick).performClick();
        // Waits for the dialog to close before reading the screen and preferences, so the checks
        // come after the submission's outcome.
        waitFor(() -> !nick.isShowing());
        assertEquals("新昵称", ((TextView) center.findViewById(R.id.nick_name_value)).getText().toString());
        assertEquals("新昵称", PersonalPreference.getInstance(center).getNickName());

        clickRow(center, "性别");
        Dialog sex = ShadowDialog.getLatestDialog();
        ((RadioButton) sex.findViewById(R.id.myRadioButton2)).setChecked(true);
        sex.findViewById(R.id.submit_sex).performClick();
        waitFor(() -> !sex.isShowing());
        assertEquals("女", ((TextView) center.findViewById(R.id.sex_value)).getText().toString());
        assertEquals(0, PersonalPreference.getInstance(center).getSex());
        // The server's copy is checked after both changes, so a change kept only on the phone
        // fails here.
        assertEquals("新昵称", atServer().getString("nickName"));
        assertEquals(0, atServer().getInt("sex"));

        // avatar: gallery picture, cropped, saved and uploaded
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        clickRow(center, "头像");
        // Item 1 is the second entry of the avatar choice dialog; the next started intent must be
        // the gallery pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Any content uri works here: it only has to match between the registered stream, the pick
        // result and the crop request.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // One byte is enough for the app to open the picked picture through the content resolver
        // without failing.
        shadowOf(center.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] {1}));
        // Answering the pick with the uri makes the activity ask for a crop of that same picture,
        // checked next.
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        // The crop answer carries the cropped picture as a Bitmap in the "data" extra; a 200 by
        // 200 ARGB_8888 bitmap gives the save a non-empty image to write.
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The saved file's path comes from preferences; a non-empty file there and a
        // BitmapDrawable in the head image view show the bitmap was both stored and shown.
        String saved = PersonalPreference.getInstance(center).getAvatarLocalPath();
        assertTrue(new File(saved).length() > 0);
        assertTrue(((ImageView) center.findViewById(R.id.headImageView)).getDrawable() instanceof BitmapDrawable);

        // The upload finishes in its own time, so the test polls the server record until
        // profileImageUrl is filled; the server gives a bare image name (head_, the user id, a
        // sequence number and the extension), which is appended to translate/i/ below.
        waitFor(() -> atServer().getString("profileImageUrl").length() > 0);
        HttpURLConnection img = (HttpURLConnection) new URL(server.baseUrl() + "translate/i/"
                + atServer().getString("profileImageUrl")).openConnection();
        // Fetching the image back: the same byte count shows the server holds as many bytes as the
        // file the app saved.
        assertEquals(200, img.getResponseCode());
        assertEquals(new File(saved).length(), img.getContentLengthLong());
        // A failed upload would leave this toast last; any other latest toast, or none at all,
        // passes.
        assertTrue(!"上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
