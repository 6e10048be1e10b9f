package pt.sapo.mobile.android.sapokit.ads.promotions.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;

/**
 * An application that keeps the state of the auto promotion and answers the worker's downloads.
 */
public interface IAutoPromotionApplication {

	/** Restores the state saved in autoPromotionBean.obj and recovers a disturbed download. */
	void readAutoPromotionBeanSavedInstance(Application application);

	/** @return the promotion to show on a launcher launch, or null */
	AutoPromotionBean enteringAppLaunch(Activity activity);

	/** @return the promotion to show on any other launch, or null */
	AutoPromotionBean resumingAppLaunch(Activity activity);

	void promotionDownloadFailed(Context context);

	void promotionDownloadSucceed(Context context, AutoPromotionBean autoPromotionBean);

	void promotionBitmapDownloadFailed(Context context);

	void promotionBitmapDownloadSucceed(Context context, String bitmapFile);

	Application getApplication();

	/** Starts the worker and restores the saved state. */
	void initAutoPromotionApplication(Application application);

	AutoPromotionBean getAutoPromotionBean();

	/** @return true once after each {@link #markApplicationLaunch()} */
	boolean consumeEventApplicationLaunch();

	void markApplicationLaunch();
}
