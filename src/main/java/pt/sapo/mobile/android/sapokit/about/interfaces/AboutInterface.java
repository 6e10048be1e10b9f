package pt.sapo.mobile.android.sapokit.about.interfaces;

/**
 * The activity that shows the About screen with {@link pt.sapo.mobile.android.sapokit.about.AboutCommons}.
 */
public interface AboutInterface {

	/** Shows the loading indicator. */
	void startLoading();

	/** Hides the loading indicator. */
	void stopLoading();

	/** Sets up the activity's own title bar. */
	void initializeCustomTitleBar();

	/** @return true to show the loading indicator while the page loads */
	boolean activateIndeterminateProgress();

	/** @return true for a fullscreen window */
	boolean isFullscreen();
}
