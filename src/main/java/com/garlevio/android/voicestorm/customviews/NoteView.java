/*
 * Shows note text that collapses to about three lines with a bold suffix from a string resource,
 * and expands when tapped by changing the height of its text container. Text metrics are captured
 * on the text view's first pre-draw into static fields that every instance shares. setNotes waits
 * for that pass if this instance has not measured yet, then computes the full and collapsed
 * heights, applies the current state and sets the container height without animation. Taps on the
 * text toggle the state with a 300 ms height animation.
 */
package com.garlevio.android.voicestorm.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sage.voices.R;

public class NoteView extends LinearLayout implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {
    private TextView notesText;
    private FrameLayout notesContainer;
    private ValueAnimator heightAnimator;

    private float collapsedHeight;
    private float expandedHeight;
    private String notes;
    private boolean expanded;
    /**
     * Per-instance readiness flag, while the metrics it guards are static and may already have
     * been set by another instance's pass.
     */
    private boolean measured;
    /**
     * These static metrics are written by whichever instance's pre-draw runs and are then read by
     * every instance.
     */
    private static float textWidth;
    private static float collapsedLimit;
    private static float paddingSum;
    private static float lineHeight;

    /**
     * Built once from the first instance's resources and reused by every NoteView.
     */
    private static Spannable moreSuffix;

    public NoteView(Context context) {
        this(context, null, 0);
    }

    public NoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        notesText = (TextView) findViewById(R.id.note_view_notes_text);
        notesContainer = (FrameLayout) findViewById(R.id.note_view_notes_text_container);
        notesText.setOnClickListener(this);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    public void setNotes(String notes) {
        this.notes = notes;

        notesText.setText(notes);

        // Once measured, the heights are recomputed straight away; otherwise the work waits for
        // the text view's next pre-draw.
        if (measured) {
            measureFullHeight();
            applyState(expanded, false);
            // animateState with animate false makes the container jump from 0 to the current
            // state's height. This also sizes short notes for which applyState returned early.
            animateState(true, false);
        } else {
            onLayoutReady(new ReadyListener() {
                @Override
                public void onReady(boolean ready) {
                    measured = ready;
                    measureFullHeight();
                    applyState(expanded, false);
                    animateState(true, false);
                }
            });
        }
    }

