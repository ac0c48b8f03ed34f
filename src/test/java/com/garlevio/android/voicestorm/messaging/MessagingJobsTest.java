/*
 * Exercises MessageActivity against the conversations held in the server store. The first test
 * opens a listed conversation and sends a reply. It checks that the reply is inserted once at the
 * end, that the edit box empties, that the app's copy later carries a server id, and that the
 * server stored it last with the member's id. The second test adds a three-message conversation to
 * the store before sign-in. It checks that the detail lists those messages oldest first, both when
 * first opened and after going back and reopening.
 */
package com.garlevio.android.voicestorm.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.garlevio.android.voicestorm.Drawer;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.Store;

/**
 * J38: my conversations, one conversation's messages and a reply. Nothing in the app starts
 * MessageActivity (it has a manifest entry but no ActivityType), so once the app has started the
 * test starts it by its class.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    @Test
    public void conversationsListOpenOneAndReplyReachesTheServer() {
        Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        final MessageActivity activity = StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));

        // Both conversations are listed, with their last message.
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        StandIn.waitUntil("the conversations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawer.layout(list);
                String shown = Views.texts(list);
                // Both snippets only need to appear somewhere in the list's text, so the rows may
                // hold more text around them.
                return shown.contains("Sure, I will do it this afternoon!") && shown.contains("Reminder: the pulse survey");
            }
        });

        // Opening c-81 shows its messages.
        final MessageDetailFragment detail = open(activity, "c-81", 2, null);
        final RecyclerView messages = detail.getView().findViewById(R.id.recycler_view);
        Drawer.layout(messages);
        assertTrue(Views.texts(messages).contains("could you share the Lyon office post"));

        // The reply shows at once, at the end of the list, then is the server's message in the conversation.
        final List<Integer> inserted = new ArrayList<>();
        // The observer is registered before the send so it sees every insertion; the test later
        // expects exactly one, at position 2, right after the two loaded messages.
        detail.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        ((EditText) detail.getView().findViewById(R.id.message_edit)).setText("Done, shared it.");
        Views.find(detail.getView(), Button.class, null).performClick();
        StandIn.waitUntil("the reply in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three items means the two loaded messages plus the reply.
                return detail.adapter.getItemCount() == 3;
            }
        });
        assertEquals("", ((EditText) detail.getView().findViewById(R.id.message_edit)).getText().toString());
        assertEquals(Collections.singletonList(2), inserted);
        StandIn.waitUntil("the server's message in place of the draft", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < 3; i++) {
                    if ("Done, shared it.".equals(detail.adapter.getMessage(i).messageText)) {
                        // Only the item with the reply text is checked: its id must start with
                        // "m", the form the server's message ids take in the second test, e.g.
                        // m-8300. If the text is not yet among the three items, the condition
                        // returns false.
                        return detail.adapter.getMessage(i).conversationMessageId.startsWith("m");
                    }
                }
                return false;
            }
        });
        Store store = StandIn.server().store();
        synchronized (store) {
            JsonArray sent = store.conversations.get("c-81").getAsJsonArray("_messages");
            // The reply must be the last entry of the conversation's "_messages" array on the
            // server.
            JsonObject last = sent.get(sent.size() - 1).getAsJsonObject();
            assertEquals("Done, shared it.", last.get("messageText").getAsString());
            assertEquals(StandIn.MEMBER, last.get("userId").getAsLong());
        }
    }

    @Test
    public void aConversationListsItsMessagesOldestFirstWhenOpenedAndReopened() {
        List<String> texts = Arrays.asList("Could you share the Lyon office post?", "It is for the new team.", "Thanks in advance!");
        Store store = StandIn.server().store();
        synchronized (store) {
            // A deep copy, so editing the new conversation leaves the objects stored for c-81
            // untouched.
            JsonObject conversation = store.conversations.get("c-81").deepCopy();
            conversation.addProperty("conversationId", "c-83");
            JsonArray sent = new JsonArray();
            for (int i = 0; i < texts.size(); i++) {
                // Each message is a fresh deep copy of c-81's first message; adding one object
                // three times would make all three entries the same object.
                JsonObject message = conversation.getAsJsonArray("_messages").get(0).getAsJsonObject().deepCopy();
                message.remove("postId");
                message.addProperty("conversationMessageId", "m-830" + i);
                message.addProperty("messageText", texts.get(i));
                // The digit after "11:0" is the loop index, so the three times are a minute apart
                // in index order, e.g. index 2 gives minute 02. This form only works for fewer
                // than ten messages.
                message.addProperty("createdDate", "2024-05-02T11:0" + i + ":00Z");
                sent.add(message);
            }
            conversation.add("_messages", sent);
            store.conversations.put("c-83", conversation);
        }
        Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        final MessageActivity activity = StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));

        // The first open lists what the server sent, the reopen what the app kept: both oldest first.
        MessageDetailFragment previous = null;
        // The first pass gives null as previous and the second gives the first pass's fragment, so
        // open waits for a new detail fragment instead of returning the old one.
        for (int pass = 0; pass < 2; pass++) {
            previous = open(activity, "c-83", 3, previous);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                shown.add(previous.adapter.getMessage(i).messageText);
            }
            assertEquals(texts, shown);
            // Going back returns to the list so the second pass can tap the row again.
            activity.onBackPressed();
        }
    }

    /**
     * Taps the conversation's row once it is listed and returns the detail screen that opens in
     * place of {@code previous}, once it holds {@code count} messages.
     */
    private static MessageDetailFragment open(final MessageActivity activity, final String conversationId, final int count, final MessageDetailFragment previous) {
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        StandIn.waitUntil(conversationId + " in the conversations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawer.layout(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (conversationId.equals(list.getChildAt(i).getTag())) {
                        // performClick returns true only when a click listener ran, so a row that
                        // is listed but has no listener yet leaves the condition false.
                        return list.getChildAt(i).performClick();
                    }
                }
                return false;
            }
        });
        // A one-element array lets the anonymous Callable hand the fragment back, since it can
        // only capture final locals.
        final MessageDetailFragment[] opened = new MessageDetailFragment[1];
        StandIn.waitUntil("the messages of " + conversationId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                opened[0] = (MessageDetailFragment) StandIn.fragment(activity, MessageDetailFragment.FRAGMENT_TAG);
                // The fragment must be a different instance from previous, have a view, and hold
                // exactly count items.
                return opened[0] != null && opened[0] != previous && opened[0].getView() != null && opened[0].adapter.getItemCount() == count;
            }
        });
        return opened[0];
    }
}
