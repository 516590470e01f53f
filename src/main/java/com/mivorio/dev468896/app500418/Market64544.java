/*
 * Opens the store link held in the Market64544_sublink resource, choosing URL forms according to
 * which store IntentUtils detects and passing a native link plus a web fallback to
 * IntentUtils.openWithFallback.
 */
package com.mivorio.dev468896.app500418;

import android.content.Context;
import android.widget.Toast;

public class Market64544 {
    public void runIntent(Context context) {
        String externalUrl = context.getApplicationContext().getResources().getString(R.string.Market64544_sublink);

        // The first store form needs an asset name taken from the link; when none can be
        // extracted, a toast reports that the link cannot be opened.
        if (IntentUtils.isAmazonStore(context)) {
            String assetName = IntentUtils.extractAssetName(externalUrl);

            if (assetName.length() > 0) {
                String nativeUrl = "amzn://apps/" + assetName;
                String webUrl = "http://www.amazon.com/gp/mas/dl/" + assetName;

                IntentUtils.openWithFallback(context, nativeUrl, webUrl);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
        else if (IntentUtils.isAlternateStore(context)) {
            String uri;

            // The same store URL serves as both the native and the fallback link; a null or empty
            // result opens nothing and shows no message.
            uri = IntentUtils.getStoreUrl(context, externalUrl);

            if (uri != null && ! uri.equals("")) {
                IntentUtils.openWithFallback(context, uri, uri);
            }
        } else {
            // The web base depends on the link's prefix: "details?id=x" becomes the http apps base
            // plus "details?id=x", "dev?" links use https, and anything else uses the general
            // store base.
            String nativeLink = "market://" + externalUrl;
            String webLink = "";
            if (externalUrl.startsWith("details?") || externalUrl.startsWith("developer?")) {
                webLink = "http://play.google.com/store/apps/";
            } else if (externalUrl.startsWith("dev?")) {
                webLink = "https://play.google.com/store/apps/";
            } else {
                webLink = "http://play.google.com/store/";
            }
            webLink += externalUrl;

            IntentUtils.openWithFallback(context, nativeLink, webLink);
        }
    }
}
