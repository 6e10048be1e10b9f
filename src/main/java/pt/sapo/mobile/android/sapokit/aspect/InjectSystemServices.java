/*
 * Supplies Android system services and helpers to fields annotated with @Inject, by using AspectJ
 * around advice on every read of such a field, so the fields are never assigned. Each advice asks
 * the InjectContext aspect singleton for its Context, through a context_aroundBodyN$advice helper,
 * and then either calls getSystemService with the matching constant or, for SharedPreferences and
 * LocalBroadcastManager, passes the context to that type's own factory. The aspect itself is a
 * singleton built in the static initializer, and aspectOf fails if building it threw. A read of an
 * injected field therefore needs InjectContext to be bound and to hold a non-null context;
 * otherwise the read throws at the read site.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;

import org.aspectj.internal.lang.annotation.ajcDeclareEoW;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.runtime.internal.AroundClosure;

import pt.sapo.mobile.android.sapokit.annotation.Inject;

@Aspect
public class InjectSystemServices {

	/**
	 * Keeps the exception thrown while creating the singleton, so aspectOf can report why no
	 * instance exists.
	 */
	private static Throwable ajc$initFailureCause;

	/**
	 * Woven code calls the advice on this single instance; it stays null only when ajc$postClinit
	 * threw.
	 */
	public static InjectSystemServices ajc$perSingletonInstance = null;

	static {
		// Catching Throwable stops a creation failure from breaking class initialisation; the
		// failure shows up later, when aspectOf is called.
		try {
			ajc$postClinit();
		} catch (Throwable __cause) {
			ajc$initFailureCause = __cause;
		}
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new InjectSystemServices();
	}

	/**
	 * Returns the singleton, or throws NoAspectBoundException carrying the saved cause when
	 * creation failed.
	 */
	public static InjectSystemServices aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Lets a caller test whether the singleton exists without catching the exception that aspectOf
	 * would throw.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * This aspect's own injected context. The around advice below takes its Context from
	 * InjectContext and not from this field.
	 */
	@Inject
	Context context;

	/**
	 * Static read access to the context field for the given instance, so static helper code can
	 * reach it.
	 */
	public static Context ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(InjectSystemServices services) {
		return services.context;
	}

	/**
	 * Static write access to the context field for the given instance.
	 */
	public static void ajc$inlineAccessFieldSet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(InjectSystemServices services,
			Context context) {
		services.context = context;
	}

	@ajcDeclareEoW(isError = true, message = "Setting injected variables should not be needed", pointcut = "set(@pt.sapo.mobile.android.sapokit.annotation.Inject * *)")
	void ajc$declare_eow_1() {}

	// The injected context is served by the InjectContext aspect
	private static final Context context_aroundBody1$advice(InjectSystemServices ajc$this, InjectSystemServices target,
			InjectContext ajc$aspectInstance, AroundClosure ajc$aroundClosure) {
		// Returns InjectContext's context field; the two InjectSystemServices arguments and the
		// closure do not affect the result.
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(ajc$aspectInstance);
	}

	private static final Context context_aroundBody3$advice(InjectSystemServices ajc$this, InjectSystemServices target,
			InjectContext ajc$aspectInstance, AroundClosure ajc$aroundClosure) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(ajc$aspectInstance);
	}

	private static final Context context_aroundBody5$advice(InjectSystemServices ajc$this, InjectSystemServices target,
			InjectContext ajc$aspectInstance, AroundClosure ajc$aroundClosure) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(ajc$aspectInstance);
	}

	private static final Context context_aroundBody7$advice(InjectSystemServices ajc$this, InjectSystemServices target,
			InjectContext ajc$aspectInstance, AroundClosure ajc$aroundClosure) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(ajc$aspectInstance);
	}

	private static final Context context_aroundBody9$advice(InjectSystemServices ajc$this, InjectSystemServices target,
			InjectContext ajc$aspectInstance, AroundClosure ajc$aroundClosure) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(ajc$aspectInstance);
	}

	private static final Context context_aroundBody11$advice(InjectSystemServices ajc$this, InjectSystemServices target,
			InjectContext ajc$aspectInstance, AroundClosure ajc$aroundClosure) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(ajc$aspectInstance);
	}

	private static final Context context_aroundBody13$advice(InjectSystemServices ajc$this, InjectSystemServices target,
			InjectContext ajc$aspectInstance, AroundClosure ajc$aroundClosure) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(ajc$aspectInstance);
	}

	private static final Context context_aroundBody15$advice(InjectSystemServices ajc$this, InjectSystemServices target,
			InjectContext ajc$aspectInstance, AroundClosure ajc$aroundClosure) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(ajc$aspectInstance);
	}

	/**
	 * Runs the intercepted field read through the closure with no arguments. The advice in this
	 * aspect returns without proceeding, so a field's stored value is never what the reader gets.
	 */
	static NotificationManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$1$437a043proceed(AroundClosure closure)
			throws Throwable {
		return (NotificationManager) closure.run(new Object[0]);
	}

	/**
	 * Reads the context field of the second argument through the static accessor.
	 */
	private static final Context context_aroundBody0(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	@Around(argNames = "ajc$aroundClosure", value = "get(@(Inject) NotificationManager *.*)")
	public NotificationManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$1$437a043(AroundClosure ajc$aroundClosure) {
		// The cast assumes the platform returns a NotificationManager for this key; a mismatch
		// would throw ClassCastException at the read.
		return (NotificationManager) context_aroundBody1$advice(this, this, InjectContext.aspectOf(), null)
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static ConnectivityManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$2$8d79af0fproceed(AroundClosure closure)
			throws Throwable {
		return (ConnectivityManager) closure.run(new Object[0]);
	}

	private static final Context context_aroundBody2(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	@Around(argNames = "ajc$aroundClosure", value = "get(@(Inject) ConnectivityManager *.*)")
	public ConnectivityManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$2$8d79af0f(AroundClosure ajc$aroundClosure) {

		return (ConnectivityManager) context_aroundBody3$advice(this, this, InjectContext.aspectOf(), null)
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static WifiManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$3$272b996dproceed(AroundClosure closure)
			throws Throwable {
		return (WifiManager) closure.run(new Object[0]);
	}

	private static final Context context_aroundBody4(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	@Around(argNames = "ajc$aroundClosure", value = "get(@(Inject) WifiManager *.*)")
	public WifiManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$3$272b996d(AroundClosure ajc$aroundClosure) {
		return (WifiManager) context_aroundBody5$advice(this, this, InjectContext.aspectOf(), null)
				.getSystemService(Context.WIFI_SERVICE);
	}

	static InputMethodManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$4$4f8b251fproceed(AroundClosure closure)
			throws Throwable {
		return (InputMethodManager) closure.run(new Object[0]);
	}

	private static final Context context_aroundBody6(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	@Around(argNames = "ajc$aroundClosure", value = "get(@(Inject) InputMethodManager *.*)")
	public InputMethodManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$4$4f8b251f(AroundClosure ajc$aroundClosure) {
		return (InputMethodManager) context_aroundBody7$advice(this, this, InjectContext.aspectOf(), null)
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	static PowerManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$5$2c2ac059proceed(AroundClosure closure)
			throws Throwable {
		return (PowerManager) closure.run(new Object[0]);
	}

	private static final Context context_aroundBody8(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	@Around(argNames = "ajc$aroundClosure", value = "get(@(Inject) PowerManager *.*)")
	public PowerManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$5$2c2ac059(AroundClosure ajc$aroundClosure) {

		return (PowerManager) context_aroundBody9$advice(this, this, InjectContext.aspectOf(), null)
				.getSystemService(Context.POWER_SERVICE);
	}

	static LocationManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$6$9282f90dproceed(AroundClosure closure)
			throws Throwable {
		return (LocationManager) closure.run(new Object[0]);
	}

	private static final Context context_aroundBody10(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	@Around(argNames = "ajc$aroundClosure", value = "get(@(Inject) LocationManager *.*)")
	public LocationManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$6$9282f90d(AroundClosure ajc$aroundClosure) {

		return (LocationManager) context_aroundBody11$advice(this, this, InjectContext.aspectOf(), null)
				.getSystemService(Context.LOCATION_SERVICE);
	}

	static SharedPreferences ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52proceed(AroundClosure closure)
			throws Throwable {
		return (SharedPreferences) closure.run(new Object[0]);
	}

	private static final Context context_aroundBody12(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	@Around(argNames = "ajc$aroundClosure", value = "get(@(Inject) SharedPreferences *.*)")
	public SharedPreferences ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(AroundClosure ajc$aroundClosure) {
		return PreferenceManager.getDefaultSharedPreferences(context_aroundBody13$advice(this, this,
				InjectContext.aspectOf(), null));
	}

	/**
	 * Same proceed form as the others: it would return the field's own LocalBroadcastManager
	 * value.
	 */
	static LocalBroadcastManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$8$6320dfeeproceed(AroundClosure closure)
			throws Throwable {
		return (LocalBroadcastManager) closure.run(new Object[0]);
	}

	private static final Context context_aroundBody14(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	@Around(argNames = "ajc$aroundClosure", value = "get(@(Inject) LocalBroadcastManager *.*)")
	public LocalBroadcastManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$8$6320dfee(AroundClosure ajc$aroundClosure) {
		return LocalBroadcastManager.getInstance(context_aroundBody15$advice(this, this,
				InjectContext.aspectOf(), null));
	}

}
