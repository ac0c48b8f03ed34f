package com.garlevio.android.voicestorm.survey;

import android.view.MotionEvent;

public interface TouchEventInterceptable {

    /**
     * Set a delegate to handle intercepted touch events
     *
     * @param listener
     *            The delegate
     */
    void setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener);

    /**
     * A delegate for handling the {@link android.view.ViewGroup#onInterceptTouchEvent(MotionEvent)} method.
     */
    interface OnInterceptTouchEventListener {

        /**
         * Return true to take the gesture away from child views; implementers pass themselves as
         * v.
         */
        public boolean shouldIntercept(TouchEventInterceptable v, MotionEvent ev);
    }
}
