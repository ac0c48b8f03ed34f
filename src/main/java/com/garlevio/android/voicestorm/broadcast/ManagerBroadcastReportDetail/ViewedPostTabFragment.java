/*
 * Shows one broadcast's recipients as a paged list, filtered by the flag arguments (null, null,
 * true, null), under a header giving their total and that total as a percentage of audienceSize.
 * onCreateView either shows the cached list or fetches the first page. Each success callback
 * stores the page in Caches and then calls showRecipients, which builds an adapter for the first
 * page or announces inserted rows for a later page. When the adapter reaches its last item it asks
 * for the next page at offset loadedCount, so loadedCount, the binding and the cache are the state
 * these methods share. A failed request goes to performRequest with a callback that repeats the
 * fetch with the same request code.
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

public class ViewedPostTabFragment extends HelperFragment {
  /**
   * Held per instance, so each tab keeps its own count. It holds how many recipients are
   * loaded and is the offset for the next page request.
   */
  private int loadedCount = 0;
  /**
   * Number of recipients asked for in each request; being static, every instance shares it.
   */
  private static int pageSize = 25;

  private FragmentManagerBroadcastReportStatsBinding binding;
  private long broadcastId;
  private long audienceSize;

  /**
   * audienceSize is kept in a field, not in the arguments Bundle, so onSaveInstanceState has to
   * preserve it when Android rebuilds the fragment through its no-argument constructor.
   */
  public static ViewedPostTabFragment newInstance(Bundle arguments, long audienceSize) {
    ViewedPostTabFragment viewedPostTabFragment = new ViewedPostTabFragment();
    viewedPostTabFragment.setArguments(arguments);
    viewedPostTabFragment.audienceSize = audienceSize;
    return viewedPostTabFragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = FragmentManagerBroadcastReportStatsBinding.inflate(inflater, container, false);
    binding.recipientsList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
    // These filter arguments must match those in every later Caches call and request, or the
    // check, the read and the stored pages would name different lists.
    if (Caches.isBroadcastRecipientsStale(broadcastId, null, null, true, null)) {
      fetchViewedPostRecipients(692216);
    } else {
      // With a fresh cache, the first-page branch of showRecipients sets loadedCount from the
      // cached list and builds the adapter without any request.
      showRecipients(Caches.getBroadcastRecipients(broadcastId, null, null, true, null), 692216);
    }
    return binding.getRoot();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    Bundle arguments = getArgs();
    // broadcastId is set here, before onCreateView uses it; a missing key gives 0.
    broadcastId = arguments.getLong("com.garlevio.android.voicestorm.BroadcastId", 0);
    if (savedInstanceState != null) {
      // Without this, a recreated instance would have audienceSize 0, because only newInstance
      // assigns it.
      audienceSize = savedInstanceState.getLong("audienceSize", audienceSize);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("audienceSize", audienceSize);
  }

  // Request codes: 692216 loads the first page, 132216 loads the next page.
  @CallbackKeep
  private void fetchViewedPostRecipients(int event) {
    // The first page always starts at offset 0. The next page starts at loadedCount, e.g. 25 after
    // one full page of 25. Any other code does nothing.
    switch (event) {
      case 692216:
        BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, 0, pageSize, null, null, true, null, createCallback("onViewedPostRecipients"));
        break;
      case 132216:
        BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, loadedCount, pageSize, null, null, true, null, createCallback("onMoreViewedPostRecipients"));
        break;
    }
  }

  @SuppressWarnings("unused")
  @CallbackKeep
  private void onViewedPostRecipients(DsApiResponse<DsApiBroadcastRecipientList> apiResponse) {
    if (DsApiUtilities.hasResult(apiResponse)) {
      // The page is cached before showRecipients runs because the new adapter reads its list from
      // Caches, not from apiResponse.
      Caches.putBroadcastRecipients(broadcastId, null, null, true, null, apiResponse.result);
      showRecipients(apiResponse.result, 692216);
    } else {
      // On failure, the error and a callback bound to the first-page code go to performRequest, so
      // a retry calls fetchViewedPostRecipients(692216) again.
      performRequest(true, null, createCallback("fetchViewedPostRecipients").setArgsAndReturn(692216), apiResponse.error);
    }
  }

  @SuppressWarnings("unused")
  @CallbackKeep
  private void onMoreViewedPostRecipients(DsApiResponse<DsApiBroadcastRecipientList> apiResponse) {
    if (DsApiUtilities.hasResult(apiResponse)) {
      // The page is stored before the insert notification, which expects the adapter's list, read
      // from Caches, to hold the new rows already.
      Caches.putBroadcastRecipients(broadcastId, null, null, true, null, apiResponse.result);
      showRecipients(apiResponse.result, 132216);
    } else {
      performRequest(true, null, createCallback("fetchViewedPostRecipients").setArgsAndReturn(132216), apiResponse.error);
    }
  }

  private void showRecipients(DsApiBroadcastRecipientList result, int event) {
    switch (event) {
      case 692216:
        // The first page sets the count rather than adding to it, so a reload restarts paging from
        // this page's size.
        loadedCount = result.recipients.size();
        binding.recipientsList.setAdapter(new ViewedPostRecipientAdapter());
        break;
      case 132216:
        binding.loadingProgress.setVisibility(View.GONE);
        // Insertion starts at the old count, so the count is raised only afterwards; e.g. 25
        // loaded plus 25 new announces positions 25 to 49 and leaves loadedCount at 50.
        binding.recipientsList.getAdapter().notifyItemRangeInserted(loadedCount, result.recipients.size());
        loadedCount += result.recipients.size();
        break;
    }
  }

  class ViewedPostRecipientAdapter extends DsApiAdapter implements DsApiAdapter.EventListener {
    DsApiBroadcastRecipientList recipientList;

    public ViewedPostRecipientAdapter() {
      recipientList = Caches.getBroadcastRecipients(broadcastId, null, null, true, null);
      // The percentage is total over audienceSize, and the plural form is chosen from total cast
      // to int.
      binding.recipientsTotalText.setText(getString(R.string.broadcast_stats_viewed_post_count, Utilities.formatPercent(recipientList.total, audienceSize),
              getResources().getQuantityString(R.plurals.broadcast_report_recipients_recipients_format, (int) recipientList.total,
                      Utilities.formatCount(recipientList.total))));
      setEventListener(this);
    }

    @Override
    public void onFirstItemReached() {
    }

    @Override
    public void onLastItemReached() {
      // The progress bar stays visible until showRecipients handles the later page and hides it.
      binding.loadingProgress.setVisibility(View.VISIBLE);
      fetchViewedPostRecipients(132216);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      return new ViewedPostRecipientViewHolder(ItemBroadcastReportRecipientsBinding.inflate(LayoutInflater.from(getContext()), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      super.onBindViewHolder(viewHolder, i);
      ViewedPostRecipientViewHolder viewedRecipientViewHolder = (ViewedPostRecipientViewHolder) viewHolder;

      DsApiBroadcastRecipient recipient = recipientList.recipients.get(i);
      // Null entries are skipped, so bindRecipient never receives a null recipient.
      if (recipient != null) {
        viewedRecipientViewHolder.bindRecipient(recipient);
      }
    }

    @Override
    public int getItemCount() {
      // The count comes from the list read from Caches at construction, not from loadedCount.
      return recipientList.recipients.size();
    }


    class ViewedPostRecipientViewHolder extends RecyclerView.ViewHolder {
      ItemBroadcastReportRecipientsBinding binding;

      ViewedPostRecipientViewHolder(ItemBroadcastReportRecipientsBinding binding) {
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
