/*
 * Hosts a WebView screen that shows a bundled asset page or a configured start URL, hands links
 * with special schemes to other apps, and deals with load errors, geolocation prompts and activity
 * lifecycle. onCreate configures the WebView and attaches the two inner clients.
 * ArchiveWebViewClient decides for each navigation whether the WebView loads it or an intent is
 * started. It also keeps currentUrl and pageLoading current, and the refresh menu item and the
 * error dialog read both. ArchiveWebChromeClient parks a geolocation callback and origin in fields
 * while a runtime permission request with code 1 is pending, and onRequestPermissionsResult later
 * answers and clears them. onPause and onResume flip the resumed flag that decides whether the
 * error dialog may appear.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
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
import android.webkit.WebSettings.PluginState;
import android.webkit.WebStorage.QuotaUpdater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Htmlarchive_1603791225_57e2bae73e extends MivorioActivity {

    WebView webView;
    /**
     * -1 means no index assigned yet; onCreate fills it once from the activity's position.
     */
    int adId = -1;
    /**
     * URL of the last page that started loading, other than about:blank; the error check, the
     * Retry button and the refresh item all use it.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause; the no-connection dialog is shown only while it is
     * true.
     */
    private boolean resumed;
    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    MenuItem refreshMenuItem;
    /**
     * Fine and coarse location are requested together under request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static MivorioActivity.AdHelper mivorioHelper = new MivorioActivity.AdHelper();
    private int requestCode = -1;
    /**
     * With the value false, sms and smsto links go through openUriInApp and the external-app
     * branch of handleSpecialUrl is never reached.
     */
    private boolean externalSchemesEnabled = false;
    /**
     * Set when a page starts and cleared when it finishes; lets a menu built in the middle of a
     * load show the loading state right away.
     */
    private boolean pageLoading = false;
    /**
     * With the value false, onCreate leaves WebView geolocation off and the chrome client denies
     * every prompt at once.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Held only while a permission request is outstanding; both this field and pendingGeoOrigin
     * must be non-null for onRequestPermissionsResult to answer the page.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // Reads the list of activity class names from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Routes each navigation, returning true when it handled the URL itself and false when the
     * WebView should load it; lastUrl records the last URL it dealt with so that an about:blank
     * navigation can replay it.
     */
    final class ArchiveWebViewClient extends WebViewClient {

        String lastUrl = "";

        ArchiveWebViewClient() {
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A non-empty URL goes through scheme routing; a null or empty URL is consumed by
            // returning true, so nothing loads.
            if (url != null && !url.equals("")) {
                return handleSpecialUrl(view, Uri.parse(url));
            }
            lastUrl = url;
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest resourceRequest) {
            // Used from API 24 on; it routes the request's Uri through the same handler.
            return handleSpecialUrl(view, resourceRequest.getUrl());
        }

        /**
         * Checks run in a fixed order and the first match wins: in-app URIs, then the fixed
         * schemes, then external mode, then the asset directory and about:blank, and finally a
         * plain load.
         */
        private boolean handleSpecialUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String originalUrl = uri.toString();

            // In-app URIs never reach the WebView; if opening one fails, a toast shows its display
            // URL, and the link still counts as handled.
            if (UriUtils.isAppUri(uri)) {
                if (!IntentUtils.openInternalUri(Htmlarchive_1603791225_57e2bae73e.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // The number is normalized before dialing, and ACTION_DIAL only opens the dialer
            // without placing the call.
            if ("tel".equals(scheme)) {
                Uri phoneNumber = UriUtils.normalizeTelUri(uri);
                startViewIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(phoneNumber, 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalSchemesEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openUriInApp(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startViewIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startViewIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startViewIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startViewIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (externalSchemesEnabled) {
                String httpUrl = null;
                Uri httpUri = null;
                try {
                    // lastUrl is recorded before returning false so an about:blank replay reloads
                    // this URL.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = originalUrl;
                        return false;
                    }
                    httpUri = IntentFactory.toExternalUri(uri);
                    httpUrl = httpUri.toString();
                    // A missing handler only shows a toast here; the link still counts as handled
                    // and lastUrl becomes the converted URL.
                    try {
                        IntentUtils.openUrl(view.getContext(), httpUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = httpUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), Htmlarchive_1603791225_57e2bae73e.this.getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    } else if (httpUri != null) {
                        Toast.makeText(getApplicationContext(), Htmlarchive_1603791225_57e2bae73e.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(httpUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = httpUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), Htmlarchive_1603791225_57e2bae73e.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = originalUrl;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(originalUrl)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(originalUrl)) {
                // Retry the last overridden URL; custom schemes are handled again, others are loaded
                Uri last = Uri.parse(lastUrl);
                // This list matches the fixed-scheme branches above plus one more custom scheme,
                // so those URLs are dispatched again instead of loaded; returning true keeps
                // about:blank itself from being shown as a navigation.
                if (last != null && ("tel".equals(last.getScheme())
                        || "mivorio".equals(last.getScheme())
                        || "mailto".equals(last.getScheme())
                        || "geo".equals(last.getScheme())
                        || "market".equals(last.getScheme())
                        || "vnd.youtube".equals(last.getScheme())
                        || "sms".equals(last.getScheme())
                        || "smsto".equals(last.getScheme()))) {
                    handleSpecialUrl(view, last);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Any other URL is remembered and loaded normally by the WebView.
            lastUrl = originalUrl;
            return false;
        }

        /**
         * Sets lastUrl before trying, so a later about:blank replay repeats this URI even when no
         * app could take it; the caller ignores the return value.
         */
        private boolean openUriInApp(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                Htmlarchive_1603791225_57e2bae73e.this.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        /**
         * Also sets lastUrl first; an error id of 0 means fail without a toast, and each caller
         * here passes a real message.
         */
        private boolean startViewIntent(String action, Uri uri, int error) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Htmlarchive_1603791225_57e2bae73e.this.startActivity(intent);
            } catch (Exception e) {
                if (error != 0) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl on the real page, which the Retry button and
            // refresh item need after an error.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            // Expands the refresh action view as a loading indicator; onPageFinished collapses it
            // again.
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            // Writes cookies to storage after each page; this relies on createInstance having run
            // in onCreate.
            CookieSyncManager.getInstance().sync();

            // When the blank page loaded after an error finishes, the whole back history is
            // dropped, so the Back key leaves the screen instead of stepping through earlier
            // pages.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Error callback for devices below API 23; it goes through the same main-page check as
            // the newer overload.
            showNoConnectionDialog(view, failingUrl);
        }

        @TargetApi(24)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Newer overload; only the failing request's URL is used.
            showNoConnectionDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys and drops the WebView, and returning true tells the system the loss was
            // handled so the app process is kept. Later uses of the webView field check for null.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        private void showNoConnectionDialog(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // Replaces the error page with a blank one, whose load later clears the history in
                // onPageFinished.
                view.loadUrl("about:blank");
                // The dialog is skipped when the activity is in the background or finishing.
                if (resumed && !Htmlarchive_1603791225_57e2bae73e.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1603791225_57e2bae73e.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // currentUrl still holds the failed page, because the blank load
                                // does not overwrite it, so Retry loads that page again.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Supplies database quota growth and geolocation permission handling for pages.
     */
    final class ArchiveWebChromeClient extends WebChromeClient {

        ArchiveWebChromeClient() {
        }

        /**
         * Only the estimated size matters; for an estimate of 1,000,000 bytes the new quota is
         * 2,000,000. currentQuota and totalUsedQuota are ignored.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, QuotaUpdater quotaUpdater) {
            // Grant twice the estimated size every time the quota is exceeded.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            // Geolocation is allowed only when the feature flag is on and both location
            // permissions are held.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1603791225_57e2bae73e.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1603791225_57e2bae73e.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The final false means the grant is not retained, so the origin is asked
                    // again on its next request.
                    callback.invoke(origin, true, false);
                } else {
                    // The callback is answered later, from a dialog button or from
                    // onRequestPermissionsResult.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // When Android says an explanation is warranted, a dialog comes first: OK
                    // starts the permission request, while Cancel or dismissing the dialog denies
                    // the origin.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1603791225_57e2bae73e.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1603791225_57e2bae73e.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = Htmlarchive_1603791225_57e2bae73e.this.getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1603791225_57e2bae73e.this,
                                                locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // cancel
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        OnCancelListener cancelListener = new OnCancelListener() {
                            public final void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1603791225_57e2bae73e.this);
                        builder.setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create().show();
                    } else {
                        // Without a rationale, the system request starts at once, and its result
                        // comes back with code 1.
                        ActivityCompat.requestPermissions(Htmlarchive_1603791225_57e2bae73e.this,
                                locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ad enablement comes from the shared static helper, asked with this activity and a fixed
        // key.
        return mivorioHelper.isEnabled(Htmlarchive_1603791225_57e2bae73e.this, "none");
    }

    @Override
    protected final String getActivityType() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1603791225_57e2bae73e_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();

        // Places a banner into the content ad layout after the base class has loaded its ads.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdManager.AdSize.NONE);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index is looked up only while adId is still unset.
        if (adId == -1) {
            adId = ActivityUtils.indexOfActivity(this);
        }

        setActivityTitle(R.string.Htmlarchive_1603791225_57e2bae73e_activity_title);

        // Must run before the page callbacks, onPause or onResume call
        // CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ArchiveWebChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Pages' database storage goes under this app's own data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // The mixed-content setting and the third-party cookie setting are only called on Lollipop
        // and later.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugins are enabled only on API levels above ECLAIR_MR1.
        if (VERSION.SDK_INT > VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(PluginState.ON);
        }

        // zoomEnabled drives all four zoom and viewport settings; the on-screen zoom buttons stay
        // hidden, so zooming is by gesture only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are passed to an app that can view the URL with its MIME type; if none exists,
        // the URL is opened through IntentUtils instead.
        webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent,
                                              String contentDisposition, String mimetype,
                                              long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // An optional navigation-page extra picks a bundled asset page.
        Intent intent = getIntent();
        String page = "";
        if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev468896.app500418.NAVIGATION_PAGE");
        }

        if (page != null && !page.equals("")) {
            String url = "file:///android_asset/Htmlarchive_1603791225_57e2bae73e" + page;
            webView.loadUrl(url);
        } else {
            // Without the extra, saved WebView state is restored when the activity is recreated;
            // otherwise the start URL from resources is loaded. The extra wins over saved state.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Htmlarchive_1603791225_57e2bae73e_webview_content));
            }
        }

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdManager.AdSize.NONE);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // If a page is already loading when the menu is built, the refresh item shows the loading
        // state at once.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected final void updateRefreshItem() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through the WebView's history and goes to the activity only when there
        // is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // currentUrl is loaded rather than calling reload(), because after an error
                    // the WebView shows about:blank and reload would only reload that; reload() is
                    // used only before any page has started.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pauses the WebView and cookie syncing, and marks the activity as not resumed so no error
     * dialog is shown.
     */
    public void onPause() {
        super.onPause();
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with a pending callback and origin is handled here; anything else goes to
        // the base class.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean permissionGranted = false;
        // Permission counts as granted only if the results are non-empty and every entry is
        // granted. Example: [GRANTED, DENIED] gives false, and an empty array from an interrupted
        // request also gives false.
        if (grantResults.length > 0) {
            permissionGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }
        }
        pendingGeoCallback.invoke(pendingGeoOrigin, permissionGranted, false);
        // Clearing both fields keeps a later result from answering an old callback.
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    /**
     * Mirrors onPause: it resumes the WebView and cookie syncing and allows the error dialog
     * again.
     */
    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    // Invokes a no-argument WebView method by name via reflection
    private void callWebViewMethod(String methodName) {
        // Looks up a public method with no parameters on WebView and calls it. A missing method or
        // a failed call is ignored, so the lifecycle step goes on either way.
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only the WebView's back history and state go into the bundle; onCreate reads them back
        // with restoreState.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
