/*
 * Shows every recipient of a broadcast as a paged list, fetched and cached with all four filter
 * arguments null, under a header with their total. onCreate reads the broadcast id before
 * onCreateView either shows the cached list or asks for the first page. Each successful response
 * is stored in Caches before showRecipients uses it. A first page installs a RecipientsAdapter
 * that reads its rows back from the cache, and later pages are reported as insertions. Reaching
 * the last row asks for the next page, and a failure goes to performRequest with a callback for
 * the same kind of fetch.
 */
package com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportDetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiAdapter;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeTaskFragment;
import com.garlevio.android.voicestorm.databinding.FragmentManagerBroadcastReportStatsBinding;
import com.garlevio.android.voicestorm.databinding.ItemBroadcastReportRecipientsBinding;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipient;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipientList;
import com.sage.voices.R;

public class RecipientsTabFragment extends HelperFragment {

    /**
     * The caller must put the broadcast id under this key, or it falls back to 0 in onCreate.
     */
    private static final String EXTRA_BROADCAST_ID = "com.garlevio.android.voicestorm.BroadcastId";

    // Request codes: next page and first page of all recipients
    private static final int CB_FRESH_LOAD_ALL_RECIPIENTS = 131518;
    /**
     * On failure these codes go back through setArgsAndReturn, so a retry repeats the same kind of
     * request. Both switches ignore other values.
     */
    private static final int CB_ALL_RECIPIENTS = 691819;

    private static char[] magnitudeSuffixes = {'k', 'm', 'b', 't'};

    private long broadcastId;
    private FragmentManagerBroadcastReportStatsBinding binding;
    /**
     * Per instance. It counts the loaded rows and is the offset for the next page.
     */
    private int loadedCount = 0;
    /**
     * Shared by all instances. Each request asks for this many rows.
     */
    private static int pageSize = 25;

    public static RecipientsTabFragment newInstance(Bundle args) {
        RecipientsTabFragment fragment = new RecipientsTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentManagerBroadcastReportStatsBinding.inflate(inflater, container, false);
        binding.recipientsList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        // The key (broadcastId, null, null, null, null) is shared by this check, the read, both
        // writes and the adapter. They must stay identical for the adapter to find what the
        // callbacks stored.
        if(Caches.isBroadcastRecipientsStale(broadcastId, null, null, null, null)) {
            fetchBroadcastRecipients(CB_ALL_RECIPIENTS);
        } else {
            showRecipients(Caches.getBroadcastRecipients(broadcastId, null, null, null, null), CB_ALL_RECIPIENTS);
        }
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // onCreate runs before onCreateView, so broadcastId is set before it is used in cache keys
        // and requests.
        broadcastId = getArgs().getLong(EXTRA_BROADCAST_ID, 0);
    }

