/*
 * Shows a web page inside an activity. The page is a bundled asset page named by an intent extra,
 * the saved WebView state, or a URL from a string resource. onCreate sets up the WebView and
 * attaches two inner clients: ArchiveChromeClient answers storage quota and geolocation prompts,
 * and ArchiveWebViewClient sends special links to other apps, lets ordinary links load, and offers
 * a retry dialog when a page fails. The page callbacks and the options menu share loading,
 * currentUrl and refreshItem, so the refresh item shows progress and reloads the last real page. A
 * geolocation prompt that needs a runtime permission waits in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult answers it under request code 1.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Html29385 extends MivorioActivity
{
	/**
	 * -1 means not looked up yet; onCreate fills it from ActivityUtils.indexOfActivity only while
	 * it still holds -1.
	 */
	int activityKey = -1;
	private int savedIndex = -1;
	/**
	 * When true, handleUrl sends ordinary links out of the WebView unless
	 * UriUtils.shouldLoadInWebView accepts them, and sms/smsto links skip their own branch and
	 * take that path too.
	 */
	private boolean openExternally = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so a menu
	 * built during a load still shows the indicator.
	 */
	private boolean loading = false;
	/**
	 * While false, onCreate leaves the WebView geolocation setting alone and every page
	 * geolocation prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch for pinch zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean zoomEnabled = true;
	WebView webView;
	/**
	 * Last page that started loading, other than about:blank. handleLoadError compares failing
	 * URLs against it, and Retry and the refresh item reload it.
	 */
	private String currentUrl;
	MenuItem refreshItem;
	/**
	 * True between onResume and onPause; handleLoadError shows its dialog only while this holds.
	 */
	private boolean isResumed;

	/**
	 * Both location permissions are requested together, always under request code 1.
	 */
	private static String[] locationPermissions = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
	};
	private static MivorioActivity.AdHelper permissionChecker = new MivorioActivity.AdHelper();
	/**
	 * A geolocation prompt waiting for the permission answer; set in
	 * onGeolocationPermissionsShowPrompt and cleared only in onRequestPermissionsResult.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * Looks up a public no-argument WebView method by name and calls it reflectively. A missing
	 * method or an exception inside it is ignored, and nothing happens while webView is null, as
	 * it is after onRenderProcessGone.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
				// ignore
			} catch (IllegalAccessException e) {
				// ignore
			} catch (InvocationTargetException e) {
				// ignore
			}
		}
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return false;
	}
	
	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final String getActivityType()
	{
		return "HTML Archive";
	}
	
	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Html29385_activity_title);
	}
	
	/**
	 * The result equals permissionChecker.isEnabled(this, "none"); the branch only restates it.
	 */
	@Override
	protected final boolean isAdEnabled()
	{
		boolean banState = permissionChecker.isEnabled(this, "none");
		if (!banState)
		{
			return false;
		}
		return true;
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.webview_main);
	}
	
	@Override
	public final void loadAds()
	{
		super.loadAds();
	}
	
	/**
	 * Expands the refresh item's action view as the progress display; onPageFinished collapses it.
	 * Before the menu exists refreshItem is null and this does nothing.
	 */
	protected final void setLoadingIndicator()
	{
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (activityKey == -1)
        {
        	activityKey = ActivityUtils.indexOfActivity(this);
        }
        setActivityTitle(R.string.Html29385_activity_title);
        
    	// Creates the sync manager that onPause, onResume and onPageFinished later reach through
    	// getInstance.
    	CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ArchiveChromeClient());
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new ArchiveWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// For a package named p the path is /data/data/p/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		
		// Enabling mixed content and third party cookies in Android 5.0 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		// ECLAIR_MR1 is API 7, so plugins are switched on from API 8 onward.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Hides the on-screen zoom buttons while pinch zoom, turned on by the line above, still
		// works.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads go to whatever app can view the URL with its MIME type; if none is found,
		// IntentUtils.openUrl gets the bare URL.
		webView.setDownloadListener(new DownloadListener()
			{
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength)
				{
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try
					{
					Html29385.this.startActivity(intent);
				} catch (ActivityNotFoundException e)
					{
					IntentUtils.openUrl(webView.getContext(), url);
				}
				}
			});

		// Page choice order: the intent extra, then saved state, then the default URL. The extra
		// stays on the intent, so a recreated activity that has it reloads the asset page instead
		// of restoring its state.
		String navigationPage = "";
		final Intent intent = getIntent();
		if (intent != null)
		{
			navigationPage = intent.getStringExtra("com.mivorio.dev468896.app500418.NAVIGATION_PAGE");
		}
		if (navigationPage != null && !navigationPage.equals(""))
		{
			String url = "file:///android_asset/" + "Html29385" + navigationPage;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(getString(R.string.Html29385_webview_content));
		}
    }

	final class ArchiveChromeClient extends WebChromeClient
	{
		/**
		 * currentQuota and totalUsedQuota play no part; an estimate of 1,000,000 bytes yields a
		 * quota of 2,000,000.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// increase twofold
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/**
		 * Answers in order: deny if geolocation is off, allow if both permissions are held,
		 * otherwise park the callback and request them. A rationale dialog comes first when
		 * Android says to show one. The last false means the answer is not remembered for the
		 * origin.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			if (!geolocationEnabled)
			{
				callback.invoke(origin, false, false);
				return;
			}

			if (android.support.v4.content.ContextCompat.checkSelfPermission(Html29385.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Html29385.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				callback.invoke(origin, true, false);
				return;
			}

			// Stored before any request so the dialog listeners and onRequestPermissionsResult can
			// answer it; a second prompt before the result replaces the first.
			pendingGeoCallback = callback;
			pendingGeoOrigin = origin;

			if (ActivityCompat.shouldShowRequestPermissionRationale(Html29385.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
					ActivityCompat.shouldShowRequestPermissionRationale(Html29385.this, Manifest.permission.ACCESS_COARSE_LOCATION))
			{
				String message = getString(R.string.location_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Html29385.this, locationPermissions, 1);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								break;
						}
					}
				};

				// Dismissing the rationale dialog with back or an outside tap counts as a denial.
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
					}
				};

				new android.support.v7.app.AlertDialog.Builder(Html29385.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.setOnCancelListener(cancelListener)
					.create()
					.show();
			}
			else
			{
				ActivityCompat.requestPermissions(Html29385.this, locationPermissions, 1);
			}
		}
	}

	/**
	 * Decides for each navigation whether the WebView loads it, and reacts to page start, finish,
	 * errors and render process loss.
	 */
	final class ArchiveWebViewClient extends WebViewClient
	{
		/**
		 * Last URL loaded or handed to another app; replayed when navigation lands on about:blank.
		 */
		String lastLoadedUrl = "";

		/**
		 * Returns true when it dealt with the URL itself, so the WebView must not load it, and
		 * false to let the WebView load it. Checks run in order: app URIs, special schemes, the
		 * openExternally branch, the webkit asset page, then the about:blank replay.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String url = uri.toString();

			if (UriUtils.isAppUri(uri))
			{
				// A failed internal open only shows a toast; the URL is still recorded and counted
				// as handled.
				if (!IntentUtils.openInternalUri(Html29385.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}

				lastLoadedUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme))
			{
				launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			// Reached only while openExternally is false; otherwise sms links fall into the
			// openExternally branch below.
			if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				launchExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			if ("mailto".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			if (openExternally)
			{
				Uri forcedExternalUrl = null;
				String forcedExternalUrlString = null;
				try
				{
					// URLs the helper accepts still load in the WebView even when links are sent
					// outside.
					if (UriUtils.shouldLoadInWebView(uri))
					{
						lastLoadedUrl = url;
						return false;
					}

					forcedExternalUrl = IntentFactory.toExternalUri(uri);

					forcedExternalUrlString = forcedExternalUrl.toString();

					try
					{
						IntentUtils.openUrl(view.getContext(), forcedExternalUrlString);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastLoadedUrl = forcedExternalUrlString;

					return true;
				} catch (Exception e)
				{
					if (UriUtils.shouldLoadInWebView(uri))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
					}
					else if (forcedExternalUrl != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(forcedExternalUrl)), Toast.LENGTH_SHORT).show();
						lastLoadedUrl = forcedExternalUrlString;
						return true;
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
					}

					lastLoadedUrl = url;
					return true;
				}
			}
			// The webkit asset page loads without updating lastLoadedUrl.
			if ("file:///android_asset/webkit/".equals(url))
			{
				return false;
			}
			// A blank page replays the last URL: special schemes are handled again, others are reloaded
			if ("about:blank".equalsIgnoreCase(url))
			{
				// This scheme list must match the branches above, plus "mivorio". A scheme missing
				// here is reloaded in the WebView instead of being handed off again.
				boolean isScheme = false;
				Uri uriScheme = Uri.parse(lastLoadedUrl);
				
				if (uriScheme != null)
				{
					String scheme2 = uriScheme.getScheme();
					isScheme = "mivorio".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2) ||
							"geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2) ||
							"sms".equals(scheme2) || "smsto".equals(scheme2);
				}
				
				// A special-scheme URL is handed off again, so after a tel: link a blank page
				// reopens the dialer instead of loading the tel: URL in the WebView.
				if (isScheme)
				{
					handleUrl(view, uriScheme);
				}
				else
				{
					view.loadUrl(lastLoadedUrl);
				}
				return true;
			}

			lastLoadedUrl = url;
			return false;
		}

		/**
		 * Records the URI before launching, so a blank page can replay it even if the launch
		 * fails. Any exception counts as no app found. A message id of 0 suppresses the toast, and
		 * callers in handleUrl return true whatever this returns.
		 */
		private boolean launchIntent(String action, Uri uri, int noAppErrorMessage)
		{
			lastLoadedUrl = uri.toString();
			try
			{
				Intent emailIntent = new Intent(action, uri);
				startActivity(emailIntent);
			}
			catch (Exception e)
			{
				if (noAppErrorMessage != 0)
				{
					Toast.makeText(getApplicationContext(), noAppErrorMessage, Toast.LENGTH_SHORT).show();
				}
				return false;
			}

			return true;
		}

		/**
		 * Like launchIntent, but IntentUtils.createIntent builds the intent from the URI and its
		 * scheme, and the toast text is fixed.
		 */
		private boolean launchExternalIntent(Uri uri, String scheme)
		{
			lastLoadedUrl = uri.toString();
			
			try
			{
				Intent externalIntent = IntentUtils.createIntent(uri, scheme);
				startActivity(externalIntent);
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}

			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			loading = false;
			if (refreshItem != null)
			{
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			// Writes cookies to storage after every finished page.
			CookieSyncManager.getInstance().sync();

			// Clears the back/forward list once a blank page finishes, so the back key then falls
			// through to the activity.
			if (url.equals("about:blank"))
			{
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// about:blank is not recorded, so refresh and Retry return to the real page that came
			// before it.
			if (!url.equals("about:blank"))
			{
				currentUrl = url;
			}

			loading = true;
			setLoadingIndicator();
		}

		/**
		 * Acts only when the failing URL is the main page in currentUrl; errors for other
		 * resources are ignored. The page is replaced with about:blank before the dialog.
		 */
		private void handleLoadError(final WebView view, String url)
		{
			if (currentUrl != null && currentUrl.equals(url))
			{
				view.loadUrl("about:blank");

				// While paused or finishing, only the blank page remains and no dialog is built.
				if (!isResumed || isFinishing())
				{
					return;
				}

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html29385.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (currentUrl != null)
						{
							// Reloads the page that failed, since about:blank never overwrites
							// currentUrl.
							view.loadUrl(currentUrl);
						}
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl)
		{
			handleLoadError(view, failingUrl);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			int errorCode = error.getErrorCode();
			
			// Both error callbacks pass the failing URL to handleLoadError, so older and newer
			// Android versions behave the same.
			handleLoadError(view, request.getUrl().toString());
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// Destroy WebView instance only.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}
		
		@SuppressLint("NewApi")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				WebResourceRequest request)
		{
			// Newer overload; both overloads end in handleUrl.
			return handleUrl(view, request.getUrl());
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is recorded but never loaded.
			if (url == null || url.equals(""))
			{
				lastLoadedUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);
			
			return handleUrl(view, uri);
		}
	}

    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// Restores the indicator when the menu is created after a load has already started.
		if (loading)
		{
			setLoadingIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key steps back through WebView history first and leaves the activity only when
		// no history remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
    	switch (item.getItemId())
    	{
    		case R.id.refresh:
    			if (webView != null)
    			{
    				// Loading currentUrl instead of reload() brings back a page that an error
    				// replaced with about:blank; reload() is used only when no page has started.
    				if (currentUrl != null)
    				{
    					webView.loadUrl(currentUrl);
    				}
    				else
    				{
    					webView.reload();
    				}
    			}
                return true;
    	}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		invokeWebViewMethod("onPause");
		// Stops cookie syncing while paused; onResume starts it again.
		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
											int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (pendingGeoCallback != null && pendingGeoOrigin != null) {
					// The result is true only if the array is non-empty and every entry is
					// granted: [GRANTED, DENIED] gives false, and an empty array from an
					// interrupted request also gives false.
					boolean granted = false;
					
					if (grantResults.length > 0) {
						for (int grantResult : grantResults) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								granted = false;
								break;
							}
							granted = true;
						}
					}
					
					pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
					// Cleared after answering, so a later result with no waiting prompt goes to
					// the superclass.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
				} else {
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (webView != null)
		{
			// Saves the WebView's back/forward state for restoreState in onCreate; skipped once
			// the render process loss has nulled webView.
			webView.saveState(outState);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
}
