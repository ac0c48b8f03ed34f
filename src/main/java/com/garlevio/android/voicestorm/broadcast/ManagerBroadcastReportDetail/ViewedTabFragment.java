/*
 * Lists one broadcast's recipients filtered by the flag arguments (true, null, null, null), ten
 * per request, with a header giving their total and its share of audienceSize. onCreateView takes
 * the list from Caches when it is not stale and otherwise requests the first page. Success
 * callbacks cache each page before showRecipients either installs a new adapter or reports
 * inserted rows. Scrolling to the adapter's last item shows the progress bar and fetches the next
 * page from offset loadedCount. Errors go to performRequest with a callback that retries the fetch
 * with the same request code.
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

public class ViewedTabFragment extends HelperFragment {
  /**
   * Recipients requested per page; static, so every instance uses the same value.
   */
  private static int pageSize = 10;

  private FragmentManagerBroadcastReportStatsBinding binding;
  private long broadcastId;
  private long audienceSize;
  private int loadedCount = 0;

  /**
   * audienceSize is set directly on the new instance rather than through the arguments Bundle,
   * which is why it is also written to the saved state.
   */
  public static ViewedTabFragment newInstance(Bundle arguments, long audienceSize) {
    ViewedTabFragment viewedTabFragment = new ViewedTabFragment();
    viewedTabFragment.setArguments(arguments);
    viewedTabFragment.audienceSize = audienceSize;
    return viewedTabFragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = FragmentManagerBroadcastReportStatsBinding.inflate(inflater, container, false);
    binding.recipientsList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
    // The flags (true, null, null, null) are repeated unchanged in every Caches call and request,
    // and they have to stay in step with one another.
    if (Caches.isBroadcastRecipientsStale(broadcastId, true, null, null, null)) {
      fetchViewedRecipients(692295);
    } else {
      // When the cache is fresh, the cached list goes through the same first-page path that a
      // network result would.
      showRecipients(Caches.getBroadcastRecipients(broadcastId, true, null, null, null), 692295);
    }
    return binding.getRoot();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    Bundle arguments = getArgs();
    // Read in onCreate so broadcastId is set before onCreateView checks the cache; it defaults to
    // 0 if absent.
    broadcastId = arguments.getLong("com.garlevio.android.voicestorm.BroadcastId", 0);
    if (savedInstanceState != null) {
      // Restores the value newInstance assigned, falling back to the current field when the key is
      // absent.
      audienceSize = savedInstanceState.getLong("com.garlevio.android.voicestorm.AudienceSize", audienceSize);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("com.garlevio.android.voicestorm.AudienceSize", audienceSize);
  }

  // Request codes: 692295 loads the first page, 131522 loads the next page.
  @CallbackKeep
  private void fetchViewedRecipients(int event) {
    // Code 692295 requests offset 0. Code 131522 requests from loadedCount, e.g. offset 10 after
    // one full page. Unknown codes are ignored.
    switch (event) {
      case 692295:
        BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, 0, pageSize, true, null, null, null, createCallback("onViewedRecipients"));
        break;
      case 131522:
        BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, loadedCount, pageSize, true, null, null, null, createCallback("onMoreViewedRecipients"));
        break;
    }
  }

  @SuppressWarnings("unused")
  @CallbackKeep
  private void onViewedRecipients(DsApiResponse<DsApiBroadcastRecipientList> apiResponse) {
    if (DsApiUtilities.hasResult(apiResponse)) {
      // The adapter built in showRecipients reads its list from Caches, so the result must be
      // stored first.
      Caches.putBroadcastRecipients(broadcastId, true, null, null, null, apiResponse.result);
      showRecipients(apiResponse.result, 692295);
    } else {
      // The retry callback carries the first-page code, so performRequest can repeat the request
      // from offset 0.
      performRequest(true, null, createCallback("fetchViewedRecipients").setArgsAndReturn(692295), apiResponse.error);
    }
  }

  @SuppressWarnings("unused")
  @CallbackKeep
  private void onMoreViewedRecipients(DsApiResponse<DsApiBroadcastRecipientList> apiResponse) {
    if (DsApiUtilities.hasResult(apiResponse)) {
      Caches.putBroadcastRecipients(broadcastId, true, null, null, null, apiResponse.result);
      showRecipients(apiResponse.result, 131522);
    } else {
      // Retrying with the next-page code fetches again from the current loadedCount, which is
      // unchanged by the failed request.
      performRequest(true, null, createCallback("fetchViewedRecipients").setArgsAndReturn(131522), apiResponse.error);
    }
  }

  private void showRecipients(DsApiBroadcastRecipientList result, int event) {
    switch (event) {
      case 692295:
        // Assigned, not added, because this is the first page; e.g. a full first page sets it to
        // 10.
        loadedCount = result.recipients.size();
        binding.recipientsList.setAdapter(new ViewedRecipientAdapter());
        break;
      case 131522:
        binding.loadingProgress.setVisibility(View.GONE);
        // The insertion position is the count before this page; e.g. 10 loaded and 4 new announces
        // positions 10 to 13, then loadedCount becomes 14.
        binding.recipientsList.getAdapter().notifyItemRangeInserted(loadedCount, result.recipients.size());
        loadedCount += result.recipients.size();
        break;
    }
  }

  class ViewedRecipientAdapter extends DsApiAdapter implements DsApiAdapter.EventListener {
    private DsApiBroadcastRecipientList recipientList;

    public ViewedRecipientAdapter() {
      recipientList = Caches.getBroadcastRecipients(broadcastId, true, null, null, null);
      // Formats the header from the cached total: a percentage of audienceSize and a plural chosen
      // by total cast to int.
      binding.recipientsTotalText.setText(getString(R.string.broadcast_stats_viewed_count, Utilities.formatPercent(recipientList.total, audienceSize),
              getResources().getQuantityString(R.plurals.broadcast_report_recipients_recipients_format, (int) recipientList.total,
                      Utilities.formatCount(recipientList.total))));
      setEventListener(this);
    }

    @Override
    public void onFirstItemReached() {
    }

    @Override
    public void onLastItemReached() {
      // The bar is hidden again only in the next-page branch of showRecipients.
      binding.loadingProgress.setVisibility(View.VISIBLE);
      fetchViewedRecipients(131522);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      return new ViewedRecipientViewHolder(ItemBroadcastReportRecipientsBinding.inflate(LayoutInflater.from(getContext()), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      super.onBindViewHolder(viewHolder, i);
      ViewedRecipientViewHolder postRecipientViewHolder = (ViewedRecipientViewHolder) viewHolder;

      DsApiBroadcastRecipient recipient = recipientList.recipients.get(i);
      // Null entries are not bound, so bindRecipient always receives a recipient.
      if (recipient != null) {
        postRecipientViewHolder.bindRecipient(recipient);
      }
    }

    @Override
    public int getItemCount() {
      // Sized by the cached list held since construction, not by loadedCount.
      return recipientList.recipients.size();
    }


    class ViewedRecipientViewHolder extends RecyclerView.ViewHolder {
      ItemBroadcastReportRecipientsBinding binding;

      ViewedRecipientViewHolder(ItemBroadcastReportRecipientsBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
      }

      public void bindRecipient(DsApiBroadcastRecipient recipient) {
        binding.setUser(recipient.user);
        binding.recipientName.setText(DsApiUtilities.getDisplayName(getContext(), recipient.user));
      }
    }
  }
}
