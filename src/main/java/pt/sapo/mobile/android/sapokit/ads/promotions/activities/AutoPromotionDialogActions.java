package pt.sapo.mobile.android.sapokit.ads.promotions.activities;

import android.app.Activity;

/**
 * Interface to be implemented by activities with auto promotions dialogs
 * 
 */
public interface AutoPromotionDialogActions<A extends Activity> {

	/**
	 * @return the {@link Activity} implementing the actions
	 */
	A getCastedActivity();

	/**
	 * Method called when the user requested to follow promotion link
	 * 
	 * @param actionUrl
	 *            the promotion link URL
	 */
	public void doPositiveClick(final String actionUrl);

	/**
	 * Method called when the user denied to follow promotion link
	 */
	public void doNegativeClick();

	/**
	 * Method called when the dialog is closed
	 */
	public void doDismiss();

	/**
	 * Method called to print the promotion
	 */
	public void doPrintPromotion(final String printPromotionUrl);

}
