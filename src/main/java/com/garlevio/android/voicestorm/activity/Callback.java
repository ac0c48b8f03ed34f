package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Base class for callback classes such as {@link FragmentCallback} or Activity method callbacks
 * <p>
 * <i>Example of CallbackKeep on activity or fragment:</i>
 * <br>
 * {@code @CallbackKeep}<br>
 * {@code public void onResult(String status, String message) {}}
 * <p>
 * <i>Example of FragmentCallback use:</i>
 * <br>
 * {@code FragmentCallback.create("onResult")
 * .setArgsAndReturn("ok", "message")
 * .invokeWithManager(getSupportFragmentManager());}
 */
public abstract class Callback implements Parcelable {
  private String name;
  private Object[] args;

  public Callback(String name) {
    this.name = name;
  }

  /**
   * Set arguments to be made when {@link #invoke(Object, Object...)} is called
   *
   * @param args The arguments
   * @return This
   */
  public Callback setArgs(Object... args) {
    this.args = args;
    return this;
  }

  /**
   * Invokes the named method with the specified arguments.
   *
   * @param target    The object that contains the method to invoke
   * @param extraArgs Additional arguments to pass to the method
   * @return {@code true} if the method was invoked or {@code false} if there was an
   * {@link IllegalArgumentException}, {@link IllegalAccessException}, or
   * {@link InvocationTargetException} invoking the method
   * @throws RuntimeException wrapping a {@link NoSuchMethodException} if the method is not found
   */
  public boolean invoke(Object target, Object... extraArgs) {
    // Only the target's own class and its direct superclass are searched. getDeclaredMethods skips
    // inherited methods, so a method declared two or more levels up is not found and this throws.
    Method method = findMethod(target.getClass());
    if (method == null) {
      method = findMethod(target.getClass().getSuperclass());
      if (method == null) {
        String s = "invoke: didn't find method: " + name + " on class: " + target.getClass().getSimpleName() + ", " + this.toString();
        Log.w("Callback", s);
        throw new RuntimeException(new NoSuchMethodException(s));
      }
    }

    // Declared methods may be private or protected, so access must be enabled before
    // Method.invoke.
    method.setAccessible(true);

    // Stored args come first, then the extra args. For example, setArgs("ok", "message") invoked
    // with one Bundle gives ("ok", "message", bundle).
    Object[] args = concatArgs(this.args, extraArgs);
    int methodElements = method.getParameterTypes().length;

    /*
     * Truncate or pad (with nulls) the arguments so that their count matches
     * the method's parameter count.
     */
    if (args.length != methodElements) {
      // Arrays.copyOf drops trailing values or pads with null. Three values for a one-parameter
      // method pass only "ok". Padding a primitive parameter with null makes Method.invoke throw
      // IllegalArgumentException, which returns false.
      args = Arrays.copyOf(args, methodElements);
    }

    try {
      // An exception thrown inside the target method arrives wrapped in InvocationTargetException,
      // so it is logged and false is returned rather than rethrown.
      method.invoke(target, args);
      return true;
    } catch (IllegalArgumentException e) {
      Log.e("Callback", "java.lang.IllegalArgumentException: " + this.toString(), e);
    } catch (IllegalAccessException e) {
      Log.e("Callback", "java.lang.IllegalAccessException: " + this.toString(), e);
    } catch (InvocationTargetException e) {
      Log.e("Callback", "java.lang.reflect.InvocationTargetException: " + this.toString(), e);
    }

    return false;
  }

  /**
   * Concatenates two object arrays
   *
   * @param first  First array
   * @param second Second array
   * @return An array containing items from {@code first} followed by items from {@code second}
   */
  private static Object[] concatArgs(Object[] first, Object[] second) {
    // A null array counts as empty, so the result is never null. Two nulls give a zero-length
    // array.
    int firstLength = first != null ? first.length : 0;
    int secondLength = second != null ? second.length : 0;
    Object[] result = new Object[firstLength + secondLength];
    if (firstLength > 0) {
      System.arraycopy(first, 0, result, 0, firstLength);
    }

    if (secondLength > 0) {
      System.arraycopy(second, 0, result, firstLength, secondLength);
    }

    return result;
  }

  /**
   * Find the method with name {@link #name} on the specified class
   *
   * @param c The class
   * @return The method if found, otherwise {@code null}
   */
  @Nullable public Method findMethod(Class<?> c) {
    return findMethod(c, name);
  }

  /**
   * Find the method with name {@code methodName} on the specified class
   *
   * @param c          The class
   * @param methodName The name of the method to find
   * @return The method if found, otherwise {@code null}
   */
  @Nullable public static Method findMethod(Class<?> c, @NonNull String methodName) {
    // Returns the first declared method with a matching name. getDeclaredMethods has no guaranteed
    // order, so overloads with the same name make the choice unpredictable.
    Method[] declaredMethods = c.getDeclaredMethods();
    for (Method declaredMethod : declaredMethods) {
      if (methodName.equals(declaredMethod.getName())) {
        return declaredMethod;
      }
    }

    return null;
  }

  /**
   * Invokes the predefined callback method on the Activity object
   *
   * @param activity  The Activity
   * @param extraArgs Additional arguments to pass to the callback method
   * @return {@code true} if the callback method was invoked or {@code false} if not
   * @see #invoke(Object, Object...)
   */
  abstract public boolean invokeActivity(Activity activity, Object... extraArgs);

  public Object[] getArgs() {
    return args;
  }

  public String getName() {
    return name;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The write order here must match the read order in Callback(Parcel). Every arg must be a type
   * Parcel can marshal, or this throws at write time.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    dest.writeArray(this.args);
  }

  protected Callback(Parcel in) {
    this.name = in.readString();
    // The class loader passed here is the one used to recreate any Parcelable or Serializable
    // values among the args.
    this.args = in.readArray(Callback.class.getClassLoader());
  }
}
