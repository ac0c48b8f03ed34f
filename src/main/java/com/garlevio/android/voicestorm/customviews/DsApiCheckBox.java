/*
 * A checkbox that keeps its own content descriptions and hands them out only through accessibility
 * callbacks. It uses the checked-state text when the box is checked and that text is set, and the
 * plain one otherwise. Click events are sent with no description. Node info drops the class name
 * and checkable flag, so the chosen text alone describes the control.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class DsApiCheckBox extends AppCompatCheckBox {
    private CharSequence checkedDescription;
    private CharSequence description;

    public DsApiCheckBox(Context context) {
        super(context);
    }

    public DsApiCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DsApiCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the text without calling super, so the view's own content description is never set
     * here.
     */
    @Override
    public void setContentDescription(CharSequence contentDescription) {
        description = contentDescription;
    }

    public void setContentDescriptionForCheckedState(String contentDescrription) {
        checkedDescription = contentDescrription;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            event.setContentDescription(null);
        } else {
            // Falls back to the plain description when unchecked or when no checked-state text was
            // given.
            event.setContentDescription(isChecked() && checkedDescription != null ? checkedDescription : description);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // Clears the class name and checkable flag so the node isn't presented as a checkbox, and
        // the description carries the state instead.
        info.setClassName(null);
        info.setCheckable(false);
        info.setContentDescription(isChecked() && checkedDescription != null ? checkedDescription : description);
    }
}
