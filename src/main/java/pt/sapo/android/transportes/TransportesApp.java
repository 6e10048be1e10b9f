/*
 * Application class that configures logging from the context before the parent class runs its own
 * onCreate.
 */
package pt.sapo.android.transportes;

import pt.sapo.mobile.android.sapokit.ads.promotions.application.AutoPromotionAdsApplication;
import pt.sapo.mobile.android.sapokit.common.Log;

public class TransportesApp extends AutoPromotionAdsApplication {

	@Override
	public void onCreate() {
		Log.configFromContext(this);
        super.onCreate();
	}
}
