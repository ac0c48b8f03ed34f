/*
 * Text view used as a link-style button. It sets its text colour to R.color.active unless the
 * layout tag sets textColor. It underlines its whole text while pressed and removes all underlines
 * a long-animation delay after release.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import com.sage.voices.R;

/**
 * Text button that underlines its text while pressed
 */
public class LinkButton extends AppCompatTextView {

    public LinkButton(Context context) {
        this(context, null);
    }

    public LinkButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Only attributes written on the tag are scanned; one named textColor, in any namespace,
        // stops the default colour from being applied.
        boolean setDefaultTextColor = true;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("textColor".equals(attrs.getAttributeName(i))) {
                setDefaultTextColor = false;
                break;
            }
        }

        if (setDefaultTextColor) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.active));
        }
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        if (isPressed) {
            setUnderline(true);
        } else {
            // The underline is removed after the platform's long animation time in milliseconds,
            // so it lingers briefly after the finger lifts.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUnderline(false);
                }
            }, getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
        }
    }

    private void setUnderline(boolean underline) {
        CharSequence text = getText();
        // With null text neither branch runs.
        if (text != null) {
            if (underline) {
                SpannableString spannable = SpannableString.valueOf(text);
                // One span covers the whole text, from 0 to its length.
                spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
                setText(spannable);
            } else {
                SpannableString spannable = SpannableString.valueOf(text);
                // Every underline span is removed, including any that were in the text before the
                // press.
                UnderlineSpan[] spans = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
                if (spans != null) {
                    for (UnderlineSpan span : spans) {
                        spannable.removeSpan(span);
                    }
                }
                setText(spannable);
            }
        }
    }
}
