/*
 * Hosts a web app in a WebView behind an action-bar list menu of four sections, and keeps the
 * selected menu item and the shown page in step in both directions. Choosing an item calls
 * onNavigationItemSelected, which asks the page's script to navigate. The page reports each
 * navigation back through the "Android" JavaScript interface, which records mUrlLoading and then,
 * on the UI thread, selects the matching item and toggles the Up arrow. mGoingBack stops the
 * selection that follows a back press from loading a page again. A splash dialog stays up until
 * the first page finishes loading.
 */
package pt.sapo.android.transportes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pt.sapo.mobile.android.sapokit.ads.promotions.AutoPromotion;

public class RealTransportesFragmentActivity extends SherlockFragmentActivity
		implements ActionBar.OnNavigationListener {

	private static final String TAG = "MainActivity";

	private static final String ABOUT = "sobre";
	/**
	 * Position of the favourites entry, the third item in the menu.
	 */
	private static final int OPTION_FAVORITES = 2;
	private static final String INDEX_TO_RESTORE = "Index";

	private ActionBar mActionBar;
	private DialogFragment mSplashDialog;
	private Handler mUiHandler;
	private WebView mWebView;

	private String[] mMenuItemTitles;
	private Map<String, String> mTitlesToUrl;
	private Resources mRes;

	/**
	 * Menu position last navigated to; 0 matches the timetables page loaded in onCreate.
	 */
	private int mCurrentNavigationIndex;
	/**
	 * Last URL the page reported through the JavaScript interface.
	 */
	private String mUrlLoading = "/horarios";
	private boolean mGoingBack;
	/**
	 * Menu position reapplied in onResume and saved across recreation.
	 */
	private int mIndexToRestore;

	/**
	 * Top-level section paths in menu order; they decide whether Up shows and where Up leads.
	 */
	private String[] mMainUrls = { "/horarios", "/itinerarios", "/favoritos",
			"/sobre" };

	/*
	 * ########################## ACTIVITY CYCLE METHODS #########################
	 */

	@Override
	/** Default on create */
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the window uses it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(R.style.Theme_TransportesWithActionBar);
		}
		super.onCreate(savedInstanceState);
		mUiHandler = new Handler();
		mRes = getResources();
		// This array needs at least four entries, because indices 0 to 3 are read here and in
		// setUpActionBar.
		mMenuItemTitles = mRes.getStringArray(R.array.menu);

		if (savedInstanceState != null) {
			mIndexToRestore = savedInstanceState.getInt(INDEX_TO_RESTORE);
		}

		// Keys are lower-cased titles, matching the lookup in onNavigationItemSelected.
		mTitlesToUrl = new HashMap<String, String>();
		mTitlesToUrl.put(mMenuItemTitles[0].toLowerCase(),
				mRes.getString(R.string.timetables));
		mTitlesToUrl.put(mMenuItemTitles[1].toLowerCase(),
				mRes.getString(R.string.routes));
		mTitlesToUrl.put(mMenuItemTitles[2].toLowerCase(),
				mRes.getString(R.string.favorites));
		mTitlesToUrl.put(mMenuItemTitles[3].toLowerCase(),
				mRes.getString(R.string.about));

		// The splash stays up until the first onPageFinished dismisses it.
		showSplashScreen();
		setContentView(R.layout.activity_main);
		setUpActionBar();
		setUpWebView();
		mWebView.loadUrl(mRes.getString(R.string.service)
				+ mRes.getString(R.string.timetables));
	}

	@Override
	@SuppressLint("NewApi")
	/** Default on Resume */
	protected void onResume() {
		super.onResume();
		if (mWebView == null) {
			setUpWebView();
		}
		// WebView.onResume and onPause exist only from API 11, hence the version check and the
		// NewApi suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onResume();
		}
		mActionBar.setSelectedNavigationItem(mIndexToRestore);
	}

	@Override
	/** On Destroy */
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed last and must not be used after this.
		mWebView.destroy();
	}

	@Override
	@SuppressLint("NewApi")
	/** Default on Pause */
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onPause();
		}
	}

	@Override
	/** Save the actionbar navigation to restore */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The live selection is read at save time, so the restored index is current.
		mIndexToRestore = mActionBar.getSelectedNavigationIndex();
		outState.putInt(INDEX_TO_RESTORE, mIndexToRestore);
	}

	@Override
	/** Restore the action bar navigation index */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIndexToRestore = savedInstanceState.getInt(INDEX_TO_RESTORE);
	}

	/*
	 * ######################## PRIVATE METHODS #########################
	 */

	/** Used to instantiate the webview */
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(new WebViewClient() {
			// This runs after every page load. Splash dismissal and the auto-promotion launch
			// happen only once, because mSplashDialog is cleared afterwards.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebView.loadUrl("javascript:Transport.appWebViewSetup()");

				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mSplashDialog != null) {
							mSplashDialog.dismiss();
							mSplashDialog = null;
							
							AutoPromotion.launchAutoPromotionActivity(RealTransportesFragmentActivity.this);
						}
					}
				});
			}
			// Returning true means the URL was handled here. URLs containing a fixed ad host open
			// in an external viewer, URLs containing "/About/" start the activity whose action is
			// the package name plus ".ABOUT", and all others fall back to the default handling.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = true;
				if (url.contains("pub.sapo.pt")) {
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					view.getContext().startActivity(i);
				} else if (url.contains("/About/")) {
					startActivityForResult(new Intent(getApplicationContext().getPackageName() + ".ABOUT"), 1);
				} else {
					ret = super.shouldOverrideUrlLoading(view, url);
				}
				return ret;
			}
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The failed page is replaced with a blank black page so no broken content shows
				// behind the dialog.
				view.loadData("<body bgcolor=\"#000\"></body>", "text/html",
						"UTF-8");
				showErrorDialog();
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation to every origin without a prompt; the last argument false
				// means the grant is not remembered.
				callback.invoke(origin, true, false);
			}
		});
		// Page scripts reach JavaScriptInterface as the global object "Android".
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "Android");
		mWebView.setVerticalScrollBarEnabled(false);
		String dbPath = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// enable HTML5 local storage for this app
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabasePath(dbPath);
	}

	/** Used to instantiate the action bar */
	private void setUpActionBar() {
		// Items are added in the same order as mMenuItemTitles and mMainUrls, so positions agree
		// across all three.
		ArrayList<ActionBarMenuItem> menuItems = new ArrayList<ActionBarMenuItem>();
		menuItems.add(new ActionBarMenuItem(R.drawable.horarios,
				mMenuItemTitles[0]));
		menuItems.add(new ActionBarMenuItem(R.drawable.itinerarios,
				mMenuItemTitles[1]));
		menuItems.add(new ActionBarMenuItem(R.drawable.favoritos,
				mMenuItemTitles[2]));
		menuItems
				.add(new ActionBarMenuItem(R.drawable.sobre, mMenuItemTitles[3]));

		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ActionBarMenuAdapter list = new ActionBarMenuAdapter(
				mActionBar.getThemedContext(), menuItems);
		mActionBar.setListNavigationCallbacks(list, this);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setBackgroundDrawable(mRes
				.getDrawable(R.drawable.ab_background));
	}

	/** Used to show the initial dialog */
	private void showSplashScreen() {
		// Kept in a field so the page-finished callback can dismiss it.
		mSplashDialog = SplashDialogFragment.newInstance();
		mSplashDialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Used to show an error AlertDialog
	 */
	private void showErrorDialog() {
		final Resources res = getResources();
		// set dialog message
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(res.getString(R.string.label_error));
		alertDialogBuilder
				.setMessage(res.getString(R.string.error_connection))
				.setCancelable(false)
				.setPositiveButton(res.getString(R.string.label_retry),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Retry loads the bare service URL, not the section that failed.
								mWebView.loadUrl(res
										.getString(R.string.service));
								dialog.cancel();
							}
						})
				.setNegativeButton(res.getString(R.string.label_close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								RealTransportesFragmentActivity.this.finish();
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();

	}

	/*
	 * ######################## OVERRIDE METHODS #########################
	 */

	@Override
	/** Default on Key down */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the WebView has history, back steps back inside it and marks mGoingBack. Otherwise
		// the default handling runs, which finishes the activity on back.
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mGoingBack = true;
			mWebView.goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/** Used to navigate to specific url */
	private void loadUrl(String url) {
		// Navigation goes through the page's own script rather than WebView.loadUrl, so the web
		// app does its routing. The path is escaped to fit inside the quoted argument.
		mWebView.loadUrl("javascript:Transport.appWebViewLoadUrl('" + escapeForJsString(url) + "')");
	}

	/** Escapes a value for use inside a single quoted JavaScript string */
	private static String escapeForJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '/' || c == '-'
					|| c == '_' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/** Verifies if a given url is one of the mains */
	private boolean isMainUrl(String url) {
		boolean res = false;
		for (String sMainUrl : mMainUrls) {
			// Suffix match: "/x/horarios" counts as a main URL, but "/horarios/7" does not.
			if (url.endsWith(sMainUrl)) {
				res = true;
				break;
			}
		}
		return res;
	}

	/** Gets the main url of the current url */
	private String getMainUrlOfCurrentUrl(String url) {
		String res = "";
		for (String sMainUrl : mMainUrls) {
			// The first section path contained in the URL wins; "/horarios/7" gives "/horarios",
			// and no match gives "".
			if (url.contains(sMainUrl)) {
				res = sMainUrl;
				break;
			}
		}
		return res;
	}

	/** Default on navigation item selected */
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (!mGoingBack) {
			String item = mMenuItemTitles[itemPosition].toLowerCase();
			// Coming from favourites to a timetables page reloads that exact page instead of the
			// section root. For example, with mUrlLoading "/horarios/7" and current index 2,
			// selecting 0 loads "/horarios/7" and sets the index to 0.
			if (mUrlLoading.contains("horarios")
					&& mCurrentNavigationIndex == OPTION_FAVORITES) {
				loadUrl(mUrlLoading);
				mCurrentNavigationIndex = itemPosition;
			} else {
				// A new position loads that section's root path; reselecting the same position
				// reloads the last reported URL.
				if (itemPosition != mCurrentNavigationIndex) {
					loadUrl(mTitlesToUrl.get(item));
					mCurrentNavigationIndex = itemPosition;
				} else {
					loadUrl(mUrlLoading);
				}
			}
		}
		// Cleared on every call, so each back press skips exactly one selection.
		mGoingBack = false;
		return true;
	}

	/*
	 * ############################ INNER CLASSES ############################
	 */

	/**
	 * Java script interface
	 */
	private class JavaScriptInterface {
		@SuppressWarnings("unused")
		@JavascriptInterface
		public boolean shouldOverrideUrlLoading(String urlLoading) {
			// JavaScript interface methods run on a WebView background thread, so action-bar
			// changes are posted to the UI handler below.
			RealTransportesFragmentActivity.this.mUrlLoading = urlLoading;
			int i = 0;
			// The first matching substring sets the index; a URL matching none keeps index 0.
			if (urlLoading.contains("horarios")) {
				i = 0;
			} else if (urlLoading.contains("itinerarios")) {
				i = 1;
			} else if (urlLoading.contains("favoritos")) {
				i = 2;
			} else if (urlLoading.contains("sobre")) {
				i = 3;
			}
			final int index = i;
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					mActionBar.setDisplayHomeAsUpEnabled(!isMainUrl(mUrlLoading));
					mActionBar.setSelectedNavigationItem(index);
				}
			});
			return false;
		}
	}

	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up loads the root of the section that contains the current URL.
			loadUrl(getMainUrlOfCurrentUrl(mUrlLoading));
		}
		return super.onOptionsItemSelected(item);
	}
}
