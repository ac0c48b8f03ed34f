/*
 * Runs a screen for writing a new discussion comment, replying to one or editing one, with
 * @-mention support. onCreateView reads the arguments and looks up the parent and current comments
 * in Caches. It then either builds the editor at once or first fetches a missing parent, and
 * rebuilds the editor when that parent arrives through the cache observer. Text after '@' is split
 * by MentionTokenizer and sent to a type-ahead job, whose results come back as MyMention
 * suggestions. Submitting turns mention spans into "@[User:id:name]" markup and queues an add or
 * edit job; cache notifications for the user's own comment close the screen.
 */
package com.garlevio.android.voicestorm.discussions;

import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentNewCommentBinding;
import com.garlevio.android.voicestorm.databinding.ItemUserBinding;
import com.garlevio.android.voicestorm.jobs.AddDiscussionCommentJob;
import com.garlevio.android.voicestorm.jobs.EditDiscussionCommentJob;
import com.garlevio.android.voicestorm.jobs.GetIndividualDiscussionComment;
import com.garlevio.android.voicestorm.jobs.TypeAheadJob;
import com.garlevio.android.voicestorm.picasso.PicassoHelper;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.impl.BasicSuggestionsListBuilder;
import com.linkedin.android.spyglass.suggestions.interfaces.OnSuggestionsVisibilityChangeListener;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.tokenization.interfaces.Tokenizer;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Observes the post-level comment cache and, for replies or edits, the parent thread's cache, so
 * that results of the background jobs show up as cache callbacks rather than as direct returns.
 */
public class NewCommentFragment extends HelperFragment implements Caches.DiscussionCommentsObserver {

    public static final String TAG = NewCommentFragment.class.getSimpleName();

    /**
     * Holds the int ordinal of a CommentType, not its name; onCreateView indexes
     * CommentType.values() with it.
     */
    public static final String COMMENT_TYPE_KEY = TAG + ".BUNDLE_COMMENT_TYPE";
    public static final String REPLY_TO_USER_KEY = TAG + ".BUNDLE_REPLY_TO_USER";

    /**
     * Because the arguments store ordinals, reordering these constants changes how already built
     * arguments are read.
     */
    public enum CommentType {
        NEW,
        REPLY,
        EDIT
    }

    /**
     * parentCommentId is 0 for a top-level comment, and commentId is 0 when no existing comment is
     * being edited; Bundle.getLong returns 0 for an absent key, which gives these defaults.
     */
    String postId;
    long parentCommentId;
    long commentId;
    DsApiUserOverview userOverview;
    DsApiDiscussionComment parentComment;
    /**
     * Stays null for new comments and replies until submitComment builds it; for edits it is the
     * cached comment, if one was found.
     */
    DsApiDiscussionComment currentComment;

    FragmentNewCommentBinding binding;
    MenuItem submitMenuItem;

    CommentType commentType;

