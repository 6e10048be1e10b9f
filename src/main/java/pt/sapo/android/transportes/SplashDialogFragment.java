/*
 * A full-screen, untitled splash dialog that inflates the splash_dialog layout under the
 * Theme_Transportes style.
 */
package pt.sapo.android.transportes;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SplashDialogFragment extends DialogFragment {


	/** Returns a new instance of this fragment */
	static SplashDialogFragment newInstance() {
		return new SplashDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must be called before the dialog is created, so it goes in onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE,
				R.style.Theme_Transportes);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.splash_dialog, container, false);
	}
}
