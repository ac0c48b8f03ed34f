package com.garlevio.android.voicestorm;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.NumberPicker;

/**
 * NumberPicker that saves and restores only its own value, not the state of its child views.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FixedNumberPicker extends NumberPicker {

    public FixedNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, getValue());

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setValue(savedState.getValue());
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    /**
     * SavedState which stores just the current value of the number picker.
     */
    @SuppressWarnings("WeakerAccess")
    protected static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel source) {
                return createSavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return newSavedStateArray(size);
            }

            public SavedState createSavedState(Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] newSavedStateArray(int size) {
                return new SavedState[size];
            }

        };
        private final int value;

        /**
         * Constructor called from {@link FixedNumberPicker#onSaveInstanceState()}.
         *
         * @param superState The state of the super class of this view.
         * @param value      Current value of NumberPicker.
         */
        private SavedState(final Parcelable superState, int value) {
            super(superState);
            this.value = value;
        }

        /**
         * Constructor called from {@link #CREATOR}
         *
         * @param in Parcel object to read value from.
         */
        private SavedState(final Parcel in) {
            super(in);
            this.value = in.readInt();
        }

        public int getValue() {
            return value;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(value);
        }

    }


}
