/*
 * Robolectric test of the About flow. A link on the main screen starts the About activity, whose
 * WebView loads the configured address. The activity shows an indeterminate progress bar while a
 * page loads, hides it on finish or pause, and clears history when back is pressed.
 * AppLauncher.reset after each test restores the process-wide state.
 */
package pt.sapo.android.transportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@After
	public void tearDown() throws Exception {
		AppLauncher.reset();
	}

	/** Whether the window shows an indeterminate progress indicator. */
	private static boolean loading(View decor) {
		// Walks the whole decor tree, so any visible indeterminate bar counts wherever the window
		// places it.
		for (ProgressBar bar : AppLauncher.views(decor, ProgressBar.class)) {
			if (bar.isIndeterminate() && bar.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aboutLinkOpensTheAboutPageWithItsLoadingIndicator() {
		RealTransportesFragmentActivity main = AppLauncher.launch().start().resume().get();
		WebView mainWebView = (WebView) main.findViewById(R.id.webview);
		// Handing the About link straight to the WebViewClient stands for a tap in the page; the
		// Intent it starts is then used to build About.
		shadowOf(mainWebView).getWebViewClient().shouldOverrideUrlLoading(mainWebView, "http://transportes.example/About/");
		Intent intent = shadowOf(main).getNextStartedActivity();

		ActivityController<About> controller = Robolectric.buildActivity(About.class, intent).setup();
		About about = controller.get();
		View decor = about.getWindow().getDecorView();
		WebView webView = (WebView) about.findViewById(R.id.about_webview);
		assertEquals("http://about.transportes.example/", shadowOf(webView).getLastLoadedUrl());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, "http://about.transportes.example/", null);
		assertTrue(loading(decor));
		client.onPageFinished(webView, "http://about.transportes.example/");
		assertTrue(!loading(decor));

		// This load is started but never finished, so only the pause can hide the indicator here.
		client.onPageStarted(webView, "http://about.transportes.example/", null);
		controller.pause();
		assertTrue(!loading(decor));

		about.onBackPressed();
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
		assertTrue(about.isFinishing());
	}
}
