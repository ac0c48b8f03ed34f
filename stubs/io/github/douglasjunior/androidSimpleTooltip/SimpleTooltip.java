// Stand-in for the SimpleTooltip library (not served by any registry): a popup showing a text,
// anchored above or below a view. Its members carry the one-letter names the app calls.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final View anchorView;
    private final View contentView;
    private final int gravity;
    private final PopupWindow popupWindow;

    private SimpleTooltip(final Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        contentView = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
        TextView textView = (TextView) contentView.findViewById(builder.textViewId);
        textView.setText(builder.textRes);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.modal);
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.animated) {
            popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        }
        if (builder.dismissOnInsideTouch) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    b();
                }
            });
        }
    }

    /** Shows the tooltip above (Gravity.TOP) or below the anchor, centred on it. */
    public void a() {
        if (popupWindow.isShowing() || anchorView.getWindowToken() == null) {
            return;
        }
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int x = location[0] + (anchorView.getWidth() - contentView.getMeasuredWidth()) / 2;
        int y = gravity == Gravity.TOP
                ? location[1] - contentView.getMeasuredHeight()
                : location[1] + anchorView.getHeight();
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    /** Dismisses the tooltip. */
    public void b() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** Whether the tooltip is showing. */
    public boolean c() {
        return popupWindow.isShowing();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int layoutRes;
        private int textViewId;
        private int textRes;
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnOutsideTouch;
        private boolean dismissOnInsideTouch;
        private boolean animated;
        private boolean modal;

        public Builder(Context context) {
            this.context = context;
        }

        /** The view the tooltip points at. */
        public Builder a(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        /** The layout of the tooltip and the id of its TextView. */
        public Builder a(int layoutRes, int textViewId) {
            this.layoutRes = layoutRes;
            this.textViewId = textViewId;
            return this;
        }

        /** The text shown. */
        public Builder a(int textRes) {
            this.textRes = textRes;
            return this;
        }

        /** Gravity.TOP shows the tooltip above the anchor, anything else below it. */
        public Builder b(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Dismiss on a touch outside the tooltip. */
        public Builder a(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        /** Dismiss on a touch on the tooltip. */
        public Builder b(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        /** Fade the tooltip in and out. */
        public Builder c(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** Take the focus (and touches) while showing. */
        public Builder d(boolean modal) {
            this.modal = modal;
            return this;
        }

        public SimpleTooltip a() {
            return new SimpleTooltip(this);
        }
    }
}
