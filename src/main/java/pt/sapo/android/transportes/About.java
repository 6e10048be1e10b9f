/*
 * Activity that shows the about screen. It turns on the window's indeterminate progress indicator
 * and then passes itself to AboutCommons as the AboutInterface, whose startLoading and stopLoading
 * show and hide that indicator. Pausing stops the refresh animation, and back clears the web view
 * before finishing.
 */
package pt.sapo.android.transportes;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import pt.sapo.mobile.android.sapokit.about.AboutCommons;
import pt.sapo.mobile.android.sapokit.about.interfaces.AboutInterface;
import pt.sapo.mobile.android.sapokit.annotation.Timestamp;

public class About extends SherlockFragmentActivity implements AboutInterface {

	private AboutCommons aboutCommons;

	@Override
	@Timestamp
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, otherwise Android
		// throws at runtime.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.main_about);

		aboutCommons = new AboutCommons(this);
	}

	@Override
	protected void onPause() {
		if (aboutCommons != null) {
			aboutCommons.stopRefreshAnimation();
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		if (aboutCommons!=null) {
			aboutCommons.clearWebView();
		}
		finish();
	}
	
	@Override
	public void startLoading() {
		setProgressBarIndeterminateVisibility(true);
	}
	
	@Override
	public void stopLoading() {
		setProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public void initializeCustomTitleBar() {
	}
	
	@Override
	public boolean activateIndeterminateProgress() {
		return true;
	}

	@Override
	public boolean isFullscreen() {
		return false;
	}
}
