/*
 * Hosts a WebView screen that shows bundled HTML assets or a configured page and decides where
 * each followed link goes. onCreate configures the WebView settings, cookies and a download
 * handler, then chooses the first page to show. ChromeClient answers database quota and
 * geolocation prompts; for geolocation it parks a callback and origin that
 * onRequestPermissionsResult completes for request code 1. WebClient either hands each URL to
 * another app or lets the WebView load it, and records reloadUrl on each page start for the
 * refresh item and the offline Retry dialog. Lifecycle methods pause and resume the WebView and
 * cookie syncing, and the resumed flag decides whether the offline dialog may appear.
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
import android.support.v4.content.ContextCompat;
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
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html160421 extends MivorioActivity {
    WebView webView;
    MenuItem refreshItem;
    /**
     * Last non-blank URL that started loading. Refresh and Retry load it, and showOfflineDialog
     * reacts only to errors for this URL.
     */
    private String reloadUrl;
    /**
     * True between onResume and onPause. While it is false, showOfflineDialog blanks the page
     * without showing a dialog.
     */
    private boolean resumed;
    /**
     * -1 marks the id as unassigned, so onCreate looks up the activity index only when it is still
     * unset.
     */
    int sessionId = -1;
    private static String[] locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static MivorioActivity.AdHelper sharedHelper = new MivorioActivity.AdHelper();
    private int requestCode = -1;
    /**
     * While this stays false, sms and smsto links go through launchExternalIntent and the general
     * external-app branch of handleUrl is skipped.
     */
    private boolean externalAppsEnabled = false;
    private boolean loadingPage = false;
    /**
     * While this is false, onCreate leaves WebView geolocation off and every geolocation prompt is
     * answered with a denial.
     */
    private boolean geolocationEnabled = false;
    /**
     * A single switch that drives built-in zoom, zoom support, overview mode and wide viewport
     * together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Set only while a runtime permission request or rationale dialog is outstanding for a page's
     * geolocation prompt. onRequestPermissionsResult clears it together with
     * pendingLocationOrigin.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;
    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. A
     * missing method, an access error or an exception thrown inside the call is swallowed, so the
     * call quietly does nothing. It also does nothing once webView is null, for example after the
     * render process is gone.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Class wvClass = WebView.class;
                Method method = wvClass.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
    
    // Mivorio Stuff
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
        return "HTML Archive";
    }
    
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Html160421_activity_title);
    }
    @Override
    protected final boolean isAdEnabled() {
        // Ad enabling is delegated to the static helper shared by all instances of this screen,
        // using the key "none".
        return sharedHelper.isEnabled(this, "none");
    }
    
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
    }
    
    /**
     * Shows the refresh item's expanded action view while a page loads. It is called from
     * onPageStarted, and again from onCreateOptionsMenu when the menu is built after loading
     * began.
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
        
        if (sessionId == -1) {
            sessionId = ActivityUtils.indexOfActivity(this);
        }

        setActivityTitle(R.string.Html160421_activity_title);

        // The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
        // call getInstance, so it is created before any loading starts.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are stored under the app's own databases directory, with the path
        // built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies are configured only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Zoom behaviour follows zoomEnabled, while the on-screen zoom buttons stay hidden in both
        // cases.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is handed to an app through ACTION_VIEW with the server's MIME type. When no
        // activity accepts it, the URL is passed to IntentUtils.openUrl instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } 
                catch (ActivityNotFoundException e1) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });
        
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, so the check below treats null
            // and empty strings the same way.
            navigationPage = intent.getStringExtra("com.mivorio.dev468896.app500418.NAVIGATION_PAGE");
        }
        
        if (navigationPage != null && !navigationPage.equals("")) {
            String baseUrl = "file:///android_asset/Html160421";
            String fullUrl = baseUrl + navigationPage;
            webView.loadUrl(fullUrl);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html160421_webview_content));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item is kept so page callbacks can expand and collapse it. If a load is
        // already running when the menu is built, the item is expanded at once.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.loadingPage) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first and falls through to the default behaviour
        // only when there is nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            if (webView != null) {
                // reloadUrl is preferred over reload() because after an error the WebView shows
                // about:blank, and reload() would only reload that blank page. reload() is used
                // only before any page has started.
                if (reloadUrl != null) {
                    webView.loadUrl(reloadUrl);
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
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while the activity is paused; onResume starts it again.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean authorized = false;
        // Only request code 1 with a pending geolocation prompt is handled here; every other
        // result goes to the superclass.
        if (requestCode == 1 && this.pendingLocationCallback != null && this.pendingLocationOrigin != null) {
            // Access is granted only when every result is granted, and an empty result array
            // counts as a denial. For example, [GRANTED, DENIED] gives false.
            if (grantResults.length > 0) {
                authorized = true;
                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        authorized = false;
                    }
                }
            }
            // retain is false, so the WebView asks again on the page's next request. Clearing the
            // pending fields keeps a later result from reusing this callback.
            this.pendingLocationCallback.invoke(this.pendingLocationOrigin, authorized, false /* retain */);
            this.pendingLocationCallback = null;
            this.pendingLocationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the WebView's back and forward history so onCreate can restore it when no
        // navigation extra is present.
        if (webView != null) {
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

    final class ChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size the database asks for; an estimate of 5 MB yields a
            // 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2); // Update quota for dbs
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Allows the request straight away only when both fine and coarse location are
                // already granted.
                if (ContextCompat.checkSelfPermission(Html160421.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Html160421.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // The callback and origin are stored before asking, because the answer arrives
                    // later in onRequestPermissionsResult or in the dialog listeners.
                    Html160421.this.pendingLocationCallback = callback;
                    Html160421.this.pendingLocationOrigin = origin;
                    // When the system advises a rationale for either permission, a dialog explains
                    // first. OK sends the permission request with code 1, and Cancel or dismissing
                    // the dialog answers the WebView with a denial.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html160421.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html160421.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Explain the permission before requesting it
                        String message = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html160421.this, locationPermissions, 1);
                                    break;
    
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Denying here answers the WebView without making any
                                        // permission request.
                                        Html160421.this.pendingLocationCallback.invoke(Html160421.this.pendingLocationOrigin, false, false);
                                    break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Html160421.this.pendingLocationCallback.invoke(Html160421.this.pendingLocationOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html160421.this);
                        builder.setMessage(message)
                            .setPositiveButton(android.R.string.ok, mDialogClickListener)
                            .setNegativeButton(android.R.string.cancel, mDialogClickListener)
                            .setOnCancelListener(cancelListener).create().show();
                        
                    } else {
                        ActivityCompat.requestPermissions(Html160421.this, locationPermissions, 1);
                    }
                    
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    final class WebClient extends WebViewClient {
        /**
         * URL last handled or let through. When an about:blank navigation is intercepted, it is
         * used to re-dispatch an intent link or to reload the previous page.
         */
        String currentUrl = "";

        /**
         * Reacts only when the failing URL is the page recorded in reloadUrl, so failures of other
         * URLs are ignored. The page is replaced with about:blank, and the dialog appears only
         * while the activity is resumed and not finishing. Retry loads reloadUrl again, which
         * onPageStarted never overwrites with about:blank.
         */
        private void showOfflineDialog(final WebView view, final String failingUrl) {
            if (reloadUrl == null || !reloadUrl.equals(failingUrl)) {
                return;
            }
            
            // onPageStarted does not record about:blank in reloadUrl, and onPageFinished clears
            // the history once it has loaded.
            view.loadUrl("about:blank");
            if (!Html160421.this.resumed || Html160421.this.isFinishing()) {
                return;
            }
            
            android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(Html160421.this);
            b.setTitle("No Internet connection");
            b.setMessage("Please check your connection and try again.");
            b.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (reloadUrl != null) {
                        view.loadUrl(reloadUrl);
                    }
                }
            });
            b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            b.create().show();
        }

        /**
         * Records the URL, builds the intent with IntentUtils.createIntent and starts it. Any
         * exception, including a missing activity, shows a toast and returns false.
         */
        private boolean launchExternalIntent(Uri data, String scheme) {
            currentUrl = data.toString();
            try {
                Intent intent = IntentUtils.createIntent(data, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        
        /**
         * Starts a plain intent with the given action and data. On failure it shows the fallback
         * message, unless the id is 0, in which case nothing is shown.
         */
        private boolean launchIntentWithFallback(String action, Uri data, int fallbackMessageId) {
            currentUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (fallbackMessageId != 0) {
                    Toast.makeText(getApplicationContext(), fallbackMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the link is consumed and false to let the WebView load it. Checks run
         * in this order: app URIs, tel, sms and smsto while external apps are off, mailto, geo,
         * market, vnd.youtube, the external-app mode, and then all other URLs. For example,
         * "mailto:x" is opened with ACTION_VIEW, and with no mail app the no_email_clients toast
         * appears.
         */
        private boolean handleUrl(final WebView view, Uri url) {
            String scheme = url.getScheme();
            String urlStr = url.toString();
            // App URIs are opened inside the app. A failure shows a toast, but the link is still
            // consumed.
            if (UriUtils.isAppUri(url)) {
                if (!IntentUtils.openInternalUri(Html160421.this, url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
                }
                currentUrl = url.toString();
                
                // Stop looking at this url
                return true;
            } else if ("tel".equals(scheme)) {
                // The tel URI is normalized before dialing, and ACTION_DIAL opens the dialer
                // without placing the call.
                launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizeTelUri(url), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalAppsEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalIntent(IntentFactory.prepareUri(url, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (externalAppsEnabled) {
                Uri newUrl = null;
                try {
                    if (UriUtils.shouldLoadInWebView(url)) {
                        currentUrl = urlStr;
                        
                        // Let the WebView load it
                        return false;
                    }
                    newUrl = IntentFactory.toExternalUri(url);
                    urlStr = newUrl.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), urlStr);
                    } catch (ActivityNotFoundException e1) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(newUrl)), Toast.LENGTH_SHORT).show();
                    }
                    currentUrl = urlStr;
                    
                    // Stop looking at this url
                    return true;
                } catch (Exception e2) {
                    // Do nothing.
                }
                // Picks which URL to show in the failure toast: the formatted original, the
                // converted URL if conversion succeeded, or the original URL. Only the converted
                // case returns early.
                if (UriUtils.shouldLoadInWebView(url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.getDisplayUrl(url))), Toast.LENGTH_SHORT).show();
                } else if (newUrl != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(newUrl)), Toast.LENGTH_SHORT).show();
                    currentUrl = urlStr;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
                }
                currentUrl = urlStr;
                return true;
            } else if (!"file:///android_asset/webkit/".equals(urlStr)) {
                // An about:blank navigation is not loaded. If currentUrl had one of the listed
                // intent schemes, that link is dispatched again through handleUrl; otherwise
                // currentUrl is reloaded in the WebView.
                if ("about:blank".equalsIgnoreCase(urlStr)) {
                    Uri backUrl = Uri.parse(currentUrl);
                    boolean newIntent = false;
                    if (backUrl != null) {
                        scheme = backUrl.getScheme();
                        if ("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme)) {
                            newIntent = true;
                        }
                    }
                    if (newIntent) {
                        handleUrl(view, backUrl);
                    } else {
                        view.loadUrl(currentUrl);
                    }
                    return true;
                }
                // Any other URL is recorded and left for the WebView to load.
                currentUrl = urlStr;
                
                // Let the WebView load it
                return false;
            }
            // Let the WebView load it
            return false;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24 and later call this overload with a request object; both overloads pass the
            // URL to handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked, and the value is stored as currentUrl.
            if (url == null || url.equals("")) {
                currentUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        @Override
        public final void onLoadResource(WebView view, String url) { }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Loading has finished: the refresh item collapses and cookies are flushed to storage.
            // After about:blank, the history is cleared so that canGoBack is false and the back
            // key leaves the activity instead of returning behind the blank page.
            Html160421.this.loadingPage = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so that refresh and Retry target the real page rather than
            // the blank one.
            if (!url.equals("about:blank")) {
                reloadUrl = url;
            }
            Html160421.this.loadingPage = true;
            Html160421.this.updateRefreshItem();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older error callback; it shares the offline handling with the request-based
            // overload.
            showOfflineDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The request-based callback can report errors for any request URL, and the reloadUrl
            // comparison in showOfflineDialog ignores those that do not match the page.
            showOfflineDialog(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The WebView cannot be used after its renderer is gone, so it is destroyed and the
            // field set to null. The null checks in invokeWebViewMethod, onKeyDown, refresh and
            // onSaveInstanceState then skip it. Returning true tells the system the app has
            // handled the loss.
            if(webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }
    }
}
