package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Callback that invokes a named method on the activity it is handed, so it can be parcelled
 * (for example through MUCActivity) and run again on the recreated activity.
 */
public class ActivityCallback extends Callback {

  public ActivityCallback(String name) {
    super(name);
  }

  @Override public boolean invokeActivity(Activity activity, Object... extraArgs) {
    return invoke(activity, extraArgs);
  }

  @Override public String toString() {
    return "ActivityCallback: " + getName() + ", " + Arrays.toString(getArgs());
  }

  private ActivityCallback(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<ActivityCallback> CREATOR = new Parcelable.Creator<ActivityCallback>() {
    @Override public ActivityCallback createFromParcel(Parcel source) {
      return new ActivityCallback(source);
    }

    @Override public ActivityCallback[] newArray(int size) {
      return new ActivityCallback[size];
    }
  };
}