    /**
     * Measures the notes in a new TextView that takes no styling from notesText, capped at the
     * shared text width and with unlimited height. Example: 120 px measured, a 70 px limit and 16
     * px padding give expanded 136 and collapsed 86. A 50 px note gives 66 for both, so applyState
     * skips it.
     */
    private void measureFullHeight() {
        TextView view = new TextView(getContext());
        view.setText(notes);
        view.measure(
                MeasureSpec.makeMeasureSpec((int) textWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        expandedHeight = view.getMeasuredHeight();

        /* Collapsed height is capped at the collapsed limit */
        collapsedHeight = (expandedHeight <= collapsedLimit) ? expandedHeight : collapsedLimit;

        /* Add the text view's vertical padding */
        expandedHeight += paddingSum;
        collapsedHeight += paddingSum;
    }

    private void onLayoutReady(final ReadyListener listener) {
        notesText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                /* Use a 3 line beyond ascent display */
                Paint.FontMetrics fontMetrics = notesText.getPaint().getFontMetrics();
                // ascent is negative, so bottom minus ascent is the full line height. For example,
                // top -30, ascent -28 and bottom 8 give 36, and collapsedLimit is 2 + 3 × 36 =
                // 110.
                lineHeight = fontMetrics.bottom - fontMetrics.ascent;
                paddingSum = (float) (notesText.getPaddingBottom() + notesText.getPaddingTop());
                textWidth = notesText.getWidth();
                collapsedLimit = fontMetrics.ascent - fontMetrics.top + (lineHeight * 3);

                // The listener removes itself before notifying, so each call reads the metrics
                // only once.
                notesText.getViewTreeObserver().removeOnPreDrawListener(this);
                listener.onReady(true);

                /* Continue drawing frame */
                return true;
            }
        });
    }

    /**
     * Cuts the notes to the combined width of the first three laid-out lines minus room for the
     * suffix, then appends the suffix. Example: if those lines measure 900 px together and the
     * suffix 60 px, the text is ellipsized at 840 px.
     */
    private Spannable buildCollapsedText() {
        if (moreSuffix == null) {
            moreSuffix = new SpannableStringBuilder(getResources().getString(R.string.note_view_more_note));
            moreSuffix.setSpan(new StyleSpan(Typeface.BOLD), 0, moreSuffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /* Index of the last line shown when collapsed */
        int collapsedNumLines = 2;

        /* Get end of that line from the current layout if there is one */
        int lineEndIndex;
        Layout layout = notesText.getLayout();
        if (layout != null) {
            lineEndIndex = layout.getLineEnd(collapsedNumLines);
        } else {
            /* Not laid out yet: build a StaticLayout with the text view's settings */
            layout = new StaticLayout(notes, notesText.getPaint(), (int) textWidth,
                    Layout.Alignment.ALIGN_NORMAL, notesText.getLineSpacingMultiplier(), notesText.getLineSpacingExtra(),
                    notesText.getIncludeFontPadding());
            lineEndIndex = layout.getLineEnd(collapsedNumLines);
        }

        /* Width of the text shown when collapsed */
        float lineWidth = notesText.getPaint().measureText(notes.substring(0, lineEndIndex));

        /* Get width of the suffix that will be appended to the display */
        StaticLayout suffixLayout = new StaticLayout(moreSuffix, notesText.getPaint(), (int) textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        float suffixWidth = suffixLayout.getLineWidth(0);

        /* Compute where to ellipsize remaining display to accommodate for suffix */
        float ellipsizeWidth = lineWidth - suffixWidth;

        /* Ellipsize the notes and append the suffix */
        return SpannableStringBuilder.valueOf(TextUtils.ellipsize(notes, notesText.getPaint(),
                ellipsizeWidth, TextUtils.TruncateAt.END)).append(moreSuffix);
    }

    private void toggle() {
        applyState(!expanded, true);
    }

    private void animateState(boolean applying, boolean animate) {
        // With applying true, the height goes from 0 to the current state's height; with false, it
        // goes from that height back to 0.
        float from = applying ? 0 : expanded ? expandedHeight : collapsedHeight;
        float to = applying ? expanded ? expandedHeight : collapsedHeight : 0;
        animateHeight(from, to, animate);
    }

    private void animateHeight(float floatFrom, float floatTo, boolean animate) {
        // One animator is created lazily and reused; calling start again restarts it with the new
        // values, so a later call replaces a running animation.
        if (heightAnimator == null) {
            heightAnimator = new ValueAnimator();
            heightAnimator.addUpdateListener(this);
        }

        heightAnimator.setFloatValues(floatFrom, floatTo);
        // A duration of 0 applies the end height at once.
        heightAnimator.setDuration(animate ? 300 : 0);
        heightAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams lp = notesContainer.getLayoutParams();
        // Animated float heights are rounded to whole pixels for the layout params.
        lp.height = Math.round((Float) animation.getAnimatedValue());
        notesContainer.setLayoutParams(lp);
    }

    private void applyState(boolean expand, boolean animate) {
        /* Short-circuit if less than required number of lines */
        if (expandedHeight <= collapsedHeight) {
            return;
        }

        // expanded is updated only after the short-note check, so short notes keep their initial
        // state.
        expanded = expand;
        if (expand) {
            notesText.setText(notes);
            animateHeight(collapsedHeight, expandedHeight, animate);
        } else {
            // Collapsing swaps in the ellipsized text before the container shrinks.
            notesText.setText(buildCollapsedText());
            animateHeight(expandedHeight, collapsedHeight, animate);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the notes text registers this listener.
        switch (v.getId()) {
            case R.id.note_view_notes_text:
                toggle();
                break;
        }
    }

    private interface ReadyListener {
        void onReady(boolean ready);
    }
}
