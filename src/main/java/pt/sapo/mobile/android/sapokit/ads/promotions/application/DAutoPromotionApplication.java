/*
 * Keeps one promotion state for the app, saves it as a serialized object in a private file, and
 * turns its status into download requests for AutoPromotionWorker. initAutoPromotionApplication
 * must run first: it starts the worker, then loads the saved state and restarts downloads that
 * were cut short. The two launch hooks decide whether a ready promotion goes back to the caller
 * and queue the next fetch. The worker's success and failure callbacks move the state forward. All
 * of these share one bean under autoPromotionBeanLock, while a separate lock guards a one-shot
 * launch flag.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import pt.sapo.mobile.android.sapokit.ads.promotions.AutoPromotionUtils;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionStatus;
import pt.sapo.mobile.android.sapokit.ads.promotions.network.AutoPromotionWorker;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Delegate implementation of {@link IAutoPromotionApplication}. It holds the state of the promotion (serialized on
 * disk) and, depending on that state, asks <tt>AutoPromotionWorker</tt> to download a promotion or its bitmap.
 * <p/>
 * The delegate does not know the application, so {@link #getApplication()} is not supported.
 */
public class DAutoPromotionApplication implements IAutoPromotionApplication {

	private static final String TAG = "DAutoPromotionApplication";

	/**
	 * Sets the autopromotion state from saved instance.
	 */
	@Override
	public void readAutoPromotionBeanSavedInstance(Application application) {

		// Holding the bean lock keeps worker callbacks from replacing the bean while it is being
		// loaded and recovered.
		synchronized (autoPromotionBeanLock) {

            if(application == null) {
                throw new IllegalArgumentException("must provide application to read autoPromotionBean.obj");
            }

			// retrieve state object
			ObjectInputStream objectInputStream = null;
			BufferedInputStream bufferedInputStream = null;
			FileInputStream fileInputStream = null;
			try {

				// The file name must match the one written by storeAutoPromotionBean.
				fileInputStream = application.getApplicationContext().openFileInput("autoPromotionBean.obj");
				bufferedInputStream = new BufferedInputStream(fileInputStream);
				objectInputStream = new ObjectInputStream(bufferedInputStream);

				// If the file holds some other type, the cast throws and the catch below handles
				// it like a missing or corrupt file.
				autoPromotionBean = AutoPromotionBean.class.cast(objectInputStream.readObject());
				autoPromotionBean.setFrameSize();

				objectInputStream.close();
				bufferedInputStream.close();
				fileInputStream.close();
			} catch (Exception ex) {
				if (objectInputStream != null) {
					try {
						objectInputStream.close();
					} catch (IOException e) {
					}
				}
				if (bufferedInputStream != null) {
					try {
						bufferedInputStream.close();
					} catch (IOException e) {
					}
				}
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
					}
				}
				autoPromotionBean = new AutoPromotionBean();
			}
			// recover state in case state disturbed
			Log.v(TAG, "readAutoPromotionBeanSavedInstance - " + autoPromotionBean);

