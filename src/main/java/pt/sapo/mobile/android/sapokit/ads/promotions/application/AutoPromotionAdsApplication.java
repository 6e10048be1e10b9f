/*
 * Gives an Application the auto promotion behaviour by forwarding every interface call to one
 * DAutoPromotionApplication held for the application's lifetime. onCreate initialises that
 * delegate with the application itself, so its state exists before activities ask for a launch
 * promotion. The download callbacks and the launch flag all read and change that same delegate.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;

/**
 * An {@link Application} with auto promotions: each call goes to one {@link DAutoPromotionApplication}.
 */
public class AutoPromotionAdsApplication extends Application implements IAutoPromotionApplication {

	/**
	 * Created with the object, before onCreate runs, so forwarded calls never reach a null
	 * delegate.
	 */
	private final DAutoPromotionApplication delegate = new DAutoPromotionApplication();

	@Override
	public void onCreate() {
		super.onCreate();
		// Passes this application to the delegate. The public initAutoPromotionApplication
		// forwards the same call for any application given to it.
		delegate.initAutoPromotionApplication(this);
	}

	@Override
	public void readAutoPromotionBeanSavedInstance(Application application) {
		delegate.readAutoPromotionBeanSavedInstance(application);
	}

	@Override
	public AutoPromotionBean enteringAppLaunch(Activity activity) {
		return delegate.enteringAppLaunch(activity);
	}

	@Override
	public AutoPromotionBean resumingAppLaunch(Activity activity) {
		return delegate.resumingAppLaunch(activity);
	}

	@Override
	public void promotionDownloadFailed(Context context) {
		delegate.promotionDownloadFailed(context);
	}

	@Override
	public void promotionDownloadSucceed(Context context, AutoPromotionBean autoPromotionBean) {
		delegate.promotionDownloadSucceed(context, autoPromotionBean);
	}

	@Override
	public void promotionBitmapDownloadFailed(Context context) {
		delegate.promotionBitmapDownloadFailed(context);
	}

	@Override
	public void promotionBitmapDownloadSucceed(Context context, String bitmapFile) {
		delegate.promotionBitmapDownloadSucceed(context, bitmapFile);
	}

	@Override
	public Application getApplication() {
		// Answered here rather than by the delegate, because the application object is this class
		// itself.
		return this;
	}

	@Override
	public void initAutoPromotionApplication(Application application) {
		delegate.initAutoPromotionApplication(application);
	}

	@Override
	public AutoPromotionBean getAutoPromotionBean() {
		return delegate.getAutoPromotionBean();
	}

	@Override
	public boolean consumeEventApplicationLaunch() {
		return delegate.consumeEventApplicationLaunch();
	}

	@Override
	public void markApplicationLaunch() {
		delegate.markApplicationLaunch();
	}
}
