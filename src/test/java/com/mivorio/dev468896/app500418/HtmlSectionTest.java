/*
 * Exercises, through Html160421, the behaviour the five HTML section screens share: the page
 * loaded from the assets, refresh, back navigation, how links leave the WebView, the message when
 * no app takes a link, and the no-connection dialog. Each test gets a freshly set-up screen from
 * the field initialisers, together with its WebView and the WebViewClient it installed. The
 * client's callbacks are called directly in place of WebView events. The back test also builds
 * every section and Website364231 by class name to check what happens when the renderer is lost.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HTML sections (Html160421, Html29385, Htmlarchive_*): five copies of one screen, so each
 * job is driven once, through Html160421 unless another screen shows it better.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlSectionTest {
    /**
     * Each name is both a class in this package and the prefix of its <name>_webview_content
     * string, so both lookups below depend on this exact spelling.
     */
    private static final String[] SECTIONS = {"Html160421", "Html29385", "Htmlarchive_1603791225_57e2bae73e",
            "Htmlarchive_1605002902_504992fa5c", "Htmlarchive_1605011814_8286c811c1"};
    private static final String ASSET_ROOT = "file:///android_asset/";

    /**
     * JUnit creates a new instance for every test, so each test has its own activity taken through
     * setup(). The client is read after setup, once the screen has installed it.
     */
    private Html160421 screen = Robolectric.buildActivity(Html160421.class).setup().get();
    private WebView webView = (WebView) screen.findViewById(R.id.webView1);
    private ShadowWebView shadowWebView = shadowOf(webView);
    private WebViewClient client = shadowWebView.getWebViewClient();

    /** Fails unless the asset behind a file:///android_asset/ URL exists. */
    private static void assertAsset(Activity activity, String url) throws Exception {
        assertTrue(url, url.startsWith(ASSET_ROOT));
        InputStream in = activity.getAssets().open(url.substring(ASSET_ROOT.length()));
        in.close();
    }

    @Test
    public void showsItsPageFromAssets() throws Exception {
        assertEquals(screen.getString(R.string.Html160421_webview_content), shadowWebView.getLastLoadedUrl());
        // Every section's page setting names a page that is in the assets.
        for (String section : SECTIONS) {
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws. A section
            // without its page setting therefore fails here as well.
            int id = screen.getResources().getIdentifier(section + "_webview_content", "string", screen.getPackageName());
            assertAsset(screen, screen.getString(id));
        }
    }

    @Test
    public void refreshReloadsTheLastRealPageOrReloads() {
        screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.id.refresh));
        // No page has started yet, so refresh falls back to a plain reload(), counted once.
        assertEquals(1, shadowWebView.getReloadInvocations());

        String page2 = ASSET_ROOT + "Html160421/page2.html";
        // The client records page2 as the last real page, and the about:blank start after it must
        // not replace that. loadUrl makes about:blank the shown URL, so refresh is expected to
        // load page2 rather than reload the blank page.
        client.onPageStarted(webView, page2, null);
        client.onPageStarted(webView, "about:blank", null);
        webView.loadUrl("about:blank");
        screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.id.refresh));
        assertEquals(page2, shadowWebView.getLastLoadedUrl());
    }

    private void pressBack() {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backGoesBackInThePageHistoryElseLeaves() throws Exception {
        shadowWebView.setCanGoBack(true);
        pressBack();
        // setCanGoBack chooses the branch. With history, back calls goBack once and keeps the
        // activity. Without it, the goBack count stays at 1 and the activity finishes.
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(screen.isFinishing());

        shadowWebView.setCanGoBack(false);
        pressBack();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertTrue(screen.isFinishing());

        // A page whose renderer was lost lets its WebView go: back then leaves, in every copy and the website.
        for (String section : new String[] {SECTIONS[0], SECTIONS[1], SECTIONS[2], SECTIONS[3], SECTIONS[4], "Website364231"}) {
            // Each name is resolved to a class in the test's own package, so every entry must be
            // an Activity there.
            Activity page = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + section)
                    .asSubclass(Activity.class)).setup().get();
            WebView view = (WebView) page.findViewById(R.id.webView1);
            // onRenderProcessGone must report the loss as handled (true), and the next back press
            // must finish the screen whatever history the WebView had.
            assertTrue(section, shadowOf(view).getWebViewClient().onRenderProcessGone(view, null));
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(section, page.isFinishing());
        }
    }

    private Intent follow(String url) {
        // A non-web link must be taken over by the client (true). The intent it started is
        // returned for inspection, or null when nothing was started.
        assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void linksLeaveThroughTheIntentOfTheirKind() throws Exception {
        Intent mail = follow("mailto:info@example.com?subject=Hello");
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:info@example.com?subject=Hello", mail.getDataString());
        // A '#' is part of a phone number (USSD codes), not a fragment.
        Intent dial = follow("tel:*123#");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // getSchemeSpecificPart keeps the '#' only if it was not split off as a fragment, so
        // "*123#" comes back whole.
        assertEquals("*123#", dial.getData().getSchemeSpecificPart());
        Intent map = follow("geo:51.5007,-0.1246?q=51.5007,-0.1246");
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:51.5007,-0.1246?q=51.5007,-0.1246", map.getDataString());
        Intent store = follow("market://details?id=com.mivorio.dev468896.app500418");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.mivorio.dev468896.app500418", store.getDataString());

        // Web links stay in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        // Returning false lets the WebView load the page itself, so no intent is started.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // An in-app link (its host lower-cased, as a WebView may) opens that section on its page.
        Intent inApp = follow("mivorio://html29385/page2.html");
        // The lower-cased host html29385 maps back to the class Html29385. That screen, built from
        // the intent, loads the link's path under its own asset folder, and that asset must exist.
        assertEquals(Html29385.class.getName(), inApp.getComponent().getClassName());
        Html29385 other = Robolectric.buildActivity(Html29385.class, inApp).setup().get();
        String loaded = shadowOf((WebView) other.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals(ASSET_ROOT + "Html29385/page2.html", loaded);
        assertAsset(other, loaded);
    }

    @Test
    public void linksNoAppOpensShowTheirMessage() {
        // With checkActivities(true), startActivity throws for intents that nothing resolves. Each
        // link therefore reaches the screen's no-handler path, which must start nothing and toast
        // the message for the link's scheme.
        shadowOf(screen.getApplication()).checkActivities(true);
        String[][] cases = {
                {"mailto:info@example.com", screen.getString(R.string.no_email_clients_configured)},
                {"tel:+15555550100", screen.getString(R.string.dialer_not_available)},
                {"geo:0,0?q=London", screen.getString(R.string.no_app_found_to_open_map_location)},
                {"market://details?id=x.y", screen.getString(R.string.no_app_found_to_open_market_link)},
                {"mivorio://Nowhere/page2.html", screen.getString(R.string.failed_to_open_url, "mivorio://Nowhere/page2.html")},
        };
        for (String[] c : cases) {
            assertNull(c[0], follow(c[0]));
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void failedMainPageShowsNoConnectionWithRetry() {
        String page = screen.getString(R.string.Html160421_webview_content);
        // onPageStarted marks page as the main page. An error for any other URL, such as an image
        // on it, must leave the page and show no dialog.
        client.onPageStarted(webView, page, null);

        // A failed sub-resource is ignored.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", ASSET_ROOT + "Html160421/logo.png");
        assertEquals(page, shadowWebView.getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        // An error on the main page replaces it with about:blank and shows an AlertDialog titled
        // No Internet connection.
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("No Internet connection", title.getText().toString());

        // The positive button retries the page. The main looper is idled so that any work the
        // click posted runs before the check, after which the failed page is loaded again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowWebView.getLastLoadedUrl());
    }
}
