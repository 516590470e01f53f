/*
 * Tests the store section reached from the sections submenu, and the link rules that it and the
 * web screens rely on. These cover IntentUtils' store settings, asset names, internal section
 * links and SMS intents; IntentFactory's rewriting per scheme; and UriUtils' routing and display
 * rules. Store behaviour is varied in two ways: by registering handlers the package manager
 * resolves, and with withStore, which wraps a context so that two string settings read as given
 * values. The store test moves through three states in order: nothing resolves, then only the web
 * link, then the native link too.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store link section (Market64544, run from the section list) and the link rules of
 * IntentUtils, UriUtils and IntentFactory that it and the web screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketAndLinksTest {
    /**
     * NATIVE uses the store's own scheme. WEB is the same details page over http, the fallback
     * when nothing handles NATIVE.
     */
    private static final String NATIVE = "market://details?id=com.mivorio.dev468896.app500418";
    private static final String WEB = "http://play.google.com/store/apps/details?id=com.mivorio.dev468896.app500418";

    @Test
    public void storeSectionOpensNativeLinkElseWebLinkElseShowsMessage() {
        Activity activity = Robolectric.buildActivity(Html160421.class).setup().get();
        // With checkActivities(true), an intent that no registered handler resolves is refused
        // instead of being recorded as started.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The submenu entry's id equals the class's index in activity_000_classes, so this index
        // is exactly the id openSection looks up.
        int market = Arrays.asList(activity.getResources()
                .getStringArray(R.array.activity_000_classes)).indexOf("Market64544");

        // Nothing resolves yet, so no activity starts and the unable_to_open_market_link toast
        // shows.
        openSection(activity, market);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

        // Only the web intent resolves at this point, so the section falls back to WEB.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view(WEB), handler("Browser"));
        openSection(activity, market);
        assertEquals(Uri.parse(WEB), shadowOf(activity).getNextStartedActivity().getData());

        // Once NATIVE resolves as well it wins. Exactly one activity starts: the second
        // getNextStartedActivity is null, so WEB was not opened as well.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view(NATIVE), handler("Store"));
        openSection(activity, market);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(NATIVE), started.getData());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storeSettingsDecideTheStoreAndItsUrl() {
        Context activity = Robolectric.buildActivity(Html160421.class).setup().get();
        assertFalse(IntentUtils.isAmazonStore(activity));
        assertFalse(IntentUtils.isAlternateStore(activity));
        // With no alternate_store_url set there is no page in another store.
        assertEquals("", IntentUtils.getStoreUrl(activity, "details?id=a.b"));

        // An app_store value of amazon makes isAmazonStore true and does not count as an alternate
        // store.
        Context amazon = withStore(activity, "amazon", "");
        assertTrue(IntentUtils.isAmazonStore(amazon));
        assertFalse(IntentUtils.isAlternateStore(amazon));

        Context other = withStore(activity, "otherstore", "http://127.0.0.1/app/");
        assertFalse(IntentUtils.isAmazonStore(other));
        assertTrue(IntentUtils.isAlternateStore(other));
        assertEquals("http://127.0.0.1/app/a.b", IntentUtils.getStoreUrl(other, "details?id=a.b&hl=en"));
        assertEquals("", IntentUtils.getStoreUrl(other, "developer?id=a.b"));
    }

    @Test
    public void assetNameIsTheIdOfADetailsLinkOnly() {
        // Only a details link yields a name, the id value up to the next '&'. A developer link, or
        // a details link without id, gives the empty string.
        assertEquals("com.example", IntentUtils.extractAssetName("details?id=com.example&hl=en"));
        assertEquals("", IntentUtils.extractAssetName("developer?id=com.example"));
        assertEquals("", IntentUtils.extractAssetName("details?hl=en"));
    }

    @Test
    public void internalLinkStartsItsSectionOnItsPage() {
        Activity activity = Robolectric.buildActivity(Html160421.class).setup().get();
        // A WebView may lower the host; the class comes back in the array's casing.
        assertTrue(IntentUtils.openInternalUri(activity, Uri.parse("mivorio://html29385/page.html")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Html29385.class.getName(), started.getComponent().getClassName());
        // The URI's path, leading slash included, is passed as the NAVIGATION_PAGE extra for the
        // section to load.
        assertEquals("/page.html", started.getStringExtra(IntentUtils.NAVIGATION_PAGE));

        // An unknown section makes openInternalUri return false and start nothing.
        assertFalse(IntentUtils.openInternalUri(activity, Uri.parse("mivorio://Nosuchsection/page.html")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void smsViewsAndSmstoSends() {
        Uri uri = Uri.parse("sms:555");
        // The scheme argument picks the action: sms views, smsto sends. In both cases the URI is
        // passed unchanged as the data.
        assertEquals(Intent.ACTION_VIEW, IntentUtils.createIntent(uri, "sms").getAction());
        assertEquals(Intent.ACTION_SENDTO, IntentUtils.createIntent(uri, "smsto").getAction());
        assertEquals(uri, IntentUtils.createIntent(uri, "smsto").getData());
    }

    @Test
    public void linksAreRewrittenForTheAppOfTheirScheme() {
        // Address links keep their "//", fragments are dropped.
        assertEquals("market://details?id=a.b",
                IntentFactory.prepareUri(Uri.parse("market://details?id=a.b#top"), IntentFactory.ADDRESS_LINK).toString());
        assertEquals("mailto:a@b.c?subject=hi",
                IntentFactory.prepareUri(Uri.parse("mailto://a@b.c?subject=hi"), IntentFactory.MAIL_MAP_LINK).toString());
        assertEquals("geo:1.5,2.5",
                IntentFactory.prepareUri(Uri.parse("geo:1.5,2.5"), IntentFactory.MAIL_MAP_LINK).toString());
        // VIDEO_LINK strips the '//' in the same way, giving vnd.youtube:VID.
        assertEquals("vnd.youtube:VID",
                IntentFactory.prepareUri(Uri.parse("vnd.youtube://VID"), IntentFactory.VIDEO_LINK).toString());
        // toExternalUri lower-cases only the scheme; the host and path keep their case.
        assertEquals("http://Example.com/A",
                IntentFactory.toExternalUri(Uri.parse("HTTP://Example.com/A")).toString());
    }

    @Test
    public void uriRulesOfTheWebScreens() {
        // isAppUri tests the scheme, not the host, so mivorio appearing as the host of an http URL
        // does not count.
        assertTrue(UriUtils.isAppUri(Uri.parse("mivorio://Html29385/")));
        assertFalse(UriUtils.isAppUri(Uri.parse("http://mivorio/")));
        // http, https, file and about URLs stay in the WebView. Every other scheme leaves it,
        // including the app's own.
        for (String kept : new String[] {"http://a", "https://a", "file:///android_asset/a.html", "about:blank"}) {
            assertTrue(kept, UriUtils.shouldLoadInWebView(Uri.parse(kept)));
        }
        for (String out : new String[] {"tel:1", "mailto:a@b.c", "market://details?id=a", "mivorio://Html29385/"}) {
            assertFalse(out, UriUtils.shouldLoadInWebView(Uri.parse(out)));
        }
        // getDisplayUrl decodes escapes, so %20 shows as a space.
        assertEquals("tel:+1 555", UriUtils.getDisplayUrl(Uri.parse("tel:+1%20555")));

        // The string is exactly 50 characters, the longest kept whole. At 51 it is cut to its
        // first 47 characters plus "...", which is 50 again.
        String fifty = "http://example.com/0123456789012345678901234567890";
        assertEquals(50, fifty.length());
        assertEquals(fifty, UriUtils.formatDisplayUrl(fifty));
        assertEquals(fifty.substring(0, 47) + "...", UriUtils.formatDisplayUrl(fifty + "1"));

        // normalizeTelUri keeps '#' inside the number, leaving no fragment, and decodes %20 into a
        // space.
        Uri tel = UriUtils.normalizeTelUri(Uri.parse("tel:*123#"));
        assertEquals("*123#", tel.getSchemeSpecificPart());
        assertNull(tel.getFragment());
        assertEquals("+1 555", UriUtils.normalizeTelUri(Uri.parse("tel:+1%20555")).getSchemeSpecificPart());
    }

    private static void openSection(Activity activity, int position) {
        // The sections submenu is found under R.id.sections, and the entry within it by id, which
        // is the section's index.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu()
                .findItem(R.id.sections).getSubMenu().findItem(position));
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static ResolveInfo handler(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Package and activity names are derived from name, so Store gives org.example.store.Store
        // and each handler is distinct.
        info.activityInfo.packageName = "org.example." + name.toLowerCase();
        info.activityInfo.name = info.activityInfo.packageName + "." + name;
        return info;
    }

    /** The context with the store settings app_store and alternate_store_url given. */
    @SuppressWarnings("deprecation")
    private static Context withStore(final Context base, final String store, final String storeUrl) {
        final Resources res = base.getResources();
        // The subclass is built over the same assets, metrics and configuration, so every other
        // resource reads as before. This constructor is deprecated, which is why the method
        // carries the annotation.
        final Resources changed = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Only getString(int) is overridden. app_store and alternate_store_url read
                // through it return the given values; every other id goes to the normal lookup.
                return id == R.string.app_store ? store : id == R.string.alternate_store_url ? storeUrl : super.getString(id);
            }
        };
        // The wrapper replaces only getResources; every other call goes to base.
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return changed;
            }
        };
    }
}
