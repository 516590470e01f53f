/*
 * Hosts a WebView that shows HTML pages bundled in the app's assets and routes each link either
 * into the view or out to other apps through intents. PageClient decides per URL whether to let
 * the view load it or hand it to a dialer, mail, map, store or other handler. It records what it
 * handled in lastUrl so a later about:blank request can replay it, and on a failed main-page load
 * it shows a blank page with a retry dialog. ChromeClient gates geolocation behind the runtime
 * location permissions, parking the WebView callback until onRequestPermissionsResult answers it.
 * onCreate configures the view and both clients before the first load; the lifecycle methods pause
 * and resume the view and cookie syncing.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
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

public class Htmlarchive_1605011814_8286c811c1 extends MivorioActivity {
    /**
     * -1 means not yet looked up; onCreate fills it from ActivityUtils.indexOfActivity only while
     * it still holds -1.
     */
    int appId = -1;
    private int pendingState = -1;
    WebView webView;
    MenuItem refreshMenuItem;
    /**
     * URL of the most recent page start other than about:blank. Refresh and the retry dialog
     * reload it, and a load error counts as a connection failure only when its URL equals this
     * value.
     */
    private String homeUrl;
    /**
     * While false, sms and smsto links go to launchExternalUri. When true, that branch is skipped
     * and the generic external-handling branch in handleUrlOverride takes every URL not matched
     * before it.
     */
    private boolean handleSmsInternally = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it to start
     * the refresh animation when the menu is built mid-load.
     */
    private boolean pageLoading = false;
    /**
     * True between onResume and onPause; showRetryDialog shows no dialog while it is false.
     */
    private boolean resumed;
    /**
     * While false, onCreate leaves WebView geolocation off and ChromeClient denies every
     * geolocation prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Shared by every instance of this activity; isAdEnabled queries it with the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Both location permissions are requested together under request code 1, the code
     * onRequestPermissionsResult checks.
     */
    private static String[] permissionsRequired = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Holds the WebView's geolocation callback and origin while a permission request or rationale
     * dialog is open; onRequestPermissionsResult answers it and then clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    
    /**
     * Decides, for each navigation, whether the WebView loads the URL itself or the activity sends
     * it to another app, and reports load progress and errors back to the activity.
     */
    final class PageClient extends WebViewClient {
        /**
         * Last URL handled or allowed to load; an about:blank request reads it to repeat that
         * navigation.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {}

        /**
         * Returns the default result, so no request is replaced with custom content.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Newer WebView callback; it hands the request's URI to the same routing as the string
         * variant.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri requestUri = request.getUrl();
            return handleUrlOverride(view, requestUri);
        }

        /**
         * A null or empty URL is stored in lastUrl and swallowed by returning true, so the view
         * does not navigate.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || url.equals("")) {
                lastUrl = url;
            } else {
                return handleUrlOverride(view, Uri.parse(url));
            }

            return true;
        }

        /**
         * Returns true when the URL was handled outside the view or suppressed, and false to let
         * the WebView load it. Checks run in a fixed order: app URIs first, then tel, sms, mailto,
         * geo, market and vnd.youtube schemes, then the generic external branch, the WebKit asset
         * URL, about:blank, and finally ordinary loads. Each intent branch updates lastUrl through
         * its launch helper.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Check for Android intent
            if (UriUtils.isAppUri(uri)) {
                // If IntentUtils cannot open the URI, a toast shows its display form; the link
                // still counts as handled.
                if (!IntentUtils.openInternalUri(Htmlarchive_1605011814_8286c811c1.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // The tel URI is normalized before being prepared. ACTION_DIAL opens the dialer
                // with the number filled in but does not place the call.
                Uri phoneUri = IntentFactory.prepareUri(UriUtils.normalizeTelUri(uri), 5432);
                launchIntentWithFallback(Intent.ACTION_DIAL, phoneUri, R.string.dialer_not_available);
                return true;
            }
            else if (!handleSmsInternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // SMS links get their intent from IntentUtils.createIntent using the scheme rather
                // than from a fixed action.
                Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                launchExternalUri(smsUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                Uri mailUri = IntentFactory.prepareUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                Uri mapUri = IntentFactory.prepareUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, mapUri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                Uri marketUri = IntentFactory.prepareUri(uri, 5432);
                launchIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                // YouTube links fall back to the general no-app message rather than a dedicated
                // one.
                Uri marketUri = IntentFactory.prepareUri(uri, 5383);
                launchIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_url);
                return true;
            }
            else if (handleSmsInternally) {
                Uri intentUri = null;
                String intentUrl = null;

                try {
                    // URLs that UriUtils marks for the view are recorded and returned as false so
                    // the WebView loads them normally.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    // Any other URL is converted to its external form and opened in another app. A
                    // missing handler produces only a toast, and the link is still treated as
                    // handled.
                    intentUri = IntentFactory.toExternalUri(uri);
                    intentUrl = intentUri.toString();

                    try {
                        IntentUtils.openUrl(view.getContext(), intentUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = intentUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    } else if (intentUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(intentUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = intentUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                boolean isIntentUrl = false;

                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme)) {
                        isIntentUrl = true;
                    }
                }

                if (isIntentUrl) {
                    handleUrlOverride(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            } else {
                lastUrl = url;
            }

            return false;
        }

        /**
         * Stores the target in lastUrl before trying, so an about:blank replay can reach it even
         * when the launch fails. Any exception shows fallBackTextId as a toast unless it is 0. The
         * boolean result is not read by the callers shown.
         */
        private boolean launchIntentWithFallback(String action, Uri data, int fallBackTextId) {
            lastUrl = data.toString();
            try {
                Intent i = new Intent(action, data);
                startActivity(i);
                return true;
            } catch (Exception e) {
                if (fallBackTextId != 0) {
                    Toast.makeText(getApplicationContext(), fallBackTextId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Same pattern as launchIntentWithFallback, but it builds the intent through IntentUtils
         * and always uses the general no-app message.
         */
        private boolean launchExternalUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent i = IntentUtils.createIntent(uri, scheme);
                startActivity(i);

                return true;
            } catch (Exception ee) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Collapsing the refresh item's action view stops the loading indicator that
            // animateRefreshIcon started.
            pageLoading = false;

            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            // Pushes cookies from memory to persistent storage after each page so they survive the
            // process being killed.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Keep the blank error page out of the back history.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Blank pages are skipped so that homeUrl keeps pointing at the real page after an
            // error swaps in about:blank. Because it updates on every page start, homeUrl follows
            // link navigation rather than staying on the first page.
            if (!url.equals("about:blank")) {
                homeUrl = url;
            }
            pageLoading = true;
            animateRefreshIcon();
        }

        /**
         * Older error callback; both error variants feed showRetryDialog.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
        {
            error.getErrorCode();
            String url = request.getUrl().toString();
            showRetryDialog(view, url);
        }

        /**
         * Acts only when the failing URL equals homeUrl, so failed subresources such as images are
         * ignored. The blank page hides the browser error page, and because onPageStarted does not
         * store about:blank, Retry reloads the page that failed. The dialog is skipped when the
         * activity is not in the foreground or is finishing, so it never attaches to a window that
         * is going away.
         */
        private void showRetryDialog(final WebView view, String url) {
            if (homeUrl != null && homeUrl.equals(url)) {
                view.loadUrl("about:blank");

                if (!resumed || isFinishing()) {
                    return;
                }

                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1605011814_8286c811c1.this);
                alert.setTitle("No Internet connection");
                alert.setMessage("Please check your connection and try again.");
                alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (homeUrl != null) {
                            view.loadUrl(homeUrl);
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
            }
        }

        /**
         * Destroys and drops the view after its renderer dies. Returning true tells the system the
         * app has handled it, so the app process is not killed. Refresh, pause, resume, back and
         * state saving all check for a null webView afterwards.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }
    }

    /**
     * Handles storage quota and geolocation prompts raised by page scripts.
     */
    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimate; for example, an estimate of 5 MB yields a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Grants access only when both location permissions are already held, and passes false
            // for retain so the grant is not remembered across prompts. Otherwise it parks the
            // callback and asks for the permissions, showing a rationale dialog first when the
            // system suggests one.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1605011814_8286c811c1.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1605011814_8286c811c1.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1605011814_8286c811c1.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1605011814_8286c811c1.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1605011814_8286c811c1.this);
                        String requestMessage = getString(R.string.location_permission_request);
                        // A single listener serves both buttons and tells them apart by id: OK
                        // starts the permission request and Cancel denies the page.
                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                switch (id) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1605011814_8286c811c1.this, permissionsRequired, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog with back or an outside tap also denies the
                        // request, so the page is not left waiting for an answer.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        builder.setMessage(requestMessage).setPositiveButton(android.R.string.ok, positiveListener).setNegativeButton(android.R.string.cancel, positiveListener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        ActivityCompat.requestPermissions(Htmlarchive_1605011814_8286c811c1.this, permissionsRequired, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public final String[] getActivityClasses() { return getResources().getStringArray(R.array.activity_000_classes); }

    @Override
    protected final String getActivityType(){ return "HTML Archive"; }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1605011814_8286c811c1_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        boolean ret = adHelper.isEnabled(this, "none");

        return ret;
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Adds a banner with AdSize.NONE into contentAdLayout after the base class's ad setup;
     * onCreate loads the same banner.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout, AdManager.AdSize.NONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);

        // The menu can be built after a page has already started loading, and onPageStarted's
        // animation call had no item to act on then.
        if (pageLoading) {
            animateRefreshIcon();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                // Prefers homeUrl, the last real page, over reload(), which after an error would
                // reload about:blank. With no view, the tap is still consumed.
                if (webView != null) {
                    if (homeUrl != null) {
                        webView.loadUrl(homeUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() { super.onDestroy(); }

    @Override
    public void onStop()    { super.onStop(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        if (appId == -1) {
            appId = ActivityUtils.indexOfActivity(this);
        }

        setActivityTitle(R.string.Htmlarchive_1605011814_8286c811c1_activity_title);
        // Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
        // onPageFinished.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);

        // Both clients are attached before any URL is loaded, so the first navigation is already
        // routed and tracked.
        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageClient());

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored under the app's own data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // From Lollipop on, mixed HTTP and HTTPS content is allowed in compatibility mode and this
        // view accepts third-party cookies.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to any app that views their MIME type; if none exists, the URL is
        // opened through IntentUtils instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        String url = "";
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.mivorio.dev468896.app500418.NAVIGATION_PAGE");
        }

        if (url != null && !url.equals("")) {
            url = "file:///android_asset/Htmlarchive_1605011814_8286c811c1" + url;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Htmlarchive_1605011814_8286c811c1_webview_content));
        }
        
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout, AdManager.AdSize.NONE);
    }

    @Override
    public void onPause() {
        // Pauses the view's timers and media through reflection, stops periodic cookie syncing and
        // clears resumed so error dialogs are suppressed.
        super.onPause();

        callWebViewNoArgMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onResume() {
        // Mirrors onPause: resumes the view, restarts cookie syncing and allows error dialogs
        // again.
        super.onResume();

        callWebViewNoArgMethod("onResume");

        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. Lookup and invocation
     * failures are ignored, so a missing method is a no-op.
     */
    private void callWebViewNoArgMethod(String method) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(method);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
                // Ignore error
            } catch (IllegalAccessException ie) {
                // Ignore error
            } catch (InvocationTargetException ite) {
                // Ignore error
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the WebView's back and forward state goes into the bundle; onCreate restores it
        // when no navigation extra is given.
        if (webView != null) {
            webView.saveState(savedInstanceState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first steps through the WebView history and falls through to the default behaviour
        // only when there is nowhere to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Expanding the refresh item's action view serves as the loading indicator; it does nothing
     * until the menu has been created.
     */
    protected final void animateRefreshIcon() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionsResponse, int[] grantResults) {
        // Answers only a request-code-1 result while a callback is parked. Access is granted only
        // if every returned result is granted, and an empty result array, as from an interrupted
        // request, counts as denied. Clearing the fields afterwards keeps a later result from
        // reaching the same callback twice.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            // Notify the geolocation callback of the permission result
            boolean locationPermissionsGranted = true;
            if (grantResults.length > 0) {
                for (int permState : grantResults) {
                    if (permState != PackageManager.PERMISSION_GRANTED) {
                        // Location permission not granted
                        locationPermissionsGranted = false;
                        break;
                    }
                }
            } else {
                // Location permission not granted
                locationPermissionsGranted = false;
            }

            pendingGeoCallback.invoke(pendingGeoOrigin, locationPermissionsGranted, false);

            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissionsResponse, grantResults);
        }
    }
}
