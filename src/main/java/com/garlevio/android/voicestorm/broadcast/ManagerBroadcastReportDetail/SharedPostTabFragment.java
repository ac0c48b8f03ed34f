/*
 * Shows one broadcast's recipients as a paged list, fetched and cached with the fifth filter
 * argument set to true, under a header giving their count and their share of reportTotal. onCreate
 * reads the broadcast id and any saved total before onCreateView either shows the cached list or
 * asks for the first page. Each successful response is written to Caches before showRecipients
 * runs. A first page installs a SharedPostAdapter that reads its rows back from the cache, and
 * later pages are reported as insertions at the old offset. Reaching the last row asks for the
 * next page, and a failure goes to performRequest with a callback for the same kind of fetch.
 */
package com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportDetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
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

public class SharedPostTabFragment extends HelperFragment {

    /**
     * Read in onCreate. Without it the broadcast id falls back to 0.
     */
    private static final String EXTRA_BROADCAST_ID = "com.garlevio.android.voicestorm.BroadcastId";
    /**
     * Saved-state key that carries reportTotal across recreation.
     */
    private static final String STATE_REPORT_TOTAL = "reportTotal";

    // Request codes: next page and first page of shared-post recipients
    private static final int CB_FRESH_LOAD_SHARED_POST_RECIPIENTS = 131916;
    /**
     * On failure these codes go back through setArgsAndReturn, so a retry asks for the same kind
     * of page. Both switches ignore other values.
     */
    private static final int CB_SHARED_POST_RECIPIENTS = 691916;

    private long broadcastId;
    private FragmentManagerBroadcastReportStatsBinding binding;
    /**
     * Assigned in newInstance and restored from saved state. It is the base for the shared-post percentage in the header.
     */
    private long reportTotal;
    /**
     * Per instance. It is the number of loaded rows and the offset of the next request.
     */
    private int loadedCount = 0;
    /**
     * Shared by all instances. This is the row count of every request.
     */
    private static int pageSize = 25;

    public static SharedPostTabFragment newInstance(Bundle args, long reportTotal) {
        SharedPostTabFragment fragment = new SharedPostTabFragment();
        fragment.setArguments(args);
        // Stored on the instance, not in the arguments, so only onSaveInstanceState keeps it when
        // the fragment is recreated.
        fragment.reportTotal = reportTotal;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentManagerBroadcastReportStatsBinding.inflate(inflater, container, false);
        binding.recipientsList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        // The key (broadcastId, null, null, null, true) is repeated in the read, both writes and
        // the adapter. All five uses must match, or the adapter reads another entry.
        if(Caches.isBroadcastRecipientsStale(broadcastId, null, null, null, true)) {
            fetchSharedPostRecipients(CB_SHARED_POST_RECIPIENTS);
        } else {
            showRecipients(Caches.getBroadcastRecipients(broadcastId, null, null, null, true), CB_SHARED_POST_RECIPIENTS);
        }
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        broadcastId = getArgs().getLong(EXTRA_BROADCAST_ID, 0);
        if(savedInstanceState != null) {
            // The field value is the fallback. A framework-recreated instance holds 0, so the
            // percentage base becomes 0 if the key is absent.
            reportTotal = savedInstanceState.getLong(STATE_REPORT_TOTAL, reportTotal);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_REPORT_TOTAL, reportTotal);
    }

