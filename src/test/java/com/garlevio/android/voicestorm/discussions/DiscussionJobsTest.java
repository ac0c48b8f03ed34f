/*
 * Drives the discussion screens end to end under Robolectric against the store of StandIn's
 * server. Each test signs in, opens a post's discussion and acts on its views, then polls with
 * StandIn.waitUntil until both the store and the screen show the result. Before each test the
 * store's comments are deep-copied and its notification ids noted; after it the comments are put
 * back and newer notifications dropped, so tests can add, edit, like and delete comments without
 * affecting the next one. newComment finds what a test added by skipping the ids in known, which
 * starts as the seeded ids. Every read of the store holds its lock.
 */
package com.garlevio.android.voicestorm.discussions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.jobs.GetIndividualDiscussionComment;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.google.gson.JsonObject;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import standin.server.Store;

/**
 * J14: a post's discussion — its comments and likers; a comment with a mention is added, edited,
 * liked and deleted. J15: a comment's thread on the reply screen, a reply and an edit written on the
 * comment screen, and who liked a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionJobsTest {
    /**
     * The post every test opens; newComment only reports comments on this post.
     */
    static final String POST = "p1001";
    /**
     * Comments by id as they were before the test, kept as deep copies so changes made during the
     * test do not reach them.
     */
    private final Map<Long, JsonObject> seeded = new LinkedHashMap<>();
    /**
     * Ids of the notifications that existed before the test; any other id is removed afterwards.
     */
    private final Set<Long> notifications = new HashSet<>();
    /** The comments that newComment does not report. */
    private final Set<Long> known = new HashSet<>();

    /** The comments, and the notifications of replies and likes, are put back as they were. */
    @Before
    public void keepComments() {
        Store store = StandIn.server().store();
        synchronized (store) {
            // Each comment is deep-copied while the store is locked, so later edits to the stored
            // objects leave the saved state as it was.
            for (Map.Entry<Long, JsonObject> e : store.comments.entrySet()) seeded.put(e.getKey(), e.getValue().deepCopy());
            notifications.addAll(store.notifications.keySet());
        }
        // Every comment present at the start counts as known, so newComment reports only the ones
        // the test adds.
        known.addAll(seeded.keySet());
    }

    @After
    public void restoreComments() {
        Store store = StandIn.server().store();
        synchronized (store) {
            // Clearing first removes comments the test added; the saved copies then replace
            // edited, liked or deleted ones.
            store.comments.clear();
            store.comments.putAll(seeded);
            // Notifications are matched by id only: those created during the test are removed, and
            // older ones keep whatever state they now have.
            store.notifications.keySet().retainAll(notifications);
        }
    }

    /** Signs in and starts the app, then opens a post's discussion as the feed's comment button does. */
    static ViewDiscussionsActivity openDiscussion(String email, String password, String postId) {
        StandIn.signIn(email, password);
        StandIn.startApp();
        // The intent is built as ActivityHelper builds it, with extras asking for the comment
        // fragment, the keyboard hidden and the given post.
        Intent intent = ActivityHelper.createActivityIntent(RuntimeEnvironment.getApplication(),
                ActivityHelper.ActivityType.ViewDiscussions, BundleBuilder.fromPairs()
                        .putString("BUNDLE_NAVIGATE_TO_FRAG", ViewDiscussionsCommentFragment.class.getName())
                        .putBoolean("BUNDLE_SHOW_KEYBOARD", false)
                        .putString("com.garlevio.android.voicestorm.PostId", postId)
                        .build(), 0);
        return StandIn.launch(intent);
    }

    static RecyclerView comments(ViewDiscussionsActivity screen) {
        final RecyclerView list = screen.findViewById(R.id.comments_list);
        // Waits until the adapter has items and the list has laid out at least one child; the item
        // count alone would not mean rows can be found yet.
        StandIn.waitUntil("the comments", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /** The row of a comment, once the list shows it. */
    static DiscussionCommentViewHolder row(final RecyclerView list, final long commentId) {
        // Rows are looked up by adapter item id, which these tests take to be the comment id;
        // findViewHolderForItemId finds only rows that are laid out, so null means the row is not
        // shown yet.
        StandIn.waitUntil("the row of comment " + commentId, () -> list.findViewHolderForItemId(commentId) != null);
        return (DiscussionCommentViewHolder) list.findViewHolderForItemId(commentId);
    }

    static String text(DiscussionCommentViewHolder row) {
        // Views.texts gathers the row's texts into one string, which the tests match with
        // contains.
        return Views.texts(row.itemView);
    }

    /** Long-presses a comment and picks an entry of its menu. */
    static void menu(View row, String entry) {
        // The long-press shows a list popup, and Robolectric's shadow returns the latest one
        // opened.
        row.findViewById(R.id.comment_container).performLongClick();
        final ListView items = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Entries can't be clicked until the popup's list is attached to a window.
        StandIn.waitUntil("the menu", () -> items.isAttachedToWindow());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each entry's view is built from the adapter to read its label, and the match ignores
            // surrounding spaces; the click then uses that position and its item id.
            View item = items.getAdapter().getView(i, null, items);
            if (Views.texts(item).trim().equals(entry)) {
                items.performItemClick(item, i, items.getItemIdAtPosition(i));
                return;
            }
        }
        // Reached only when no label matched, so a renamed or hidden entry fails the test here.
        throw new AssertionError("no menu entry " + entry);
    }

    static JsonObject stored(long commentId) {
        Store store = StandIn.server().store();
        synchronized (store) {
            JsonObject c = store.comments.get(commentId);
            // Returns a deep copy so callers read a snapshot after the lock is released; null when
            // no comment has this id.
            return c == null ? null : c.deepCopy();
        }
    }

    /** Types into an editor as a keyboard does, at the cursor. */
    static void type(EditText editor, String text) {
        for (char c : text.toCharArray()) {
            // Each character is a separate insert at the current selection start, so text
            // listeners see every keystroke, as the mention type-ahead below needs.
            editor.getText().insert(editor.getSelectionStart(), String.valueOf(c));
        }
    }

    @Test
    public void discussionListsCommentsAndLikersAndTakesAMentionCommentThroughEditLikeAndDelete() {
        ViewDiscussionsActivity screen = openDiscussion(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD, POST);
        RecyclerView list = comments(screen);
        // The seeded comments 2001 and 2002 show their author's name followed by their text.
        assertTrue(text(row(list, 2001)).contains("Maria Member Congratulations to the Lyon team!"));
        assertTrue(text(row(list, 2002)).contains("Sam Seller Great news, I'll visit next month."));

        // The likes tab lists who liked the post.
        ViewDiscussionsLikeFragment likes = null;
        // The likes tab is found among the activity's fragments by type; if several match, the
        // last one wins.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ViewDiscussionsLikeFragment) likes = (ViewDiscussionsLikeFragment) f;
        }
        final View likers = likes.getView().findViewById(R.id.fragment_view_discussion_likes);
        // The expected name is read from the store: the post's first liker.
        String liker = likerName(POST);
        StandIn.waitUntil("the likers", () -> Views.texts(likers).contains(liker));

        // A comment with a mention picked from the server's type-ahead.
        CommentBarFragment bar = (CommentBarFragment) StandIn.fragment(screen, CommentBarFragment.TAG);
        final View barView = bar.getView();
        EditText editor = barView.findViewById(R.id.text_editor);
        View submit = barView.findViewById(R.id.submit_button);
        // The submit button stays disabled while the editor is empty.
        assertFalse("nothing to post yet", submit.isEnabled());
        editor.requestFocus();
        // The partial mention after the at sign starts the type-ahead. Waiting for at least two
        // suggestions makes sure results have arrived before one is picked.
        type(editor, "Thanks @Mar");
        final ListView suggestions = barView.findViewById(R.id.suggestions_list);
        StandIn.waitUntil("the type-ahead", () -> suggestions.getAdapter().getCount() >= 2);
        int mark = -1;
        // Finds the position of the suggestion whose primary text is the wanted user.
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
            if ("Mark Manager".equals(((Mentionable) suggestions.getAdapter().getItem(i)).getSuggestiblePrimaryText())) mark = i;
        }
        // Clicking the suggestion replaces the partial mention with the picked user, and typing
        // then continues after it.
        suggestions.performItemClick(null, mark, 0);
        type(editor, " for the photos");
        submit.performClick();

        final long[] added = new long[1];
        // newComment is polled until it is above 0; the one-element array carries the id out of
        // the lambda, which can only capture effectively final variables.
        StandIn.waitUntil("the comment stored", () -> (added[0] = newComment()) > 0);
        JsonObject comment = stored(added[0]);
        assertEquals(POST, comment.get("postId").getAsString());
        // The stored text encodes the mention as @[User:id:name], here user 502, while the row
        // shows it as the at sign and the name.
        assertEquals("Thanks @[User:502:Mark Manager] for the photos", comment.get("commentTextWithEntities").getAsString());
        final DiscussionCommentViewHolder mine = row(list, added[0]);
        assertTrue(text(mine).contains("Maria Member Thanks @Mark Manager for the photos"));

        // Edit it.
        menu(mine.itemView, "Edit");
        editor.setSelection(editor.length());
        type(editor, " today");
        submit.performClick();
        // The edit is saved under commentText, and the entity form must keep the mention markup.
        StandIn.waitUntil("the edit stored", () -> stored(added[0]).get("commentText").getAsString().endsWith("for the photos today"));
        assertEquals("Thanks @[User:502:Mark Manager] for the photos today",
                stored(added[0]).get("commentTextWithEntities").getAsString());
        StandIn.waitUntil("the edit shown", () -> text(row(list, added[0])).contains("for the photos today"));

        // Like it: the like counts.
        row(list, added[0]).itemView.findViewById(R.id.like_button).performClick();
        // A like is one entry in the comment's _likes array; the row then offers Unlike and shows
        // a count of 1.
        StandIn.waitUntil("the like stored", () -> stored(added[0]).getAsJsonArray("_likes").size() == 1);
        StandIn.waitUntil("the like shown", () -> text(row(list, added[0])).contains("Unlike"));
        assertTrue(text(row(list, added[0])).contains("1"));

        // Delete it, after confirming.
        menu(row(list, added[0]).itemView, "Delete");
        // Delete first asks for confirmation; the newest dialog is that confirmation, and its
        // positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A deleted comment stays in the store with visibilityStatus MemberDeleted. Its row stays
        // in the list and shows the deleted-comment string in place of its text.
        StandIn.waitUntil("the deletion stored", () -> "MemberDeleted".equals(stored(added[0]).get("visibilityStatus").getAsString()));
        StandIn.waitUntil("the deletion shown", () -> text(row(list, added[0])).contains(screen.getString(R.string.comment_deleted)));
    }

    @Test
    public void threadOfACommentListsItsRepliesAndLikersAndTakesAReplyAndAnEdit() {
        ViewDiscussionsActivity screen = openDiscussion(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD, POST);
        RecyclerView list = comments(screen);

        // Who liked a comment: its like count opens the comment's likers.
        row(list, 2002).itemView.findViewById(R.id.like_count_container).performClick();
        ViewDiscussionCommentLikesActivity commentLikes = StandIn.launch(StandIn.nextStartedActivity(screen));
        final View likers = commentLikes.findViewById(R.id.fragment_view_discussion_likes);
        StandIn.waitUntil("the comment's likers", () -> Views.texts(likers).contains("Maria Member"));

        // A tap on a comment opens its thread.
        row(list, 2001).itemView.findViewById(R.id.comment_container).performClick();
        // The intent is checked before launching, to prove that a tap on the comment body opens
        // the thread screen.
        Intent opened = StandIn.nextStartedActivity(screen);
        assertEquals(CommentReplyActivity.class.getName(), opened.getComponent().getClassName());
        final CommentReplyActivity thread = StandIn.launch(opened);
        final View threadView = thread.findViewById(R.id.container);
        // The thread shows both the seeded reply and its parent comment, with the parent's author
        // and text.
        StandIn.waitUntil("the thread", () -> Views.texts(threadView).contains("Thanks Maria, see you at the opening."));
        assertTrue(Views.texts(threadView).contains("Maria Member Congratulations to the Lyon team!"));

        // No likes yet: the like count opens nothing. Liked, it lists the likers.
        CommentReplyListFragment replies = (CommentReplyListFragment) StandIn.fragment(thread, CommentReplyListFragment.TAG);
        // The parent comment has its own binding above the reply list; its like count and like
        // button are used below.
        View parent = replies.binding.commentReplyParent.getRoot();
        parent.findViewById(R.id.like_count_container).performClick();
        // With no likes yet, the click adds no likers fragment.
        assertNull(StandIn.fragment(thread, PostDiscussionLikesFragment.TAG));
        parent.findViewById(R.id.like_button).performClick();
        StandIn.waitUntil("the like stored", () -> stored(2001).getAsJsonArray("_likes").size() == 1);
        StandIn.waitUntil("the like shown", () -> Views.texts(parent).contains("Unlike"));
        parent.findViewById(R.id.like_count_container).performClick();
        StandIn.waitUntil("the likers", () -> StandIn.fragment(thread, PostDiscussionLikesFragment.TAG) != null
                && Views.texts(StandIn.fragment(thread, PostDiscussionLikesFragment.TAG).getView()).contains("Maria Member"));
        // Removes the likers fragment so the thread is on top again for the reply steps.
        thread.getSupportFragmentManager().popBackStackImmediate();

        // A reply, written on the comment screen, starts with a mention of the comment's author.
        replies.binding.commentReplyButton.performClick();
        CommentActivity reply = StandIn.launch(StandIn.nextStartedActivity(thread));
        EditText editor = reply.findViewById(R.id.text_editor);
        assertEquals("@Maria Member ", editor.getText().toString());
        // The cursor is moved to the end so the reply follows the mention.
        editor.setSelection(editor.length());
        type(editor, "the photos are up");
        // Sending from the comment screen is a menu item, clicked through the activity's shadow.
        shadowOf(reply).clickMenuItem(R.id.menu_add_reply_comment);
        final long[] added = new long[1];
        StandIn.waitUntil("the reply stored", () -> (added[0] = newComment()) > 0);
        // The reply's parent is 2001, and the mention of that comment's author is stored as user
        // 501.
        assertEquals(2001, stored(added[0]).get("parentCommentId").getAsLong());
        assertEquals("@[User:501:Maria Member] the photos are up", stored(added[0]).get("commentTextWithEntities").getAsString());
        // The comment screen finishes once the reply is stored, and the thread then lists it after
        // its author's name.
        StandIn.waitUntil("the comment screen closed", reply::isFinishing);
        StandIn.waitUntil("the reply listed", () -> Views.texts(threadView).contains("Maria Member @Maria Member the photos are up"));

        // Editing the reply, and the comment, goes through the comment screen too.
        menu(row(replies.binding.commentReplyList, added[0]).itemView, "Edit");
        CommentActivity editReply = StandIn.launch(StandIn.nextStartedActivity(thread));
        EditText replyEditor = editReply.findViewById(R.id.text_editor);
        assertEquals("@Maria Member the photos are up", replyEditor.getText().toString());
        // The word is typed without moving the cursor; the check on the stored text expects it at
        // the end.
        type(replyEditor, " now");
        shadowOf(editReply).clickMenuItem(R.id.menu_add_reply_comment);
        StandIn.waitUntil("the reply's edit stored", () -> stored(added[0]).get("commentText").getAsString().endsWith("the photos are up now"));
        StandIn.waitUntil("the reply's edit listed", () -> Views.texts(threadView).contains("the photos are up now"));

        // The parent comment's own menu edits it the same way, but its editor starts with the text
        // alone, with no mention.
        menu(parent, "Edit");
        CommentActivity edit = StandIn.launch(StandIn.nextStartedActivity(thread));
        EditText edited = edit.findViewById(R.id.text_editor);
        assertEquals("Congratulations to the Lyon team!", edited.getText().toString());
        type(edited, " Well done.");
        shadowOf(edit).clickMenuItem(R.id.menu_add_reply_comment);
        // commentText must equal the old text with the addition after it.
        StandIn.waitUntil("the edit stored", () -> "Congratulations to the Lyon team! Well done.".equals(stored(2001).get("commentText").getAsString()));
        StandIn.waitUntil("the edit shown", () -> Views.texts(parent).contains("Congratulations to the Lyon team! Well done."));
    }

    @Test
    public void replyFromTheBarJoinsTheTopLevelThreadUnlessItsMentionIsDropped() {
        // Signs in as a different member, so the new replies have a different author from the
        // seeded comments.
        ViewDiscussionsActivity screen = openDiscussion("sam@acme.example", "sales123", POST);
        RecyclerView list = comments(screen);
        CommentBarFragment bar = (CommentBarFragment) StandIn.fragment(screen, CommentBarFragment.TAG);
        EditText editor = bar.getView().findViewById(R.id.text_editor);
        android.widget.TextView submit = bar.getView().findViewById(R.id.submit_button);

        // A reply to a reply (2003 answers 2001) goes to the top-level comment's thread.
        row(list, 2001).itemView.findViewById(R.id.show_replies_text).performClick();
        final RecyclerView thread = row(list, 2001).itemView.findViewById(R.id.comments_list);
        // Replying to 2003 switches the bar to Reply and prefills a mention of 2003's author, user
        // 502 as the stored text shows.
        row(thread, 2003).itemView.findViewById(R.id.reply_button).performClick();
        assertEquals("Reply", submit.getText().toString());
        assertEquals("@Mark Manager ", editor.getText().toString());
        type(editor, "I'll be there too");
        submit.performClick();
        final long[] added = new long[1];
        StandIn.waitUntil("the reply stored", () -> (added[0] = newComment()) > 0);
        // Although the reply answers 2003, it is stored with parent 2001, the top-level comment,
        // and shows in that thread; after sending, the bar reads Post again.
        assertEquals(2001, stored(added[0]).get("parentCommentId").getAsLong());
        assertEquals("@[User:502:Mark Manager] I'll be there too", stored(added[0]).get("commentTextWithEntities").getAsString());
        StandIn.waitUntil("the reply in the thread", () -> text(row(thread, added[0])).contains("@Mark Manager I'll be there too"));
        assertEquals("Post", submit.getText().toString());

        // Dropping the mention of the comment replied to makes it a comment of the post.
        known.add(added[0]);
        row(list, 2002).itemView.findViewById(R.id.reply_button).performClick();
        assertEquals("Reply", submit.getText().toString());
        // Deletes one character per key press until the editor is empty, so the mention is removed
        // as a user would remove it; each press is a down event and an up event.
        while (editor.length() > 0) {
            editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        // With the mention gone the bar drops the reply and offers Post again, so the comment is
        // stored with parent 0, as a top-level comment.
        assertEquals("Post", submit.getText().toString());
        type(editor, "Count me in");
        submit.performClick();
        StandIn.waitUntil("the comment stored", () -> (added[0] = newComment()) > 0);
        assertEquals(0, stored(added[0]).get("parentCommentId").getAsLong());
    }

    @Test
    public void commentTheServerRefusesLeavesTheBarReadyToTryAgain() {
        ViewDiscussionsActivity screen = openDiscussion(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD, POST);
        comments(screen);
        CommentBarFragment bar = (CommentBarFragment) StandIn.fragment(screen, CommentBarFragment.TAG);
        EditText editor = bar.getView().findViewById(R.id.text_editor);
        final View submit = bar.getView().findViewById(R.id.submit_button);
        // Text of spaces only; sending it ends in the error dialog below.
        type(editor, "   ");
        submit.performClick();
        // Right after the click the button is disabled while the request runs.
        assertFalse(submit.isEnabled());

        // The error arrives as a GenericDialogFragment, found by its tag.
        StandIn.waitUntil("the error", () -> StandIn.fragment(screen, GenericDialogFragment.FRAGMENT_TAG) != null);
        android.support.v4.app.DialogFragment error = (android.support.v4.app.DialogFragment) StandIn.fragment(screen, GenericDialogFragment.FRAGMENT_TAG);
        assertTrue(Views.texts(error.getDialog().getWindow().getDecorView()).contains(screen.getString(R.string.add_discussion_comment_error)));
        // After the error the button is enabled again and the text is kept, ready to resend;
        // newComment returning 0 shows that nothing was stored.
        assertTrue(submit.isEnabled());
        assertEquals("   ", editor.getText().toString());
        assertEquals(0, newComment());
    }

    @Test
    public void likingACommentKeepsTheUnsentTextInTheBar() {
        ViewDiscussionsActivity screen = openDiscussion(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD, POST);
        RecyclerView list = comments(screen);
        CommentBarFragment bar = (CommentBarFragment) StandIn.fragment(screen, CommentBarFragment.TAG);
        EditText editor = bar.getView().findViewById(R.id.text_editor);
        editor.requestFocus();
        type(editor, "See you in Lyon");

        // Liking refreshes comment 2001's row; the checks that follow show that the unsent text
        // and the enabled button in the bar survive the refresh.
        row(list, 2001).itemView.findViewById(R.id.like_button).performClick();
        StandIn.waitUntil("the like stored", () -> stored(2001).getAsJsonArray("_likes").size() == 1);
        StandIn.waitUntil("the like shown", () -> text(row(list, 2001)).contains("Unlike"));
        assertEquals("See you in Lyon", editor.getText().toString());
        assertTrue(bar.getView().findViewById(R.id.submit_button).isEnabled());
    }

    @Test
    public void anotherMembersCommentFetchedMeanwhileKeepsTheUnsentTextInTheBar() {
        ViewDiscussionsActivity screen = openDiscussion(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD, POST);
        final RecyclerView list = comments(screen);
        CommentBarFragment bar = (CommentBarFragment) StandIn.fragment(screen, CommentBarFragment.TAG);
        EditText editor = bar.getView().findViewById(R.id.text_editor);
        editor.requestFocus();
        type(editor, "See you in Lyon");

        // Sam's top-level comment comes into the cache as the reply, comment and likers screens fetch one.
        final int before = list.getAdapter().getItemCount();
        // Runs the fetch job for comment 2002 of the post through the app's job manager in the
        // background.
        VoiceStormApp.fromContext(screen).getJobManager().addJobInBackground(
                new GetIndividualDiscussionComment(screen, 0, POST, 2002L));
        StandIn.waitUntil("the comment listed", () -> list.getAdapter().getItemCount() == before + 1);
        // The list refresh must leave the editor's text and the submit button's state as they
        // were.
        assertEquals("See you in Lyon", editor.getText().toString());
        assertTrue(bar.getView().findViewById(R.id.submit_button).isEnabled());
    }

    @Test
    public void anotherMembersReplyFetchedMeanwhileLeavesTheReplyBeingWrittenOpen() {
        ViewDiscussionsActivity screen = openDiscussion(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD, POST);
        row(comments(screen), 2001).itemView.findViewById(R.id.comment_container).performClick();
        CommentReplyActivity thread = StandIn.launch(StandIn.nextStartedActivity(screen));
        CommentReplyListFragment replies = (CommentReplyListFragment) StandIn.fragment(thread, CommentReplyListFragment.TAG);
        final RecyclerView list = replies.binding.commentReplyList;
        // Waits until the thread has loaded and shows reply 2003, before the reply screen is
        // opened.
        row(list, 2003);
        replies.binding.commentReplyButton.performClick();
        CommentActivity reply = StandIn.launch(StandIn.nextStartedActivity(thread));
        EditText editor = reply.findViewById(R.id.text_editor);
        editor.setSelection(editor.length());
        // The editor already holds the prefilled mention, so afterwards it must hold the mention
        // plus the typed words.
        type(editor, "the photos are up");

        // Mark's reply in the same thread comes into the cache as the screens fetch one.
        final int before = list.getAdapter().getItemCount();
        VoiceStormApp.fromContext(reply).getJobManager().addJobInBackground(
                new GetIndividualDiscussionComment(reply, 0, POST, 2003L));
        StandIn.waitUntil("the reply listed", () -> list.getAdapter().getItemCount() == before + 1);
        // The refresh must neither close the comment screen, as a stored reply does, nor change
        // its text.
        assertFalse(reply.isFinishing());
        assertEquals("@Maria Member the photos are up", editor.getText().toString());
    }

    @Test
    public void threadLongerThanAPageShowsEarlierRepliesOnRequest() {
        ViewDiscussionsActivity screen = openDiscussion(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD, POST);
        RecyclerView list = comments(screen);
        // Twelve replies to 2002 are created directly through the API, each with the same plain
        // and entity text, so the thread holds more than the ten rows shown at first.
        for (int i = 1; i <= 12; i++) {
            assertTrue(DsApiMethods.createPostDiscussionComment(POST, "Reply " + i, "Reply " + i, 2002L, null,
                    DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null).success);
        }
        row(list, 2002).itemView.findViewById(R.id.comment_container).performClick();
        CommentReplyActivity thread = StandIn.launch(StandIn.nextStartedActivity(screen));
        final CommentReplyListFragment replies = (CommentReplyListFragment) StandIn.fragment(thread, CommentReplyListFragment.TAG);
        // The first load fills ten rows and shows the show-earlier control; clicking it loads the
        // other two and hides the control.
        StandIn.waitUntil("a page of replies", () -> replies.commentsAdapter.getItemCount() == 10
                && replies.binding.commentReplyShowEarlier.getVisibility() == View.VISIBLE);

        replies.binding.commentReplyShowEarlier.performClick();
        StandIn.waitUntil("the earlier replies", () -> replies.commentsAdapter.getItemCount() == 12
                && replies.binding.commentReplyShowEarlier.getVisibility() == View.GONE);
        // The adapter keeps the newest reply first: position 0 is Reply 12 and position 11 is
        // Reply 1.
        assertEquals("Reply 1", replies.commentsAdapter.getCommentAt(11).commentText);
        assertEquals("Reply 12", replies.commentsAdapter.getCommentAt(0).commentText);
    }

    /** The display name of the first user who liked a post, read from the store. */
    static String likerName(String postId) {
        Store store = StandIn.server().store();
        synchronized (store) {
            // Reads the user id under u in the first entry of the post's _likes, then that user's
            // displayName. The post needs at least one like, since get(0) on an empty array
            // throws.
            long userId = store.posts.get(postId).getAsJsonArray("_likes").get(0).getAsJsonObject().get("u").getAsLong();
            return store.users.get(userId).get("displayName").getAsString();
        }
    }

    /** The id of a comment on the post that the test has not seen yet, or 0. */
    long newComment() {
        Store store = StandIn.server().store();
        synchronized (store) {
            // Returns the first comment, in the store's iteration order, whose id is not in known
            // and whose postId is POST. A test that adds two comments puts the first into known
            // before waiting for the second.
            for (JsonObject c : store.comments.values()) {
                long id = c.get("commentId").getAsLong();
                if (!known.contains(id) && POST.equals(c.get("postId").getAsString())) return id;
            }
        }
        // Comment ids used here are above 0, so callers poll until the result is above 0.
        return 0;
    }
}
