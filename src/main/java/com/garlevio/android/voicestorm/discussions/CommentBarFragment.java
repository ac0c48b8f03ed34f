/*
 * Drives the comment bar under a discussion: a mention-aware editor whose text is sent as a new
 * comment (mode 0), a reply (1) or an edit (2) of one draft. startReply and startEdit switch the
 * mode and prime the draft and the editor. Submitting queues a background job, and the bar returns
 * to mode 0 only when the comments cache reports the matching added or changed comment. Mention
 * queries start a type-ahead job whose callback fills the suggestions, and onDestroyView
 * unregisters every cache observer taken on.
 */
package com.garlevio.android.voicestorm.discussions;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentCommentBarBinding;
import com.garlevio.android.voicestorm.jobs.AddDiscussionCommentJob;
import com.garlevio.android.voicestorm.jobs.EditDiscussionCommentJob;
import com.garlevio.android.voicestorm.jobs.TypeAheadJob;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.OnSuggestionsVisibilityChangeListener;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CommentBarFragment extends HelperFragment implements TextWatcher, Caches.DiscussionCommentsObserver, OnSuggestionsVisibilityChangeListener, QueryTokenReceiver, MentionsEditText.MentionWatcher
{
    public static final String TAG = CommentBarFragment.class.getSimpleName();

    public static final String BUNDLE_COMMENT_TYPE_KEY = TAG + ".BUNDLE_COMMENT_TYPE";


    FragmentCommentBarBinding binding;

    /**
     * The one comment being composed. postId and parentCommentId start from the arguments and are
     * overwritten by startReply and startEdit, while commentId is set only by startEdit.
     */
    DsApiDiscussionComment draftComment;

    /**
     * Change this only through transitionState, so the submit label and the parent id stay in step
     * with it.
     */
    int mode;

    MentionSpanConfig mentionSpanConfig;

    /**
     * The author mention that startReply inserts; deleting it from the editor drops back to mode
     * 0.
     */
    MyMention replyMention;

    /**
     * Looked up in the host activity rather than in this fragment's layout so its height can
     * follow the editor. The activity must provide R.id.comment_bar_container, since the resizing
     * code dereferences it.
     */
    ViewGroup commentBarContainer;

    /**
     * Thread observables registered by startReply and startEdit, kept so onDestroyView can
     * unregister each one even after the draft's parent id has moved on.
     */
    List<Caches.DiscussionCommentsObservable> repliesObservables = new ArrayList<>();

    public static CommentBarFragment newInstance(String postId, long parentCommentId)
    {
        CommentBarFragment fragment = new CommentBarFragment();
        fragment.setArguments(BundleBuilder.fromPairs()
                .putString("com.garlevio.android.voicestorm.PostId", postId)
                .putLong("com.garlevio.android.voicestorm.ParentCommentId", parentCommentId)
                .build());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_comment_bar, container, false);

        commentBarContainer = (ViewGroup) getActivity().findViewById(R.id.comment_bar_container);

        String postId = getArguments().getString("com.garlevio.android.voicestorm.PostId");
        long parentCommentId = getArguments().getLong("com.garlevio.android.voicestorm.ParentCommentId");

        // Set up the draft comment
        draftComment = new DsApiDiscussionComment();
        draftComment.postId = postId;
        draftComment.parentCommentId = parentCommentId;

        // Mode is still 0 here, so the label starts as the new-post text.
        updateSubmitButtonText();

        binding.richCommentEditor.setTextLineLimit(4);

        binding.richCommentEditor.addMentionWatcher((MentionsEditText.MentionWatcher) this);
        binding.richCommentEditor.setCounterVisible(false);
        // Submit starts disabled; afterTextChanged enables it once the editor holds text.
        binding.richCommentEditor.setSubmitEnabled(false);
        binding.richCommentEditor.setQueryTokenReceiver(this);
        binding.richCommentEditor.addTextWatcher((TextWatcher) this);
        binding.richCommentEditor.setTokenizer(new MentionTokenizer());
        binding.richCommentEditor.setOnRichEditorActionListener(this);
        binding.richCommentEditor.setSubmitButtonTextColor(VoiceStormApp.getPrimaryColor());

        mentionSpanConfig = new MentionSpanConfig.Builder()
                .setMentionTextColor(VoiceStormApp.getPrimaryColor().intValue())
                .build();
        binding.richCommentEditor.setMentionSpanConfig(mentionSpanConfig);

        binding.richCommentEditor.setSubmitButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSubmitClicked(view);
            }
        });

        // Lets onCommentAdded and onCommentChanged see this post's comments and reset the bar once
        // a submission lands.
        Caches.getDiscussionCommentsObservable(postId).registerObserver(this);

        return binding.getRoot();
    }

    public void startReply(DsApiDiscussionComment clickedComment)
    {
        transitionState(1);

        draftComment.postId = clickedComment.postId;

        // Replies stay one level deep. Replying to top-level comment 5 makes 5 the parent, and
        // replying to its reply 9 reuses 9's parent, which is also 5.
        if(DsApiUtilities.isTopLevelComment(clickedComment))
            draftComment.parentCommentId = clickedComment.commentId;
        else
            draftComment.parentCommentId = clickedComment.parentCommentId;

        // Start monitoring the replies tied to draftComment
        Caches.DiscussionCommentsObservable repliesObservable = Caches.getDiscussionCommentsObservable(clickedComment.postId, draftComment.parentCommentId);
        // Each thread observable is registered at most once and remembered for onDestroyView, so
        // repeated replies in one thread reuse the registration.
        if (!repliesObservable.containsObserver(this))
        {
            repliesObservable.registerObserver(this);
            repliesObservables.add(repliesObservable);
        }

        replyMention = new MyMention(clickedComment.creatorInfo.userId, DsApiUtilities.getDisplayName(getContext(), clickedComment.creatorInfo));

        // Clearing first leaves the author mention as the editor's only content.
        binding.richCommentEditor.setText("");
        binding.richCommentEditor.insertMention(replyMention, mentionSpanConfig);
        binding.richCommentEditor.setSubmitEnabled(true);
        binding.richCommentEditor.focusEditor();
        getHelperActivity().showKeyboard(null);
    }

    public void startEdit(DsApiDiscussionComment clickedComment)
    {
        transitionState(2);

        draftComment.postId = clickedComment.postId;
        draftComment.commentId = clickedComment.commentId;
        draftComment.parentCommentId = clickedComment.parentCommentId;

        // Start monitoring the replies tied to draftComment
        if (!DsApiUtilities.isTopLevelComment(clickedComment))
        {
            // Only an edited reply joins its thread's observable; it is registered once and
            // remembered, as in startReply.
            Caches.DiscussionCommentsObservable repliesObservable = Caches.getDiscussionCommentsObservable(clickedComment.postId, draftComment.parentCommentId);
            if (!repliesObservable.containsObserver(this))
            {
                repliesObservable.registerObserver(this);
                repliesObservables.add(repliesObservable);
            }
        }

        // The stored entity text is turned back into mention spans, so the edit starts from the
        // posted comment with its mentions intact.
        binding.richCommentEditor.setText(ItemCommentViewBinder.buildMentionSpans(mentionSpanConfig, clickedComment.commentTextWithEntities));
        binding.richCommentEditor.setSubmitEnabled(true);
        binding.richCommentEditor.focusEditor();
        getHelperActivity().showKeyboard(null);
    }

    public void transitionState(int newState)
    {
        // Repeating the current state does nothing. Entering mode 0 clears the parent, so the next
        // submit is a top-level comment.
        if (newState != mode)
        {
            mode = newState;
            updateSubmitButtonText();

            if (mode == 0)
            {
                draftComment.parentCommentId = 0;
            }
        }
    }

    public void focusInput()
    {
        binding.richCommentEditor.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){}

    @Override
    public void afterTextChanged(Editable s)
    {
        // While suggestions are shown, onSuggestionsDisplayed and onSuggestionsHidden size the
        // container instead.
        if (!binding.richCommentEditor.isDisplayingSuggestions())
        {
            ViewGroup.LayoutParams lp = commentBarContainer.getLayoutParams();
            lp.height = binding.richCommentEditor.computeEditorHeight();
            commentBarContainer.setLayoutParams(lp);
        }

        // Submit is enabled exactly when the editor holds any text, whitespace included.
        binding.richCommentEditor.setSubmitEnabled(!TextUtils.isEmpty(binding.richCommentEditor.getText()));
    }

    /**
     * Reached through the callback that onQueryReceived builds from the name string
     * onTypeAheadResults, so the method name and that string must match.
     */
    @CallbackKeep
    private void onTypeAheadResults(QueryToken queryToken, List<DsApiTypeAheadResult> results)
    {
        List<MyMention> mentions = new ArrayList<>();
        for (DsApiTypeAheadResult result : results)
        {
            long id;
            try
            {
                // Ids arrive as strings. One that does not parse as a long is skipped rather than
                // ending the loop: "12" becomes mention 12, while "x1" is dropped.
                id = Long.valueOf(result.id);
                mentions.add(new MyMention(id, result.name, result.images));
            }
            catch (NumberFormatException nfe)
            {
                continue;
            }
        }
        SuggestionsResult result = new SuggestionsResult(queryToken, mentions);
        // The bucket name matches the one onQueryReceived returned, so the editor pairs these
        // results with that query.
        binding.richCommentEditor.showSuggestions(result, "postTypeAhead");
    }

    @Override
    public void onSuggestionsDisplayed()
    {
        // Showing suggestions changes the editor's height, so the container is resized to match,
        // and the editor is pinned to the bottom while the list shows.
        ViewGroup.LayoutParams lp = commentBarContainer.getLayoutParams();
        lp.height = binding.richCommentEditor.computeEditorHeight();
        commentBarContainer.setLayoutParams(lp);
        binding.richCommentEditor.setCounterVisible(false);
        binding.richCommentEditor.setEditorAlignBottom();
    }

    @Override
    public void onSuggestionsHidden()
    {
        ViewGroup.LayoutParams lp = commentBarContainer.getLayoutParams();
        lp.height = binding.richCommentEditor.computeEditorHeight();
        commentBarContainer.setLayoutParams(lp);
        binding.richCommentEditor.setCounterVisible(false);
    }

    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken)
    {
        // The job runs in the background and answers later through onTypeAheadResults; the
        // returned list names the single bucket the editor waits for.
        VoiceStormApp.fromContext(getContext()).getJobManager().addJobInBackground(new TypeAheadJob(getContext(), "postTypeAhead", queryToken, createCallback("onTypeAheadResults")));
        return Collections.singletonList("postTypeAhead");
    }

    @Override
    public void onMentionAdded(@NonNull Mentionable newMention, @NonNull String text, int start, int end)
    {
        // Nothing to do here
    }

    @Override
    public void onMentionDeleted(@NonNull Mentionable oldMention, @NonNull String text, int start, int end)
    {
        // Only deleting the reply mention ends reply mode; deleting other mentions changes
        // nothing.
        if (oldMention.equals(replyMention))
        {
            replyMention = null;
            transitionState(0);
        }
    }

    @Override
    public void onMentionPartiallyDeleted(@NonNull Mentionable mention, @NonNull String text, int start, int end)
    {
        // Nothing to do here
    }

    private void updateSubmitButtonText()
    {
        switch (mode)
        {
            // Mode 0 and any unknown value get the new-post label.
            default:
                binding.richCommentEditor.setSubmitButtonText(getString(R.string.discussion_comment_new_post));
                break;
            case 1:
                binding.richCommentEditor.setSubmitButtonText(getString(R.string.discussion_comment_reply));
                break;
            case 2:
                binding.richCommentEditor.setSubmitButtonText(getString(R.string.discussion_comment_update));
                break;
        }
    }

    private void onSubmitClicked(View view)
    {
        // Disabled at once to stop double submission. onResponse re-enables it for the job's id;
        // on success it stays off, since the cache observer clears the editor.
        binding.richCommentEditor.setSubmitEnabled(false);

        draftComment.commentText = binding.richCommentEditor.getText().toString();
        // commentText keeps the plain editor text, while commentTextWithEntities carries mentions
        // in the form built by buildCommentText.
        draftComment.commentTextWithEntities = buildCommentText();

        switch (mode)
        {
            case 0:
            case 1:
                // Job ids 4561 and 4562 are matched again in onResponse. Modes 0 and 1 both add
                // and differ only in parentCommentId; any other mode queues nothing.
                VoiceStormApp.fromContext(getContext()).getJobManager().addJobInBackground(new AddDiscussionCommentJob(getContext(), 4561, draftComment));
                break;
            case 2:
                VoiceStormApp.fromContext(getContext()).getJobManager().addJobInBackground(new EditDiscussionCommentJob(getContext(), 4562, draftComment));
                break;
        }
    }

    public String buildCommentText()
    {
        final MentionsEditable mentionsEditable = binding.richCommentEditor.getText();
        final List<MentionSpan> mentionChunks = binding.richCommentEditor.getMentionSpans();

        // The capacity estimate allows 12 extra characters per mention; the builder grows if that
        // falls short.
        StringBuilder commentText = new StringBuilder(mentionsEditable.length() + (mentionChunks.size() * 12));

        int lastCopyPos = 0;
        for(final MentionSpan mentionChunk : mentionChunks)
        {
            MyMention myMention = (MyMention)mentionChunk.getMention();
            long userId = myMention.getUserId();
            int startPos = mentionsEditable.getSpanStart(mentionChunk);
            int endPos = mentionsEditable.getSpanEnd(mentionChunk);

            // A span stays plain text when its user id is not positive, it does not start with @,
            // or nothing follows the @.
            if((userId <= 0) || (mentionsEditable.charAt(startPos) != '@') || (startPos + 1 >= endPos))
                continue;

            String mentionName = mentionsEditable.subSequence(startPos + 1, endPos).toString();

            if(!TextUtils.isEmpty(mentionName))
            {
                // Ensure that no characters in the mention name break the mention delimiters
                mentionName = mentionName.replace(':', '.');
                mentionName = mentionName.replace('[', '(');
                mentionName = mentionName.replace(']', ')');

                // Locale.US keeps the id in ASCII digits whatever the device locale; a name such
                // as "a:b [x]" has already become "a.b (x)".
                final String newMention = String.format(Locale.US, "@[User:%d:%s]", userId, mentionName);

                // Copy the text before the '@'
                commentText.append(mentionsEditable.subSequence(lastCopyPos, startPos).toString());

                // Add the reformatted mention in place of the original
                commentText.append(newMention);

                // Text after this span is copied later, either before the next mention or as the
                // remainder below.
                lastCopyPos = endPos;
            }
        }

        // Add the remainder of the original comment here
        if(lastCopyPos < mentionsEditable.length())
            commentText.append(mentionsEditable.subSequence(lastCopyPos, mentionsEditable.length()).toString());

        return commentText.toString();
    }

    @Override
    public void onCommentsInserted(String postId, Long parentCommentId, int position, List<DsApiDiscussionComment> comments)
    {
        // Not applicable
    }

    @Override
    public void onCleared()
    {
        // Not applicable
    }

    @Override
    public void onCommentAdded(DsApiDiscussionComment comment, int position)
    {
        // Matches the user's own comment in the draft's thread, or one whose parent is the comment
        // being edited, on the same post. Post ids compare null-safely. Another member's comment
        // arriving in the cache leaves the draft alone.
        if ((comment.parentCommentId == draftComment.parentCommentId || comment.parentCommentId == draftComment.commentId) &&
                Utilities.equalsNullSafe(comment.postId, draftComment.postId) &&
                comment.creatorInfo != null && comment.creatorInfo.userId == DsApiCurrentUser.getInstance().getUserId())
        {
            // Successful insert. Return to the default mode.
            transitionState(0);

            // Clear out the old inputs
            binding.richCommentEditor.setText("");
            binding.richCommentEditor.setSubmitEnabled(false);
        }
    }

    @Override
    public void onCommentChanged(DsApiDiscussionComment comment, int position, String s)
    {
        // Only the update of the comment being edited, on the same post, resets the bar.
        if (mode == 2 && "MODIFIED".equals(s) && comment.commentId == draftComment.commentId && Utilities.equalsNullSafe(comment.postId, draftComment.postId))
        {
            // Successful update. Return to the default mode.
            transitionState(0);

            // Clear out the old inputs
            binding.richCommentEditor.setText("");
            binding.richCommentEditor.setSubmitEnabled(false);
        }
    }

    @Override
    public void onResponse(DsApiResponse dsApiResponse, int jobInstanceId)
    {
        // Only the two comment jobs are handled. Submit comes back for a retry, and the response's
        // error goes to performRequest with the matching message.
        switch(jobInstanceId)
        {
            case 4561:
                binding.richCommentEditor.setSubmitEnabled(true);
                performRequest(true, getString(R.string.add_discussion_comment_error), null, new DsApiError[]{dsApiResponse.error});
                break;
            case 4562:
                binding.richCommentEditor.setSubmitEnabled(true);
                performRequest(true, getString(R.string.edit_discussion_comment_error), null, new DsApiError[]{dsApiResponse.error});
                break;
        }
    }

    @Override
    public void onDestroyView()
    {
        // Removes the post observer from onCreateView, then the one for the draft's current
        // thread, then every tracked thread. containsObserver guards the latter two against
        // observers never registered or already removed.
        Caches.getDiscussionCommentsObservable(draftComment.postId).unregisterObserver(this);

        Caches.DiscussionCommentsObservable repliesObservable = Caches.getDiscussionCommentsObservable(draftComment.postId, draftComment.parentCommentId);
        if (repliesObservable.containsObserver(this))
            repliesObservable.unregisterObserver(this);

        for (Caches.DiscussionCommentsObservable observable : repliesObservables)
        {
            if (observable.containsObserver(this))
                observable.unregisterObserver(this);
        }
        // Cleared so a recreated view starts with no tracked observables.
        repliesObservables.clear();

        super.onDestroyView();
    }
}
