/*
 * Lets a named method on a fragment be called later, even after the callback has been parceled, by
 * holding the fragment as a FragmentManager reference in a Bundle rather than as an object.
 * setFragment stores that reference under "FRAGMENT", and invokeWithManager resolves it back
 * through a FragmentManager before handing the fragment to the inherited reflective invoke.
 * setFragment must run before invocation, or invocation logs a warning and returns false.
 * writeToParcel writes the base name and args and then the bundle, and the private Parcel
 * constructor reads them back in that same order.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Callback that invokes a named method on a fragment, which is looked up again
 * through a FragmentManager when the callback is invoked.
 * Example of CallbackKeep on activity or fragment:
 * <code>@{@link CallbackKeep}
 * public void onResult(String status, String message) {}
 * </code>
 * Example of FragmentCallback use:
 * <code>FragmentCallback.create("onResult")
 * .setArgsAndReturn("ok", "message")
 * .invokeWithManager(getSupportFragmentManager());</code>
 */
public class FragmentCallback extends Callback {
  private static final String TAG = FragmentCallback.class.getSimpleName();
  private Bundle fragmentBundle;

  /**
   * Delegates to setArgsAndReturn, which calls super.setArgs directly, so this override is not
   * re-entered.
   */
  @Override public Callback setArgs(Object[] args) {
    return setArgsAndReturn(args);
  }

  public FragmentCallback(String name) {
    super(name);
  }

  public FragmentCallback(String name, Fragment fragment) {
    super(name);
    setFragment(fragment);
  }

  public static FragmentCallback create(String name) {
    return new FragmentCallback(name);
  }

  public FragmentCallback setFragment(Fragment fragment) {
    fragmentBundle = new Bundle();
    // The fragment must have a FragmentManager at this point; putFragment records a reference that
    // getFragment can later turn back into the live instance.
    fragment.getFragmentManager().putFragment(fragmentBundle, "FRAGMENT", fragment);
    return this;
  }

  public FragmentCallback setArgsAndReturn(Object... args) {
    // The cast holds because Callback.setArgs returns this.
    return (FragmentCallback) super.setArgs(args);
  }

  @Override public boolean invokeActivity(Activity activity, Object... extraArgs) {
    // The activity must be an AppCompatActivity, otherwise this cast throws ClassCastException.
    return invokeWithManager(((AppCompatActivity) activity).getSupportFragmentManager(), extraArgs);
  }

  public boolean invokeWithManager(FragmentManager fragmentManager, Object... extraArgs) {
    if (fragmentManager == null) {
      Log.w(TAG, "invoke: no FragmentManager: " + this.toString());
      return false;
    }
    if (fragmentBundle == null) {
      Log.w(TAG, "invoke: no fragment: " + this.toString());
      return false;
    }
    Fragment fragment;
    try {
      // getFragment throws IllegalStateException when the saved reference no longer matches an
      // active fragment; that case is reported as false rather than thrown.
      fragment = fragmentManager.getFragment(fragmentBundle, "FRAGMENT");
    } catch (IllegalStateException ex) {
      Log.e(TAG, "IllegalStateException: " + this.toString(), ex);
      return false;
    }
    if (fragment == null) {
      Log.w(TAG, "invoke: no fragment: " + this.toString());
      return false;
    }
    // A missing method still escapes as the RuntimeException thrown by Callback.invoke.
    return invoke(fragment, extraArgs);
  }

  @Override public String toString() {
    return "FragmentCallback: " + getName();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The bundle goes after the base fields because the Parcel constructor reads in this order.
    dest.writeBundle(this.fragmentBundle);
  }

  private FragmentCallback(Parcel in) {
    super(in);
    this.fragmentBundle = in.readBundle();
  }

  public static final Parcelable.Creator<FragmentCallback> CREATOR = new Parcelable.Creator<FragmentCallback>() {
    @Override public FragmentCallback createFromParcel(Parcel source) {
      return new FragmentCallback(source);
    }

    @Override public FragmentCallback[] newArray(int size) {
      return new FragmentCallback[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }
}
