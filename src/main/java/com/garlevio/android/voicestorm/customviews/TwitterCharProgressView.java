/*
 * Shows how much of a weighted character limit the text of an attached EditText uses, as a
 * progress bar plus a remaining-count label. attachEditText registers the view as that EditText's
 * TextWatcher, and each text change or invalidate then runs updateCounter. updateCounter parses
 * the text with TwitterTextParser, turns the weighted length into a percentage of the limit, picks
 * a colour and label visibility, highlights characters past the limit and refreshes the label
 * through buildCountText. updateCounter reads the EditText and buildCountText reads the parse
 * result, so both rely on attachEditText having run first.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sage.voices.R;
import com.twitter.twittertext.TwitterTextParseResults;
import com.twitter.twittertext.TwitterTextParser;

public class TwitterCharProgressView extends FrameLayout implements TextWatcher
{
    private TextView counterText;
    private ProgressBar progressBar;
    private EditText editText;

    /**
     * Result of the last parse. buildCountText reads its weightedLength, so it is only filled once
     * updateCounter has run.
     */
    private TwitterTextParseResults parseResults;
    private float twitterCharWarnPercentage;
    private int twitterCharLimit;
    private float twitterCharPercentage;
    private int counterColor;
    private int counterVisibility;
    /**
     * Reused for every label update, so buildCountText returns the same builder each time, and an
     * earlier returned value changes with it.
     */
    private SpannableStringBuilder remainingText;
    /**
     * The span now marking the over-limit tail, kept so the next update can remove it before
     * adding a new one.
     */
    private BackgroundColorSpan overLimitSpan;

    public TwitterCharProgressView(@NonNull Context context)
    {
        super(context);
        initView(context, null, 0);
    }

    public TwitterCharProgressView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public TwitterCharProgressView(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.view_twitter_char_progress, this, true);
        progressBar = (ProgressBar) view.findViewById(R.id.remaining_character_count_progress);
        counterText = (TextView) view.findViewById(R.id.remaining_character_count);

        // With the default limit of 280, the label appears at a weighted length of 260, because
        // 259/280 is 92.5% and 260/280 is about 92.86%. From 280 on, the over-limit colour is
        // used.
        twitterCharWarnPercentage = 92.8F;
        twitterCharLimit = 280;
        remainingText = new SpannableStringBuilder();
    }

    public void attachEditText(@NonNull EditText editText)
    {
        this.editText = editText;
        this.editText.addTextChangedListener(this);
        updateCounter();
    }

    /**
     * Takes effect on the next updateCounter; nothing is redrawn here.
     */
    public void setTwitterCharLimit(int twitterCharLimit)
    {
        this.twitterCharLimit = twitterCharLimit;
    }

    public float getTwitterCharWarnPercentage()
    {
        return twitterCharWarnPercentage;
    }

    public void setTwitterCharWarnPercentage(float twitterCharWarnPercentage)
    {
        this.twitterCharWarnPercentage = twitterCharWarnPercentage;
    }

    /**
     * Every invalidate also recounts and redraws the counter from the attached EditText.
     */
    @Override
    public void invalidate()
    {
        super.invalidate();
        updateCounter();
    }

    private void updateCounter()
    {
        parseResults = TwitterTextParser.parseTweet(editText.getText().toString());
        // A weighted length of 140 against 280 gives 50.0. The value goes above 100 once the text
        // is over the limit.
        twitterCharPercentage = (float) parseResults.weightedLength / (float) twitterCharLimit * 100F;
        if (twitterCharPercentage < twitterCharWarnPercentage)
        {
            counterColor = getResources().getColor(R.color.twitter_character_count_valid);
            counterVisibility = INVISIBLE;
        }
        else if (twitterCharPercentage < 100F)
        {
            counterColor = getResources().getColor(R.color.twitter_character_count_near_invalid);
            counterVisibility = VISIBLE;
        }
        else
        {
            counterColor = getResources().getColor(R.color.twitter_character_count_invalid);
            counterVisibility = VISIBLE;
        }


        // Highlight the over limit characters.
        editText.getText().removeSpan(overLimitSpan);
        // Negative once the weighted length passes the limit; its magnitude is the overshoot.
        int remainingCharacters = twitterCharLimit - parseResults.weightedLength;
        if (remainingCharacters < 0)
        {
            // The highlight covers the last overshoot-many chars. For example, 300 chars with
            // weighted length 290 against 280 gives -10 and a start of 290. If the overshoot
            // exceeds the char count, the start clamps to 0 and the whole text is highlighted.
            int backgroundHighlightStartIndex = Math.max(0, editText.length() + remainingCharacters);
            if (editText.length() > backgroundHighlightStartIndex)
            {
                overLimitSpan = new BackgroundColorSpan(getResources().getColor(R.color.bg_twitter_over_limit_characters));
                editText.getText().setSpan(overLimitSpan, backgroundHighlightStartIndex, editText.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        counterText.setText(buildCountText());
        counterText.setVisibility(counterVisibility);
        // The cast drops the fraction, so 92.86 becomes 92.
        progressBar.setProgress((int) twitterCharPercentage);
        // SRC_IN recolours the progress drawable with the state colour chosen above.
        progressBar.getProgressDrawable().setColorFilter(counterColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Formats the limit minus the weighted length inside one colour span, so 280 - 290 gives
     * "-10". Exactly zero left already takes the negative colour, because only counts above 0 use
     * the positive one.
     */
    public CharSequence buildCountText()
    {
        int remainingSymbols = twitterCharLimit - parseResults.weightedLength;

        // Holds a colour resource id, resolved below. The field of the same name holds an already
        // resolved colour.
        @ColorRes int counterColor;
        if (remainingSymbols > 0)
        {
            counterColor = R.color.positive_chars_remaining;
        }
        else
        {
            counterColor = R.color.negative_chars_remaining;
        }

        ForegroundColorSpan counterTextColor = new ForegroundColorSpan(ContextCompat.getColor(getContext(), counterColor));

        remainingText.clear();
        remainingText.append(Integer.toString(remainingSymbols));
        remainingText.setSpan(counterTextColor, 0, remainingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return remainingText;
    }

    /**
     * Required by TextWatcher. The count is refreshed in onTextChanged instead.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Refreshes on every edit while the view has a context.
        if (getContext() != null)
        {
            updateCounter();
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

}
