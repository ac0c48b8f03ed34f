/*
 * Shows and sends the messages of one conversation, whose id arrives in the fragment arguments.
 * onCreate fetches the shared per-conversation store from DaoManager and seeds the adapter.
 * onStart registers for store notifications and queues a load, and onStop unregisters. Each
 * notification becomes an add, replace or remove on the adapter, posted to the RecyclerView so the
 * list changes on the UI thread. sendMessage queues a reply job, whose placeholder and final
 * message come back through the same notifications.
 */
package com.garlevio.android.voicestorm.messaging;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentConversationMessageDetailBinding;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;
import com.sage.voices.R;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MessageDetailFragment extends HelperFragment implements Observer {

    public static final String FRAGMENT_TAG = MessageDetailFragment.class.getSimpleName();

    public static final String CONVERSATION_KEY_ID = FRAGMENT_TAG + "conversationKeyId";

    FragmentConversationMessageDetailBinding binding;

    MessageListAdapter adapter;

    String conversationId;

    MessageRepository messageRepository;

    public static MessageDetailFragment newInstance(String conversationId) {
        MessageDetailFragment messageDetailFragment = new MessageDetailFragment();

        // Kept in the arguments bundle so the id is still there when the fragment is recreated.
        messageDetailFragment.setArguments(new BundleBuilder()
                .putString(CONVERSATION_KEY_ID, conversationId)
                .build());

        return messageDetailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        conversationId = getArguments().getString(CONVERSATION_KEY_ID);

        messageRepository = DaoManager.getInstance().getMessageDao(conversationId);

        // Seeded once with whatever the store already holds, reversed from newest first to oldest
        // first to match appended messages, so cached messages show before the load finishes.
        // findAll returns a copy, so later store changes reach the adapter only through update().
        List<DsApiConversationMessage> messages = messageRepository.findAll();
        Collections.reverse(messages);
        adapter = new MessageListAdapter(messages);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_conversation_message_detail, container, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Stacks rows from the bottom, so with the list kept oldest first, the newest message sits
        // at the bottom.
        linearLayoutManager.setStackFromEnd(true);
        binding.recyclerView.setLayoutManager(linearLayoutManager);

        binding.recyclerView.setAdapter(adapter);

        // Gives the layout's binding expressions access to this fragment.
        binding.setFragment(this);

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        messageRepository.addObserver(this);

        // Loaded once the observer is registered, so the loaded messages reach the adapter.
        MessagingJobs.loadMessages(conversationId);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every notification from a MessageStore carries a ConcreteObservable.Data; only the
        // replace case uses its id.
        final ConcreteObservable.Data data = (ConcreteObservable.Data) arg;

        switch (data.type) {
            // Type 3 removes the last row whose text equals the entity's text.
            case 3: {
                binding.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeMessage((DsApiConversationMessage) data.entity);
                    }
                });
                break;
            }
            case 0: {
                binding.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addMessage((DsApiConversationMessage) data.entity);
                    }
                });
                break;
            }
            // Type 6 looks for the row whose message id equals data.id. When the store swaps out a
            // temporary reply it sends the temporary id here, so that row gets the server's
            // message.
            case 6: {
                binding.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {

                        adapter.replaceMessage(data.id, (DsApiConversationMessage) data.entity);
                    }
                });
                break;
            }
        }
    }

    public void sendMessage(View v) {
        // Queued with no incident id. The text is sent as typed, even when empty, and the box is
        // cleared once it has been read.
        MessagingJobs.sendReply(conversationId, binding.messageEdit.getText().toString(), null);

        binding.messageEdit.setText(null);
    }

    @Override
    public void onStop() {
        super.onStop();

        messageRepository.removeObserver(this);
    }
}
