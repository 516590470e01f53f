/*
 * Hosts a WebView that shows bundled HTML pages or a start page, with WebClient routing each link
 * and ChromeClient answering storage and location prompts. onCreate configures the view and picks
 * the first page from one of three sources: an asset path from the launching intent, saved state,
 * or a string resource. WebClient.handleUrl decides per link whether the WebView loads it or an
 * outside app opens it, recording the link in pendingUrl so a later about:blank navigation can
 * replay it. Page start and finish drive the loading flag and refresh item, and a failed main page
 * is blanked with a retry dialog for lastUrl. A location prompt waits in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult answers it.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class Htmlarchive_1605002902_504992fa5c extends MivorioActivity {

	/**
	 * Assigned in onCreate and set to null by onRenderProcessGone, which is why the back key,
	 * refresh, save-state and pause/resume paths check it for null first.
	 */
	WebView webView;
	/**
	 * -1 means not yet looked up; onCreate fills it from ActivityUtils only while it is still -1.
	 */
	int activityIndex = -1;
	private int savedIndex = -1;
	
	/**
	 * When true, handleUrl hands ordinary links and sms links to outside apps unless UriUtils
	 * keeps them in the WebView; nothing shown here changes it from false.
	 */
	private boolean openExternally = false;

	/**
	 * The last page whose load started, never about:blank; refresh, the error check and Retry all
	 * load or compare against it.
	 */
	private String lastUrl;
	
	/**
	 * True only between onResume and onPause; handleLoadError shows its dialog only then.
	 */
	private boolean isResumed;

	/**
	 * True from onPageStarted to onPageFinished, so a menu built mid-load can still show the
	 * loading state.
	 */
	private boolean loading = false;
	MenuItem refreshMenuItem;

	/**
	 * While false, every location prompt is denied without asking the user.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives zoom support, built-in zoom, overview mode and wide viewport together in onCreate.
	 */
	private boolean zoomEnabled = true;

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	private static AdHelper adHelper = new AdHelper();
	
	@Override
	protected final boolean isAdEnabled() {
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final String getActivityType() {
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Htmlarchive_1605002902_504992fa5c_activity_title);
	}
	
	
	@Override
	public final String[] getActivityClasses() {
		String[] result = getResources().getStringArray(R.array.activity_000_classes);
		return result;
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
	 * Expands the refresh item's action view while a page loads; onPageFinished collapses it, and
	 * it does nothing before the menu exists.
	 */
	protected final void updateRefreshItem() {
		if(refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}
	
	final class WebClient extends WebViewClient {
		/**
		 * The last link handleUrl or its helpers dealt with; an about:blank navigation replays it
		 * instead of showing the blank page.
		 */
		String pendingUrl = "";

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Dropping the reference after destroy keeps later callbacks away from the dead view;
			// returning true reports the crash as handled so the app process keeps running.
			if(webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@SuppressLint("InlinedApi")
		private boolean handleUrl(WebView view, Uri uri) {

			// Returns true when the app consumed the link and false to let the WebView load it.
			// Checks run in order: app URIs, then tel, sms, mailto, geo, market and vnd.youtube,
			// then the external branch, then the asset and about:blank cases.
			final String scheme = uri.getScheme();
			final String uriString = uri.toString();

			if(UriUtils.isAppUri(uri)) {
				boolean success = IntentUtils.openInternalUri(Htmlarchive_1605002902_504992fa5c.this, uri);
				if(!success) {
					Context context = getApplicationContext();
					String text = getString(
						R.string.failed_to_open_url,
						UriUtils.getDisplayUrl(uri));
					Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
					toast.show();
				}
				
				// Recorded even when opening failed, so an about:blank replay retries the same
				// URI.
				this.pendingUrl = uri.toString();
				return true;
			}

			if("tel".equals(scheme)) {
				// The tel URI is normalized before IntentFactory prepares it; each scheme passes
				// its own number to prepareUri.
				Uri dialUri = IntentFactory.prepareUri(UriUtils.normalizeTelUri(uri), 5432);
				startAction(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
				return true;
			}
			else if(!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.prepareUri(uri, 5432);
				launchUri(smsUri, scheme);
				return true;
			}
			else if("mailto".equals(scheme)) {
				Uri emailUri = IntentFactory.prepareUri(uri, 5418);
				startAction(Intent.ACTION_VIEW, emailUri, R.string.no_email_clients_configured);
				return true;
			}
			else if("geo".equals(scheme)) {
				Uri geoUri = IntentFactory.prepareUri(uri, 5418);
				startAction(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if("market".equals(scheme)) {
				Uri marketUri = IntentFactory.prepareUri(uri, 5432);
				startAction(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if("vnd.youtube".equals(scheme)) {
				Uri youTubeUri = IntentFactory.prepareUri(uri, 5383);
				startAction(Intent.ACTION_VIEW, youTubeUri, R.string.no_app_found_to_open_url);
				return true;
			}
			else if(openExternally) {
				Uri builtUri = null;
				String builtUriString = null;
				try {
					// Links UriUtils keeps in-app are loaded by the WebView even in external mode.
					if(UriUtils.shouldLoadInWebView(uri)) {
						pendingUrl = uriString;
						return false;
					}
					builtUri = IntentFactory.toExternalUri(uri);
					builtUriString = builtUri.toString();
					try {
						IntentUtils.openUrl(view.getContext(), builtUriString);
					} catch(ActivityNotFoundException e) {
						Toast.makeText(
							getApplicationContext(),
							R.string.no_app_found_to_open_url,
							Toast.LENGTH_SHORT).show();
					}
					pendingUrl = builtUriString;
					return true;
				} catch(Exception e) {
					// Fall through and report the failure below.
				}
				// Reached when toExternalUri or openUrl threw; the toast names the built URI when
				// one exists, otherwise the original, and only the built-URI case records the
				// built string as pending.
				if(UriUtils.shouldLoadInWebView(uri)) {
					Toast.makeText(
						getApplicationContext(),
						getString(R.string.failed_to_open_url,
							UriUtils.formatDisplayUrl(UriUtils.getDisplayUrl(uri))),
						Toast.LENGTH_SHORT).show();
				} else if(builtUri != null) {
					Toast.makeText(
						getApplicationContext(),
						getString(R.string.failed_to_open_url,
							UriUtils.getDisplayUrl(builtUri)),
						Toast.LENGTH_SHORT).show();
					pendingUrl = builtUriString;
					return true;
				} else {
					Toast.makeText(
						getApplicationContext(),
						getString(R.string.failed_to_open_url,
							UriUtils.getDisplayUrl(uri)),
						Toast.LENGTH_SHORT).show();
				}
				pendingUrl = uriString;
				return true;
			}

			// This exact asset URL always loads in the WebView and leaves pendingUrl unchanged.
			if("file:///android_asset/webkit/".equals(uriString)) {
				return false;
			}
			else if("about:blank".equalsIgnoreCase(uriString)) {
				Uri pendingUri = Uri.parse(pendingUrl);
				String pendingScheme = pendingUri != null ? pendingUri.getScheme() : null;
				boolean validScheme = "mivorio".equals(pendingScheme)
					|| "tel".equals(pendingScheme)
					|| "mailto".equals(pendingScheme)
					|| "geo".equals(pendingScheme)
					|| "market".equals(pendingScheme)
					|| "vnd.youtube".equals(pendingScheme)
					|| "sms".equals(pendingScheme)
					|| "smsto".equals(pendingScheme);
				if(validScheme) {
					handleUrl(view, pendingUri);
				} else {
					view.loadUrl(pendingUrl);
				}
				return true;
			}
			// An ordinary link is remembered and left to the WebView.
			this.pendingUrl = uriString;
			return false;
			
		}

		/**
		 * Records the URI before trying, so it stays pending even if no activity handles the
		 * action; a zero resource id suppresses the toast. Callers in handleUrl ignore the result.
		 */
		private boolean startAction(String action, Uri uri, int errorStringResId) {
			pendingUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch(Exception e) {
				if(errorStringResId != 0) {
					Toast.makeText(getApplicationContext(), errorStringResId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Like startAction, but IntentUtils builds the intent from the URI and scheme, and failure
		 * always shows the generic no-app toast.
		 */
		private boolean launchUri(Uri uri, String scheme) {
			pendingUrl = uri.toString();
			try {
				Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch(Exception e) {
				Toast.makeText(
					getApplicationContext(),
					R.string.no_app_found_to_open_url,
					Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Newer WebView versions call this request overload; older ones call the String
			// overload below, and both end in handleUrl.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed without loading anything.
			if(url == null || url.equals("")) {
				this.pendingUrl = url;
				return true;
			}
			return handleUrl(view, Uri.parse(url));
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Htmlarchive_1605002902_504992fa5c.this.loading = false;
			if(refreshMenuItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			// Flushes cookies once per finished page so they persist.
			CookieSyncManager.getInstance().sync();
			// Clears back history after a blank page loads, as after a load error.
			if(url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Skipping about:blank keeps lastUrl pointing at the real page for refresh and Retry.
			if(!url.equals("about:blank")) {
				lastUrl = url;
			}
			Htmlarchive_1605002902_504992fa5c.this.loading = true;
			updateRefreshItem();
		}
		
		private void handleLoadError(WebView view, String url) {
			if(lastUrl == null || !lastUrl.equals(url)) {
				return;
			}
			// Blanking replaces the error page, and since onPageStarted ignores about:blank,
			// lastUrl still holds the failing URL for Retry.
			view.loadUrl("about:blank");
			// The dialog is shown only while the activity is in the foreground and not finishing.
			if(isResumed && !isFinishing()) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1605002902_504992fa5c.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(lastUrl != null) {
							view.loadUrl(lastUrl);
						}
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		@SuppressLint("NewApi")
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			String url = request.getUrl().toString();
			handleLoadError(view, url);
		}
		
	}

	/**
	 * Both location permissions are requested together with request code 1, which
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@SuppressLint("NewApi")
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes, or results with no pending prompt, go to the superclass.
		if(requestCode != 1
			|| pendingGeoCallback == null
			|| pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// Granted only when the result is non-empty and every entry is granted; [GRANTED, DENIED]
		// gives false, and an empty array counts as denied.
		boolean granted = grantResults.length > 0;
		if(granted) {
			for(int grantResult : grantResults) {
				granted &= grantResult == PackageManager.PERMISSION_GRANTED;
			}
		}
		// The third argument false stops the WebView from retaining the decision; clearing the
		// fields afterwards stops a second result from answering again.
		pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

	final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, so a 5 MB estimate yields a 10 MB quota.
			final long breatheRoom = estimatedSize * 2;
			quotaUpdater.updateQuota(breatheRoom);
		}

		@SuppressLint("NewApi")
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if(!Htmlarchive_1605002902_504992fa5c.this.geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			// With both permissions already held, the page is allowed at once.
			if(android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1605002902_504992fa5c.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1605002902_504992fa5c.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
			} else {
				// Stored before any request so onRequestPermissionsResult can answer the page
				// later.
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;
				// When a rationale is due, a dialog explains first; OK starts the system request,
				// while Cancel or dismissing denies the page.
				if(ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1605002902_504992fa5c.this, Manifest.permission.ACCESS_FINE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1605002902_504992fa5c.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					String messageText = getString(R.string.location_permission_request);
					
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
								case DialogInterface.BUTTON_NEGATIVE: {
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								}
								case DialogInterface.BUTTON_POSITIVE: {
									ActivityCompat.requestPermissions(Htmlarchive_1605002902_504992fa5c.this, locationPermissions, 1);
									return;
								}
							}
						}
					};

					DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						}
					};
					
					android.support.v7.app.AlertDialog.Builder dialogBuilder =
						new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1605002902_504992fa5c.this)
							.setMessage(messageText)
							.setPositiveButton(android.R.string.ok, onClickListener)
							.setNegativeButton(android.R.string.cancel, onClickListener)
							.setOnCancelListener(onCancelListener);
					dialogBuilder.create().show();
				} else {
					// No rationale needed, so the system request starts directly.
					ActivityCompat.requestPermissions(Htmlarchive_1605002902_504992fa5c.this, locationPermissions, 1);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(activityIndex == -1) {
			activityIndex = ActivityUtils.indexOfActivity(this);
		}

		setActivityTitle(R.string.Htmlarchive_1605002902_504992fa5c_activity_title);
		// Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
		// onResume.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebClient());
		// Setup WebView options...
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
			// On API 21 and up, mixed content is allowed in compatibility mode and third-party
			// cookies are accepted.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		// Turn on Plugins in WebView
		if(Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Keeps pinch zoom while hiding the on-screen zoom buttons.
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads open in an app for the reported MIME type, falling back to IntentUtils.openUrl
		// if none exists.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(intent);
				} catch(ActivityNotFoundException e) {
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
		});

		String fileUrl = "";
		Intent intent = getIntent();
		if(intent != null) {
			fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.NAVIGATION_PAGE");
		}
		if(fileUrl != null && !fileUrl.equals("") && staysInAssetFolder(fileUrl)) {
			fileUrl = "file:///android_asset/Htmlarchive_1605002902_504992fa5c" + fileUrl;
			webView.loadUrl(fileUrl);
		} else {
			if(savedInstanceState != null) {
				// Saved state is restored only when the intent named no usable page.
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Htmlarchive_1605002902_504992fa5c_webview_content));
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdManager.AdSize.NONE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshMenuItem = menu.findItem(R.id.refresh);
		// A load may already be running when the menu is built, so the loading state is reapplied
		// here.
		if(loading) {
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
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key steps back through WebView history first and leaves the activity only
			// when there is none.
			if(webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.refresh) {
			if(webView != null) {
				// lastUrl is preferred because after a load error the current page is about:blank.
				if(lastUrl != null) {
					webView.loadUrl(lastUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView through reflection; lookup and call failures are ignored.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(webView != null) {
			// Saves the WebView's history into the bundle that onCreate restores from.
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

	// Returns false if the page path would leave the activity's asset folder.
	private static boolean staysInAssetFolder(String page) {
		// Splits on both slash kinds: "/a/../b.html" returns false and "/a/b.html" returns true; a
		// URI with no path passes.
		String path = Uri.parse(page).getPath();
		if(path == null) {
			return true;
		}
		for(String segment : path.split("[/\\\\]")) {
			if(segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	// Calls a no-argument WebView method by reflection, ignoring failures.
	private void invokeWebViewMethod(String name) {
		if(webView != null) {
			try {
				// getMethod finds only public methods, so a name WebView lacks is ignored.
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch(NoSuchMethodException e) {
			} catch(IllegalAccessException e) {
			} catch(InvocationTargetException e) {
			}
		}
	}
	
}
