package pt.sapo.mobile.android.sapokit.ads.promotions.bean;

/**
 * States of an {@link AutoPromotionBean}.
 */
public enum AutoPromotionStatus {
	/** the promotion is being downloaded */
	FETCH,
	/** the promotion download failed */
	FAIL_FETCH,
	/** the promotion waits for its image */
	BITMAP,
	/** the image download failed */
	FAIL_BITMAP,
	/** the promotion and its image are ready to be shown */
	SHOW,
	/** there is no promotion to show */
	IGNORE
}
