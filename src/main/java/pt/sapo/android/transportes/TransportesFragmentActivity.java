/*
 * Launcher activity that records the auto-promotion app launch, then starts
 * RealTransportesFragmentActivity and finishes itself so it is not left in the back stack.
 */
package pt.sapo.android.transportes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import pt.sapo.mobile.android.sapokit.ads.promotions.AutoPromotion;
import pt.sapo.mobile.android.sapokit.annotation.Timestamp;

public class TransportesFragmentActivity extends Activity {

	@Override
	@Timestamp(useForAnalytics = true)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AutoPromotion.markAutoPromotionApplicationLaunch(this);

		Intent intent = new Intent(getApplicationContext(), RealTransportesFragmentActivity.class);
		startActivity(intent);
		finish();
	}
	
}
