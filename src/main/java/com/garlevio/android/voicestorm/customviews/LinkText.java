/*
 * Turns the links in a TextView's HTML text into custom spans that show a pressed underline and
 * report taps to an OnLinkClickListener. makeLinksClickable parses the text as HTML, replaces each
 * URLSpan with a TouchableUrlSpan and installs a LinkTouchMethod. That movement method waits for
 * the first layout to give each span a hit rectangle. On ACTION_DOWN it picks the span whose
 * rectangle holds the touch and sends it the later events of the same pointer. The span tracks its
 * pressed state, redraws the view when that changes, and on an ACTION_UP inside its rectangle
 * reports the URL back through the view's movement method.
 */
package com.garlevio.android.voicestorm.customviews;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.text.style.UpdateAppearance;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.garlevio.android.voicestorm.utils.Utilities;

public class LinkText {

    static public void makeLinksClickable(TextView textView, final OnLinkClickListener onLinkClickListener) {

        // setTextIsSelectable only exists from Honeycomb on, so older versions clear the focus and
        // click flags instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            textView.setFocusableInTouchMode(false);
            textView.setFocusable(false);
            textView.setClickable(false);
            textView.setLongClickable(false);
        } else {
            textView.setTextIsSelectable(false);
        }

        // The text is re-parsed from its plain string, so spans already on it are dropped before
        // the HTML is read.
        Spanned spanned = Html.fromHtml(textView.getText().toString());
        SpannableStringBuilder spannable = SpannableStringBuilder.valueOf(spanned);
        URLSpan spans[] = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // With no links the view is left as it was: its text is not replaced and no movement
        // method is installed.
        if (spans != null && spans.length > 0) {
            for (URLSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                spannable.setSpan(new TouchableUrlSpan(textView, span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // prevent line break between words
                int i;
                // Each space inside the link becomes a non-breaking space one character at a time,
                // so span offsets stay valid. For "read more" at 10..19 the space at 14 is
                // replaced, then indexOf returns -1 and the loop ends.
                while (start <= (i = TextUtils.indexOf(spannable, ' ', start, end))) {
                    spannable.replace(i, i + 1, "\u00A0"); // non-breaking space
                }
            }

            textView.setMovementMethod(new LinkTouchMethod(textView, onLinkClickListener));
            textView.setText(spannable);
        }
    }

    private static class LinkTouchMethod extends LinkMovementMethod implements ViewTreeObserver.OnGlobalLayoutListener {
        private TextView textView;
        private TouchableUrlSpan pressedSpan = null;
        /**
         * Half the text size; each hit rectangle is grown by this much on every side.
         */
        private int insetSize;
        /**
         * 2dp in pixels; hit rectangles are kept this far inside the view's edges.
         */
        private int padding;
        /**
         * Pointer id of the ACTION_DOWN that pressed a span; only events whose first pointer
         * matches go to that span.
         */
        private int pointerId;
        private OnLinkClickListener listener;

        public LinkTouchMethod(TextView textView, OnLinkClickListener listener) {
            this.textView = textView;
            this.listener = listener;
            // Rectangles need a layout, so they are computed in onGlobalLayout, which removes this
            // listener once it succeeds.
            textView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        public void onLinkClicked(String url) {
            if (listener != null) {
                listener.onLinkClick(textView, url);
            }
        }

        @Override
        public boolean onTouchEvent(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event) {
            boolean handled = false;
            int pressedAction = event.getActionMasked();
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (pressedSpan != null && event.getPointerId(0) == pointerId) {
                // A cancel, or a move out of the rectangle, unpresses the span, and an ACTION_UP
                // outside it reports no click.
                if (pressedAction != MotionEvent.ACTION_CANCEL && pressedSpan.hitRect.contains(x, y)) {
                    pressedSpan.onTouch(widget, event);
                } else {
                    pressedSpan.onTouch(widget, null);
                }

                // Tracking ends on up or cancel, so the next ACTION_DOWN searches the spans again.
                if (pressedAction == MotionEvent.ACTION_UP || pressedAction == MotionEvent.ACTION_CANCEL) {
                    pressedSpan = null;
                }
                handled = true;
            } else {
                // Only ACTION_DOWN can start tracking, and returning at once keeps
                // LinkMovementMethod from also handling the press.
                if (pressedAction == MotionEvent.ACTION_DOWN) {
                    TouchableUrlSpan spans[] = buffer.getSpans(0, buffer.length(), TouchableUrlSpan.class);
                    if (spans != null && spans.length > 0) {
                        for (TouchableUrlSpan span : spans) {
                            if (span.hitRect.contains(x, y)) {
                                pointerId = event.getPointerId(0);
                                pressedSpan = span;
                                pressedSpan.onTouch(widget, event);
                                return true;
                            }
                        }
                    }
                }
                handled = super.onTouchEvent(widget, buffer, event);
            }
            return handled;
        }

        @Override
        public void onGlobalLayout() {
            // For example, a 32px text size gives insetSize 16, and a density of 2 gives padding
            // 4.
            insetSize = (int) (textView.getTextSize() / 2);
            padding = (int) (2 * textView.getResources().getDisplayMetrics().density);
            Layout layout = textView.getLayout();
            // Before the text is laid out the layout is null and the listener stays registered, so
            // rectangles are computed once, from the first layout available.
            if (layout != null) {
                layoutSpanRects(layout);
                Utilities.removeGlobalLayoutListener(textView, this);
            }
        }

        private void layoutSpanRects(Layout layout) {
            CharSequence text = textView.getText();
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned)text;
                TouchableUrlSpan[] spans = spanned.getSpans(0, spanned.length(), TouchableUrlSpan.class);
                if (spans != null && spans.length != 0) {
                    TouchableUrlSpan previous = null;
                    // Only the span just before this one in getSpans order is checked for overlap.
                    for (TouchableUrlSpan span : spans) {
                        Rect rect = computeSpanRect(layout, spanned, span);
                        if (previous != null) {
                            Rect rectPrev = previous.hitRect;
                            // Neighbouring rects on the same line that overlap horizontally are
                            // split at the middle. For example, a previous right of 120 and a left
                            // of 100 give (20 + 1) / 2 = 10, so both edges end at 110.
                            if (rect.top == rectPrev.top && rect.left < rectPrev.right) {
                                int intersect = (rectPrev.right - rect.left + 1) / 2;
                                rectPrev.right -= intersect;
                                rect.left += intersect;
                            }
                            previous.hitRect = rectPrev;
                        }
                        span.hitRect = rect;
                        previous = span;
                    }
                }
            }
        }

        private Rect computeSpanRect(Layout layout, Spanned buffer, Object span) {
            Rect r;
            int start = buffer.getSpanStart(span);
            int startLine = layout.getLineForOffset(start);
            int end = buffer.getSpanEnd(span);
            int endLine = layout.getLineForOffset(end);
            // A link that wraps onto two lines gets an empty rectangle, which contains no point,
            // so it cannot be pressed.
            if (startLine < endLine) {
                r = new Rect();
            } else {
                // Example: a link from x 50 to 150 on a line from 0 to 40, with 10px total
                // padding, becomes (60,10,160,50). Growing it by 16 gives (44,-6,176,66), and it
                // is then clipped to the view's bounds inset by padding.
                int top = layout.getLineTop(startLine);
                int left = (int)layout.getPrimaryHorizontal(start);
                int bottom = layout.getLineBottom(startLine);
                int right = (int)layout.getPrimaryHorizontal(end);
                r = new Rect(left, top, right, bottom);
                r.offset(textView.getTotalPaddingLeft(), textView.getTotalPaddingTop());
                r.inset(-insetSize, -insetSize);

                Rect inset = new Rect(0, 0, textView.getWidth(), textView.getHeight());
                inset.inset(padding, padding);
                r.intersect(inset);
            }
            return r;
        }

    }

