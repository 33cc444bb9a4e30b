/*
 * Walks the web page screen through one session: the url from the "url" extra is loaded, the
 * WebViewClient keeps asset requests inside but hands tel: links to another app, the location
 * prompt waits for the user's answer, a lost network shows a warning toast, and the bar buttons go
 * back, forward, open the page outside and close the screen. Robolectric's ShadowWebView records
 * what the view is asked to do instead of rendering pages, so the test feeds it history entries
 * and page-load callbacks itself and reads the view's state back through the shadow.
 */
package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Job 26: the web page screen: url loaded, back, forward, open outside, close. */
public class WebViewTest extends AppTestBase {

    @Test
    public void pageLoadedBackForwardOutsideClose() throws Exception {
        // The server answers this path with a 404, since no image named "none" is stored; the test
        // only needs an address the activity can hand to the view.
        String page = server.baseUrl() + "translate/i/none";
        WebViewActivity web = start(WebViewActivity.class, new Intent().putExtra("url", page));
        WebView view = web.findViewById(R.id.webViewComponent);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(page, shadow.getLastLoadedUrl());
        // a page's image from the app's files opens no other app; a followed tel: link does
        WebViewClient client = shadow.getWebViewClient();
        // The returned response is not checked; what matters is that an asset request starts no
        // activity.
        client.shouldInterceptRequest(view, "file:///android_asset/logo.png");
        assertNull(shadowOf(web).getNextStartedActivity());
        // true means the client handled the link itself instead of letting the view load it; the
        // activity it started carries the same tel: uri.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals("tel:10086", nextStarted().getDataString());
        // a page asking for the location gets the user's answer, not a grant of its own
        Boolean[] allowed = new Boolean[1];
        shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt(page, (o, allow, retain) -> allowed[0] = allow);
        // Still null right after the prompt: the page gets no answer until the user chooses in the
        // dialog.
        assertNull(allowed[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the button click posted, after which the callback
        // has been given allow=false.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, allowed[0]);
        // the network lost is told with the warning icon
        web.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = null;
        // The warning is a toast with a custom view added to the window manager, so every view the
        // shadow window manager holds is searched and the last one carrying toast_icon is kept; if
        // none does, icon stays null and the assertion fails with a NullPointerException.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(web.getWindowManager())).getViews()) {
            icon = v.findViewById(R.id.toast_icon) != null ? (ImageView) v.findViewById(R.id.toast_icon) : icon;
        }
        assertEquals(R.drawable.icotoast_warning_v5, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // the page engine keeps the history; later loads run the client callbacks
        shadow.pushEntryToHistory(page);
        shadow.performSuccessfulPageLoadClientCallbacks();
        view.loadUrl(page + "2"); // a link followed inside the page
        shadow.pushEntryToHistory(page + "2");
        // After the second page loads there is nothing to go forward to, so the next button turns
        // disabled once the page counts as finished.
        waitFor(() -> !web.findViewById(R.id.sohu_newsView_bar_item_next).isEnabled()); // page finished
        click(web, R.id.sohu_newsView_bar_item_previous);
        // One goBack on the view, which moves the url back to the first page in the pushed
        // history.
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(page, view.getUrl());
        click(web, R.id.sohu_newsView_bar_item_next);
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(page + "2", view.getUrl());

        // The outside button opens the current page, the second one, in another app through
        // ACTION_VIEW.
        click(web, R.id.sohu_newsView_bar_item_outchain);
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(page + "2", outside.getDataString());

        click(web, R.id.webview_back_img);
        // Closing finishes the activity, and the WebView is destroyed with it.
        waitFor(web::isFinishing);
        assertTrue(shadow.wasDestroyCalled());
    }
}