			AutoPromotionStatus autoPromotionStatus = autoPromotionBean.getAutoPromotionStatus();
			if (autoPromotionStatus == AutoPromotionStatus.FETCH
					|| autoPromotionStatus == AutoPromotionStatus.FAIL_FETCH) {
				// No activity exists at this point, so the URL is built from null. The bean is
				// reset and saved only if the worker accepts the message; otherwise the stale
				// status stays and a later launch retries.
				if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils.getAutoPromotionUrl(null))) {
					autoPromotionBean = new AutoPromotionBean(true);
					storeAutoPromotionBean(application, autoPromotionBean);
				}
				Log.v(TAG, "readAutoPromotionBeanSavedInstance - promotion recover" + autoPromotionBean);
			}
			if (autoPromotionStatus == AutoPromotionStatus.BITMAP
					|| autoPromotionStatus == AutoPromotionStatus.FAIL_BITMAP) {
				// If the promotion is still inside its TTL, only its bitmap is requested again;
				// once expired, the whole promotion is fetched afresh.
				if (autoPromotionBean.inTTL(System.currentTimeMillis())) {
					if (AutoPromotionWorker.sendDownloadPromotionBitmapMessage(autoPromotionBean.getBitmapHttp())) {
						// The bitmap request is recorded on the bean before saving, so a restart
						// sees the bitmap download as in progress.
						autoPromotionBean.notifyDownloadBitmap();
						storeAutoPromotionBean(application, autoPromotionBean);
						Log.v(TAG, "readAutoPromotionBeanSavedInstance - bitmap recover " + autoPromotionBean);
					}
				} else {
					if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils.getAutoPromotionUrl(null))) {
						autoPromotionBean = new AutoPromotionBean(true);
						storeAutoPromotionBean(application, autoPromotionBean);
						Log.v(TAG, "readAutoPromotionBeanSavedInstance - bitmap outside ttl promotion recover " + autoPromotionBean);
					}
				}
			}

		}

	}

	/**
	 * Returns a promotion only when the status is SHOW; a null return means nothing should be
	 * displayed. With no state it starts the first fetch. FAIL_FETCH and IGNORE trigger a new
	 * fetch, and FAIL_BITMAP retries the bitmap or refetches depending on TTL. Any other status is
	 * left untouched.
	 */
	@Override
	public AutoPromotionBean enteringAppLaunch(Activity activity) {
		AutoPromotionBean autoPromotionBeanClient = null;

			synchronized (autoPromotionBeanLock) {
				Log.v(TAG, "enteringAppLaunch - " + autoPromotionBean);
				if (autoPromotionBean == null) {
					// no state yet so fetch a promotion
					if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
							.getAutoPromotionUrl(activity))) {
						autoPromotionBean = new AutoPromotionBean(true);
						storeAutoPromotionBean(activity, autoPromotionBean);
					}
				} else {
					AutoPromotionStatus autoPromotionStatus = autoPromotionBean.getAutoPromotionStatus();
					if (autoPromotionStatus == AutoPromotionStatus.FAIL_FETCH) {
						// promotion download failed previous time
						if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
								.getAutoPromotionUrl(activity))) {
							autoPromotionBean = new AutoPromotionBean(true);
							storeAutoPromotionBean(activity, autoPromotionBean);
						}
					} else if (autoPromotionStatus == AutoPromotionStatus.FAIL_BITMAP) {
						// bitmap download failed previous time
						if (autoPromotionBean.inTTL(System.currentTimeMillis())) {
							// inside ttl so refetch bitmap
							if (AutoPromotionWorker.sendDownloadPromotionBitmapMessage(autoPromotionBean
									.getBitmapHttp())) {
								autoPromotionBean.notifyDownloadBitmap();
								storeAutoPromotionBean(activity, autoPromotionBean);
							}
						} else {
							// remove current to another promotion
							if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
									.getAutoPromotionUrl(activity))) {
								autoPromotionBean = new AutoPromotionBean(true);
								storeAutoPromotionBean(activity, autoPromotionBean);
							}
						}
					} else if (autoPromotionStatus == AutoPromotionStatus.SHOW) {
						// The ready promotion is handed to the caller only if the next fetch can
						// be queued.
						autoPromotionBeanClient = autoPromotionBean;
						if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
								.getAutoPromotionUrl(activity))) {
							autoPromotionBean = new AutoPromotionBean(true);
							storeAutoPromotionBean(activity, autoPromotionBean);
						} else {
							// The worker refused the fetch, so the bean stays in SHOW with nothing
							// returned, and a later launch can still show it.
							autoPromotionBeanClient = null;
						}
					} else if (autoPromotionStatus == AutoPromotionStatus.IGNORE) {
						if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
								.getAutoPromotionUrl(activity))) {
							autoPromotionBean = new AutoPromotionBean(true);
							storeAutoPromotionBean(activity, autoPromotionBean);
						}
					}
				}
				
			}
			
		return autoPromotionBeanClient;
	}

	/**
	 * Differs from enteringAppLaunch in three ways: missing state becomes a default bean rather
	 * than a fetch, a SHOW promotion is returned and replaced by a default bean without queuing a
	 * fetch, and IGNORE is not handled.
	 */
	@Override
	public AutoPromotionBean resumingAppLaunch(Activity activity) {
		AutoPromotionBean autoPromotionBeanClient = null;

			synchronized (autoPromotionBeanLock) {
				if (autoPromotionBean == null) {
					// This default bean is kept only in memory; nothing is written to disk.
					autoPromotionBean = new AutoPromotionBean();
				} else {
					AutoPromotionStatus autoPromotionStatus = autoPromotionBean.getAutoPromotionStatus();
					if (autoPromotionStatus == AutoPromotionStatus.FAIL_FETCH) {
						// promotion download failed previous time
						if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
								.getAutoPromotionUrl(activity))) {
							autoPromotionBean = new AutoPromotionBean(true);
							storeAutoPromotionBean(activity, autoPromotionBean);
						}
					} else if (autoPromotionStatus == AutoPromotionStatus.FAIL_BITMAP) {
						// bitmap download failed previous time
						if (autoPromotionBean.inTTL(System.currentTimeMillis())) {
							// inside ttl so refetch bitmap
							if (AutoPromotionWorker.sendDownloadPromotionBitmapMessage(autoPromotionBean
									.getBitmapHttp())) {
								autoPromotionBean.notifyDownloadBitmap();
								storeAutoPromotionBean(activity, autoPromotionBean);
							}
						} else {
							// remove current to another promotion
							if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
									.getAutoPromotionUrl(activity))) {
								autoPromotionBean = new AutoPromotionBean(true);
								storeAutoPromotionBean(activity, autoPromotionBean);
							}
						}
					} else if (autoPromotionStatus == AutoPromotionStatus.SHOW) {
						// The shown promotion is always returned here, and its replacement is
						// saved so it is not shown twice.
						autoPromotionBeanClient = autoPromotionBean;
						autoPromotionBean = new AutoPromotionBean();
						storeAutoPromotionBean(activity, autoPromotionBean);
					}
				}

			}
		
		return autoPromotionBeanClient;
	}

	/**
	 * Requires a bean to exist already; the fetch that led to this callback creates one.
	 */
	@Override
	public void promotionDownloadFailed(Context context) {
		
		synchronized (autoPromotionBeanLock) {
			autoPromotionBean.notifyDownloadFail();
			storeAutoPromotionBean(context, autoPromotionBean);
		}
		
	}

	/**
	 * Keeps the downloaded promotion and, unless it is capped, requests the download of its bitmap.
	 */
	@Override
	public void promotionDownloadSucceed(Context context, AutoPromotionBean autoPromotionBean) {
		
		synchronized (autoPromotionBeanLock) {
			
			Log.v(TAG, "promotionDownloadSucceed - " + this.autoPromotionBean + " " + autoPromotionBean);
		
			// An IGNORE status in the downloaded bean means the promotion is capped. It is saved
			// as is, and no bitmap is requested.
			if(autoPromotionBean.getAutoPromotionStatus() == AutoPromotionStatus.IGNORE) {
				this.autoPromotionBean = autoPromotionBean;
				storeAutoPromotionBean(context, this.autoPromotionBean);
				Log.v(TAG, "promotionDownloadSucceed - CAPPING " + this.autoPromotionBean);
			} else {	
				this.autoPromotionBean = autoPromotionBean;
				// The new bean is adopted even if the bitmap request is refused, but it is saved
				// only when the request is accepted, so the file may keep the earlier state.
				if(AutoPromotionWorker.sendDownloadPromotionBitmapMessage(autoPromotionBean.getBitmapHttp())) {
					storeAutoPromotionBean(context, this.autoPromotionBean);
				}
			}
		}
	}

	@Override
	public void promotionBitmapDownloadFailed(Context context) {
		
		synchronized (autoPromotionBeanLock) {
			autoPromotionBean.notifyDownloadBitmapFail();
			storeAutoPromotionBean(context, autoPromotionBean);
		}
		
	}

	/**
	 * Gives the downloaded bitmap's file path to the current bean, then saves it, which completes
	 * the download chain.
	 */
	@Override
	public void promotionBitmapDownloadSucceed(Context context, String bitmapFile) {
		
		synchronized (autoPromotionBeanLock) {
			autoPromotionBean.updateAutoPromotionBean(bitmapFile);
			storeAutoPromotionBean(context, autoPromotionBean);
		}
		
	}
    
	@Override
	public Application getApplication() {
		// This delegate never holds the application, so every call throws.
		throw new IllegalArgumentException("Delegate does not know the application");
	}

	/**
	 * Works only when the application implements IAutoPromotionApplication. SDK_INT is read by
	 * reflection only to log it. If that read fails, the method returns before starting the worker
	 * and loading the state, and only the reason is logged.
	 */
	@Override
	public void initAutoPromotionApplication(Application application) {

		String reason = "not instance of IAutoPromotionApplication";
		if(application instanceof IAutoPromotionApplication) {
		try {
			java.lang.reflect.Field f = Build.VERSION.class.getDeclaredField("SDK_INT");
			int sdkLevel = f.getInt(null);

			// The worker is started before the state is loaded, because loading may send download
			// messages to it.
			AutoPromotionWorker.init(IAutoPromotionApplication.class.cast(application));
			readAutoPromotionBeanSavedInstance(application);

			Log.v(TAG, "initAutoPromotionApplication - initialized with sdkLevel - " + sdkLevel);
			
			// Returning here skips the failure log below.
			return;
		} catch (IllegalAccessException e) {
			reason = e.getMessage();
		} catch (NoSuchFieldException e) {
			reason = e.getMessage();
		} catch (NullPointerException e) {
			reason = e.getMessage();
		}
		
		
		}
		Log.v(TAG, "initAutoPromotionApplication - COULD NOT INIT. - " + reason);
		
	}
	
	/**
	 * Returns the shared instance itself and reads it without the lock, so callers see a bean that
	 * callbacks may still change.
	 */
	@Override
	public AutoPromotionBean getAutoPromotionBean() {
		return autoPromotionBean;
	}
	
	private final Object autoPromotionBeanLock = new Object();
	/**
	 * A separate lock lets launch-flag calls proceed without waiting for file I/O done under the
	 * bean lock.
	 */
	private final Object applicationLaunchLock = new Object();
	
	/**
	 * Null until state is loaded or a launch hook creates one; every assignment happens under
	 * autoPromotionBeanLock.
	 */
	private AutoPromotionBean autoPromotionBean;
	
	/**
	 * Returns true at most once per mark. For example, mark, then consume gives true, and a second
	 * consume gives false. If mark was never called, the flag is null and consume returns false.
	 */
	@Override
	public boolean consumeEventApplicationLaunch() {
		
		synchronized (applicationLaunchLock) {
			Boolean r = applicationLaunch;
			applicationLaunch = false;
			return r == null ? false : r;
		}
		
	}

	@Override
	public void markApplicationLaunch() {
		
		synchronized (applicationLaunchLock) {
			applicationLaunch = true;
		}
		
	}
	
	/**
	 * Null before the first mark; consumeEventApplicationLaunch treats null as false.
	 */
	private Boolean applicationLaunch;
	
	/**
	 * Static synchronized, so writes from any instance are serialized on the class and never
	 * interleave in the shared file. Each call overwrites the file completely.
	 */
	private static synchronized void storeAutoPromotionBean(Context context, AutoPromotionBean autoPromotionBean) {
		
		if(context == null) {
			throw new IllegalArgumentException("must provide context to write autoPromotionBean.obj");
		}
		
		// store state object
		ObjectOutputStream objectOutputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			 
			  fileOutputStream = context.getApplicationContext().openFileOutput("autoPromotionBean.obj", Context.MODE_PRIVATE);
			  bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			  objectOutputStream = new ObjectOutputStream(bufferedOutputStream);
	 
			  objectOutputStream.writeObject(autoPromotionBean);
	 
			  // The streams are flushed and then closed from the outermost inward, so buffered
			  // bytes reach the file before it closes.
			  objectOutputStream.flush();
			  bufferedOutputStream.flush();
			  fileOutputStream.flush();
			  objectOutputStream.close();
			  bufferedOutputStream.close();
			  fileOutputStream.close();
		} catch (IOException ex){
			if(objectOutputStream != null) {
				try {
					objectOutputStream.close();
				} catch (IOException e) {}
			}
			if(bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {}
			}
			if(fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {}
			}
		}
		
	}
	
}
