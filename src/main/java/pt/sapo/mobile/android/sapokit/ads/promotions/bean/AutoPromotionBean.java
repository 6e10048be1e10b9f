package pt.sapo.mobile.android.sapokit.ads.promotions.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import pt.sapo.mobile.android.sapokit.ads.promotions.AutoPromotionUtils;

/**
 * One promotion and the state of its download.
 */
public class AutoPromotionBean implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	/** The smaller side of the screen in px, 0 or less while not computed. */
	public static int smallerSize;

	private AutoPromotionStatus autoPromotionStatus;
	private String title;
	private String bitmapHttp;
	private String action;
	private long ttl;
	private String viewUrl;
	private String targetUrl;
	private String bitmapFile;
	private int[] frameSize;

	/**
	 * An empty promotion, nothing to show.
	 */
	public AutoPromotionBean() {
		this(false);
	}

	/**
	 * @param fetching
	 *            true for a promotion whose download is under way
	 */
	public AutoPromotionBean(boolean fetching) {
		autoPromotionStatus = fetching ? AutoPromotionStatus.FETCH : AutoPromotionStatus.IGNORE;
		setFrameSize();
	}

	/**
	 * A downloaded promotion, waiting for its image.
	 */
	public AutoPromotionBean(String title, String bitmapHttp, String action, long ttl, String viewUrl, String targetUrl) {
		this(false);
		autoPromotionStatus = AutoPromotionStatus.BITMAP;
		this.title = title;
		this.bitmapHttp = bitmapHttp;
		this.action = action;
		this.ttl = ttl;
		this.viewUrl = viewUrl;
		this.targetUrl = targetUrl;
	}

	public AutoPromotionStatus getAutoPromotionStatus() {
		return autoPromotionStatus;
	}

	/**
	 * Sets the frame for {@link #smallerSize}.
	 */
	public void setFrameSize() {
		frameSize = AutoPromotionUtils.getAutoPromotionFrame(smallerSize);
	}

	public int[] getFrameSize() {
		if (frameSize == null) {
			setFrameSize();
		}
		return frameSize;
	}

	/**
	 * @return true while now is before the TTL
	 */
	public boolean inTTL(long now) {
		return now < ttl;
	}

	public void notifyDownloadFail() {
		autoPromotionStatus = AutoPromotionStatus.FAIL_FETCH;
	}

	public void notifyDownloadBitmap() {
		autoPromotionStatus = AutoPromotionStatus.BITMAP;
	}

	public void notifyDownloadBitmapFail() {
		autoPromotionStatus = AutoPromotionStatus.FAIL_BITMAP;
	}

	/**
	 * The image is stored in the given file: the promotion can be shown.
	 */
	public void updateAutoPromotionBean(String bitmapFile) {
		this.bitmapFile = bitmapFile;
		autoPromotionStatus = AutoPromotionStatus.SHOW;
	}

	public Bitmap getAutoPromotionBitmap(Activity activity) {
		return bitmapFile == null ? null : BitmapFactory.decodeFile(bitmapFile);
	}

	public String getBitmapHttp() {
		return bitmapHttp;
	}

	public String getTitle() {
		return title;
	}

	public String getAction() {
		return action;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getViewUrl() {
		return viewUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<AutoPromotionBean> CREATOR = new Parcelable.Creator<AutoPromotionBean>() {
		@Override
		public AutoPromotionBean createFromParcel(Parcel source) {
			return (AutoPromotionBean) source.readSerializable();
		}

		@Override
		public AutoPromotionBean[] newArray(int size) {
			return new AutoPromotionBean[size];
		}
	};
}
