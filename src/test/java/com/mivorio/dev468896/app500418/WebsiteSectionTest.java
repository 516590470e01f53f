/*
 * Drives Website364231 under Robolectric and checks how its WebView reacts to loads, errors,
 * links, the refresh item and the back key. setUp builds the activity through its full start, so
 * each test begins with the URL setting already loaded. Tests call the installed client's
 * callbacks, the menu handler or onKeyDown directly, then read the outcome back: the last loaded
 * URL, started intents, the latest dialog or toast.
 */
package com.mivorio.dev468896.app500418;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Website section (Website364231): its page from the URL setting, refresh, back, the error
 * page and its retry and links that leave the app.
 */
@RunWith(RobolectricTestRunner.class)
public class WebsiteSectionTest {
    /**
     * Same host and port as StubServer's default; the tests only compare it as a string with what
     * the shadow recorded.
     */
    private static final String PAGE2 = "http://127.0.0.1:18468/website2.html";

    /**
     * Kept beside activity so a test can move the lifecycle on, as the pause before the second
     * error does.
     */
    private ActivityController<Website364231> controller;
    private Website364231 activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;
    private String url;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Website364231.class).setup();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.webView1);
        shadowWebView = shadowOf(webView);
        // The client the activity set on its WebView; tests call its callbacks themselves.
        client = shadowWebView.getWebViewClient();
        // Read from the same string resource the activity starts with, so no test depends on its
        // value.
        url = activity.getString(R.string.Website364231_webview_content);
        // From here on loadUrl runs the client's page callbacks, as a real WebView does.
        shadowWebView.performSuccessfulPageLoadClientCallbacks();
    }

    /**
     * Idling the main looper runs whatever the load posted, so assertions see the page callbacks'
     * effects.
     */
    private void load(String page) {
        webView.loadUrl(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsItsUrlSettingOnStart() {
        assertEquals(url, shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void refreshLoadsTheLastPageAgainNotTheBlankErrorPage() {
        load(PAGE2);
        // about:blank is what the error path loads; refresh must reload PAGE2, the last page
        // before it.
        load("about:blank");
        assertTrue(activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh)));
        assertEquals(PAGE2, shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageHistory() {
        // Two history entries make canGoBack true, so back must step to url instead of finishing
        // the activity.
        shadowWebView.pushEntryToHistory(url);
        shadowWebView.pushEntryToHistory(PAGE2);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertEquals(url, webView.getOriginalUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void errorOfThePageShowsTheMessageAndRetryLoadsItAgain() {
        load(url);
        // A host lookup error for the page's own URL swaps the page for about:blank and opens the
        // connection dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", url);
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please check your connection and try again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void errorOfAnotherUrlIsIgnoredAndAPausedScreenShowsNoDialog() {
        load(url);
        // A failing resource of the page, not the page itself, leaves the page loaded and opens no
        // dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", "http://127.0.0.1:18468/logo.png");
        assertEquals(url, shadowWebView.getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        // Once paused, an error of the page still blanks it, but no dialog is shown.
        controller.pause();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", url);
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mailPhoneAndSmsLinksLeaveTheAppWebLinksStay() {
        // true means the activity handled the link and the WebView loads nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@example.com"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:info@example.com"), mail.getData());

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15550100"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+15550100", dial.getData().getSchemeSpecificPart());

        // sms links go through IntentUtils.createIntent: smsto composes a message.
        assertTrue(client.shouldOverrideUrlLoading(webView, "smsto:+15550100"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        // false hands a web link back to the WebView; calling the client alone loads nothing, so
        // the last URL is still url.
        assertFalse(client.shouldOverrideUrlLoading(webView, PAGE2));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(url, shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void linkNoAppOpensShowsTheMessageOfItsKind() {
        // With activity checks on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, which the activity turns into a toast per link kind.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@example.com"));
        assertEquals(activity.getString(R.string.no_email_clients_configured), ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15550100"));
        assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(url, shadowWebView.getLastLoadedUrl());
    }
}
