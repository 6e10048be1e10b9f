/*
 * Processes the worker's queued messages one at a time on the looper this handler was created on.
 * The message's what picks the task: download a promotion, download its image, or request a print
 * URL, with the URL carried in obj. Results go back through callbacks on
 * IAutoPromotionApplication. Before any of that, a persisted counter answers the first requests
 * with an empty promotion. Failed downloads are re-queued to this handler with arg1 as the attempt
 * count and a growing delay.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import pt.sapo.mobile.android.sapokit.ads.promotions.AutoPromotionUtils;
import pt.sapo.mobile.android.sapokit.ads.promotions.application.IAutoPromotionApplication;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * This class is used as a Handler by AutoPromotionWorker to actually process the<br>
 * messages.
 */
public class AutoPromotionHandler extends Handler {
	private static final String TAG = "AutoPromotionHandler";

	public static final int DOWNLOAD_PROMOTION = 0;
	public static final int DOWNLOAD_PROMOTION_BITMAP = 1;
	public static final int PRINT_PROMOTION = 2;

	// shared preferences keys
	public final static String SELF_CAPPING = "SELF_CAPPING";

	/**
	 * Delays in milliseconds before each retry, indexed by arg1; its length also caps retries. A
	 * message arriving with arg1 0 that keeps failing is resent with arg1 1 after 1000 ms, 2 after
	 * 3000 ms and 3 after 7000 ms, and arg1 3 reports failure, so four attempts in all.
	 */
	private static final int[] retryBackofficePolicy = { 1000, 3000, 7000 };

	/**
	 * Built by whichever of the three operations runs first, then reused; the frame size is read
	 * from the application's bean only at that moment.
	 */
	private ServerCommunicationsAutoPromotion serverCommunicationsAutoPromotion;
	private IAutoPromotionApplication autoPromotionApplication;

	public AutoPromotionHandler(
			final IAutoPromotionApplication autoPromotionApplication) {
		super();
		this.autoPromotionApplication = autoPromotionApplication;
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);

		// self capping: the first requests are answered with an empty promotion
		final Application application = autoPromotionApplication
				.getApplication();
		final SharedPreferences prefs = application.getSharedPreferences(
				"AutoPromotionCapping", Context.MODE_PRIVATE);
		// The count survives restarts. Until it reaches AutoPromotionUtils.CAPPING, every message,
		// whatever its what, only bumps it and reports an empty bean as a successful download, so
		// no network call runs and print or bitmap requests are dropped.
		int selfCapping = prefs.getInt(AutoPromotionHandler.SELF_CAPPING, 0);
		if (selfCapping < AutoPromotionUtils.CAPPING) {
			selfCapping = selfCapping + 1;
			// commit writes synchronously, so the new count is stored before the callback runs.
			prefs.edit()
					.putInt(AutoPromotionHandler.SELF_CAPPING, selfCapping)
					.commit();

			Log.v(AutoPromotionHandler.TAG,
					"handleMessage - selfCapping: " + selfCapping);

			autoPromotionApplication.promotionDownloadSucceed(application,
					new AutoPromotionBean());

			return;
		}

