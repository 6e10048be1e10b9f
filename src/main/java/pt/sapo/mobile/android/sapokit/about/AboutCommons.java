/*
 * Loads a web page into an activity that implements AboutInterface, doing all set-up in the
 * constructor. It sets up the title bar, optionally makes the window fullscreen, and finds the
 * WebView and the page address by resource name. It then ties the loading indicator to page start
 * and finish; clearWebView later stops the page and empties its history and cache.
 */
package pt.sapo.mobile.android.sapokit.about;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pt.sapo.mobile.android.sapokit.about.interfaces.AboutInterface;

/**
 * Shows the about page in the WebView about_webview of the activity's layout. The page's address is
 * the application's string about_url.
 */
public class AboutCommons {

	private final AboutInterface aboutInterface;
	private final WebView webView;

	public AboutCommons(AboutInterface aboutInterface) {
		this.aboutInterface = aboutInterface;
		// The interface object must itself be the Activity, or this cast throws
		// ClassCastException.
		Activity activity = (Activity) aboutInterface;

		aboutInterface.initializeCustomTitleBar();
		if (aboutInterface.isFullscreen()) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		String packageName = activity.getPackageName();
		// The view is looked up by name at run time, so the activity's layout must contain a view
		// with the id about_webview.
		webView = (WebView) activity.findViewById(activity.getResources().getIdentifier("about_webview", "id",
				packageName));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The indicator starts only when the activity asks for it, and
				// stopRefreshAnimation checks the same flag, so start and stop stay paired.
				if (AboutCommons.this.aboutInterface.activateIndeterminateProgress()) {
					AboutCommons.this.aboutInterface.startLoading();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				stopRefreshAnimation();
			}
		});
		webView.loadUrl(activity.getString(activity.getResources().getIdentifier("about_url", "string", packageName)));
	}

	/** Stops the loading indicator. */
	public void stopRefreshAnimation() {
		if (aboutInterface.activateIndeterminateProgress()) {
			aboutInterface.stopLoading();
		}
	}

	/** Stops the page and clears the WebView. */
	public void clearWebView() {
		webView.stopLoading();
		webView.clearHistory();
		webView.clearCache(true);
	}
}
