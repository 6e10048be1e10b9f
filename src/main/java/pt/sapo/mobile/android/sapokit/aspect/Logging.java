/*
 * Writes a debug log line on entry to each method run in four ad-promotion classes: the
 * application, the activity, the network handler and the bean. The line holds the method's short
 * signature and its arguments. Like other aspects, it is a singleton created in the static
 * initializer and returned by aspectOf, which throws if creation failed.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import java.util.Arrays;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

import pt.sapo.mobile.android.sapokit.common.Log;

@Aspect
public class Logging {
	 public static Logging ajc$perSingletonInstance=null;
	 private static Throwable ajc$initFailureCause;
	  static {
	    try {
	    ajc$postClinit();
	    }  catch (Throwable __cause)  {
	    ajc$initFailureCause = __cause;
	    }
	  }
	  private static void ajc$postClinit() {
	    ajc$perSingletonInstance = new Logging();
	  }
	  public static Logging aspectOf() {
	    if (ajc$perSingletonInstance == null) { 
	      throw new NoAspectBoundException("pt_sapo_mobile_android_sapokit_aspect_Logging",ajc$initFailureCause);
	    }
	    return ajc$perSingletonInstance;
	  }
	  public static boolean hasAspect() {
	    return ajc$perSingletonInstance != null;
	  }
	
	
	/**
	 * Log tag used for every entry line.
	 */
	public String TAG="LogAspect";
	
	/**
	 * Matches execution of any method, with any arguments, declared in the four listed classes.
	 */
	@Pointcut(argNames = "", value = "(execution(* pt.sapo.mobile.android.sapokit.ads.promotions.application.DAutoPromotionApplication.*(..)) " +
			"|| (execution(* pt.sapo.mobile.android.sapokit.ads.promotions.activities.AutoPromotionActivity.*(..)) " +
					"||(execution(* pt.sapo.mobile.android.sapokit.ads.promotions.network.AutoPromotionHandler.*(..))" +
					" || execution(* pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean.*(..)) )))")
    void tolog1(){}
	
	@Before(argNames = "", value = "tolog1()")
	public void ajc$before$pt_sapo_mobile_android_sapokit_aspect_Logging$1$c0732969(JoinPoint thisJoinPoint) {
		 // Checking the level first means the signature string and the argument array are only
		 // formatted when debug logging is on.
		 if (Log.isDebug()) {
			String method = thisJoinPoint.getSignature().toShortString();
         // Arrays.toString writes "null" for a null argument and uses each argument's toString,
         // for example parms=[null, 5].
         Log.d(TAG, "=========== entering "+method+", parms="+Arrays.toString(thisJoinPoint.getArgs()));
         }
	}

}
