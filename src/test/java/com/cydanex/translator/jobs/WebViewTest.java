package com.cydanex.translator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cydanex.translator.AppTestBase;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Job 26: the web page screen: url loaded, back, forward, open outside, close. */
public class WebViewTest extends AppTestBase {

    @Test
    public void pageLoadedBackForwardOutsideClose() throws Exception {
        String page = server.baseUrl() + "translate/i/none";
        WebViewActivity web = start(WebViewActivity.class, new Intent().putExtra("url", page));
        WebView view = web.findViewById(R.id.webViewComponent);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(page, shadow.getLastLoadedUrl());
        // the page engine keeps the history; later loads run the client callbacks
        shadow.pushEntryToHistory(page);
        shadow.performSuccessfulPageLoadClientCallbacks();
        view.loadUrl(page + "2"); // a link followed inside the page
        shadow.pushEntryToHistory(page + "2");
        waitFor(() -> !web.findViewById(R.id.sohu_newsView_bar_item_next).isEnabled()); // page finished
        click(web, R.id.sohu_newsView_bar_item_previous);
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(page, view.getUrl());
        click(web, R.id.sohu_newsView_bar_item_next);
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(page + "2", view.getUrl());

        click(web, R.id.sohu_newsView_bar_item_outchain);
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(page + "2", outside.getDataString());

        click(web, R.id.webview_back_img);
        waitFor(web::isFinishing);
        assertTrue(shadow.wasDestroyCalled());
    }
}
