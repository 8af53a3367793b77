/*
 * Activity that shows web content in a full-window WebView. The page comes from, in order, saved
 * instance state, a URL extra, or an HTML string extra. A custom WebViewClient takes every
 * navigation and handles close, external and telephone links itself. A WebChromeClient finishes
 * the activity when certain windows close and raises the database quota when it runs out. A close
 * button, a touch outside the WebView, or a close link all finish the activity.
 * onSaveInstanceState saves the WebView state so onCreate can restore it.
 */
package com.amazon.geo.client.maps.places;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Region;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.List;

public class WebViewActivity extends Activity {
	private class UPNWebViewClient extends WebViewClient {

		private final String TAG = MapsLog.getTag(UPNWebViewClient.class);

		public UPNWebViewClient(final Context context) {
		}

		@ThreadRestricted("UI")
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// Links with this prefix are opened outside the activity, after the prefix is
			// stripped.
			final String scheme = "web:";

			if (url.startsWith("close://")) {
				MapsLog.info(TAG, "Close button clicked, shutting down webview "
						+ url);
				WebViewActivity.this.finish();
			} else if (url.startsWith(scheme)) {
				final Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url.substring(scheme.length())));
				try {
					startActivity(intent);
				} catch (final ActivityNotFoundException e) {
					MapsLog.info(TAG, "No app handles url: " + url);
					// If no app can open the link, the activity stays open and the page stays as
					// it was.
					return true;
				}
				// Finishes only once another activity has started for the link.
				WebViewActivity.this.finish();
			} else if (url.startsWith("tel:")) {
				final PackageManager packManager = WebViewActivity.this
						.getPackageManager();
				// Looks for any activity handling ACTION_DIAL for this uri first; if there is none,
				// only a toast is shown. ACTION_CALL would need the CALL_PHONE permission.
				final List<ResolveInfo> list = packManager
						.queryIntentActivities(new Intent(
								Intent.ACTION_DIAL, Uri.parse(url)),
								PackageManager.GET_INTENT_FILTERS);

				if (list == null || list.size() == 0) {
					MapsLog.info(TAG, "No app receives tel: uri protocol.");
					final Toast msg = Toast
							.makeText(
									WebViewActivity.this,
									"There are no apps that allow phone calls on this device.",
									Toast.LENGTH_SHORT);
					// Centres the toast, using half of its default offsets.
					msg.setGravity(Gravity.CENTER, msg.getXOffset()
							/ 2, msg.getYOffset() / 2);
					msg.show();
				} else {
					MapsLog.info(TAG,
							"Starting dialer for telephone link.");
					final Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					// Started as an activity handled by one of the apps found above.
					startActivity(intent);
				}
			} else {
				// Every other URL loads in this same WebView.
				view.loadUrl(url);
			}

			// Always true, so the WebView never handles a navigation by itself; every branch above
			// decides the outcome.
			return true;
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode,
				final String description, final String failingUrl) {
			MapsLog.info(TAG, "Webview error: " + description
					+ ", failingUrl: " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(final WebView view,
				final SslErrorHandler handler, final SslError error) {
			// Pages with certificate errors are cancelled rather than shown, and the error is only
			// logged.
			MapsLog.info(TAG, "SSL error received: " + error);
			// Pages with invalid certificates are not loaded.
			handler.cancel();
		}
	}

	// Strings used to reference the strings inside the intent
	public static final String WEB_VIEW_URL = "url";
	/**
	 * Key of an HTML string, used only when neither saved state nor a URL is present.
	 */
	public static final String WEB_VIEW_URL_STRING = "web_string";
	/**
	 * The close bar is hidden only when this extra equals "hide" exactly; any other value or no
	 * value leaves it shown.
	 */
	public static final String HIDE_CLOSE_BUTTON = "closebtn";

	// Hang on to the WebView object for when we are saving instance state
	private WebView webView;

	@ThreadRestricted("UI")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		// The three extras are read below from this bundle.
		final Bundle bundle = getIntent().getExtras();
		final String urlToLoad = bundle.getString(WEB_VIEW_URL);
		final String htmlPreLoad = bundle.getString(WEB_VIEW_URL_STRING);
		webView = (WebView) findViewById(R.id.webview);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		// One private app directory serves as both the web database path and the geolocation
		// database path.
		final String databaseCache = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();

		webView.getSettings().setDatabasePath(databaseCache);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(databaseCache);
		webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new UPNWebViewClient(this));
		// Finishes the activity when a page closes a window whose title matches one of two fixed
		// strings; other windows are ignored.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(final WebView window) {
				if (window.getTitle().equals("Your Ad Wallet")
						|| window.getTitle().equals("Deal Finder")) {
					WebViewActivity.this.finish();
				}
			}

			@Override
			public void onExceededDatabaseQuota(final String url,
					final String databaseIdentifier,
					final long currentQuota, final long estimatedSize,
					final long totalUsedQuota,
					final WebStorage.QuotaUpdater quotaUpdater) {
				MapsLog.debug("upnext", "We exceeded the quota for db: "
						+ databaseIdentifier + " for url: " + url
						+ ", curSize: " + currentQuota);
				// Raises the quota to a fixed 500000 bytes, whatever size the page asked for.
				quotaUpdater.updateQuota(500000);
			}
		});
		// If a url was set, load the content of the url into the web view
		if (savedInstanceState != null) {
			// Saved state comes first so a recreated activity keeps its page history instead of
			// reloading the original URL.
			webView.restoreState(savedInstanceState);
		} else if (urlToLoad != null) {
			webView.loadUrl(urlToLoad);
		} else {
			// Otherwise we assume web content is stored in the html string
			webView.loadDataWithBaseURL(null, htmlPreLoad, "text/html", "UTF-8",
					"about:blank");
		}
		
		// The bar lookup is null-checked, so a layout without this bar still works.
		final LinearLayout layoutBar = (LinearLayout) findViewById(R.id.closeWebViewBar);
		
		if (layoutBar != null) {
			final String closeButtonHide = bundle.getString(HIDE_CLOSE_BUTTON);
			if (closeButtonHide != null && closeButtonHide.equals("hide")) {
				layoutBar.setVisibility(View.GONE);
			}
		}

		final ImageButton imageButton = (ImageButton) findViewById(R.id.closeWebViewButton);
		// The button finishes the activity even when HIDE_CLOSE_BUTTON has hidden its bar.
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				WebViewActivity.this.finish();
			}
		});
	}

	@ThreadRestricted("UI")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		// Get the layout bounds for the webview
		final Region dialogRegion = new Region(webView.getLeft(),
				webView.getTop(), webView.getRight(), webView.getBottom());

		// If the user touched outside of the WebView, close the activity
		if (!dialogRegion.contains(x, y)) {
			finish();
		}

		// Every touch is reported as consumed, whether or not it finished the activity.
		return true;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Guards against saving before onCreate has set the WebView.
		if (webView != null) {
			webView.saveState(outState);
		}
	}
}
