package com.garlevio.android.voicestorm;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;

public class OrientationEventHelper extends OrientationEventListener {

    private OnOrientationChangedListener orientationListener;

    private int rawOrientation = -1;
    private int rotationBucket = -1;
    private int orientationType = Configuration.ORIENTATION_UNDEFINED;

    public OrientationEventHelper(Context context, OnOrientationChangedListener listener) {
        super(context, SensorManager.SENSOR_DELAY_UI);
        orientationListener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        rawOrientation = orientation;
        if (rawOrientation < 0 || rawOrientation >= 360) {
            return;
        }
        int newOrientationType = (orientation + 45) / 90 % 4;
        if (newOrientationType != rotationBucket) {
            rotationBucket = newOrientationType;
            switch(rotationBucket) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    orientationType = Configuration.ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    orientationType = Configuration.ORIENTATION_LANDSCAPE;
                    break;
                default:
                    orientationType = Configuration.ORIENTATION_UNDEFINED;
                    break;
            }
            if (orientationListener != null) {
                orientationListener.onOrientationTypeChanged(orientationType);
            }
        }
    }

    public int getRawOrientation() {
        return rawOrientation;
    }

    public int getRotationBucket() {
        return rotationBucket;
    }
    /**
     * Possible values from {@link android.content.res.Configuration}
     *  {@link android.content.res.Configuration#ORIENTATION_UNDEFINED}, {@link android.content.res.Configuration#ORIENTATION_PORTRAIT}
     *  or {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE}
     *
     * @return  one of Configuration values noted above.
     */
    public int getOrientationType() {
        return orientationType;
    }

    /**
     * Inverted means the device is rotated by 180 or 270 degrees, so the normal top of the screen is not up.
     *
     * @return true if the rotation bucket is {@link Surface#ROTATION_180} or {@link Surface#ROTATION_270}
     */
    public boolean isInverted() {
        return rotationBucket == Surface.ROTATION_180 || rotationBucket == Surface.ROTATION_270;
    }

    public static String orientationName(int orientationType) {
        return
                orientationType == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" :
                        orientationType == Configuration.ORIENTATION_PORTRAIT ? "PORTRAIT" :
                                "UNDEFINED";
    }

    public interface OnOrientationChangedListener {
        /**
         * Called when the rotation bucket changes. Use {@link #getRawOrientation()} for the exact angle, or
         * {@link #getRotationBucket()} for one of {@link Surface#ROTATION_0}, {@link Surface#ROTATION_90},
         * {@link Surface#ROTATION_180} or {@link Surface#ROTATION_270}.
         *
         * @param orientationType will be one of Configuration values: {@link android.content.res.Configuration#ORIENTATION_PORTRAIT},
         * {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE},
         * or {@link android.content.res.Configuration#ORIENTATION_UNDEFINED}
         */
        void onOrientationTypeChanged(int orientationType);
    }

}
