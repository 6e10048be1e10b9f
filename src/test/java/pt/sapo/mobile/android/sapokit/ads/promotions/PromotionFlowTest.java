/*
 * Drives the promotion flow with the app's HTTP traffic routed through a local proxy: a
 * PromotionServer answers the promotion, image and view requests, and a SilentServer serves as a
 * host that never answers. The tests cover fetching on one launch and showing on the next, the
 * dialog's three exits and its metric, dropping 1x1 and incomplete ads, keeping no image answered
 * with an error, and the retry schedule. setUp stores SELF_CAPPING in the AutoPromotionCapping
 * preferences and waits for the worker; tearDown resets AppLauncher.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import promotion.PromotionServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.transportes.AppLauncher;
import pt.sapo.android.transportes.RealTransportesFragmentActivity;
import pt.sapo.android.transportes.TransportesApp;
import pt.sapo.mobile.android.sapokit.ads.R;
import pt.sapo.mobile.android.sapokit.ads.promotions.activities.AutoPromotionActivity;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionStatus;
import pt.sapo.mobile.android.sapokit.ads.promotions.network.AutoPromotionWorker;
import pt.sapo.mobile.android.sapokit.ads.promotions.network.ServerCommunicationsAutoPromotion;

@RunWith(RobolectricTestRunner.class)
public class PromotionFlowTest {

	/**
	 * The Robolectric application cast to TransportesApp; the tests poll its promotion bean for
	 * status changes.
	 */
	private TransportesApp app;

	/** Waits until the condition holds, failing after five seconds. */
	static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 10 ms up to 500 times, about five seconds. The final assertion calls the
		// condition once more, so a condition that turned true during the last sleep still passes,
		// and one still false fails.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
		}
		assertEquals(true, condition.call());
	}

	@Before
	public void setUp() throws Exception {
		app = (TransportesApp) RuntimeEnvironment.getApplication();
		// Stored before awaitWorker and before any launch in the test, so every launch reads this
		// value.
		app.getSharedPreferences("AutoPromotionCapping", Context.MODE_PRIVATE).edit().putInt("SELF_CAPPING", 5).commit();
		AppLauncher.awaitWorker();
	}

	@After
	public void tearDown() throws Exception {
		AppLauncher.reset();
	}

	/**
	 * Builds the fields that PromotionServer wraps as {"ad": {...}}. TTL is formatted as
	 * yyyy-MM-dd HH:mm:ss one day (86400000 ms) ahead in the default time zone, so it lies in the
	 * future when parsed.
	 */
	static Map<String, String> ad(String size) {
		Map<String, String> ad = new HashMap<String, String>();
		ad.put("viewURL", "http://pub.ads.example/view?id=7");
		ad.put("imageURL", "http://img.ads.example/promo.png");
		ad.put("targetURL", "http://shop.example/offer");
		ad.put("TTL", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L)));
		ad.put("size", size);
		ad.put("titleText", "Nova app");
		ad.put("actionText", "Instalar");
		return ad;
	}

	@Test
	public void promotionIsFetchedOnOneLaunchAndShownOnTheNext() throws Exception {
		PromotionServer server = new PromotionServer(ad("300x250"),
				Files.readAllBytes(Paths.get("src/main/res/drawable/sobre.png")));
		// The proxy properties send requests for the example hosts to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		// First launch: the promotion and its image are fetched, the image is cached as
		// autoPromotionBitmap, and the status reaches SHOW, but no activity is started on this
		// launch.
		RealTransportesFragmentActivity main = pageFinished();
		await(() -> app.getAutoPromotionBean().getAutoPromotionStatus() == AutoPromotionStatus.SHOW);
		assertEquals(1, server.getPromotionRequests());
		assertTrue(new File(app.getCacheDir(), "autoPromotionBitmap").length() > 0);
		assertNull(shadowOf(main).getNextStartedActivity());

		// The second launch starts AutoPromotionActivity for the promotion fetched before.
		Intent intent = shadowOf(pageFinished()).getNextStartedActivity();
		assertEquals(AutoPromotionActivity.class.getName(), intent.getComponent().getClassName());
		// The intent goes through a Parcel and is read back, so the activity receives its extras
		// in parceled form rather than as the objects held in memory.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		AutoPromotionActivity activity = Robolectric.buildActivity(AutoPromotionActivity.class,
				Intent.CREATOR.createFromParcel(parcel)).setup().get();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Nova app", shadowOf(dialog).getTitle().toString());
		assertEquals("Instalar", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Agora não", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertNotNull(((ImageView) dialog.findViewById(R.id.iv_promotion)).getDrawable());
		// Showing the dialog requests the view address once, which the server counts as one print.
		await(() -> server.getPrints() == 1);
		assertFalse(activity.isFinishing());
		server.stop();
	}

	@Test
	public void dialogOpensTheTargetAsABrowsableLinkSendsTheMetricAndFinishesWhenClosed() throws Exception {
		// The bean is built directly with a TTL one day ahead, then given the path of a real PNG
		// as its cached image.
		AutoPromotionBean bean = new AutoPromotionBean("Nova app", "http://img.ads.example/promo.png", "Instalar",
				System.currentTimeMillis() + 86400000L, "http://pub.ads.example/view?id=7", "http://shop.example/offer");
		bean.updateAutoPromotionBean(new File("src/main/res/drawable/sobre.png").getAbsolutePath());
		Intent intent = new Intent(app, AutoPromotionActivity.class).putExtra("AP", (Parcelable) bean);

		List<String> sent = SapoAnalytics.getInstance(app).getTracker("transportes.example").sent;
		// The size is taken first, so the check looks only at the line this activity's setup
		// sends: a PageRequest with the section list [AutoPromotion].
		int sentBefore = sent.size();
		AutoPromotionActivity byButton = Robolectric.buildActivity(AutoPromotionActivity.class, intent).setup().get();
		assertEquals("transportes.example PageRequest PageRequest [AutoPromotion]", sent.get(sentBefore));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the started intent and
		// finishing state are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertBrowsable(shadowOf(byButton).getNextStartedActivity());
		assertTrue(byButton.isFinishing());

		// The same intent is reused: the image click behaves like the positive button, while the
		// negative button finishes without starting anything.
		AutoPromotionActivity byImage = Robolectric.buildActivity(AutoPromotionActivity.class, intent).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_promotion).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertBrowsable(shadowOf(byImage).getNextStartedActivity());
		assertTrue(byImage.isFinishing());

		AutoPromotionActivity refused = Robolectric.buildActivity(AutoPromotionActivity.class, intent).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertTrue(refused.isFinishing());
	}

	private static void assertBrowsable(Intent link) {
		// Expects an implicit VIEW intent for the target URL with category BROWSABLE and no
		// component, so the system picks the handler.
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://shop.example/offer", link.getDataString());
		assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertNull(link.getComponent());
	}

	@Test
	public void sizeOneByOneAndIncompletePromotionsAreIgnored() throws Exception {
		Map<String, String> incomplete = ad("300x250");
		incomplete.remove("targetURL");
		// One ad has size 1x1 and the other lacks targetURL. Each gets its own server and proxy,
		// and each must be requested exactly once yet end as IGNORE.
		for (Map<String, String> ad : Arrays.asList(ad("1x1"), incomplete)) {
			PromotionServer server = new PromotionServer(ad, new byte[0]);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			AutoPromotionBean bean = new ServerCommunicationsAutoPromotion(app, new int[] { 300, 250 })
					.downloadPromotion(AutoPromotionUtils.getAutoPromotionUrl(null));
			assertEquals(1, server.getPromotionRequests());
			assertEquals(AutoPromotionStatus.IGNORE, bean.getAutoPromotionStatus());
			server.stop();
		}
	}

	@Test
	public void imageAnsweredWithAnErrorIsNotKept() throws Exception {
		PromotionServer server = new PromotionServer(ad("300x250"), new byte[0]);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ServerCommunicationsAutoPromotion communications = new ServerCommunicationsAutoPromotion(app, new int[] { 300, 250 });
		// missing.png is not the ad's image path, so PromotionServer answers 404. The download
		// then throws IOException and leaves no autoPromotionBitmap file in the cache.
		assertThrows(IOException.class, () -> communications.downloadAutoPromotionImage("http://img.ads.example/missing.png"));
		assertFalse(new File(app.getCacheDir(), "autoPromotionBitmap").exists());
		server.stop();
	}

	/** Starts the app from the launcher and lets its page finish. */
	private static RealTransportesFragmentActivity pageFinished() {
		RealTransportesFragmentActivity main = AppLauncher.launch().start().resume().get();
		WebView webView = (WebView) main.findViewById(pt.sapo.android.transportes.R.id.webview);
		// The page end is signalled by calling the client's onPageFinished directly, and the main
		// looper is then idled so the work it posts runs before the caller checks.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://transportes.example/horarios");
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void unreachableServerIsRetriedAfterOneThreeAndSevenSecondsThenFails() throws Exception {
		// each attempt is four connections: the HTTP client retries a silent server three times itself
		final SilentServer server = new SilentServer(false);
		AutoPromotionBean.smallerSize = 320;
		AutoPromotionWorker.sendDownloadPromotionMessage("http://pub.ads.example/mobile.php");
		awaitConnections(server, 4);
		// For each retry delay of 1000 and 3000 ms, the looper is idled one ms short of the delay
		// and the test sleeps 200 ms of real time. It then checks that no connection came early,
		// advances the last ms and waits for four more. For example, with 4 connections, idling
		// 999 ms leaves 4, and the next ms brings 8.
		for (int wait : new int[] { 1000, 3000 }) {
			int connections = server.requests.size();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait - 1));
			Thread.sleep(200);
			assertEquals(connections, server.requests.size());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			awaitConnections(server, connections + 4);
		}
		// Advancing 7000 ms ends the retries: the status becomes FAIL_FETCH with no further
		// attempt, leaving 12 connections, three attempts of four.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		await(() -> app.getAutoPromotionBean().getAutoPromotionStatus() == AutoPromotionStatus.FAIL_FETCH);
		assertEquals(12, server.requests.size());

		// The bitmap download follows the same schedule: 16 connections after its first attempt,
		// 20 after 1 s, 24 after 3 s, then FAIL_BITMAP after 7 s.
		AutoPromotionWorker.sendDownloadPromotionBitmapMessage("http://img.ads.example/p.png");
		awaitConnections(server, 16);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		awaitConnections(server, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		awaitConnections(server, 24);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		await(() -> app.getAutoPromotionBean().getAutoPromotionStatus() == AutoPromotionStatus.FAIL_BITMAP);
		server.close();
	}

	private static void awaitConnections(final SilentServer server, final int connections) throws Exception {
		// The wait is for an exact count, so an extra connection also makes it fail.
		await(() -> server.requests.size() == connections);
		Thread.sleep(100);
	}
}
