/*
 * Checks how TransportesApp stores promotion state in autoPromotionBean.obj and reads it back at
 * start, when launching the promotion activity is allowed, and which status each restored bean
 * ends in. setUp stores SELF_CAPPING and opens a SilentServer that closes each connection at once,
 * so any download a restored status starts fails without a network. tearDown closes that server
 * and resets AppLauncher.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.android.transportes.AppLauncher;
import pt.sapo.android.transportes.RealTransportesFragmentActivity;
import pt.sapo.android.transportes.TransportesApp;
import pt.sapo.mobile.android.sapokit.ads.promotions.activities.AutoPromotionActivity;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionStatus;

@RunWith(RobolectricTestRunner.class)
public class PromotionStateTest {

	private TransportesApp app;
	/**
	 * Its requests list shows which downloads the restored state started.
	 */
	private SilentServer server;

	@Before
	public void setUp() throws Exception {
		app = (TransportesApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("AutoPromotionCapping", Context.MODE_PRIVATE).edit().putInt("SELF_CAPPING", 5).commit();
		// downloads fail at once and wait for their retry
		server = new SilentServer(false);
		AppLauncher.awaitWorker();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		AppLauncher.reset();
	}

	/** Saves the state as the app does, and restores it as at a start. */
	private AutoPromotionStatus restore(Object saved) throws Exception {
		// Writes the object by Java serialization to the file name the app reads, then has the app
		// load it as at start. The returned status can differ from the saved bean's own, such as
		// FAIL_FETCH coming back as FETCH.
		OutputStream out = app.openFileOutput("autoPromotionBean.obj", Context.MODE_PRIVATE);
		new ObjectOutputStream(out).writeObject(saved);
		out.close();
		app.readAutoPromotionBeanSavedInstance(app);
		return app.getAutoPromotionBean().getAutoPromotionStatus();
	}

	private static AutoPromotionBean promotion(long ttl) {
		return new AutoPromotionBean("Nova app", "http://img.ads.example/promo.png", "Instalar", ttl,
				"http://pub.ads.example/view?id=7", "http://shop.example/offer");
	}

	private static AutoPromotionBean shown() {
		AutoPromotionBean bean = promotion(System.currentTimeMillis() + 86400000L);
		// The cached image path is only recorded; nothing here reads the file.
		bean.updateAutoPromotionBean("/nowhere/autoPromotionBitmap");
		return bean;
	}

	/**
	 * Returns the intent started by AutoPromotion, or null when nothing was started. When an
	 * intent is returned, it must target AutoPromotionActivity and carry the bean's title under
	 * AP.
	 */
	private static Intent promotionStarted(RealTransportesFragmentActivity main) {
		AutoPromotion.launchAutoPromotionActivity(main);
		Intent intent = shadowOf(main).getNextStartedActivity();
		if (intent != null) {
			assertEquals(AutoPromotionActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("Nova app", ((AutoPromotionBean) intent.getParcelableExtra("AP")).getTitle());
		}
		return intent;
	}

	@Test
	public void launcherLaunchAsksEnteringOnceThenResuming() throws Exception {
		RealTransportesFragmentActivity main = AppLauncher.launch().get();
		restore(shown());
		// The first launch counts as entering: the promotion is shown and the status moves to
		// FETCH.
		assertNotNull(promotionStarted(main));
		// entering: a new promotion is fetched at once
		assertEquals(AutoPromotionStatus.FETCH, app.getAutoPromotionBean().getAutoPromotionStatus());

		restore(shown());
		// The next attempt counts as resuming: the promotion is shown but the status becomes
		// IGNORE, so the third attempt starts nothing.
		assertNotNull(promotionStarted(main));
		// resuming: nothing is fetched
		assertEquals(AutoPromotionStatus.IGNORE, app.getAutoPromotionBean().getAutoPromotionStatus());
		assertNull(promotionStarted(main));
		assertEquals(AutoPromotionStatus.IGNORE, app.getAutoPromotionBean().getAutoPromotionStatus());
	}

	@Test
	public void noPromotionWithoutNetworkOrOnASmallScreen() throws Exception {
		RealTransportesFragmentActivity main = AppLauncher.launch().get();
		restore(shown());
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, nothing is started.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(promotionStarted(main));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back but a smaller side of 300, nothing is started either.
		AutoPromotionBean.smallerSize = 300;
		assertNull(promotionStarted(main));
		// Neither refused attempt used up the launch event, so it is still pending afterwards.
		assertTrue(app.consumeEventApplicationLaunch());
	}

	@Test
	public void savedStateIsRecoveredAtStart() throws Exception {
		AutoPromotionBean.smallerSize = 320;
		// Recording the failure writes a FAIL_FETCH bean to the file. Reading it at start turns it
		// into FETCH, and a new request to mobile.php reaches the silent server.
		app.promotionDownloadFailed(app);
		ObjectInputStream in = new ObjectInputStream(app.openFileInput("autoPromotionBean.obj"));
		assertEquals(AutoPromotionStatus.FAIL_FETCH, ((AutoPromotionBean) in.readObject()).getAutoPromotionStatus());
		in.close();
		app.readAutoPromotionBeanSavedInstance(app);
		assertEquals(AutoPromotionStatus.FETCH, app.getAutoPromotionBean().getAutoPromotionStatus());
		PromotionFlowTest.await(() -> !server.requests.isEmpty());
		assertTrue(server.requests.get(0).startsWith("GET http://pub.ads.example/mobile.php?"));

		AutoPromotionBean inTtl = promotion(System.currentTimeMillis() + 86400000L);
		// A bitmap failure within the TTL comes back as BITMAP, the same failure past its TTL
		// comes back as FETCH, and an object that is not a bean gives IGNORE.
		inTtl.notifyDownloadBitmapFail();
		assertEquals(AutoPromotionStatus.BITMAP, restore(inTtl));

		AutoPromotionBean pastTtl = promotion(System.currentTimeMillis() - 1000L);
		pastTtl.notifyDownloadBitmapFail();
		assertEquals(AutoPromotionStatus.FETCH, restore(pastTtl));

		assertEquals(AutoPromotionStatus.IGNORE, restore("not a promotion"));
	}
}