    /**
     * createCallback names this method and both handlers by string, so renaming must be matched
     * there.
     */
    @CallbackKeep
    private void fetchSharedPostRecipients(int cb) {
        switch(cb) {
            case CB_FRESH_LOAD_SHARED_POST_RECIPIENTS:
                // Next page from the current offset; for example, 25 after one full first page.
                BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, loadedCount, pageSize, null, null, null, true, createCallback("onMoreSharedPostRecipients"));
                break;
            case CB_SHARED_POST_RECIPIENTS:
                BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, 0, pageSize, null, null, null, true, createCallback("onSharedPostRecipients"));
                break;
        }
    }

    @CallbackKeep
    private void onSharedPostRecipients(DsApiResponse<DsApiBroadcastRecipientList> resp) {
        if(DsApiUtilities.hasResult(resp)) {
            Caches.putBroadcastRecipients(broadcastId, null, null,  null, true, resp.result);
            showRecipients(resp.result, CB_SHARED_POST_RECIPIENTS);
        } else {
            // The error goes to performRequest together with a callback that would repeat the
            // first-page fetch.
            performRequest(true, null, createCallback("fetchSharedPostRecipients").setArgsAndReturn(CB_SHARED_POST_RECIPIENTS), resp.error);
        }
    }

    @CallbackKeep
    private void onMoreSharedPostRecipients(DsApiResponse<DsApiBroadcastRecipientList> resp) {
        if(DsApiUtilities.hasResult(resp)) {
            Caches.putBroadcastRecipients(broadcastId, null, null,  null, true, resp.result);
            showRecipients(resp.result, CB_FRESH_LOAD_SHARED_POST_RECIPIENTS);
        } else {
            // The callback would repeat the next-page fetch at the same offset, since loadedCount
            // changes only on success.
            performRequest(true, null, createCallback("fetchSharedPostRecipients").setArgsAndReturn(CB_FRESH_LOAD_SHARED_POST_RECIPIENTS), resp.error);
        }
    }

    private void showRecipients(DsApiBroadcastRecipientList list, int cb) {
        switch(cb) {
            case CB_FRESH_LOAD_SHARED_POST_RECIPIENTS:
                binding.loadingProgress.setVisibility(View.GONE);
                // The range begins at the old loadedCount, so this runs before the increment. With
                // 25 loaded and a page of 10, rows 25 to 34 are reported and loadedCount becomes
                // 35.
                binding.recipientsList.getAdapter().notifyItemRangeInserted(loadedCount, list.recipients.size());
                loadedCount += list.recipients.size();
                break;
            case CB_SHARED_POST_RECIPIENTS:
                // A first page, fetched or cached, resets the offset and replaces the adapter.
                loadedCount = list.recipients.size();
                // The adapter takes its list from the cache, not from list, so the page must be
                // stored first. Both callbacks do this.
                binding.recipientsList.setAdapter(new SharedPostAdapter());
                break;
        }
    }

    /**
     * The row count is the size of the list object read from the cache at construction.
     */
    class SharedPostAdapter extends DsApiAdapter implements DsApiAdapter.EventListener {

        DsApiBroadcastRecipientList recipientList;

        public SharedPostAdapter() {
            recipientList = Caches.getBroadcastRecipients(broadcastId, null, null, null, true);
            // Header: the shared total as a share of reportTotal, then a plural count. For
            // example, total 6 and reportTotal 40 give formatPercent(6, 40), and the plural form
            // is chosen from (int) 6.
            binding.recipientsTotalText.setText(getString(R.string.broadcast_stats_shared_post_count, Utilities.formatPercent(recipientList.total, reportTotal), getResources().getQuantityString(R.plurals.broadcast_report_recipients_recipients_format, (int)recipientList.total, Utilities.formatCount(recipientList.total))));
            setEventListener(this);
        }

        @Override
        public void onLastItemReached() {
            // The spinner is hidden only when a next-page result reaches showRecipients. The
            // failure path leaves it visible.
            binding.loadingProgress.setVisibility(View.VISIBLE);
            fetchSharedPostRecipients(CB_FRESH_LOAD_SHARED_POST_RECIPIENTS);

        }

        @Override
        public void onFirstItemReached() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SharedPostViewHolder(ItemBroadcastReportRecipientsBinding.inflate(LayoutInflater.from(SharedPostTabFragment.this.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            SharedPostViewHolder recipientViewHolder = (SharedPostViewHolder) holder;
            // The position indexes the cached list. A null entry leaves the holder unbound.
            DsApiBroadcastRecipient recipient = recipientList.recipients.get(position);
            if(recipient != null) {
                recipientViewHolder.bind(recipient);
            }
        }

        @Override
        public int getItemCount() {
            return recipientList.recipients.size();
        }

        class SharedPostViewHolder extends RecyclerView.ViewHolder {

            ItemBroadcastReportRecipientsBinding binding;

            SharedPostViewHolder(ItemBroadcastReportRecipientsBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            public void bind(DsApiBroadcastRecipient recipient) {
                binding.setUser(recipient.user);
                // Sets the row layout's user variable, then writes the display name built from the
                // same user.
                binding.recipientName.setText(DsApiUtilities.getDisplayName(SharedPostTabFragment.this.getContext(), recipient.user));
            }
        }
    }
}
