/*
 * Launches the app through AppLauncher, notes the address its WebView last loaded before the
 * activity is started, then brings the activity to visible and prints each action bar navigation
 * entry and that address. It asserts nothing, and AppLauncher.reset runs after the test.
 */
package pt.sapo.android.transportes;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The README's start: the app as the launcher starts it, and what its main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		ActivityController<RealTransportesFragmentActivity> controller = AppLauncher.launch();
		// The address is read right after launch and before start and resume, so it is whatever
		// had been loaded by the end of creation.
		String address = shadowOf((WebView) controller.get().findViewById(R.id.webview)).getLastLoadedUrl();
		RealTransportesFragmentActivity main = controller.start().resume().visible().get();
		SpinnerAdapter entries = AppLauncher.navigation(main.getWindow().getDecorView()).getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			System.out.println("action bar entry: " + ((TextView) entries.getView(i, null, null)).getText());
		}
		System.out.println("WebView address: " + address);
	}

	@After
	public void stop() throws Exception {
		AppLauncher.reset();
	}
}