		// The instanceof test also rejects null, so a missing or non-String obj falls through to
		// the debug log at the end.
		if (msg.what == DOWNLOAD_PROMOTION && msg.obj != null
				&& msg.obj instanceof String) {
			if (msg.arg1 < retryBackofficePolicy.length) {
				try {
					final String url = String.class.cast(msg.obj);
					AutoPromotionBean autoPromotionBean = this
							.downloadPromotion(url);
					autoPromotionApplication.promotionDownloadSucceed(
							autoPromotionApplication.getApplication(),
							autoPromotionBean);
				} catch (Exception e) {
					// A negative arg1 counts as the first attempt. A fresh Message is needed
					// because the looper recycles msg after this method returns.
					int retry = (msg.arg1 >= 0) ? msg.arg1 : 0;
					sendMessageDelayed(Message.obtain(this, msg.what, retry + 1,
							-1, msg.obj), retryBackofficePolicy[retry]);
					Log.v(AutoPromotionHandler.TAG,
							"handleMessage - backoff: "
									+ retryBackofficePolicy[retry]);
				}
			} else {
				// Reached when a retried message comes back with arg1 equal to the policy length.
				autoPromotionApplication
						.promotionDownloadFailed(autoPromotionApplication
								.getApplication());
			}
		} else if (msg.what == PRINT_PROMOTION && msg.obj != null
				&& msg.obj instanceof String) {
			// Print requests are sent once; a false result or an exception is only logged, never
			// retried or reported.
			try {
				final String url = String.class.cast(msg.obj);
				final boolean printed = printPromotion(url);

				Log.v(AutoPromotionHandler.TAG,
						"handleMessage - print promotion: " + printed);
			} catch (Exception e) {
				Log.v(AutoPromotionHandler.TAG,
						"handleMessage - print promotion: "
								+ e.getMessage());
			}

		} else if (msg.what == DOWNLOAD_PROMOTION_BITMAP && msg.obj != null
				&& msg.obj instanceof String) {
			// Same retry scheme as the promotion download; success passes on the cached image
			// path.
			if (msg.arg1 < retryBackofficePolicy.length) {
				try {
					final String imageUrl = String.class.cast(msg.obj);
					final String imagePath = this.downloadPromotionBitmap(imageUrl);
					autoPromotionApplication
							.promotionBitmapDownloadSucceed(autoPromotionApplication
									.getApplication(), imagePath);
				} catch (Exception e) {
					int retry = (msg.arg1 >= 0) ? msg.arg1 : 0;
					sendMessageDelayed(Message.obtain(this, msg.what, retry + 1,
							-1, msg.obj), retryBackofficePolicy[retry]);
					Log.v(AutoPromotionHandler.TAG,
							"handleMessage - backoff: "
									+ retryBackofficePolicy[retry]);
				}
			} else {
				autoPromotionApplication
						.promotionBitmapDownloadFailed(autoPromotionApplication
								.getApplication());
			}
		} else {
			if (Log.isDebug()) {
				Log.d(AutoPromotionHandler.TAG, "what = " + msg.what
						+ " handleRequest " + msg.obj + "");
			}
		}
	}

	/**
	 * Performs the download of promotion request from the server.
	 * 
	 * @param url
	 *            to do the promotion request.
	 * @throws Exception
	 */
	private AutoPromotionBean downloadPromotion(final String url)
			throws Exception {
		if (serverCommunicationsAutoPromotion == null) {
			serverCommunicationsAutoPromotion = new ServerCommunicationsAutoPromotion(
					autoPromotionApplication.getApplication()
							.getApplicationContext(), autoPromotionApplication
							.getAutoPromotionBean().getFrameSize());
		}

		return this.serverCommunicationsAutoPromotion.downloadPromotion(url);
	}

	private String downloadPromotionBitmap(final String url) throws Exception {
		if (this.serverCommunicationsAutoPromotion == null) {
			this.serverCommunicationsAutoPromotion = new ServerCommunicationsAutoPromotion(
					this.autoPromotionApplication.getApplication()
							.getApplicationContext(),
					this.autoPromotionApplication.getAutoPromotionBean()
							.getFrameSize());
		}

		return this.serverCommunicationsAutoPromotion
				.downloadAutoPromotionImage(url);
	}

	private boolean printPromotion(final String url) throws Exception {
		if (this.serverCommunicationsAutoPromotion == null) {
			this.serverCommunicationsAutoPromotion = new ServerCommunicationsAutoPromotion(
					this.autoPromotionApplication.getApplication()
							.getApplicationContext(),
					this.autoPromotionApplication.getAutoPromotionBean()
							.getFrameSize());
		}

		return this.serverCommunicationsAutoPromotion.printPromotion(url);
	}
}