    /**
     * hitRect is written by LinkTouchMethod after layout and read in its onTouchEvent for hit
     * tests.
     */
    private static class TouchableUrlSpan extends CharacterStyle implements UpdateAppearance {
        private boolean pressed;
        private TextView textView;
        private String url;
        private Rect hitRect;

        TouchableUrlSpan(TextView textView, String url) {
            this.textView = textView;
            this.url = url;
        }

        void onTouch(TextView widget, MotionEvent event) {
            // A null event means the touch left the rectangle or was cancelled.
            if (event != null) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        setPressedState(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        setPressedState(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The pressed look stays for the platform's long animation time. The click
                        // is reported only while the view's movement method is still a
                        // LinkTouchMethod.
                        schedulePressReset();
                        MovementMethod method = textView.getMovementMethod();
                        if (method instanceof LinkTouchMethod) {
                            ((LinkTouchMethod) method).onLinkClicked(url);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                setPressedState(false);
            }
        }

        void setPressedState(boolean pressed) {
            // The view is redrawn only when the state actually changes, so repeated move events
            // cause no extra drawing.
            if (this.pressed != pressed) {
                this.pressed = pressed;
                textView.invalidate();
            }
        }

        void schedulePressReset() {
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPressedState(false);
                }
            }, textView.getResources().getInteger(android.R.integer.config_longAnimTime));
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Links use the view's default link colour and are underlined only while pressed.
            paint.setColor(textView.getLinkTextColors().getDefaultColor());
            paint.setUnderlineText(pressed);
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(TextView textView, String url);
    }
}