    /**
     * createCallback names this method and both handlers by string, so a rename must be matched in
     * those strings.
     */
    @CallbackKeep
    private void fetchBroadcastRecipients(int cb) {
        switch(cb) {
            case CB_FRESH_LOAD_ALL_RECIPIENTS:
                // Next page at offset loadedCount, answered by onMoreAllRecipients.
                BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, loadedCount, pageSize, null, null, null, null, createCallback("onMoreAllRecipients"));
                break;
            case CB_ALL_RECIPIENTS:
                BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, 0, pageSize, null, null, null, null, createCallback("onAllRecipients"));
                break;
        }
    }

    @CallbackKeep
    private void onAllRecipients(DsApiResponse<DsApiBroadcastRecipientList> resp) {
        if(DsApiUtilities.hasResult(resp)) {
            Caches.putBroadcastRecipients(broadcastId, null, null,  null, null, resp.result);
            showRecipients(resp.result, CB_ALL_RECIPIENTS);
        } else {
            // The error goes to performRequest together with a callback that would re-run the
            // first-page fetch.
            performRequest(true, null, createCallback("fetchBroadcastRecipients").setArgsAndReturn(CB_ALL_RECIPIENTS), resp.error);
        }
    }

    @CallbackKeep
    private void onMoreAllRecipients(DsApiResponse<DsApiBroadcastRecipientList> resp) {
        if(DsApiUtilities.hasResult(resp)) {
            Caches.putBroadcastRecipients(broadcastId, null, null,  null, null, resp.result);
            showRecipients(resp.result, CB_FRESH_LOAD_ALL_RECIPIENTS);
        } else {
            // The callback would re-run the next-page fetch, whose offset is unchanged because
            // loadedCount advances only on success.
            performRequest(true, null, createCallback("fetchBroadcastRecipients").setArgsAndReturn(CB_FRESH_LOAD_ALL_RECIPIENTS), resp.error);
        }
    }

    private void showRecipients(DsApiBroadcastRecipientList list, int cb) {
        switch(cb) {
            case CB_FRESH_LOAD_ALL_RECIPIENTS:
                binding.loadingProgress.setVisibility(View.GONE);
                // Notify before advancing. With 50 rows loaded and a page of 20, rows 50 to 69 are
                // reported inserted and loadedCount becomes 70.
                binding.recipientsList.getAdapter().notifyItemRangeInserted(loadedCount, list.recipients.size());
                loadedCount += list.recipients.size();
                break;
            case CB_ALL_RECIPIENTS:
                // A first page, from the network or the cache, resets the offset and replaces the
                // adapter.
                loadedCount = list.recipients.size();
                // The new adapter reads the cache, not list, so the page must already be stored.
                // The callbacks store it first.
                binding.recipientsList.setAdapter(new RecipientsAdapter());
                break;
        }
    }

    private class RecipientsAdapter extends DsApiAdapter implements DsApiAdapter.EventListener {

        private DsApiBroadcastRecipientList recipientList;

        public RecipientsAdapter() {
            recipientList = Caches.getBroadcastRecipients(broadcastId, null, null, null, null);
            // Uses recipientList.total, the count sent with the list, rather than
            // recipients.size(), the number of rows loaded so far.
            binding.recipientsTotalText.setText(getString(R.string.broadcast_stats_recipients_count, Utilities.formatCount(recipientList.total)));
            setEventListener(this);
        }

        @Override
        public void onLastItemReached() {
            // The spinner is hidden only by a successful next-page result in showRecipients.
            binding.loadingProgress.setVisibility(View.VISIBLE);
            fetchBroadcastRecipients(CB_FRESH_LOAD_ALL_RECIPIENTS);

        }

        @Override
        public void onFirstItemReached() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecipientsViewHolder(ItemBroadcastReportRecipientsBinding.inflate(LayoutInflater.from(RecipientsTabFragment.this.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Log.d("RecipientsTab", "Size: " + recipientList.recipients.size());
            RecipientsViewHolder recipientViewHolder = (RecipientsViewHolder) holder;
            // Rows come from the list taken from the cache at construction. A null entry leaves
            // the holder unbound.
            DsApiBroadcastRecipient recipient = recipientList.recipients.get(position);
            if(recipient != null) {
                recipientViewHolder.bind(recipient);
            }
        }

        @Override
        public int getItemCount() {
            return recipientList.recipients.size();
        }

        class RecipientsViewHolder extends RecyclerView.ViewHolder {

            ItemBroadcastReportRecipientsBinding binding;

            RecipientsViewHolder(ItemBroadcastReportRecipientsBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            public void bind(DsApiBroadcastRecipient broadcastReportRecipient) {
                // Sets the row layout's user variable, then writes the display name built from
                // that user.
                binding.setUser(broadcastReportRecipient.user);
                binding.recipientName.setText(DsApiUtilities.getDisplayName(RecipientsTabFragment.this.getContext(), broadcastReportRecipient.user));
            }
        }
    }
}
