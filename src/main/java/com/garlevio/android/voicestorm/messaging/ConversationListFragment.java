/*
 * Lists conversation summaries and opens a conversation's messages when a row is tapped. onCreate
 * starts with an empty list and registers with the shared ConversationSummaryDao, and onCreateView
 * then queues the load job, so summaries stored by that job trigger update. Each update takes a
 * fresh snapshot from the DAO and redraws the whole list on the main thread. The adapter reads
 * only the conversations field. onDestroy unregisters the fragment from the DAO.
 */
package com.garlevio.android.voicestorm.messaging;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentConversationListBinding;
import com.garlevio.android.voicestorm.databinding.ItemConversationBinding;
import com.garlevio.dsapi.v1.type.DsApiConversationSummary;
import com.garlevio.dsapi.v1.type.DsApiConversations;
import com.sage.voices.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ConversationListFragment extends HelperFragment implements Observer {

    public static final String FRAGMENT_TAG = ConversationListFragment.class.getSimpleName();

    FragmentConversationListBinding binding;

    RecyclerView.Adapter adapter;

    /**
     * Holds the rows the adapter shows and is replaced wholesale by each update, never edited in
     * place. Row order follows the DAO's map iteration, not the order the server sent.
     */
    DsApiConversations conversations;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        conversations = new DsApiConversations();
        // Starts empty, so getItemCount returns 0 until the first load arrives.
        conversations.conversations = new ArrayList<>();
        ConversationSummaryDao.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The load job stores the summaries on its own thread; the list is refreshed on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Each notification replaces the whole list, so ten stored summaries lead to ten
                // full refreshes, each showing every summary stored so far.
                conversations.conversations = new ArrayList<>(ConversationSummaryDao.getInstance().findAll());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Queued on every view creation, so coming back from the detail screen reloads the
        // summaries.
        MessagingJobs.loadConversations();

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_conversation_list, container, false);

        adapter = new ConversationAdapter();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConversationSummaryDao.getInstance().removeObserver(this);
    }

    class ConversationAdapter extends RecyclerView.Adapter {

        @Override
        public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConversationViewHolder(DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                    R.layout.item_conversation, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ConversationViewHolder)holder).bind(getConversation(position));
        }

        @Override
        public int getItemCount() {
            return conversations.conversations.size();
        }

        public DsApiConversationSummary getConversation(int position) {
            return conversations.conversations.get(position);
        }

        class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            ItemConversationBinding binding;

            public ConversationViewHolder(ItemConversationBinding binding) {
                super(binding.getRoot());

                this.binding = binding;
            }

            public void bind(DsApiConversationSummary conversation) {
                // Expects a last message and at least one participant; the first participant
                // supplies the picture and the name shown.
                binding.messageText.setText(conversation.lastMessage.messageTextPreview);

                Picasso.with(getContext())
                        .load(conversation.participants.get(0).userProfilePictureSquare40Url)
                        .into(binding.userImage);

                binding.userName.setText(conversation.participants.get(0).fullName);

                // The listener and tag are set on every bind because holders are recycled; the tag
                // carries the conversation id that onClick reads.
                binding.rootLayout.setOnClickListener(this);
                binding.rootLayout.setTag(conversation.conversationId);
            }

            @Override
            public void onClick(View v) {

                // Swaps this list for the detail screen in the same container and adds it to the
                // back stack, so Back returns to the list.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, MessageDetailFragment.newInstance((String) v.getTag()), MessageDetailFragment.FRAGMENT_TAG)
                        .addToBackStack(MessageDetailFragment.FRAGMENT_TAG)
                        .commit();
            }
        }
    }
}
