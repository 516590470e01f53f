/*
 * Static helpers that sort link URIs by scheme and turn them into display text or a re-encoded tel
 * URI.
 */
package com.mivorio.dev468896.app500418;

import android.net.Uri;

final class UriUtils {
    /**
     * Display text longer than this is cut, and ends with "...".
     */
    private static final int MAX_DISPLAY_LENGTH = 50;

    /**
     * An in-app link ("mivorio:"), opened with IntentUtils.openInternalUri.
     */
    static boolean isAppUri(Uri uri) {
        // The scheme must equal "mivorio" exactly, lowercase. A URI without a scheme gives null
        // here and so false.
        return "mivorio".equals(uri.getScheme());
    }

    /**
     * Web pages, pages from the assets and about: pages stay in the WebView; any other scheme is
     * for an outside app.
     */
    static boolean shouldLoadInWebView(Uri uri) {
        String scheme = uri.getScheme();
        // A null scheme fails every equals and so goes to an outside app.
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme) || "about".equals(scheme);
    }

    /**
     * The link as a person reads it, with its escapes decoded: "tel:+1%20555" gives "tel:+1 555".
     */
    static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    static String formatDisplayUrl(String displayUrl) {
        // With the limit of 50, a 60-character text keeps its first 47 characters plus "...", 50
        // in all. Text of 50 characters or fewer is returned unchanged.
        if (displayUrl.length() > MAX_DISPLAY_LENGTH) {
            return displayUrl.substring(0, MAX_DISPLAY_LENGTH - 3) + "...";
        }
        return displayUrl;
    }

    /**
     * A tel link holding the whole number once encoded. A '#' (as in "*123#") is part of the
     * number, though a URI reads it as the start of a fragment.
     */
    static Uri normalizeTelUri(Uri uri) {
        // Everything after "scheme:" is taken from the whole string, fragment included, then
        // decoded. For example, "tel:*123%23" gives "*123#".
        String number = Uri.decode(uri.toString().substring(uri.getScheme().length() + 1));
        // fromParts encodes the number as the scheme-specific part, so the '#' is escaped rather
        // than read as a fragment.
        return Uri.fromParts("tel", number, null);
    }
}
