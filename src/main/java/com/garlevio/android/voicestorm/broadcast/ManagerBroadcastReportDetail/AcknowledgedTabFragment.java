/*
 * Shows one broadcast's recipients as a paged list, fetched and cached with the third filter
 * argument set to true, under a header giving their count and their share of reportTotal. onCreate
 * reads the broadcast id and any saved total before onCreateView either shows the cached list or
 * asks for the first page. Each successful response is written to Caches before showRecipients
 * runs. For a first page, showRecipients builds an adapter that reads its rows back from that
 * cache entry; later pages are reported as insertions. The adapter asks for the next page when its
 * last row is reached, and a failure goes to performRequest with a callback for the same kind of
 * request.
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

public class AcknowledgedTabFragment extends HelperFragment {

    /**
     * Key read in onCreate. The caller must put the broadcast id here, or the id falls back to 0.
     */
    private static final String EXTRA_BROADCAST_ID = "com.garlevio.android.voicestorm.BroadcastId";
    /**
     * Saved-state key for reportTotal. It is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_REPORT_TOTAL = "reportTotal";

    // Request codes: next page and first page of acknowledged recipients
    private static final int CB_FRESH_LOAD_ACKNOWLEDGED_RECIPIENTS = 131513;
    /**
     * On failure these codes go back through setArgsAndReturn, so a retry asks for the same kind
     * of page. Both switches ignore any other value.
     */
    private static final int CB_ACKNOWLEDGED_RECIPIENTS = 691311;

    private long broadcastId;
    /**
     * Set by newInstance and kept in the saved state. It is the denominator for the acknowledged percentage in the
     * adapter header.
     */
    private long reportTotal;
    private FragmentManagerBroadcastReportStatsBinding binding;
    /**
     * Per instance. It holds how many rows are
     * loaded and is the offset of the next page request.
     */
    private int loadedCount = 0;
    /**
     * Shared by all instances. The first page is fetched at offset 0 and later pages at
     * loadedCount, each with this many rows.
     */
    private static int pageSize = 25;

    public static AcknowledgedTabFragment newInstance(Bundle args, long reportTotal) {
        AcknowledgedTabFragment fragment = new AcknowledgedTabFragment();
        fragment.setArguments(args);
        // reportTotal is a plain field, not an argument, so it survives recreation only through
        // onSaveInstanceState and the restore in onCreate.
        fragment.reportTotal = reportTotal;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentManagerBroadcastReportStatsBinding.inflate(inflater, container, false);
        binding.recipientsList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        // The key (broadcastId, null, true, null, null) is shared by this check, the read below,
        // both callback writes and the adapter. If they differ, the adapter reads a different
        // entry from the one the callbacks stored.
        if(Caches.isBroadcastRecipientsStale(broadcastId, null, true, null, null)) {
            fetchAcknowledgedRecipients(CB_ACKNOWLEDGED_RECIPIENTS);
        } else {
            showRecipients(Caches.getBroadcastRecipients(broadcastId, null, true, null, null), CB_ACKNOWLEDGED_RECIPIENTS);
        }
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        broadcastId = getArgs().getLong(EXTRA_BROADCAST_ID, 0);
        if(savedInstanceState != null) {
            // The field's current value is the default. On a framework-recreated instance that
            // value is 0, so a missing key leaves the percentage base at 0.
            reportTotal = savedInstanceState.getLong(STATE_REPORT_TOTAL, reportTotal);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_REPORT_TOTAL, reportTotal);
    }

    /**
     * createCallback names this method and both response handlers by string, so renaming any of
     * them must be matched in those strings.
     */
    @CallbackKeep
    private void fetchAcknowledgedRecipients(int cb) {
        switch(cb) {
            // Next page at the current offset; for example, after a first page of 25 rows it
            // starts at 25.
            case CB_FRESH_LOAD_ACKNOWLEDGED_RECIPIENTS:
                BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, loadedCount, pageSize, null, true, null, null, createCallback("onMoreAcknowledgedRecipients"));
                break;
            case CB_ACKNOWLEDGED_RECIPIENTS:
                BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, 0, pageSize, null, true, null, null, createCallback("onAcknowledgedRecipients"));
                break;
        }
    }

    @CallbackKeep
    private void onAcknowledgedRecipients(DsApiResponse<DsApiBroadcastRecipientList> resp) {
        if(DsApiUtilities.hasResult(resp)) {
            Caches.putBroadcastRecipients(broadcastId, null, true,  null, null, resp.result);
            showRecipients(resp.result, CB_ACKNOWLEDGED_RECIPIENTS);
        } else {
            // The error goes to performRequest together with a callback that would re-run the
            // first-page fetch.
            performRequest(true, null, createCallback("fetchAcknowledgedRecipients").setArgsAndReturn(CB_ACKNOWLEDGED_RECIPIENTS), resp.error);
        }
    }

    @CallbackKeep
    private void onMoreAcknowledgedRecipients(DsApiResponse<DsApiBroadcastRecipientList> resp) {
        if(DsApiUtilities.hasResult(resp)) {
            Caches.putBroadcastRecipients(broadcastId, null, true,  null, null, resp.result);
            showRecipients(resp.result, CB_FRESH_LOAD_ACKNOWLEDGED_RECIPIENTS);
        } else {
            // Same as the first-page failure, but the callback re-runs the next-page fetch at the
            // unchanged loadedCount.
            performRequest(true, null, createCallback("fetchAcknowledgedRecipients").setArgsAndReturn(CB_FRESH_LOAD_ACKNOWLEDGED_RECIPIENTS), resp.error);
        }
    }

    private void showRecipients(DsApiBroadcastRecipientList list, int cb) {
        switch(cb) {
            case CB_FRESH_LOAD_ACKNOWLEDGED_RECIPIENTS:
                binding.loadingProgress.setVisibility(View.GONE);
                // The range starts at the old loadedCount, so this call must come before the
                // increment. With 25 rows loaded and a page of 25, rows 25 to 49 are reported and
                // loadedCount becomes 50.
                binding.recipientsList.getAdapter().notifyItemRangeInserted(loadedCount, list.recipients.size());
                loadedCount += list.recipients.size();
                break;
            case CB_ACKNOWLEDGED_RECIPIENTS:
                // A first page, fresh or cached, replaces the adapter and resets the offset to
                // that page's size.
                loadedCount = list.recipients.size();
                // The adapter re-reads the cache rather than using list, so the cache must already
                // hold this page. Both callbacks store it before calling here.
                binding.recipientsList.setAdapter(new AcknowledgedAdapter());
                break;
        }
    }

    /**
     * getItemCount is the size of the list object taken from the cache at construction, so rows
     * appear only as that object holds them.
     */
    class AcknowledgedAdapter extends DsApiAdapter implements DsApiAdapter.EventListener {

        DsApiBroadcastRecipientList recipientList;

        public AcknowledgedAdapter() {
            recipientList = Caches.getBroadcastRecipients(broadcastId, null, true, null, null);
            // Header: the acknowledged total as a share of reportTotal, then a plural count. For
            // example, total 12 and reportTotal 48 give formatPercent(12, 48), and the plural form
            // is chosen from (int) 12.
            binding.recipientsTotalText.setText(getString(R.string.broadcast_stats_acknowledged_count, Utilities.formatPercent(recipientList.total, reportTotal), getResources().getQuantityString(R.plurals.broadcast_report_recipients_recipients_format, (int)recipientList.total, Utilities.formatCount(recipientList.total))));
            setEventListener(this);
        }

        @Override
        public void onLastItemReached() {
            // The spinner is hidden only when a next-page result reaches showRecipients. The
            // failure path does not hide it.
            binding.loadingProgress.setVisibility(View.VISIBLE);
            fetchAcknowledgedRecipients(CB_FRESH_LOAD_ACKNOWLEDGED_RECIPIENTS);

        }

        @Override
        public void onFirstItemReached() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AcknowledgedViewHolder(ItemBroadcastReportRecipientsBinding.inflate(LayoutInflater.from(AcknowledgedTabFragment.this.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            AcknowledgedViewHolder recipientViewHolder = (AcknowledgedViewHolder) holder;
            // The position indexes the cached list directly. A null entry leaves the holder as it
            // was.
            DsApiBroadcastRecipient recipient = recipientList.recipients.get(position);
            if(recipient != null) {
                recipientViewHolder.bind(recipient);
            }
        }

        @Override
        public int getItemCount() {
            return recipientList.recipients.size();
        }

        class AcknowledgedViewHolder extends RecyclerView.ViewHolder {

            ItemBroadcastReportRecipientsBinding binding;

            AcknowledgedViewHolder(ItemBroadcastReportRecipientsBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            public void bind(DsApiBroadcastRecipient recipient) {
                // Sets the row layout's user variable, then writes the display name built from the
                // same user.
                binding.setUser(recipient.user);
                binding.recipientName.setText(DsApiUtilities.getDisplayName(AcknowledgedTabFragment.this.getContext(), recipient.user));
            }
        }
    }
}
