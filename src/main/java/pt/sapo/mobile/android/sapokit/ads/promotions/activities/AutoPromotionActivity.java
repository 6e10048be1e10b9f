package pt.sapo.mobile.android.sapokit.ads.promotions.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.net.URISyntaxException;

import pt.sapo.mobile.android.sapokit.ads.R;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.ads.promotions.network.AutoPromotionWorker;
import pt.sapo.mobile.android.sapokit.annotation.Timestamp;

/**
 * An {@link Activity} used to show a {@link Dialog} auto-promotion
 * 
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class AutoPromotionActivity extends Activity implements AutoPromotionDialogActions<AutoPromotionActivity> {

	AutoPromotionBean autoPromotionBean;

	private final int AUTO_PROMOTION_DIALOG_ID = 2;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static class AutoPromotionDialog extends DialogFragment {

		public static AutoPromotionDialog newInstance(int title) {
			AutoPromotionDialog frag = new AutoPromotionDialog();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if (getActivity() instanceof AutoPromotionDialogActions) {
				// The promotion is read again from the host intent under the same "AP" key used in
				// onCreate, so the fragment holds no copy of it.
				AutoPromotionBean autoPromotionBean = getActivity().getIntent().getParcelableExtra("AP");
				return buildDialog(AutoPromotionDialogActions.class.cast(getActivity()), autoPromotionBean);
			}
			return super.onCreateDialog(savedInstanceState);
		}
	}

	/**
	 * Builds the auto-promotion dialog and reports its print
	 * 
	 * @param dialogActions
	 *            the actions to call on the dialog events
	 * @param autoPromotionBean
	 *            the promotion to show
	 * @return the dialog showing the promotion
	 */
	private static AlertDialog buildDialog(final AutoPromotionDialogActions dialogActions,
	        final AutoPromotionBean autoPromotionBean) {

		final Activity activity = dialogActions.getCastedActivity();

		final String title = autoPromotionBean.getTitle();
		final String actionText = autoPromotionBean.getAction();
		final String actionUrl = autoPromotionBean.getTargetUrl();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout simulateRoot = new LinearLayout(activity);
		simulateRoot.setLayoutParams(lp);
		// Inflating against a detached parent with attachToRoot false lets the layout's root
		// parameters resolve without attaching the view.
		final View view = activity.getLayoutInflater().inflate(R.layout.auto_promotion, simulateRoot, false);

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_promotion);

		final Bitmap bitmap = autoPromotionBean.getAutoPromotionBitmap(dialogActions.getCastedActivity());

		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogActions.getCastedActivity())
		        .setTitle(title)
		        .setView(view)
		        .setPositiveButton(actionText, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int whichButton) {
				        // The link is started before dismiss, because dismissing finishes this
				        // activity through doDismiss.
				        dialogActions.doPositiveClick(actionUrl);
				        dialog.dismiss();
			        }
		        })
		        .setNegativeButton(activity.getString(R.string.autopromotion_dialog_negative_button),
		                new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int whichButton) {
				                dialogActions.doNegativeClick();
				                dialog.dismiss();
			                }
		                });

		final AlertDialog dialog = builder.create();

		/* Image click listener */
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogActions.doPositiveClick(actionUrl);
					// A tap on the image acts exactly like the positive button.
					dialog.dismiss();
				}
			});
		}

		/* On dismiss listener */
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every way the dialog closes ends here, whether by button, image tap or back
				// press, and finishes the hosting activity.
				dialogActions.doDismiss();
			}
		});

		// The print is reported each time a dialog is built, not once per activity. Recreating the
		// dialog reports it again.
		dialogActions.doPrintPromotion(autoPromotionBean.getViewUrl());

		return dialog;
	}

	// ---------------------------------------------------------------------------------------------
	// Implementation of interface methods

	/**
	 * Method called when the user pressed to follow the promotion link
	 */
	@Override
	public void doPositiveClick(final String actionUrl) {

		/* Create a new Intent to follow the promotion link and start its activity */
		if (actionUrl != null) {
			try {
				// The URI may carry an explicit component or selector. Clearing both and adding
				// BROWSABLE means the link resolves only to activities that accept browsable
				// intents, not to a component named inside the URI.
				Intent link = Intent.parseUri(actionUrl, 0);
				link.addCategory(Intent.CATEGORY_BROWSABLE);
				link.setComponent(null);
				// Intent.setSelector exists only from API 15, so it is guarded by a runtime check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					link.setSelector(null);
				}
				startActivity(link);
			} catch (URISyntaxException e) {
				// determinar-se quais as excepcoes possiveis de surgir
				// tratar-se a excepcao
			}
		}
	}

	/**
	 * Method called when the user pressed not to follow the promotion
	 */
	@Override
	public void doNegativeClick() {

	}

	/**
	 * Method called when the dialog dismissed
	 */
	@Override
	public void doDismiss() {
		finish();
	}

	/**
	 * Method called to print the promotion
	 */
	@Override
	public void doPrintPromotion(String printPromotionUrl) {
		AutoPromotionWorker.sendPrintPromotionMessage(printPromotionUrl);
	}

	/* (non-Javadoc)
	 * @see pt.sapo.mobile.android.sapokit.ads.promotions.activities.AutoPromotionDialogActions#getCastedActivity()
	 */
	@Override
	public AutoPromotionActivity getCastedActivity() {
		return this;
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Called when the activity is first created. Reads the promotion from the intent, shows its
	 * dialog and sends the page request metric
	 */
	@Timestamp(useForAnalytics = false)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		this.autoPromotionBean = intent.getParcelableExtra("AP");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			showFroyoDialog(savedInstanceState);
		else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			showDialog();
		}
		// The metric is sent on every onCreate, including recreation after a configuration change.
		sendAutoPromotionAnalytics("PageRequest");

	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	void showFroyoDialog(Bundle savedInstanceState) {
		showDialog(AUTO_PROMOTION_DIALOG_ID, savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	void showDialog() {
		DialogFragment newFragment = AutoPromotionDialog.newInstance(1);
		newFragment.show(getFragmentManager(), "dialog");
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// This overload ignores the id and always builds the promotion dialog.
		return buildDialog(this, autoPromotionBean);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	protected Dialog onCreateDialog(final int id, Bundle args) {
		// Only the promotion dialog is built here.
		if (id == AUTO_PROMOTION_DIALOG_ID) {
			return buildDialog(this, autoPromotionBean);
		}
		return super.onCreateDialog(id, args);
	}

	/**
	 * Sends a metric through the auto-promotion analytics facade, when it is available
	 * 
	 * @param metric
	 *            the metric to send
	 * @return true if analytics where successfully sent, false otherwise
	 */
	private boolean sendAutoPromotionAnalytics(String metric) {
		boolean analyticsResult = false;
		try {
			ClassLoader classLoader = AutoPromotionActivity.class.getClassLoader();
			// The facade is looked up by name so this module runs without the analytics library.
			// If the class or method is absent, or the call throws, the catch below leaves the
			// result false.
			Class<?> cl = classLoader.loadClass("pt.sapo.android.sapokit.analytics.AutoPromotionAnalyticsFacade");

			Method method = cl.getMethod("sendAboutMetric", ContextWrapper.class, String.class);
			// A null receiver means sendAboutMetric must be static. Its Boolean return is unboxed
			// into the result.
			analyticsResult = (Boolean) method.invoke(null, this, metric);
		} catch (Exception e) {
			// no problem if we can't load the AP analytics
		}
		return analyticsResult;
	}
}