    /**
     * Requires the comment type and post id keys and throws IllegalArgumentException without them.
     * It writes a parent id of 0 into the caller's own bundle when that key is absent; the current
     * comment id is not checked here.
     */
    public static NewCommentFragment newInstance(Bundle args) {
        if (!args.containsKey(COMMENT_TYPE_KEY) ||
                !args.containsKey("com.garlevio.android.voicestorm.PostId")) {
            throw new IllegalArgumentException("args missing");
        }

        NewCommentFragment fragment = new NewCommentFragment();
        if (!args.containsKey("com.garlevio.android.voicestorm.ParentCommentId")) {
            args.putLong("com.garlevio.android.voicestorm.ParentCommentId", 0L);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads commentType, which is set in onCreateView, so it depends on the view having been
     * created first. The default case leaves the title null.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_new_comment, menu);

        submitMenuItem = menu.findItem(R.id.menu_add_reply_comment);
        String title = null;
        switch (commentType) {
            case NEW:
                title = getString(R.string.comment_new_add);
                break;

            case REPLY:
                title = getString(R.string.comment_reply_submit);
                break;

            case EDIT:
                title = getString(R.string.comment_edit_submit);
                break;

            default:
                break;
        }

        submitMenuItem.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_add_reply_comment:
                submitComment(item.getActionView());
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Disables the submit item so a second tap can't queue a duplicate job; onResponse re-enables
     * it for request ids 4561 and 4562, the same ids used here.
     */
    private void submitComment(View v) {
        submitMenuItem.setEnabled(false);

        // For an edit whose comment was not in the cache, this builds a fresh object that carries
        // only the ids, so only the text fields set below are filled.
        if (currentComment == null) {
            currentComment = new DsApiDiscussionComment();
            currentComment.postId = postId;
            currentComment.parentCommentId = parentCommentId;
            currentComment.commentId = commentId;
        }
        // Sends both the plain text and the entity markup; the markup comes from the mention
        // spans, the plain text keeps the names as typed.
        currentComment.commentText = binding.mentionsEditor.getText().toString();
        currentComment.commentTextWithEntities = buildCommentText();
        DsApiNetworkJob<DsApiDiscussionComment> job = null;

        switch (commentType) {

            case NEW:
            case REPLY:
                job = new AddDiscussionCommentJob(getContext(), 4561, currentComment);
                break;

            case EDIT:
                job = new EditDiscussionCommentJob(getContext(), 4562, currentComment);
                break;
        }
        VoiceStormApp.fromContext(getContext()).getJobManager().addJobInBackground(job);
    }

    public String buildCommentText() {
        MentionsEditable s = binding.mentionsEditor.getText();
        List<MentionSpan> mentionSpans = binding.mentionsEditor.getMentionSpans();
        int sLength = s.length();
        // Reserves about 12 extra characters per mention for the markup that is added around each
        // name.
        StringBuilder builder = new StringBuilder(sLength + (mentionSpans.size() * 12));
        int start = 0;
        for (MentionSpan mentionSpan : mentionSpans) {
            Mentionable mentionable = mentionSpan.getMention();
            long id = ((MyMention)mentionable).getId();
            int spanStart = s.getSpanStart(mentionSpan);
            int end = s.getSpanEnd(mentionSpan);
            String nameString;
            if (0 < id && s.charAt(spanStart) == '@' && spanStart + 1 < end
                    && !TextUtils.isEmpty(nameString = s.subSequence(spanStart + 1, end).toString())) {
                // These characters impact phrase parsing, so replace them upfront
                nameString = nameString.replace(':', '.');
                // Colons and brackets would end the markup early, so "A:B [x]" is sent as "A.B
                // (x)".
                nameString = nameString.replace('[', '(');
                nameString = nameString.replace(']', ')');
                // Locale.US keeps the id in ASCII digits whatever the device locale is.
                String mentionString = String.format(Locale.US, "@[User:%d:%s]", id, nameString);
                builder.append(s.subSequence(start, spanStart).toString());
                builder.append(mentionString);
            } else { // Intentionally ignoring spans without a user id, empty or incomplete spans, or spans that don't actually start with an @ symbol
                // Resetting end to start leaves start where it was, so the rejected span's text is
                // later copied through as plain text.
                end = start;
            }
            start = end;
        }
        // Appends the tail after the last accepted mention, or the whole text when there were
        // none.
        builder.append(s.subSequence(start, s.length()).toString());
        return builder.toString();
    }

    /**
     * Treats a token as text that starts at '@' and ends at a period, space or line break, and
     * never crosses an existing mention span in either direction.
     */
    private static class MentionTokenizer implements Tokenizer {

        @Override
        public int findTokenStart(@NonNull Spanned spanned, int cursor) {
            // Don't search back past the end of the last mention before the cursor
            int earliestValidEnd = findLastMentionEnd(spanned, cursor);

            // Scans back from the character before the cursor. In "hi @jo" with the cursor at 6 it
            // passes 'o' and 'j' and returns 3 at the '@'; a space met first stops the search, so
            // no token starts there.
            for (int i = cursor - 1; earliestValidEnd <= i; i--) {
                char current = spanned.charAt(i);

                if (isExplicitChar(current)) {
                    return i;
                } else if (isWordBreakingChar(current)) {
                    break;
                }
            }

            // No @ symbol was found, so the token starts at the cursor
            return cursor;
        }

        /**
         * This method will find the last Mention span before the given
         * cursor and return its end, or returns 0 if none is found before that point
         */
        private int findLastMentionEnd(CharSequence sequence, int cursor) {
            if (sequence instanceof Spanned) {
                // getSpans returns every span overlapping 0..cursor; the last array entry is taken
                // as the nearest one, and 0 is returned when there is none.
                MentionSpan[] mentionSpans = ((Spanned) sequence).getSpans(0, cursor,
                        MentionSpan.class);

                if (mentionSpans.length > 0) {
                    MentionSpan min = mentionSpans[mentionSpans.length - 1];
                    return ((Spanned) sequence).getSpanEnd(min);
                }
            }
            return 0;
        }

        @Override
        public int findTokenEnd(@NonNull Spanned spanned, int cursor) {
            // Don't search forward past the start of the next mention after the cursor
            int earliestValidStart = findFirstMentionStart(spanned, cursor);

            // Scans forward no further than the next mention's start. In "@jo bob" with the cursor
            // at 1 it stops at the space and returns 3; if no break is found, the token ends at
            // the cursor itself.
            for (int i = cursor; i < earliestValidStart; i++) {
                char current = spanned.charAt(i);

                if (!isExplicitChar(current) && isWordBreakingChar(current)) {
                    // We found a terminating character before the next mention span, so the current
                    // token has ended here
                    return i;
                }
            }
            return cursor;
        }

        /**
         * This method will find the first occurrence of a Mention span after the given
         * cursor and return its start, or returns the length of the CharSequence if none is found
         */
        private int findFirstMentionStart(CharSequence sequence, int cursor) {
            // Starts at the full length, so with no later mention the forward scan may run to the
            // end of the text.
            int best = sequence.length();
            if (sequence instanceof Spanned) {
                MentionSpan[] mentionSpans = ((Spanned) sequence).getSpans(cursor, sequence.length(),
                        MentionSpan.class);

                if (mentionSpans.length > 0) {
                    MentionSpan min = mentionSpans[0];
                    best = ((Spanned) sequence).getSpanStart(min);
                }
            }
            return best;
        }

        @Override
        public boolean isValidMention(@NonNull Spanned spanned, int start, int end) {
            // If the token is still too short, or the first character isn't an @, it is invalid
            return !TextUtils.isEmpty(spanned)
                    && spanned.length() >= end
                    && 2 <= (end - start)
                    && isExplicitChar(spanned.charAt(start));
        }

        @Override
        public Spanned terminateToken(@NonNull Spanned text) {
            // A token needs no terminating text.
            return text;
        }

        @Override
        public boolean isExplicitChar(char c) {
            return c == '@';
        }

        /**
         * Only these four characters break a token. Commas and hyphens don't, and a space ends the
         * query, so a typed query covers only the first word of a name.
         */
        @Override
        public boolean isWordBreakingChar(char c) {
            // Periods, spaces and line breaks end a token
            return ". \n\r".indexOf(c) != -1;
        }
    }

    /**
     * Suggestion and mention item that carries a user id, a display name and the avatar images
     * used by the suggestion rows.
     */
    private static class MyMention implements Mentionable {
        private long id;
        private String name;
        private Map<String, DsApiImageInfo> images;

        public MyMention(long id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Reads the id and the name in the order writeToParcel writes them; images are not
         * parcelled, so a restored mention has null images.
         */
        public MyMention(Parcel in) {
            id = in.readLong();
            name = in.readString();
        }

        public MyMention(long id, String name, Map<String, DsApiImageInfo> images) {
            this(id, name);
            this.images = images;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Map<String, DsApiImageInfo> getImages() {
            return images;
        }

        @Override
        public String getSuggestiblePrimaryText() {
            return name;
        }

        @Override
        public int getSuggestibleId() {
            // Narrows the long user id to int; ids above the int range keep only their low 32
            // bits.
            return (int) id;
        }

        public static final Parcelable.Creator<MyMention> CREATOR = new Parcelable.Creator<MyMention>() {
            public MyMention createFromParcel(Parcel in) {
                return new MyMention(in);
            }

            public MyMention[] newArray(int size) {
                return new MyMention[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(id);
            parcel.writeString(name);
        }

        @NonNull
        @Override
        public String getTextForDisplayMode(MentionDisplayMode mode) {
            // FULL gives "@Ann Lee"; PARTIAL gives "@Ann", the name up to its first space. A
            // PARTIAL name without a space, such as "Ann", falls through to default and gives "".
            switch (mode) {
                case FULL:
                    return Character.toString('@') + name;
                case PARTIAL:
                    int firstSpace = name.indexOf(' ');
                    if (firstSpace != -1) {
                        return Character.toString('@') + name.substring(0, firstSpace);
                    }
                default:
                    return "";
            }
        }

        @Override
        public MentionDeleteStyle getDeleteStyle() {
            return MentionDeleteStyle.PARTIAL_NAME_DELETE;
        }
    }

    ///////////////////////////
    // Fragment Lifecycle
    ///////////////////////////

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads all arguments here rather than in onCreate, so the fields are set again each time
        // the view is created.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_comment, container, false);
        setHasOptionsMenu(true);

        postId = getArguments().getString("com.garlevio.android.voicestorm.PostId");
        parentCommentId = getArguments().getLong("com.garlevio.android.voicestorm.ParentCommentId");
        commentId = getArguments().getLong("com.garlevio.android.voicestorm.CurrentCommentId");
        // Parcels.unwrap is given the reply-to user's parcel; setupEditor uses this user only for
        // replies.
        userOverview = Parcels.unwrap(getArguments().getParcelable(REPLY_TO_USER_KEY));
        commentType = CommentType.values()[getArguments().getInt(COMMENT_TYPE_KEY)];
        // The two-argument lookup searches the post's top-level comments for the parent; the
        // three-argument lookup searches that parent's thread for the comment being edited.
        parentComment = Caches.findDiscussionComment(postId, parentCommentId);
        currentComment = commentId == 0L ? null : Caches.findDiscussionComment(postId, parentCommentId, commentId);

        // New comments and edits get a placeholder parent built from the ids. A reply keeps null
        // here so that it fetches the real parent and shows its author and text.
        if (parentComment == null) {
            switch (commentType) {
                case NEW:
                case EDIT:
                    parentComment = new DsApiDiscussionComment();
                    parentComment.commentId = parentCommentId;
                    parentComment.postId = postId;
                    break;

                default:
                    break;
            }
        }
        // A reply to a parent comment that isn't cached has to fetch it first
        if (parentComment == null && parentCommentId != 0) {
            fetchParentComment(postId, parentCommentId);
        } else {
            setupEditor();
        }

        // Registers on the post-level cache always and on the thread cache only for a nonzero
        // parent; onDestroyView undoes the same pair.
        Caches.getDiscussionCommentsObservable(postId).registerObserver(this);
        if (parentCommentId != 0) {
            Caches.getDiscussionCommentsObservable(postId, parentCommentId).registerObserver(this);
        }

        return binding.getRoot();
    }

    /**
     * Kept public and typed with Long because onResponse refers to it by name through
     * createCallback and supplies postId and parentCommentId as arguments. The job uses request id
     * 2962, which onResponse matches.
     */
    @CallbackKeep
    public void fetchParentComment(String postId, Long commentId) {
        VoiceStormApp.fromContext(getContext()).getJobManager().addJobInBackground(
                new GetIndividualDiscussionComment(getContext(), 2962, postId, commentId));
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the same post-level and parent-level observables registered in
        // onCreateView.
        Caches.getDiscussionCommentsObservable(postId).unregisterObserver(this);
        if (parentCommentId != 0) {
            Caches.getDiscussionCommentsObservable(postId, parentCommentId).unregisterObserver(this);
        }
        super.onDestroyView();
    }

    ///////////////////////////
    // Mention Editor
    ///////////////////////////

    public void setupEditor() {
        // Can run more than once: from onCreateView and again from onCommentAdded when the parent
        // arrives.
        EditText editText = (EditText) binding.mentionsEditor.findViewById(R.id.text_editor);
        ViewCompat.setBackground(editText, null);
        binding.mentionsEditor.setHint(getString(R.string.comment_new_hint));
        binding.mentionsEditor.setEditTextShouldWrapContent(false);
        binding.mentionsEditor.displayTextCounter(false);
        binding.mentionsEditor.setTokenizer(new NewCommentFragment.MentionTokenizer());
        // Both callbacks hide the text counter, so it stays hidden whether or not suggestions are
        // open.
        binding.mentionsEditor.setOnRichEditorActionListener(new OnSuggestionsVisibilityChangeListener() {
            @Override
            public void onSuggestionsDisplayed() {
                binding.mentionsEditor.displayTextCounter(false);
            }

            @Override
            public void onSuggestionsHidden() {
                binding.mentionsEditor.displayTextCounter(false);
            }
        });
        binding.mentionsEditor.setSuggestionsListBuilder(new BasicSuggestionsListBuilder() {
            @Override
            @NonNull
            public List<Suggestible> buildSuggestions(@NonNull Map<String, SuggestionsResult> map, @NonNull String suggestiblePrefix) {
                return super.buildSuggestions(map, suggestiblePrefix);
            }

            @Override
            @NonNull
            public View getView(@NonNull Suggestible suggestible, @Nullable View convertView, ViewGroup parent,
                                          @NonNull Context context, @NonNull LayoutInflater inflater, @NonNull Resources resources) {
                // Reuses the data binding attached to a recycled row and inflates a new row only
                // when there is none to reuse.
                ItemUserBinding binding;
                if (convertView != null) {
                    binding = (ItemUserBinding) DataBindingUtil.getBinding(convertView);
                } else {
                    binding = ItemUserBinding.inflate(LayoutInflater.from(getContext()), parent, false);
                }
                MyMention mention = (MyMention) suggestible;
                binding.setUserId(mention.getId());
                binding.setName(mention.getName());
                binding.setImages(mention.getImages());
                return binding.getRoot();
            }
        });
        // Each query token queues a TypeAheadJob whose result returns through onTypeAheadResults.
        // The "postTypeAhead" bucket returned here is the same one passed with the results, which
        // lets the editor match them to this query.
        binding.mentionsEditor.setQueryTokenReceiver(new QueryTokenReceiver() {
            @Override
            public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
                VoiceStormApp.fromContext(getContext())
                        .getJobManager()
                        .addJobInBackground(new TypeAheadJob(getContext(), "postTypeAhead", queryToken, createCallback("onTypeAheadResults")));
                return Collections.singletonList("postTypeAhead");
            }
        });

        switch (commentType) {
            case NEW:
                binding.parentCommentContainer.setVisibility(View.GONE);
                break;

            case REPLY:
                if (parentComment.getVisibilityStatus() == DsApiEnums.CommentVisibilityStatus.Visible) {
                    binding.parentCommentContainer.setVisibility(View.VISIBLE);
                    PicassoHelper.loadUserAvatar(parentComment.creatorInfo, binding.parentCommenterImage);
                    // The bold span is set before the comment text is appended, so only "Name · "
                    // is bold. For example "Ann · " is bold, and "Nice post" after it is plain.
                    SpannableStringBuilder commentDetails = new SpannableStringBuilder(parentComment.creatorInfo.displayName);
                    commentDetails.append(" ").append(getString(R.string.dot_middle)).append(" ");
                    commentDetails.setSpan(new StyleSpan(Typeface.BOLD), 0, commentDetails.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentDetails.append(parentComment.commentText);
                    binding.parentCommentText.setText(commentDetails);
                } else {
                    binding.parentCommentContainer.setVisibility(View.GONE);
                }
                // An assert runs only when assertions are enabled; otherwise a null userOverview
                // reaches the next line directly.
                assert userOverview != null;
                // Prefills the reply with a mention of the user being answered.
                appendMention(userOverview.userId, userOverview.displayName);
                break;

            case EDIT:
                if (parentComment.getVisibilityStatus() == DsApiEnums.CommentVisibilityStatus.Visible) {
                    binding.parentCommentContainer.setVisibility(View.VISIBLE);
                    PicassoHelper.loadUserAvatar(parentComment.creatorInfo, binding.parentCommenterImage);
                    SpannableStringBuilder commentDetails = new SpannableStringBuilder(parentComment.creatorInfo.displayName);
                    commentDetails.append(" ").append(getString(R.string.dot_middle)).append(" ");
                    commentDetails.setSpan(new StyleSpan(Typeface.BOLD), 0, commentDetails.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentDetails.append(parentComment.commentText);
                    binding.parentCommentText.setText(commentDetails);
                } else {
                    binding.parentCommentContainer.setVisibility(View.GONE);
                }
                // Hides the parent container whatever the branch above chose, so an edit never
                // shows the parent.
                binding.parentCommentContainer.setVisibility(View.GONE);
                // Rebuilds mention spans from the stored entity markup, which needs currentComment
                // to be non-null, and puts the cursor at the end of the restored text.
                binding.mentionsEditor.setText(ItemCommentViewBinder.buildMentionText(currentComment.commentTextWithEntities, VoiceStormApp.getPrimaryColor()));
                binding.mentionsEditor.setSelection(editText.getText().length());

                break;
        }
    }

    /**
     * Called by name through createCallback("onTypeAheadResults"). Results whose id does not parse
     * as a long, such as "abc", are dropped silently.
     */
    @CallbackKeep
    private void onTypeAheadResults(QueryToken queryToken, List<DsApiTypeAheadResult> typeAheadResults) {
        List<Suggestible> suggestibles = new ArrayList<>();

        for (DsApiTypeAheadResult result : typeAheadResults) {
            try {
                long longId = Long.valueOf(result.id);
                suggestibles.add(new MyMention(longId, result.name, result.images));
            } catch (NumberFormatException ignore) { }
        }

        SuggestionsResult suggestionsResult = new SuggestionsResult(queryToken, suggestibles);
        binding.mentionsEditor.onReceiveSuggestionsResult(suggestionsResult, "postTypeAhead");
    }

    private void appendMention(long id, String name) {
        MentionsEditable editable = binding.mentionsEditor.getText();
        int start = editable.length();
        editable.append(Character.toString('@')).append(name);
        int end = editable.length();
        MyMention mention = new MyMention(id, name);
        MentionSpanConfig.Builder config = new MentionSpanConfig.Builder().setMentionTextColor(VoiceStormApp.getPrimaryColor());
        editable.setSpan(new MentionSpan(mention, config.build()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.append(" ");
    }

    /**
     * If the parent itself arrives, as after fetchParentComment, the editor is rebuilt. The
     * screen closes only on the user's own comment in its thread; another member's leaves it open.
     */
    @Override
    public void onCommentAdded(DsApiDiscussionComment comment, int position) {
        // Matching on the parent's own id is how a fetched parent is recognised and the deferred
        // editor setup is completed.
        if (comment.commentId == parentCommentId) {
            parentComment = comment;
            setupEditor();

        } else if (comment.parentCommentId == parentCommentId &&
                (Utilities.equalsNullSafe(comment.postId, postId)) &&
                comment.creatorInfo != null && comment.creatorInfo.userId == DsApiCurrentUser.getInstance().getUserId()) {
            // Hides the keyboard and then pops the screen, just as after a successful edit in
            // onCommentChanged.
            getHelperActivity().hideKeyboard(getView());
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCommentChanged(DsApiDiscussionComment comment, int position, String operation) {
        // Only an edit has a nonzero commentId, so for new comments and replies this matches only
        // a comment whose id is 0.
        if (comment.commentId == commentId) {
            getHelperActivity().hideKeyboard(getView());
            getActivity().onBackPressed();
        }
    }

    /**
     * Bulk inserts don't affect this screen, so nothing is done.
     */
    @Override
    public void onCommentsInserted(String postId, Long parentCommentId, int position, List<DsApiDiscussionComment> comments) {

    }

    /**
     * A cache clear doesn't affect this screen, so nothing is done.
     */
    @Override
    public void onCleared() {

    }

    @Override
    public void onResponse(DsApiResponse response, int requestId) {
        // Branches on the request ids set when the jobs were queued: 2962 for the parent fetch,
        // 4561 for an add and 4562 for an edit.
        switch (requestId) {
            case 2962:
                // The parent fetch passes no message text but gives performRequest a callback that
                // calls fetchParentComment again with the same post and parent ids.
                performRequest(true, null, createCallback("fetchParentComment").setArgsAndReturn(postId, parentCommentId), response.error);
                break;

            case 4561:
                // Re-enables submit so the user can try again; the error text differs between
                // adding and editing.
                submitMenuItem.setEnabled(true);
                performRequest(true, getString(R.string.add_discussion_comment_error), null, response.error);
                break;

            case 4562:
                submitMenuItem.setEnabled(true);
                performRequest(true, getString(R.string.edit_discussion_comment_error), null, response.error);
                break;
        }
    }
}
