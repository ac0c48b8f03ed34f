/*
 * Callback aimed at a view, kept as the view's ID rather than the view itself, so it can be
 * written to a Parcel and later resolved against whichever activity invokes it. Invocation looks
 * the view up and hands it, with any extra arguments, to the inherited invoke.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import java.util.Arrays;

public class ViewCallback extends Callback {
    private final static String TAG = ViewCallback.class.getSimpleName();
    /**
     * Taken from View.getId at construction; only this number is kept.
     */
    private int viewId;

    public static final Parcelable.Creator<ViewCallback> CREATOR = new Parcelable.Creator<ViewCallback>() {
        @Override
        public ViewCallback createFromParcel(Parcel in) {
            return new ViewCallback(in);
        }

        @Override
        public ViewCallback[] newArray(int size) {
            return new ViewCallback[size];
        }
    };

    @Override
    public Callback setArgs(Object[] args) {
        // Delegates to withArgs so a chained call still yields a ViewCallback.
        return withArgs(args);
    }

    public ViewCallback(String name, View view) {
        super(name);
        this.viewId = view.getId();
    }


    public ViewCallback withArgs(Object... args) {
        return (ViewCallback) super.setArgs(args);
    }

    @Override
    public boolean invokeActivity(Activity activity, Object... moreArgs) {
        // The view is looked up afresh on each call; when the activity has no view with that ID it
        // logs and returns false without invoking.
        View view = activity.findViewById(viewId);
        if (view == null) {
            Log.w(TAG, "invoke: no view: " + toString());
            return false;
        }
        return invoke(view, moreArgs);
    }

    @Override
    public String toString() {
        return getName() + ", view Id:" + viewId + ", " + Arrays.toString(getArgs());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // viewId is written after the superclass fields, and the Parcel constructor reads in the
        // same order; changing one side alone would misread the parcel.
        super.writeToParcel(dest, flags);
        dest.writeInt(viewId);
    }

    private ViewCallback(Parcel in) {
        super(in);
        viewId = in.readInt();
    }
}
