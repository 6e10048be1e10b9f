package pt.sapo.android.transportes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.ads.promotions.network.AutoPromotionWorker;

/** Starts the app as the launcher does, and resets the static state that one process keeps. */
public class AppLauncher {

	/** Starts the launcher activity, then creates the activity that it starts. */
	public static ActivityController<RealTransportesFragmentActivity> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), TransportesFragmentActivity.class);
		TransportesFragmentActivity first = Robolectric.buildActivity(TransportesFragmentActivity.class, launcher)
				.setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		return Robolectric.buildActivity(RealTransportesFragmentActivity.class, next).create();
	}

	/** The views of the given type in the tree below root. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The action bar's navigation list. */
	public static Spinner navigation(View decor) {
		return views(decor, Spinner.class).get(0);
	}

	/** Waits until the promotion worker runs. */
	public static void awaitWorker() throws InterruptedException {
		for (int i = 0; i < 500 && !AutoPromotionWorker.isPrepared(); i++) {
			Thread.sleep(10);
		}
	}

	/** Stops the promotion worker and forgets the sizes and the proxy, as a new process would. */
	public static void reset() throws Exception {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		awaitWorker();
		Field handler = AutoPromotionWorker.class.getDeclaredField("handler");
		handler.setAccessible(true);
		Handler workerHandler = (Handler) handler.get(null);
		if (workerHandler != null) {
			workerHandler.getLooper().quit();
		}
		handler.set(null, null);
		Field thread = AutoPromotionWorker.class.getDeclaredField("thread");
		thread.setAccessible(true);
		thread.set(null, null);
		Field prepared = AutoPromotionWorker.class.getDeclaredField("prepared");
		prepared.setAccessible(true);
		prepared.set(null, false);
		AutoPromotionBean.smallerSize = 0;
	}
}
