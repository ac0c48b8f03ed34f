/*
 * Overlays a clickable bold grey label at the end of an EditText child. Each click flips a toggled
 * flag, swaps the label between two texts taken from attributes, and tells a listener. By default
 * the listener shows the field's text as plain text or masks it as a password. addView captures
 * the EditText and its original right padding. onViewAdded then widens that padding to fit the
 * wider label, so typed text doesn't run under it.
 */
package com.garlevio.android.voicestorm.customlayouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.R;

public class EditTextActionLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Label texts for the untoggled and toggled states; an unset attribute becomes an empty
     * string.
     */
    protected String defaultText = "";
    protected String toggledText = "";

    protected EditText editText;
    protected TextView actionView;
    protected boolean toggled = false;

    private OnActionListener actionListener;

    /**
     * The EditText's right padding as inflated, captured before adjustPadding changes it.
     */
    private int editTextPaddingRight;

    public EditTextActionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextActionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The label is added here before any EditText exists, so its onViewAdded skips
        // adjustPadding; padding is adjusted once the EditText arrives.
        initActionView();

        // Load attributes
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.EditTextActionLayout, defStyle, 0
        );

        try {

            // Indices 0 and 1 follow the attribute order within the EditTextActionLayout
            // styleable.
            defaultText = typedArray.getString(0);
            toggledText = typedArray.getString(1);
            if (defaultText == null) defaultText = "";
            if (toggledText == null) toggledText = "";

            actionView.setText(defaultText);
        } finally {

            // release the TypedArray so that it can be reused.
            typedArray.recycle();
        }
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        // If several EditTexts are added, the last one is the one the label controls.
        if (view instanceof EditText) {
            editText = (EditText) view;
            editTextPaddingRight = editText.getPaddingRight();
        }
        super.addView(view, index, params);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        if (actionView != null && editText != null) {
            adjustPadding();
        }
    }

    private void initActionView() {
        actionView = new TextView(getContext());
        actionView.setTextColor(Color.GRAY);
        actionView.getPaint().setTypeface(Typeface.create(actionView.getTypeface(), Typeface.BOLD));
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        actionView.setLayoutParams(layoutParams);
        actionView.setOnClickListener(this);

        // The default listener is the password toggle; setOnActionListener replaces it.
        setOnActionListener(new PasswordToggle());

        addView(actionView);
    }

    public void adjustPadding() {
        // Measures both labels in the label's own paint and rounds the wider one; e.g. widths 41.6
        // and 57.3 give 57, and an original right padding of 16 gives the EditText 73.
        int widestTextSize = Math.round(Math.max(actionView.getPaint().measureText(defaultText),
                                            actionView.getPaint().measureText(toggledText)));

        // Giving the label the EditText's original right padding lines its text up with the
        // field's inner edge.
        actionView.setPadding(actionView.getPaddingLeft(), actionView.getPaddingTop(), editTextPaddingRight, actionView.getPaddingBottom());
        // Adds to the EditText's original right padding, so repeated calls give the same result.
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), widestTextSize + editTextPaddingRight, editText.getPaddingBottom());
        ((ViewGroup) this).bringChildToFront(actionView);
    }

    public EditText getEditText() {
        return editText;
    }

    public void refreshActionText() {
        actionView.setText(toggled ? toggledText : defaultText);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        actionListener = onActionListener;
    }

    /**
     * The flag flips before the label refresh and the listener call, so both see the new state.
     */
    @Override
    public void onClick(View view) {
        toggled = !toggled;

        refreshActionText();

        if (actionListener != null) {
            actionListener.onToggle(toggled);
        }
    }

    class PasswordToggle implements OnActionListener {

        int selectionStart;
        int selectionEnd;

        TransformationMethod passwordTransform = new PasswordTransformationMethod();

        @Override
        public void onToggle(boolean toggled) {

            // The selection is saved before the transformation is swapped and restored after it,
            // so the cursor stays where it was.
            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();

            // show the plain text when toggled, mask it otherwise, keeping the selection
            editText.setTransformationMethod(toggled ? null : passwordTransform);

            editText.setSelection(selectionStart, selectionEnd);
        }
    }

    /**
     * Receives the new toggled state after each click on the label.
     */
    interface OnActionListener {
        void onToggle(boolean toggled);
    }
}
