/*
 * Prepares links for outside apps. prepareUri rebuilds a link as its scheme, a colon and its
 * still-encoded scheme-specific part, dropping any fragment, and for the mail, map and video codes
 * it also drops a leading "//". toExternalUri only lower-cases the scheme.
 */
package com.mivorio.dev468896.app500418;

import android.net.Uri;

final class IntentFactory {
    /**
     * tel, sms, smsto and market links: the app reads the scheme-specific part (a number, a store
     * path such as "//details?id=..."), which is kept as it is.
     */
    static final int ADDRESS_LINK = 5432;
    /**
     * mailto and geo links: mail and map apps read the opaque form, "mailto:a@b.c?subject=...".
     */
    static final int MAIL_MAP_LINK = 5418;
    /**
     * vnd.youtube links: the video app reads the opaque form, "vnd.youtube:VIDEO_ID".
     */
    static final int VIDEO_LINK = 5383;

    /**
     * Rewrites a link for the app of its scheme, keeping the scheme: the link is rebuilt from its
     * scheme and scheme-specific part, so a fragment is dropped, and for MAIL_MAP_LINK and
     * VIDEO_LINK a leading "//" is dropped too ("mailto://a@b.c" gives "mailto:a@b.c").
     */
    static Uri prepareUri(Uri uri, int code) {
        String part = uri.getEncodedSchemeSpecificPart();
        if ((code == MAIL_MAP_LINK || code == VIDEO_LINK) && part.startsWith("//")) {
            part = part.substring(2);
        }
        return Uri.parse(uri.getScheme() + ":" + part);
    }

    /**
     * The link an outside app opens, its scheme in lower case, as intent filters match schemes
     * case-sensitively.
     */
    static Uri toExternalUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
