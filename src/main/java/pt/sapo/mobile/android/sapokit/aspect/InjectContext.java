/*
 * Keeps the application context in one aspect instance. Before any Application subclass's onCreate
 * body runs, the advice stores that application's context, which other code reads through aspectOf
 * and the static accessor. The instance is created during static initialisation; if that throws,
 * the cause is kept and aspectOf reports it.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import android.app.Application;
import android.content.Context;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * Aspect that holds the application's context, taken when an Application's onCreate runs, for
 * InjectSystemServices.
 */
@Aspect
public class InjectContext {

	private static Throwable ajc$initFailureCause;

	public static InjectContext ajc$perSingletonInstance = null;

	static {
		try {
			ajc$postClinit();
		} catch (Throwable __cause) {
			// Kept so that aspectOf can attach the cause to its NoAspectBoundException rather than
			// failing during class loading.
			ajc$initFailureCause = __cause;
		}
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new InjectContext();
	}

	public static InjectContext aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("pt_sapo_mobile_android_sapokit_aspect_InjectContext", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	Context context;

	public static Context ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(InjectContext injectContext) {
		return injectContext.context;
	}

	@Before(argNames = "application", value = "execution(void android.app.Application+.onCreate()) && this(application)")
	public void ajc$before$pt_sapo_mobile_android_sapokit_aspect_InjectContext$1$6c2b4fb1(Application application) {
		// Runs before the onCreate body, so context is already set when that onCreate's own code
		// runs.
		context = application.getApplicationContext();
	}
}
