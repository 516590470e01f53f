/*
 * Opens links inside or outside the app. openInternalUri turns an in-app link into an explicit
 * intent for a section screen. openUrl starts any viewer for a URL, and openWithFallback chains
 * two such tries before showing a toast. The store helpers read the app_store and
 * alternate_store_url strings to decide which store a market link text should lead to.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class IntentUtils {
    /**
     * The extra the web screens read: a page under their asset folder, starting with "/".
     */
    static final String NAVIGATION_PAGE = "com.mivorio.dev468896.app500418.NAVIGATION_PAGE";

    /**
     * Opens a section of the app from an in-app link such as "mivorio://Html29385/page.html":
     * the host names an entry of activity_000_classes (any case, as a WebView may lower it) and
     * the path, if any, is the page the section opens on. Returns false when the entry is not
     * found or no screen answers it.
     */
    static boolean openInternalUri(final Activity activity, final Uri uri) {
        final String className = ActivityUtils.findActivityClass(activity, uri.getHost());
        // An empty class name is the only not-found signal checked here, so the link is left for
        // the caller to handle.
        if (className.length() == 0) {
            return false;
        }
        final Intent intent = new Intent();
        intent.setClassName(activity, className);
        final String page = uri.getPath();
        // The leading "/" of the path is kept, as the web screens expect it. A link with no path
        // puts no extra in the intent.
        if (page != null && page.length() > 0) {
            intent.putExtra(NAVIGATION_PAGE, page);
        }
        // An entry whose class is not declared as a screen throws here, and that is reported as
        // false rather than a crash.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * An intent for an sms or smsto link: "smsto" (send to) composes a message to the number,
     * "sms" views the conversation with it.
     */
    static Intent createIntent(final Uri uri, final String scheme) {
        // Any scheme other than "smsto", including "sms" or null, gets ACTION_VIEW.
        final String action = "smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW;
        return new Intent(action, uri);
    }

    /**
     * Opens the URL outside the app. Throws ActivityNotFoundException when no app opens it.
     */
    static void openUrl(final Context context, final String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The store the app was built for is the app_store setting: "google", "amazon", or the name
     * of another store.
     */
    static boolean isAmazonStore(final Context context) {
        return "amazon".equals(context.getString(R.string.app_store));
    }

    /**
     * True for any third store name, and also when app_store is empty, since only "google" and
     * "amazon" are excluded.
     */
    static boolean isAlternateStore(final Context context) {
        final String store = context.getString(R.string.app_store);
        return !"google".equals(store) && !"amazon".equals(store);
    }

    /**
     * The package name of an app link text: "details?id=com.example&hl=en" gives "com.example".
     * Any other link text ("developer?id=...", "search?q=...") gives "".
     */
    static String extractAssetName(final String link) {
        final Uri uri = Uri.parse("market://" + link);
        // A details link without an id parameter also yields null here, and so "".
        final String id = "details".equals(uri.getHost()) ? uri.getQueryParameter("id") : null;
        return id != null ? id : "";
    }

    /**
     * The page of the app of the link text in the other store: alternate_store_url followed by
     * the asset name. "" when that setting is empty or the link names no app.
     */
    static String getStoreUrl(final Context context, final String link) {
        final String storeUrl = context.getString(R.string.alternate_store_url);
        final String assetName = extractAssetName(link);
        // Both settings must be non-empty. Otherwise the caller gets "" and can keep the original
        // link.
        if (storeUrl.length() == 0 || assetName.length() == 0) {
            return "";
        }
        return storeUrl + assetName;
    }

    /**
     * Opens the native link, else the web link; when neither opens, shows a message.
     */
    static void openWithFallback(final Context context, final String nativeUrl, final String webUrl) {
        try {
            openUrl(context, nativeUrl);
        } catch (ActivityNotFoundException e) {
            // The web link is tried only after the native one finds no handler. Any other
            // exception from the first try is not caught here.
            try {
                openUrl(context, webUrl);
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
