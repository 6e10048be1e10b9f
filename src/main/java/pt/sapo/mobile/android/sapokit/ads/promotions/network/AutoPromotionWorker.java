package pt.sapo.mobile.android.sapokit.ads.promotions.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import pt.sapo.mobile.android.sapokit.ads.promotions.application.IAutoPromotionApplication;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Provides an instance of the Handler class that can receive messages from<br>
 * other threads, and envelopes a worker thread with its own Looper that<br>
 * does the necessary work.
 */
public class AutoPromotionWorker {

	private static final String TAG = "AutoPromotionWorker";

	/**
	 * Static fields, so the process has at most one worker thread and handler.
	 */
	private static Thread thread;
	private static Handler handler;

	private static boolean prepared = false;

	public static boolean isPrepared() {
		synchronized (preparedLock) {
			return prepared;
		}
	}

	private static void setPrepared(final boolean aPrepared) {
		synchronized (preparedLock) {
			AutoPromotionWorker.prepared = aPrepared;
		}
	}

	/**
	 * Declared after its users, but it is still initialised when the class loads, before any
	 * method can run.
	 */
	private static final Object preparedLock = new Object();

	private static class NetworkFetch extends Thread {

		IAutoPromotionApplication autoPromotionApplication;

		public NetworkFetch(IAutoPromotionApplication autoPromotionApplication) {
			super("AutoPromotionWorker_Thread");
			this.autoPromotionApplication = autoPromotionApplication;
			setDaemon(true); // all these threads are daemon threads
		}

		@Override
		public void run() {
			Looper.prepare();
			// The handler is created after Looper.prepare(), so it belongs to this thread and its
			// messages run here. It is assigned before setPrepared(true), and both sides take the
			// lock, so a caller that sees prepared also sees a non-null handler.
			handler = new AutoPromotionHandler(autoPromotionApplication);
			// The handler keeps its own reference; the thread no longer needs this one.
			autoPromotionApplication = null;
			setPrepared(true);
			Looper.loop();
		}
	}

	/**
	 * Starts the worker thread on the first call; later calls only mark the
	 * worker as prepared.
	 * 
	 * @param autoPromotionApplication
	 *            the global state of application
	 */
	public static void init(IAutoPromotionApplication autoPromotionApplication) {
		// prepared becomes true only once the new thread runs. Sends made right after the first
		// init may therefore return false.
		if (thread == null) {
			thread = new NetworkFetch(autoPromotionApplication);
			thread.start();
		} else {
			setPrepared(true);
		}
	}


	/**
	 * Requests the sending of a message to the handler associated with the worker <br>
	 * thread that does the work of this class. This is a generic method and it should be used<br>
	 * appropriately according to the <code>message.what</code> field. The messages will be <br>
	 * processed in the order they are sent.
	 *
	 * @param msg the message to be sent.
	 * @return if the message was successfully enqueued for processing.
	 */
	public static boolean sendMessage(final Message msg) {
		boolean result = true;

		if (!isPrepared() || msg == null) {
			result = false;
			// obtain* methods return null when not prepared, so every send* method returns false
			// in that case.
			Log.v(TAG, "sendMessage - " + isPrepared() + " " + msg);
		} else {			
			result = handler.sendMessage(msg);
		}

		return result;
	}

	public static Message obtainDownloadPromotionMessage(final String url) {
		Message msg = null;
		if (isPrepared()) {
			// arg1 0 starts the retry count; arg2 is not read by the handler.
			msg = handler.obtainMessage(AutoPromotionHandler.DOWNLOAD_PROMOTION,
					0, -1, url);
		} else {
			Log.v(TAG, "obtainDownloadPromotionMessage - not prepared");
		}
		return msg;
	}

	public static Message obtainDownloadPromotionBitmapMessage(
			final String url) {
		Message msg = null;
		if (isPrepared()) {
			msg = handler.obtainMessage(AutoPromotionHandler.DOWNLOAD_PROMOTION_BITMAP,
					0, -1, url);
		} else {
			Log.v(TAG, "obtainDownloadPromotionBitmapMessage - not prepared");
		}
		return msg;
	}

	public static Message obtainPrintPromotionMessage(final String url) {
		Message msg = null;
		if (isPrepared()) {
			// arg1 defaults to 0 here. Print messages are not retried.
			msg = handler.obtainMessage(AutoPromotionHandler.PRINT_PROMOTION, url);
		} else {
			Log.v(TAG, "obtainPrintPromotionMessage - not prepared");
		}
		return msg;
	}


	public static boolean sendDownloadPromotionMessage(final String url) {
		return sendMessage(obtainDownloadPromotionMessage(url));
	}

	public static boolean sendDownloadPromotionBitmapMessage(final String url) {
		return sendMessage(obtainDownloadPromotionBitmapMessage(url));
	}

	public static boolean sendPrintPromotionMessage(final String url) {
		return sendMessage(obtainPrintPromotionMessage(url));
	}

}
