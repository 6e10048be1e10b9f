package pt.sapo.mobile.android.sapokit.ads.promotions;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import java.util.Set;

import pt.sapo.mobile.android.sapokit.ads.promotions.activities.AutoPromotionActivity;
import pt.sapo.mobile.android.sapokit.ads.promotions.application.IAutoPromotionApplication;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;

/**
 * AutoPromotion.
 * 
 */
public class AutoPromotion {

	/**
	 * Launch AP.
	 * 
	 * @param activity
	 *            an activity
	 */
	public static void launchAutoPromotionActivity(Activity activity) {
		if (NetworkUtilities.isConnectionAvailable(activity)) {
			// The size is cached in a static field and computed only while not positive, so a 0
			// from a null activity is recomputed on the next call.
			if (AutoPromotionBean.smallerSize <= 0) {
				AutoPromotionBean.smallerSize = AutoPromotionUtils.getAutoSmallerSize(activity);
			}

			/* we do have minimal frame size */
			if (AutoPromotionBean.smallerSize > 300) {
				// An application that does not implement IAutoPromotionApplication throws
				// IllegalAccessException, which is swallowed below, so nothing is shown.
				try {
					IAutoPromotionApplication app = getAutoPromotionApplication(activity);
					// A true result selects the enteringAppLaunch bean, otherwise the
					// resumingAppLaunch bean. A null bean means no promotion is shown.
					if (app.consumeEventApplicationLaunch()) {
						AutoPromotionBean bean = app.enteringAppLaunch(activity);

						/* we can accept this AP */
						if (bean != null) {
							Intent intent = new Intent(activity.getApplicationContext(), AutoPromotionActivity.class);
							// The bean travels under the "AP" extra. The cast throws an uncaught
							// ClassCastException if the bean is not Parcelable.
							intent.putExtra("AP", Parcelable.class.cast(bean));
							activity.startActivity(intent);
						}
					} else {
						AutoPromotionBean bean = app.resumingAppLaunch(activity);

						/* we can accept this AP */
						if (bean != null) {
							Intent intent = new Intent(activity.getApplicationContext(), AutoPromotionActivity.class);
							intent.putExtra("AP", Parcelable.class.cast(bean));
							activity.startActivity(intent);
						}
					}
				} catch (IllegalAccessException e) {
					/* ignore everything */
				}
			}
		}
	}

	/**
	 * Obtain auto promotion application associated with Activity.
	 * 
	 * @param activity
	 *            a valid activity
	 * @return
	 * 		an auto promotion application
	 * @throws IllegalAccessException
	 *             if the activity don't have access to the auto promotion
	 */
	private static IAutoPromotionApplication getAutoPromotionApplication(Activity activity) throws IllegalAccessException {
		if (activity != null) {
			Application application = activity.getApplication();
			if (application != null && application instanceof IAutoPromotionApplication) {
				return (IAutoPromotionApplication) application;
			}
		}
		// Also reached for a null activity, and the message then reads "null".
		throw new IllegalAccessException("No AutoPromotionAccess within activity: " + activity);
	}

	/**
	 * Mark auto promotion application launch.
	 * 
	 * @param activity
	 *            an activity
	 */
	public static void markAutoPromotionApplicationLaunch(Activity activity) {
		if (activity == null)
			return;

		Intent intent = activity.getIntent();
		if (intent == null)
			return;

		String action = intent.getAction();
		// Only a launcher start (ACTION_MAIN with CATEGORY_LAUNCHER) counts as an application
		// launch. Any other intent returns silently.
		if (action == null || !action.equals(Intent.ACTION_MAIN))
			return;

		Set<String> categories = intent.getCategories();
		if (categories == null || !categories.contains(Intent.CATEGORY_LAUNCHER))
			return;

		try {
			IAutoPromotionApplication app = getAutoPromotionApplication(activity);
			// The size is cached here so a later launchAutoPromotionActivity can skip the display
			// query.
			if (AutoPromotionBean.smallerSize <= 0) {
				AutoPromotionBean.smallerSize = AutoPromotionUtils.getAutoSmallerSize(activity);
			}

			app.markApplicationLaunch();
		} catch (IllegalAccessException e) {
			/* ignore everything */
		}
	}

}
