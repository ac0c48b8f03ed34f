package com.garlevio.android.voicestorm;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Implements a generalized Subscriber/Dispatcher/Listener pattern.
 */
public class TargetCallback implements Parcelable {

	/**
	 * Every invocation is posted to the main looper, so callbacks run later on the UI thread,
	 * never during dispatch.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Create a {@link TargetCallback} referring to the given <code>targetInstance</code> and <code>methodName</code>, ensuring that <code>targetInstance</code> is registered with the global {@link TargetCallbackRegistry} only once. */
	public static TargetCallback create(Object targetInstance, String methodName) {
		VoiceStormApp app = VoiceStormApp.getInstance();
		TargetCallbackRegistry targetCallbackRegistry = app.getTargetCallbackRegistry();
		if (!targetCallbackRegistry.isRegistered(targetInstance)) {
			targetCallbackRegistry.register(targetInstance);
		}
		return named(methodName);
	}

	/** Create a {@link TargetCallback} for the <code>methodName</code> method, with no arguments yet. */
	public static TargetCallback named(String methodName) {
		return new TargetCallback(methodName);
	}

	/** Dispatch a target callback for <code>methodName</code> with the given <code>args</code> to the global registry. */
	public static boolean dispatch(String methodName, Object... args) {
		return new TargetCallback(methodName).dispatchTo(VoiceStormApp.getInstance().getTargetCallbackRegistry(), args);
	}

	private String methodName; // signature must match the args
	private Object[] args;

	/** Create a {@link TargetCallback} referring to the given method. */
	public TargetCallback(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * This provides a means to build up the target callback rather than calling the method for dispatching.
	 *
	 * @param args	appended argument to those already provided, if any.
	 */
	public TargetCallback withArgs(Object... args) {
		// The first call keeps the caller's array as is; later calls replace it with a
		// concatenated copy.
		if (this.args == null) {
			this.args = args;
		} else {
			this.args = concatArgs(this.args, args);
		}
		return this;
	}

    /**
     * A null array counts as empty; the result is always a new array.
     */
    private static Object[] concatArgs(Object[] a, Object[] b) {
        int alen = a != null ? a.length : 0;
        int blen = b != null ? b.length : 0;
        Object[] c= new Object[alen + blen];
		if (alen > 0) {
        	System.arraycopy(a, 0, c, 0, alen);
		}
		if (blen > 0) {
        	System.arraycopy(b, 0, c, alen, blen);
        }
        return c;
    }

	/**
	 * Dispatch this target callback with the given <code>targetCallbackRegistry</code> and <code>args</code>.
	 *
	 * @param targetCallbackRegistry	this registry provides the targets to invoke this callback on.
	 * @param args						provide callback arguments as a matter of convenience.
	 */
	public boolean dispatchTo(TargetCallbackRegistry targetCallbackRegistry, Object... args) {
		withArgs(args);
		return dispatchToAll(targetCallbackRegistry);
	}

	/** Scan the <code>targetCallbackRegistry</code> for targets with a method named {@link TargetCallback#methodName} and invoke it on each. */
	public boolean dispatchToAll(TargetCallbackRegistry targetCallbackRegistry) {
		boolean result = false;
		for (Object target : targetCallbackRegistry) {
			if (target != null) {
				if (invokeOn(target)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Obtain the method for the given <code>target</code> based on this {@link TargetCallback#methodName}, then invoke that method on <code>target</code> with {@link TargetCallback#args}.
	 *
	 * Note: for simplicity in discovering a method, parameter types are not considered. To disambiguate methods, you will need to assign unique names.
	 *
	 * @param target	the object containing the method to invoke
	 */
	private boolean invokeOn(Object target) {
		// Only methods declared directly on the target's class are found, not inherited ones.
		Method method = findMethod(target.getClass(), methodName);
		if (method != null) {
			// Allows private and package-private callback methods to be invoked.
			method.setAccessible(true);
			invokeAsync(target, method, args);
			return true;
		}
		return false;
	}

	/**
	 * Scan for a method matching <code>clazz</code>, matching the given <code>methodName</code> only
	 * <p>
	 * Note: compatible prototypes will be accepted in no particular order, so ambiguous definitions may
	 * result in unexpected behavior if the wrong prototype is invoked.
	 *
	 * @return the first method to match this name, or null if none is available
	 */
	@Nullable
	public static Method findMethod(Class<?> clazz, @NonNull String methodName) {
		for (Method m : clazz.getDeclaredMethods()) {
			if (methodName.equals(m.getName())) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Failures are logged and swallowed; the dispatcher never sees them.
	 */
	private static void invokeAsync(final Object target, final Method method, final Object[] args) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					method.invoke(target, args);
				} catch (IllegalAccessException e) {
					// never expected -- setAccessible(true) should make this accessible
					Log.e(TargetCallback.class.getSimpleName(), "IllegalAccessException: " + describeInvocation(method, args, target), e);
				} catch (IllegalArgumentException e) {
					// the actual args do not match the method's parameters
					Log.e(TargetCallback.class.getSimpleName(), "IllegalArgumentException: " + describeInvocation(method, args, target), e);
				} catch (InvocationTargetException e) {
					// this wraps the raw exception thrown by the method
					Log.e(TargetCallback.class.getSimpleName(), "InvocationTargetException: " + describeInvocation(method, args, target), e);
				}
			}
		});
	}

	private static String describeInvocation(Method method, Object[] args, Object target) {
		return "invoking method " + method.toString() + " with actual args " + Arrays.toString(args) + " on target " + target;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object[] getArgs() {
		return args;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TargetCallback").append(": ").append(getMethodName()).append(", ").append(Arrays.toString(getArgs()));
		return sb.toString();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor. args may only hold types Parcel.writeArray
	 * supports.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(methodName);
		out.writeArray(args);
	}

	public static final Parcelable.Creator<TargetCallback> CREATOR = new Parcelable.Creator<TargetCallback>() {
		public TargetCallback createFromParcel(Parcel in) {
			return new TargetCallback(in);
		}

		public TargetCallback[] newArray(int size) {
			return new TargetCallback[size];
		}
	};

	private TargetCallback(Parcel in) {
		this.methodName = in.readString();
		this.args = in.readArray(TargetCallback.class.getClassLoader());
	}

}
