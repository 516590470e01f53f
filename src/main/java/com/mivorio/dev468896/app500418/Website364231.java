/*
 * Shows web content in a WebView whose first page comes from a bundled asset named by an intent
 * extra, from saved WebView state, or from a configured URL string. The inner WebViewClient routes
 * each link by scheme: some go to dialer, SMS, mail, map, store or video apps, some go to an
 * outside browser, and the rest load in place. It records the page being loaded in currentUrl and
 * the last handled link in lastUrl. When the page in currentUrl fails, it blanks the view and
 * offers a Retry dialog. The chrome client links WebView geolocation prompts to runtime permission
 * requests, keeping the pending callback until onRequestPermissionsResult answers it.
 */
package com.mivorio.dev468896.app500418;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website364231 extends MivorioActivity {
    /**
     * Set in onCreate and set to null when the render process dies, which is why every later use
     * checks for null first.
     */
    WebView webView;
    /**
     * The page URL most recently started, never about:blank; refresh, Retry and error matching all
     * read it.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause; showConnectionError raises its dialog only while
     * this is true.
     */
    private boolean resumed;

    /**
     * -1 means unset; onCreate fills it once from ActivityUtils.indexOfActivity and leaves it
     * alone on later calls.
     */
    int sessionKey = -1;

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Website";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Website364231_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdManager.AdSize.NONE);
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it on the
     * current view. A missing method, an access failure or an exception thrown inside the call is
     * swallowed, so the lifecycle call is skipped quietly. Nothing happens once webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Expands the refresh item's action view to show that loading is in progress. Before the menu
     * exists refreshItem is null, so onCreateOptionsMenu repeats this call when a load is already
     * running.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sessionKey == -1) {
            sessionKey = ActivityUtils.indexOfActivity(this);
        }

        setActivityTitle(R.string.Website364231_activity_title);

        // Creates the CookieSyncManager singleton that onPause, onResume and onPageFinished later
        // get with getInstance, so it must run before any of them.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new WebsiteChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebsiteWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name; for example, package a.b gives
        // /data/data/a.b/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies are set only from API 21 upward, where these
        // setters exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // The one zoomEnabled flag drives built-in zoom, zoom support, overview mode and wide
        // viewport together, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is handed to any app that can view the URL with its MIME type. If no such app
        // exists, IntentUtils.openUrl is tried with the bare URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        String page = "";
        Intent myIntent = getIntent();
        if (myIntent != null) {
            page = myIntent.getStringExtra("com.mivorio.dev468896.app500418.NAVIGATION_PAGE");
        }

        // A missing extra (null) and an empty extra both fall through to the next source.
        if ((page != null) && !page.equals("")) {
            String url = "file:///android_asset/Website364231" + page;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website364231_webview_content));
        }

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdManager.AdSize.NONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so the WebView client can expand the item when a page starts and collapse it when
        // the page finishes.
        refreshItem = menu.findItem(R.id.refresh);

        // A page can start loading before the menu is inflated, so the loading state is shown here
        // too.
        if (pageLoading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Decides which links leave the WebView and which load in it, and tracks loading state.
     * lastUrl holds the most recently handled URL so that a later about:blank navigation can
     * replay it.
     */
    final class WebsiteWebViewClient extends WebViewClient {
        String lastUrl = "";

        private WebsiteWebViewClient() {
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl on the real page after an error blanks the
            // view, so Refresh and Retry return there.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Clearing history once the blank page loads keeps Back from stepping into the blanked
            // page or the history behind it.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /**
         * Records the URI in lastUrl before trying, so the about:blank branch can replay it. Any
         * exception from building or starting the intent shows a generic toast and returns false.
         */
        private boolean launchIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Same as launchIntent but with an explicit action. Passing 0 as errorMessageId suppresses
         * the toast on failure.
         */
        private boolean launchIntentWithAction(String action, Uri uri, int errorMessageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself, whether it was handled
         * elsewhere or a failure was shown, and false to let the WebView load it. Branches are
         * tested in order and the first match wins. SMS links get their own branch only while
         * externalMailEnabled is false; otherwise they reach the external branch.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();

            if (UriUtils.isAppUri(uri)) {
                if (!IntentUtils.openInternalUri(Website364231.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The number is normalised and prepared, then opened with ACTION_DIAL, which shows
                // it in the dialer without placing the call.
                launchIntentWithAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalMailEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                launchIntent(smsUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (externalMailEnabled) {
                Uri originalUri = null;
                String url = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = urlString;
                        return false;
                    }

                    originalUri = IntentFactory.toExternalUri(uri);
                    url = originalUri.toString();

                    try {
                        IntentUtils.openUrl(view.getContext(), url);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                } catch (Exception e) {
                }

                // Reached only after an exception in the try block. A non-null originalUri means
                // the conversion succeeded but opening it threw something other than
                // ActivityNotFoundException, so lastUrl takes the converted URL.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                } else if (originalUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(originalUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = urlString;
                return true;
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlString)) {
                boolean customScheme = false;
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        customScheme = true;
                    }
                }

                if (customScheme) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            // Any other URL, including http and https when externalMailEnabled is false, is
            // recorded and left to the WebView.
            lastUrl = urlString;
            return false;

        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed by returning true, and lastUrl takes that value.
            if ((url != null) && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                lastUrl = url;
                return true;
            }
        }

        /**
         * API 24+ overload; it sends the request's URI through the same handleUrl routing.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            final WebResourceResponse resp = super.shouldInterceptRequest(view, url);
            return resp;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        /**
         * Reacts only when the failing URL equals currentUrl, so failed subresources such as
         * images or scripts leave the page alone. Loading about:blank does not change currentUrl,
         * because onPageStarted skips that URL, and so Retry can reload the failed page. The
         * dialog is raised only while the activity is resumed and not finishing.
         */
        private void showConnectionError(final WebView view, final String url) {
            boolean handle = false;
            if (currentUrl != null) {
                if (currentUrl.equals(url)) {
                    handle = true;
                }
            }

            if (handle) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website364231.this);
                    dialogBuilder.setTitle("No Internet connection");
                    dialogBuilder.setMessage("Please check your connection and try again.");
                    dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int btn) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int btn) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create().show();
                }
            }
        }

        /**
         * Older error callback; it takes the same path as the request-based overload below.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showConnectionError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            Uri url = request.getUrl();

            showConnectionError(view, url.toString());
        }

        /**
         * Destroys and drops the WebView whose renderer died, and returns true to report the loss
         * as handled. After this, the null checks in back handling, refresh, pause, resume and
         * state saving turn those steps into no-ops.
         */
        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }
    }

    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
    /**
     * The pending geolocation callback and origin, held across the asynchronous permission request
     * and cleared once answered. A newer prompt overwrites an unanswered pair.
     */
    private GeolocationPermissions.Callback geolocationCallback = null;
    private String geolocationOrigin = null;

    final class WebsiteChromeClient extends WebChromeClient {
        private WebsiteChromeClient() {
        }

        /**
         * With geolocation off, the prompt is always denied. If both permissions are already held,
         * it is allowed at once with false as the retain flag. Otherwise the callback is stored
         * and permissions are requested, directly or after a rationale dialog in which OK requests
         * them and Cancel or dismissal denies.
         */
        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Check system permissions to make sure 'location' is enabled
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website364231.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Website364231.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }

                geolocationCallback = callback;
                geolocationOrigin = origin;

                // Request directly unless a rationale should be shown first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Website364231.this, "android.permission.ACCESS_FINE_LOCATION") &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(Website364231.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    ActivityCompat.requestPermissions(Website364231.this, locationPermissions, 1);
                    return;
                }

                String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Website364231.this, locationPermissions, 1);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                geolocationCallback.invoke(geolocationOrigin, false, false);
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        geolocationCallback.invoke(geolocationOrigin, false, false);
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website364231.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener);
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; an estimate of 5,000,000 bytes gives a quota of
            // 10,000,000.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Determine which key was pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //If the 'back' button was pressed and the webview can go back
            //in its history then navigate back.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        //Otherwise allow the OS to handle it as you normally would
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Loading currentUrl rather than calling reload matters after an error, because the
            // view then shows about:blank and reload would only reload the blank page.
            case R.id.refresh: {
                if (webView != null) {
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView pause is called through reflection, so a missing method is skipped without
        // error.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Clearing the flag stops connection-error dialogs while the activity is in the
        // background.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the WebView resumes and cookie syncing restarts before the error dialog
        // is allowed again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (webView != null) {
            // Writes the WebView's back/forward state, which onCreate restores only when no
            // navigation extra is given.
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Answers the stored geolocation prompt for request code 1. The grant needs a non-empty result
     * array in which every entry is granted: [GRANTED, DENIED] gives false, and an empty array
     * from a cancelled request also gives false. The pair is then cleared, so a later code-1
     * result with nothing pending goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (geolocationCallback != null && geolocationOrigin != null) {
                    boolean granted = false;
                    if (grantResults.length > 0) {
                        granted = true;
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    }
                    geolocationCallback.invoke(geolocationOrigin, granted, false);
                    geolocationCallback = null;
                    geolocationOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Assigned in onCreateOptionsMenu, and null until the menu is inflated.
     */
    MenuItem refreshItem;
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    private int activityIndex = -1;
    /**
     * Decides whether SMS links get their own branch and whether remaining links are sent outside
     * the WebView.
     */
    private boolean externalMailEnabled = false;
    /**
     * Set and cleared by the WebView client and read when the menu is inflated.
     */
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    /**
     * Applied to every zoom-related WebView setting in onCreate.
     */
    private boolean zoomEnabled = true;
}
