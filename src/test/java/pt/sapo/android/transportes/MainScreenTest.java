/*
 * Robolectric tests of the main screen, started the way the launcher starts it. They cover the
 * launch flag, the splash, the four-entry navigation list, how choices and web-app paths load and
 * select entries, Up and Back, outbound links, load errors, set-up after a page finishes, and
 * recreation. Tests drive the WebViewClient and the JavaScript bridge directly and idle the main
 * looper so posted work runs. AppLauncher.reset afterwards clears the worker and the static state
 * the process shares.
 */
package pt.sapo.android.transportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private ActivityController<RealTransportesFragmentActivity> controller;
	private RealTransportesFragmentActivity main;
	private WebView webView;

	/**
	 * Creates the screen through the launcher path, then runs start, resume and visible and idles
	 * the main looper, so work posted during start-up has run before any check.
	 */
	private void start() {
		controller = AppLauncher.launch();
		main = controller.get();
		webView = (WebView) main.findViewById(R.id.webview);
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first because some loads are posted to the main looper rather than made at once.
	 */
	private String lastUrl() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	private WebViewClient client() {
		return shadowOf(webView).getWebViewClient();
	}

	@After
	public void tearDown() throws Exception {
		AppLauncher.reset();
	}

	@Test
	public void launcherMarksTheLaunchOpensTheMainScreenAndFinishes() {
		TransportesApp app = (TransportesApp) RuntimeEnvironment.getApplication();
		// An ACTION_VIEW intent is not a launcher launch, so the activity finishes without marking
		// one.
		TransportesFragmentActivity other = Robolectric.buildActivity(TransportesFragmentActivity.class,
				new Intent(Intent.ACTION_VIEW)).setup().get();
		assertFalse(app.consumeEventApplicationLaunch());
		assertTrue(other.isFinishing());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		TransportesFragmentActivity first = Robolectric.buildActivity(TransportesFragmentActivity.class, launcher)
				.setup().get();
		assertEquals(RealTransportesFragmentActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
		// The flag is consumed by the first read, so the second read is false.
		assertTrue(app.consumeEventApplicationLaunch());
		assertFalse(app.consumeEventApplicationLaunch());
	}

	@Test
	public void mainScreenShowsSplashServiceAndFourSections() {
		// The URL is checked after create and before start, which shows that the first page load
		// happens in onCreate.
		controller = AppLauncher.launch();
		webView = (WebView) controller.get().findViewById(R.id.webview);
		assertEquals("http://transportes.example/horarios", shadowOf(webView).getLastLoadedUrl());
		main = controller.start().resume().visible().get();

		DialogFragment splash = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(splash instanceof SplashDialogFragment);
		assertTrue(splash.getDialog().isShowing());

		ActionBar actionBar = main.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		SpinnerAdapter entries = AppLauncher.navigation(main.getWindow().getDecorView()).getAdapter();
		// The expected order of entries. Index 1 is itinerarios and index 2 is favoritos, which
		// later tests rely on.
		String[] titles = { "Horários", "Itinerários", "Favoritos", "Sobre" };
		int[] icons = { R.drawable.horarios, R.drawable.itinerarios, R.drawable.favoritos, R.drawable.sobre };
		assertEquals(4, entries.getCount());
		for (int i = 0; i < 4; i++) {
			TextView row = (TextView) entries.getView(i, null, null);
			assertEquals(titles[i], row.getText().toString());
			// Index 0 of getCompoundDrawables is the left drawable, where ActionBarMenuAdapter
			// puts the icon.
			assertEquals(icons[i], shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
		}
	}

	@Test
	public void choosingAnEntryLoadsItsPath() {
		start();
		// the host reports the selection a second time once the looper idles: the first load is the choice
		main.getSupportActionBar().setSelectedNavigationItem(1);
		// The chosen path goes to the page's own script as a javascript: URL, not as a new page
		// address.
		assertEquals("javascript:Transport.appWebViewLoadUrl('/itinerarios')", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void webAppSelectsTheEntryAndShowsUpAwayFromMainPaths() throws Exception {
		start();
		Object javaScript = shadowOf(webView).getJavascriptInterface("Android");
		// The bridge method is reached by reflection. The annotation check matters because only
		// annotated methods are callable from the page's script.
		Method method = javaScript.getClass().getMethod("shouldOverrideUrlLoading", String.class);
		assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
		method.setAccessible(true);
		ActionBar actionBar = main.getSupportActionBar();

		// Returning false leaves the load to the WebView. A path under favoritos selects entry 2,
		// and because it lies deeper than the main path, Up is shown.
		assertEquals(false, method.invoke(javaScript, "http://transportes.example/favoritos/linha/7"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, actionBar.getSelectedNavigationIndex());
		assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		// A main path itself selects its entry and clears Up.
		method.invoke(javaScript, "http://transportes.example/itinerarios");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, actionBar.getSelectedNavigationIndex());
		assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Test
	public void upLoadsTheMainPathAndBackGoesBackInHistory() throws Exception {
		start();
		Object javaScript = shadowOf(webView).getJavascriptInterface("Android");
		Method method = javaScript.getClass().getMethod("shouldOverrideUrlLoading", String.class);
		method.setAccessible(true);
		// A path two levels below itinerarios, so Up should lead back to /itinerarios.
		method.invoke(javaScript, "http://transportes.example/itinerarios/de/a");
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals("javascript:Transport.appWebViewLoadUrl('/itinerarios')", lastUrl());

		// With history faked, Back steps back in the WebView and the activity stays open.
		shadowOf(webView).setCanGoBack(true);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(main.isFinishing());
	}

	@Test
	public void linksOpenTheAdvertiserOrTheAboutScreen() {
		start();
		// Links to the ad host leave the app as ACTION_VIEW, and the About path starts an intent
		// that resolves to About. Other app paths return false and start nothing.
		assertTrue(client().shouldOverrideUrlLoading(webView, "http://pub.sapo.pt/promo"));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://pub.sapo.pt/promo", view.getDataString());

		assertTrue(client().shouldOverrideUrlLoading(webView, "http://transportes.example/About/"));
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals("pt.sapo.android.transportes.ABOUT", about.getAction());
		ResolveInfo resolved = main.getPackageManager().resolveActivity(about, 0);
		assertEquals(About.class.getName(), resolved.activityInfo.name);

		assertFalse(client().shouldOverrideUrlLoading(webView, "http://transportes.example/horarios/linha/1"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void loadErrorShowsTheErrorDialogWithRetryAndClose() {
		start();
		// -2 is WebViewClient's host lookup error. The page is blanked with a black body, and the
		// error dialog is shown.
		client().onReceivedError(webView, -2, "host lookup", "http://transportes.example/horarios");
		assertEquals("<body bgcolor=\"#000\"></body>", shadowOf(webView).getLastLoadData().data);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Não foi possível ligar ao serviço. Verifique a sua ligação à internet.",
				shadowOf(dialog).getMessage().toString());

		// Retry loads the service's root address, not the URL that failed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("http://transportes.example", lastUrl());
		assertFalse(main.isFinishing());

		client().onReceivedError(webView, -2, "host lookup", "http://transportes.example");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void pageFinishedSetsUpTheWebAppDismissesTheSplashAndAsksForAPromotionOnce() {
		start();
		TransportesApp app = (TransportesApp) main.getApplication();
		client().onPageFinished(webView, "http://transportes.example/horarios");
		assertEquals("javascript:Transport.appWebViewSetup()", shadowOf(webView).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportFragmentManager().executePendingTransactions();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
		// The launcher launch marked in start() was consumed by this first finished page.
		assertFalse(app.consumeEventApplicationLaunch());

		// A launch marked after the first finished page is still there after the next one
		// finishes, so only the first finished page acts on the flag.
		app.markApplicationLaunch();
		client().onPageFinished(webView, "http://transportes.example/horarios");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.consumeEventApplicationLaunch());
	}

	@Test
	public void selectedEntrySurvivesRecreation() {
		start();
		// Entry 2, chosen before recreation, must be selected again on the new instance, which
		// also gets its own WebView.
		main.getSupportActionBar().setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, controller.get().getSupportActionBar().getSelectedNavigationIndex());
		assertNotNull(controller.get().findViewById(R.id.webview));
	}
}
