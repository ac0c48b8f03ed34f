/*
 * Wraps a mention-aware text field in one RelativeLayout with a character counter, a suggestions
 * list and a submit button. The view registers itself on the field three ways. As TextWatcher it
 * refreshes the counter, as QueryTokenReceiver it forwards typed tokens to an outer receiver, and
 * as SuggestionsVisibilityManager it swaps the counter for the suggestions list. Showing
 * suggestions shrinks the field to one visible line and saves its bottom padding, layout params
 * and input type. Hiding suggestions restores those saved values, so show and hide must alternate,
 * and displaySuggestions ignores repeated calls with the same value. Suggestion rows reuse the
 * item_user layout and expect MyMention items.
 */
package com.garlevio.android.voicestorm.discussions;

import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.databinding.ItemUserBinding;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.SuggestionsAdapter;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.impl.BasicSuggestionsListBuilder;
import com.linkedin.android.spyglass.suggestions.interfaces.OnSuggestionsVisibilityChangeListener;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsListBuilder;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.tokenization.interfaces.Tokenizer;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RichCommentEditorView extends RelativeLayout
        implements
        TextWatcher,
        SuggestionsVisibilityManager,
        QueryTokenReceiver {
    private MentionsEditText editText;
    private TextView counterView;
    private ListView suggestionsList;
    private Button submitButton;
    private QueryTokenReceiver queryTokenReceiver;
    private SuggestionsAdapter suggestionsAdapter;
    private OnSuggestionsVisibilityChangeListener visibilityListener;
    /**
     * Layout params of the field before suggestions shrank it. displaySuggestions(false) puts
     * these back.
     */
    private RelativeLayout.LayoutParams editLayoutParams;
    /**
     * Bottom padding before suggestions were shown. It is restored on hide because showing
     * replaces it with the top padding.
     */
    private int savedPaddingBottom;
    /**
     * Input type before IME suggestions were turned off. It is overwritten only when suggestions
     * are shown.
     */
    private int savedInputType = InputType.TYPE_CLASS_TEXT;
    private boolean wrapContent = false;
    /**
     * Maximum line count that computeEditorHeight grows the editor for. One more line than this is
     * always left visible.
     */
    private int textLineLimit = 1;
    /**
     * A value of 0 or less turns off the beyond-limit counter colour.
     */
    private int textCountLimit = -1;
    private int withinLimitColor = Color.BLACK;
    private int beyondLimitColor = Color.RED;
    /**
     * When true, the next showSuggestions scrolls the list back to its first row and then clears
     * the flag.
     */
    private boolean pendingSelectionReset = false;

    public RichCommentEditorView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public RichCommentEditorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RichCommentEditorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * All three constructors call this. It inflates the layout into this view with attach set to
     * true, so the findViewById lookups below find the children, and every other method relies on
     * those fields being set.
     */
    public void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.view_rich_comment_editor, this, true);
        editText = (MentionsEditText) findViewById(R.id.text_editor);
        counterView = (TextView) findViewById(R.id.text_counter);
        suggestionsList = (ListView) findViewById(R.id.suggestions_list);
        submitButton = (Button) findViewById(R.id.submit_button);
        WordTokenizerConfig tokenizerConfig = new WordTokenizerConfig.Builder().build();
        WordTokenizer tokenizer = new WordTokenizer(tokenizerConfig);
        editText.setTokenizer(tokenizer);
        // The field will call displaySuggestions and isDisplayingSuggestions on this view.
        editText.setSuggestionsVisibilityManager(this);
        editText.addTextChangedListener(this);
        // Typed tokens reach onQueryReceived here, which passes them to the receiver set through
        // setQueryTokenReceiver.
        editText.setQueryTokenReceiver(this);
        editText.setAvoidPrefixOnTap(true);

        // Initialize the SuggestionsList with the custom item layout!
        MentionSuggestionsBuilder suggestionListBuilder = new MentionSuggestionsBuilder();
        // The adapter is also given this view as its visibility manager, so both the field and the
        // adapter route show and hide through displaySuggestions.
        suggestionsAdapter = new SuggestionsAdapter(context, this, suggestionListBuilder);
        suggestionsList.setAdapter(suggestionsAdapter);
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every item the adapter holds must implement Mentionable, or this cast throws.
                Mentionable mention = (Mentionable) suggestionsAdapter.getItem(position);
                if (editText != null) {
                    editText.insertMention(mention);
                    // Clear all suggestions, until QueryTokenReceiver returns a new result set.
                    suggestionsAdapter.clear();
                }
            }
        });
        // Set initial counter colors.
        updateCounter();
        // Baselines taken after inflation so a hide that comes before any show still has values to
        // restore.
        savedPaddingBottom = editText.getPaddingBottom();
        editLayoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        savedInputType = editText.getInputType();
    }

    /**
     * Replaces every filter on the field, including any earlier ones.
     */
    public void setInputFilters(InputFilter... inputfilter) {
        editText.setFilters(inputfilter);
    }

    @NonNull
    public List<MentionSpan> getMentionSpans() {
        // Falls back to an empty list rather than null when the field is missing.
        List<MentionSpan> list = new ArrayList<>();
        if (editText != null) {
            list = editText.getMentionsText().getMentionSpans();
        }
        return list;
    }

    /**
     * New params are made only when the height must change, with width MATCH_PARENT. The old
     * params are passed to ViewUtils.copyLayoutRules along with the new ones, but margins are not
     * copied here.
     */
    public void setEditTextShouldWrapContent(boolean shouldWrapContent) {
        wrapContent = shouldWrapContent;
        if (editText != null) {
            editLayoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            int editTextHeight = shouldWrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            if (editLayoutParams == null || editLayoutParams.height != editTextHeight) {
                RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editTextHeight);
                ViewUtils.copyLayoutRules(editLayoutParams, newLayoutParams);
                editText.setLayoutParams((newLayoutParams));
                requestLayout();
                invalidate();
            }
        }
    }

    /**
     * Returns -1 before the field has a layout or when there is no cursor. Otherwise it returns
     * the zero-based line holding the selection start, for example 0 for a cursor in the first
     * line.
     */
    public int getCurrentCursorLine() {
        int selectionStart = editText.getSelectionStart();
        Layout layout = editText.getLayout();
        int line = -1;
        if (layout != null && selectionStart != -1) {
            line = layout.getLineForOffset(selectionStart);
        }
        return line;
    }

    public void setCounterVisible(boolean isVisible) {
        if (isVisible) {
            counterView.setVisibility(VISIBLE);
        } else {
            counterView.setVisibility(GONE);
        }
    }

    /**
     * Adds the rule to the field's current params object in place, without calling
     * setLayoutParams.
     */
    public void setEditorAlignBottom() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs on every edit, so the counter always shows the current length.
     */
    public void afterTextChanged(Editable s) {
        updateCounter();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        List<String> buckets = null;
        if (queryTokenReceiver != null) {
            buckets = queryTokenReceiver.onQueryReceived(queryToken);
            suggestionsAdapter.notifyQueryTokenReceived(queryToken, buckets);
        }
        return buckets;
    }

    public void showSuggestions(@NonNull final SuggestionsResult result, @NonNull final String bucket) {
        // View.post runs the block on the UI thread, so results may be delivered from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (suggestionsAdapter != null) {
                    suggestionsAdapter.addSuggestions(result, bucket, editText);
                }
                if (pendingSelectionReset) {
                    if (suggestionsList != null) {
                        suggestionsList.setSelection(0);
                        pendingSelectionReset = false;
                    }
                }
            }
        });
    }

    @Override
    public void displaySuggestions(boolean show) {
        // Visibility of the suggestions list is the only state, so a repeated show or hide returns
        // early and keeps the saved values intact.
        if (show == isDisplayingSuggestions()) {
            return;
        }
        if (editText != null) {
            if (show) {
                // Turns off keyboard suggestions while mentions are being picked and saves the
                // prior input type first.
                toggleRawInputType(true);
                counterView.setVisibility(GONE);
                suggestionsList.setVisibility(VISIBLE);
                editLayoutParams = (LayoutParams) editText.getLayoutParams();
                savedPaddingBottom = editText.getPaddingBottom();
                // Sets the bottom padding equal to the top. For example, top 8 and bottom 24
                // becomes 8 and 8, and the saved 24 comes back on hide.
                editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), editText.getPaddingTop());
                int lineHeight = editText.getLineHeight();
                // One text line plus both paddings. For example, 8 + 40 + 8 gives a 56 px editor.
                int editorHeight = editText.getPaddingTop() + lineHeight + editText.getPaddingBottom();
                LayoutParams updatedLayoutParams = new LayoutParams(editLayoutParams.width, editorHeight);
                // Margins and layout rules are carried over so the shrunk field keeps its place in
                // the RelativeLayout.
                updatedLayoutParams.setMargins(editLayoutParams.leftMargin, editLayoutParams.topMargin, editLayoutParams.rightMargin, editLayoutParams.bottomMargin);
                ViewUtils.copyLayoutRules(editLayoutParams, updatedLayoutParams);
                editText.setLayoutParams(updatedLayoutParams);
                editText.setVerticalScrollBarEnabled(false);
                int selectedLine = getCurrentCursorLine();
                Layout layout = editText.getLayout();
                if (layout != null) {
                    // Scrolls the one-line window to the line holding the cursor, so the word
                    // being typed stays visible.
                    int top = layout.getLineTop(selectedLine);
                    editText.scrollTo(0, top);
                }
                if (visibilityListener != null) {
                    visibilityListener.onSuggestionsDisplayed();
                }
            } else {
                toggleRawInputType(false);
                counterView.setVisibility(VISIBLE);
                suggestionsList.setVisibility(GONE);
                // Restore the requested paddings
                editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), savedPaddingBottom);
                // Restore the original layout params
                editText.setLayoutParams(editLayoutParams);
                editText.setVerticalScrollBarEnabled(true);

                if (visibilityListener != null) {
                    visibilityListener.onSuggestionsHidden();
                }
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    public boolean isDisplayingSuggestions() {
        return suggestionsList.getVisibility() == VISIBLE;
    }

    /**
     * Does nothing when there is no selection, so the type is neither saved nor changed. Only
     * enabling saves the current type, so disabling restores the type from before suggestions were
     * shown.
     */
    private void toggleRawInputType(boolean enabled) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        if (selectionStart == -1 || selectionEnd == -1) {
            return;
        }
        if (enabled) {
            savedInputType = editText.getInputType();
        }
        editText.setRawInputType(enabled ? InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : savedInputType);
        // Restore cursor after changing input type
        editText.setSelection(selectionStart, selectionEnd);
    }

    private void updateCounter() {
        if ((editText == null) || (counterView == null)) {
            return;
        }
        // Counts the mention-aware text. For example, with a limit of 280, a count of 281 turns
        // red and a count of 280 stays within the limit.
        int count = editText.getMentionsText().length();
        counterView.setText(String.valueOf(count));
        if (textCountLimit > 0 && count > textCountLimit) {
            counterView.setTextColor(beyondLimitColor);
        } else {
            counterView.setTextColor(withinLimitColor);
        }
    }

    @NonNull
    public String getCurrentTokenString() {
        // Returns an empty string instead of null when the field is missing. The same holds for
        // getCurrentKeywordsString.
        return editText == null ? "" : editText.getCurrentTokenString();
    }

    @NonNull
    public String getCurrentKeywordsString() {
        return editText == null ? "" : editText.getCurrentKeywordsString();
    }

    public void addTextWatcher(@Nullable TextWatcher textWatcher) {
        if (editText != null) {
            editText.addTextChangedListener(textWatcher);
        }
    }

    // Computes the visible area of the editor
    public int computeEditorHeight() {
        // The result is a height in pixels or the MATCH_PARENT constant, so callers must handle
        // both. For example, with a line height of 40, paddings of 8 and 8 and textLineLimit 1,
        // one line gives (1+1)*40+16 = 96, and three lines are capped at the same 96.
        int editorHeight;
        if (isDisplayingSuggestions()) {
            // Suggestions are visible
            editorHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            int editorLineCount = editText.getLineCount();
            // TextView reports 0 lines before it has a layout, which is when the bar dimension is
            // used.
            if (editorLineCount < 1) {
                // No lines yet: use the height configured for the bar
                editorHeight = getResources().getDimensionPixelSize(R.dimen.bar_bottom_action_comment);
            } else if (editorLineCount <= textLineLimit) {
                // Within the line limit: one line more than the current line count
                editorHeight = (editorLineCount + 1) * editText.getLineHeight()
                        + editText.getPaddingBottom() + editText.getPaddingTop();
            } else {
                // More than textLineLimit: cap to the max visible lines
                editorHeight = (textLineLimit + 1) * editText.getLineHeight()
                        + editText.getPaddingBottom() + editText.getPaddingTop();
            }
        }
        return editorHeight;
    }

    @NonNull
    public MentionsEditable getText() {
        // Edits to the returned fallback empty text do not reach any field. With a field present,
        // its text must be a MentionsEditable for the cast to hold.
        return editText != null ? (MentionsEditable) editText.getText() : new MentionsEditable("");
    }

    @Nullable
    public Tokenizer getTokenizer() {
        return editText != null ? editText.getTokenizer() : null;
    }

    public void setText(@NonNull CharSequence content) {
        if (editText != null) {
            editText.setText(content);
        }
    }

    public void setHint(@NonNull CharSequence hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    public void setInputType(int type) {
        if (editText != null) {
            editText.setInputType(type);
        }
    }

    public void setSelection(int offset) {
        if (editText != null) {
            editText.setSelection(offset);
        }
    }

    public void setTokenizer(@NonNull Tokenizer tokenizer) {
        if (editText != null) {
            editText.setTokenizer(tokenizer);
        }
    }

    public void setMentionSpanFactory(@NonNull MentionsEditText.MentionSpanFactory mentionSpanFactory) {
        if (editText != null) {
            editText.setMentionSpanFactory(mentionSpanFactory);
        }
    }

    public void addMentionWatcher(MentionsEditText.MentionWatcher watcher) {
        editText.addMentionWatcher(watcher);
    }

    public void setMentionSpanConfig(MentionSpanConfig config) {
        editText.setMentionSpanConfig(config);
    }

    /**
     * Adds the mention at the end of the text, not at the cursor. For example, "Hi " has length 3,
     * so "Ann Lee" takes the span [3,10) and a space goes at 10. EXCLUSIVE_EXCLUSIVE keeps text
     * typed at either edge outside the span.
     */
    public void insertMention(@NonNull Mentionable mention, @NonNull MentionSpanConfig config) {
        // Get the text content from the edit text, this is what will have the mention span added to it.
        MentionsEditable editable = getText();

        // Text of the mention in full display mode.
        String text = mention.getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL);
        int start = editable.length();
        editable.append(text);
        int end = editable.length();

        MentionSpan mentionSpan = new MentionSpan(mention, config);
        editable.setSpan(mentionSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.append(" ");
    }

    public void focusEditor() {
        editText.requestFocus();
        // Puts the cursor after the last character.
        editText.setSelection(editText.length());
    }

    public void setTextLineLimit(int lines) {
        textLineLimit = lines;
    }

    public void setTextCountLimit(int limit) {
        textCountLimit = limit;
    }

    public void setWithinCountLimitTextColor(int color) {
        withinLimitColor = color;
    }

    public void setBeyondCountLimitTextColor(int color) {
        beyondLimitColor = color;
    }

    public void setQueryTokenReceiver(@Nullable QueryTokenReceiver receiver) {
        queryTokenReceiver = receiver;
    }

    public void setOnRichEditorActionListener(@Nullable OnSuggestionsVisibilityChangeListener listener) {
        visibilityListener = listener;
    }

    /**
     * Takes the place of this view as the manager of both the field and the adapter. After this
     * call, displaySuggestions here is no longer reached through them.
     */
    public void setSuggestionsManager(@NonNull SuggestionsVisibilityManager manager) {
        if (editText != null && suggestionsAdapter != null) {
            editText.setSuggestionsVisibilityManager(manager);
            suggestionsAdapter.setSuggestionsManager(manager);
        }
    }

    public void setSuggestionsListBuilder(@NonNull SuggestionsListBuilder builder) {
        if (suggestionsAdapter != null) {
            suggestionsAdapter.setSuggestionsListBuilder(builder);
        }
    }

    public void setSubmitButtonClickListener(View.OnClickListener listener) {
        submitButton.setOnClickListener(listener);
    }

    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    public void setSubmitButtonText(CharSequence text) {
        submitButton.setText(text);
    }

    public void setSubmitButtonTextColor(int resId) {
        // Takes a colour, or a colour resource id, which is resolved against this view's context.
        submitButton.setTextColor(ViewUtils.resolveColor(getContext(), resId));
    }

    /**
     * This class overrides the BasicSuggestionsListBuilder to change the design of each item in the suggestions list
     */
    private class MentionSuggestionsBuilder extends BasicSuggestionsListBuilder {

        /**
         * Keeps the base grouping and ordering of results unchanged. Only getView is customised.
         */
        @Override
        @NonNull
        public List<Suggestible> buildSuggestions(@NonNull Map<String, SuggestionsResult> resultMap, @NonNull String bucket) {
            return super.buildSuggestions(resultMap, bucket);
        }

        @Override
        @NonNull
        public View getView(@NonNull Suggestible item, @Nullable View convertView, ViewGroup parent, @NonNull Context context, @NonNull LayoutInflater layoutInflater, @NonNull Resources resources) {
            ItemUserBinding viewBinding;
            if (convertView != null) {
                viewBinding = (ItemUserBinding) DataBindingUtil.getBinding(convertView);
            } else {
                viewBinding = ItemUserBinding.inflate(LayoutInflater.from(getContext()), parent, false);
                viewBinding.getRoot().setBackgroundColor(Color.WHITE);
            }
            MyMention myMention = (MyMention)item;
            viewBinding.setUserId(myMention.getUserId());
            viewBinding.setName(myMention.getUserName());
            viewBinding.setImages(myMention.getImageInfos());
            return viewBinding.getRoot();
        }
    }
}
