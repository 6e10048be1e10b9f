/*
 * Checks pieces of the kit under Robolectric: the log's level filter, the promotion client's
 * request line, User-Agent and timeout, the promotion frame chosen for each screen size, the
 * Logging trace and the injected system services. The network test runs against a SilentServer
 * that reads requests and never answers. Every test works on the shared Robolectric application,
 * and tearDown calls AppLauncher.reset after each one.
 */
package pt.sapo.mobile.android.sapokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pt.sapo.android.transportes.AppLauncher;
import pt.sapo.android.transportes.ApplicationVersion;
import pt.sapo.mobile.android.sapokit.ads.promotions.AutoPromotionUtils;
import pt.sapo.mobile.android.sapokit.ads.promotions.SilentServer;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.ads.promotions.network.ServerCommunicationsAutoPromotion;
import pt.sapo.mobile.android.sapokit.aspect.InjectContext;
import pt.sapo.mobile.android.sapokit.aspect.InjectSystemServices;
import pt.sapo.mobile.android.sapokit.aspect.Logging;
import pt.sapo.mobile.android.sapokit.common.Log;

@RunWith(RobolectricTestRunner.class)
public class KitTest {

	@After
	public void tearDown() throws Exception {
		AppLauncher.reset();
	}

	/** Configures the log as an application whose level string is the given one. */
	private static void logLevel(final String level) {
		final Resources app = RuntimeEnvironment.getApplication().getResources();
		// The wrapper hands Log.configFromContext a Resources whose getString returns the given
		// level for every id, so any string resource it looks up reads as that level.
		Log.configFromContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				// The new Resources reuses the application's assets, display metrics and
				// configuration, so only string lookups differ from the application's own.
				return new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
					@Override
					public String getString(int id) {
						return level;
					}
				};
			}
		});
	}

	private static int logged(String tag) {
		// Counts every entry ShadowLog captured under the tag since the test began.
		return ShadowLog.getLogsForTag(tag).size();
	}

	@Test
	public void logWritesNothingBelowTheConfiguredLevel() {
		// the app's own level: info
		Log.d("app", "d");
		// At the app's default info level the debug call is dropped and only the warning is
		// logged, giving one entry.
		Log.w("app", "w");
		assertEquals(1, logged("app"));

		// After switching to debug, the verbose call is dropped and the debug call kept, so again
		// one entry, and isDebug and isVerbose match that level.
		logLevel("debug");
		Log.v("debug", "v");
		Log.d("debug", "d");
		assertEquals(1, logged("debug"));
		assertTrue(Log.isDebug());
		assertFalse(Log.isVerbose());
	}

	@Test
	public void requestsCarryTheAppUserAgentThroughTheProxyAndTimeOutAfterFourSeconds() throws Exception {
		// Keeping the connection open with no reply makes the client wait out its read timeout.
		// The constructor also points http.proxyHost and http.proxyPort at this server, so the
		// request reaches it whatever host the address names.
		SilentServer server = new SilentServer(true);
		ServerCommunicationsAutoPromotion client = new ServerCommunicationsAutoPromotion(
				RuntimeEnvironment.getApplication(), new int[] { 300, 250 });
		long start = System.currentTimeMillis();
		try {
			client.printPromotion("http://pub.ads.example/view?id=7");
			fail();
		} catch (SocketTimeoutException e) {
			long waited = System.currentTimeMillis() - start;
			// A read timeout near four seconds is expected; the 3900 to 6000 ms window leaves room
			// for timer slack and test overhead.
			assertTrue(waited + " ms", waited >= 3900 && waited < 6000);
		}
		// The server stores the header lines up to the blank line, each ending in '\n'. The
		// request line is therefore checked as the first line, and the User-Agent as a whole line.
		String request = server.requests.get(0);
		assertTrue(request, request.startsWith("GET http://pub.ads.example/view?id=7 HTTP/1.1\n"));
		assertTrue(ApplicationVersion.USER_AGENT.startsWith("pt.sapo.android.transportes_1.0.2_3/"));
		assertTrue(request, request.contains("\nUser-Agent: " + ApplicationVersion.USER_AGENT + "\n"));
		server.close();
	}

	@Test
	public void promotionFrameFollowsTheSmallerSideOfTheScreen() {
		String[] screens = { "w720dp-h1280dp", "w800dp-h480dp", "w299dp-h600dp" };
		int[] sides = { 720, 480, 299 };
		int[][] frames = { { 600, 500 }, { 300, 250 }, null };
		// For each screen the smaller side is taken: w720dp-h1280dp gives 720 and a 600x500 frame,
		// w800dp-h480dp gives 480 and 300x250, and w299dp-h600dp gives 299 and no frame.
		// Arrays.equals(null, null) is true, so that null case passes.
		for (int i = 0; i < screens.length; i++) {
			RuntimeEnvironment.setQualifiers(screens[i]);
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			assertEquals(sides[i], AutoPromotionUtils.getAutoSmallerSize(activity));
			assertTrue(Arrays.equals(frames[i], AutoPromotionUtils.getAutoPromotionFrame(activity)));
		}
		// A null activity yields a null frame rather than an exception.
		assertNull(AutoPromotionUtils.getAutoPromotionFrame(null));
	}

	@Test
	public void loggingTracesEntryIntoPromotionClassesOnlyAtDebugLevel() {
		// Builds by hand the join point for executing AutoPromotionBean.inTTL(long now) with
		// argument 42, with the bean as both this and target.
		Factory factory = new Factory("AutoPromotionBean.java", AutoPromotionBean.class);
		JoinPoint.StaticPart part = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1",
				"inTTL", "pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean", "long", "now", "",
				"boolean"), 1);
		AutoPromotionBean bean = new AutoPromotionBean();
		JoinPoint joinPoint = Factory.makeJP(part, bean, bean, 42L);

		// At the default level the call writes nothing under LogAspect.
		Logging.aspectOf().ajc$before$pt_sapo_mobile_android_sapokit_aspect_Logging$1$c0732969(joinPoint);
		assertEquals(0, logged("LogAspect"));

		logLevel("debug");
		// At debug the message names the class, the method and the argument list [42].
		Logging.aspectOf().ajc$before$pt_sapo_mobile_android_sapokit_aspect_Logging$1$c0732969(joinPoint);
		assertEquals("=========== entering AutoPromotionBean.inTTL(..), parms=[42]",
				ShadowLog.getLogsForTag("LogAspect").get(0).msg);
	}

	@Test
	public void injectedServicesAreTheApplicationsOwn() {
		Application app = RuntimeEnvironment.getApplication();
		// The InjectContext method is first given the application. The InjectSystemServices
		// methods, called with a null argument, then return the application's own connectivity
		// service instance and preferences that see the "line" value written to the default shared
		// preferences.
		InjectContext.aspectOf().ajc$before$pt_sapo_mobile_android_sapokit_aspect_InjectContext$1$6c2b4fb1(app);
		InjectSystemServices services = InjectSystemServices.aspectOf();

		assertSame(app.getSystemService(Context.CONNECTIVITY_SERVICE),
				services.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$2$8d79af0f(null));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("line", "728").commit();
		assertEquals("728", services.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(null)
				.getString("line", null));
	}
}
