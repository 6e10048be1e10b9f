package pt.sapo.mobile.android.sapokit.ads.promotions;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * AutoPromotion utils.
 * 
 */
public class AutoPromotionUtils {

	private static final String TAG = "AutoPromotionUtils";

	public static final int CAPPING = 5;

	/**
	 * Calculate best AP frame size for the given activity.
	 * 
	 * @param activity
	 *            an activity
	 * @return
	 * 		AP size
	 */
	public static int[] getAutoPromotionFrame(Activity activity) {
		if (activity == null)
			return null;

		int margin = getAutoPromotionMargin(activity);
		int size = AutoPromotionUtils.getAutoSmallerSize(activity);
		return getAutoPromotionFrame(size - margin);
	}

	/**
	 * Calculate best AP frame size for the given smaller side of the screen.
	 * 
	 * @param size
	 *            the smaller side, less the margin
	 * @return
	 * 		AP size, null when the side is too small
	 */
	public static int[] getAutoPromotionFrame(int size) {
		// Thresholds apply to the smaller screen side, with margin currently 0. For example, 720
		// gives 600x500, 480 gives 300x250 and 299 gives null.
		if (size >= 300) {
			if (size > 600) {
				return new int[] { 600, 500 };
			} else {
				return new int[] { 300, 250 };
			}
		} else {
			return null;
		}
	}

	/**
	 * AutoPromotion Margin.
	 * 
	 * @param activity
	 *            an activity
	 * @return
	 * 		a margin
	 */
	private static int getAutoPromotionMargin(Activity activity) {
		return 0;
	}

	/**
	 * Gets AutoPromotion Pub URL.
	 * 
	 * @param activity
	 *            an activity
	 * @return
	 * 		an URL
	 */
	public static String getAutoPromotionUrl(Activity activity) {
		return "http://pub.ads.example/mobile.php?format=minijson&zoneid=%1$s&appid=%2$s&imp=1&language=pt-PT&OAID=%3$s&size=%4$s";
	}

	/**
	 * Compute smaller dimension.
	 * 
	 * @param activity
	 *            an activity
	 * @return
	 * 		the smaller dimension
	 */
	public static int getAutoSmallerSize(Activity activity) {
		Log.v(TAG, "getAutoSmallerSize " + activity);

		// Returns 0 for a null activity. Callers treat 0 or less as not yet computed.
		if (activity == null)
			return 0;

		final int margin = getAutoPromotionMargin(activity);

		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Taking the minimum of width and height makes the result independent of orientation. For
		// example, 1080x1920 pixels gives 1080.
		int size = metrics.widthPixels;

		if (metrics.heightPixels < size)
			size = metrics.heightPixels;

		size -= margin;

		Log.v(TAG, "getAutoSmallerSize " + size);

		return size;
	}

}
