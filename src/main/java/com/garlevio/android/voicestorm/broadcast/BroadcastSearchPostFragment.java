/*
 * Lets the user pick a post for a broadcast by type-ahead search. The compose parameters come from
 * the arguments, and each edit of two or more characters sends a search through
 * BroadcastComposeTaskFragment, scoped when params.hasQuery() is true. Results come back to named
 * callbacks, and reaching the end of the list asks for more. Choosing a result fetches the full
 * post in a background job, caches it, passes it to BroadcastComposeFragment and pops the back
 * stack back to that fragment.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiAdapter;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSearchPostsBinding;
import com.garlevio.android.voicestorm.databinding.ItemBroadcastSearchPostBinding;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;
import com.sage.voices.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.parceler.Parcels;

public class BroadcastSearchPostFragment extends HelperFragment implements DsApiAdapter.EventListener {
  BroadcastComposeHelper.PostBroadcastParams params;
  FragmentBroadcastSearchPostsBinding binding;
  SearchResultAdapter resultsAdapter;

  /**
   * The params travel in the arguments, wrapped with Parceler, so that onCreateView can unwrap
   * them whenever the view is created.
   */
  public static BroadcastSearchPostFragment newInstance(BroadcastComposeHelper.PostBroadcastParams params) {
    BroadcastSearchPostFragment fragment = new BroadcastSearchPostFragment();
    fragment.setArguments(BundleBuilder.fromPairs()
        .putParcelable(BroadcastComposeHelper.sendBroadcastArgsKey, Parcels.wrap(params))
        .build());
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    params = Parcels.unwrap(getArgs().getParcelable(BroadcastComposeHelper.sendBroadcastArgsKey));

    binding = FragmentBroadcastSearchPostsBinding.inflate(inflater, container, false);

    binding.searchResultsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false).setDefaultSize(10));
    binding.searchResultsList.setAdapter(resultsAdapter = new SearchResultAdapter());
    resultsAdapter.setEventListener(this);

    binding.searchEdit.requestFocus();
    binding.searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One character or an empty field clears the list without a request. Every other edit
        // sends a new request, and onPostSearch drops replies for text that has since changed.
        if (s.length() > 1) {
          searchPosts(s.toString(), createCallback("onPostSearch"));
        } else {
          resultsAdapter.clearResults();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    return binding.getRoot();
  }

  private void searchPosts(String query, Callback callback) {
    if (params.hasQuery()) {
      // With a query on params the scoped type-ahead is used, otherwise the plain one; either way
      // the reply goes to the named callback.
      BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).searchPostTypeAheadInScope(query, callback);
    } else {
      BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).searchPostTypeAhead(query, callback);
    }
  }

  @CallbackKeep
  public void onPostSearch(String query, ArrayList<DsApiTypeAheadResult> items) {
    // Replies for text that has since changed are dropped, so late replies for older text neither
    // replace the results nor raise the no-results toast.
    if (!Utilities.equalsNullSafe(query, binding.searchEdit.getText().toString())) {
      return;
    }
    // An empty or null reply clears earlier results and shows a toast naming the query.
    if (items == null || items.size() < 1) {
      resultsAdapter.clearResults();
      ViewUtils.showToast(getContext(), getString(R.string.search_no_results, query));
    } else {
      resultsAdapter.setResults(items);
    }
  }

  @CallbackKeep
  public void onPostSearchMore(String query, ArrayList<DsApiTypeAheadResult> items) {
    // Same staleness check as onPostSearch. A null page is ignored, while an empty page appends
    // nothing.
    if (Utilities.equalsNullSafe(query, binding.searchEdit.getText().toString())) {
      if (items != null) {
        resultsAdapter.appendResults(items);
      }
    }
  }

  @Override
  public void onLastItemReached() {
    // Uses the field's current text as it is, without the two-character minimum that onTextChanged
    // applies.
    searchPosts(binding.searchEdit.getText().toString(), createCallback("onPostSearchMore"));
  }

  @Override
  public void onFirstItemReached() {

  }

  private class SearchResultAdapter extends DsApiAdapter {
    /**
     * setResults keeps the list it is given rather than a copy, so later appendResults and
     * clearResults change that same list.
     */
    List<DsApiTypeAheadResult> results = Collections.emptyList();

    SearchResultAdapter() {
      // Stable ids let the list keep track of rows across updates; the ids come from getItemId.
      setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ResultViewHolder(ItemBroadcastSearchPostBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
      super.onBindViewHolder(holder, position);
      if (holder instanceof ResultViewHolder) {
        ((ResultViewHolder) holder).bind(getResult(position));
      }
    }

    @Override
    public long getItemId(int position) {
      // The item id is the hash of the result's id, so the same result keeps the same row id
      // across refreshes.
      return results.get(position).id.hashCode();
    }

    void setResults(List<DsApiTypeAheadResult> results) {
      this.results = results;
      notifyDataSetChanged();
    }

    void appendResults(List<DsApiTypeAheadResult> items) {
      // The insert position is the count before appending; with 10 rows and 5 new items, this
      // notifies an insertion at 10 with a length of 5.
      int pos = getItemCount();
      results.addAll(items);
      notifyItemRangeInserted(pos, items.size());
    }

    public void clearResults() {
      results.clear();
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      return results.size();
    }

    public DsApiTypeAheadResult getResult(int position) {
      return results.get(position);
    }

    class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      ItemBroadcastSearchPostBinding binding;

      ResultViewHolder(ItemBroadcastSearchPostBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        this.binding.getRoot().setOnClickListener(this);
      }

      public void bind(DsApiTypeAheadResult result) {
        this.binding.description.setText(result.name);
        // show the Square80 image if available
        if (result.images != null && result.images.get("Square80") != null) {
          Picasso.with(binding.getRoot().getContext()).load(result.images.get("Square80").url).into(this.binding.snippetImage);
          this.binding.snippetImage.setVisibility(View.VISIBLE);
        } else {
          this.binding.snippetImage.setVisibility(View.GONE);
        }
      }

      @Override
      public void onClick(View v) {
        // The chosen id is stored on params; the job keeps its own copy of the chosen result.
        final DsApiTypeAheadResult chosen = getResult(getAdapterPosition());
        // The compose params keep the chosen post's id.
        params.extraData = chosen.id;
        // fetch the full post before handing it to the compose screen
        VoiceStormApp.fromActivity(getActivity()).getJobManager().addJobInBackground(new DsApiNetworkJob<DsApiPost>(getContext()) {
          @Override
          public DsApiResponse<DsApiPost> executeRequest() {
            super.executeRequest();
            // Requests the full post for the chosen result's id.
            return DsApiMethods.getPost(chosen.id, 17, null);
          }

          @Override
          protected void onSuccess() {
            super.onSuccess();
            // The post is cached before the UI work is posted through mainHandler.
            Caches.putPost((DsApiPost) getResponse().result);
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                // The fragment may have been removed while the request was pending; in that case
                // the result is not delivered.
                if (!BroadcastSearchPostFragment.this.isAdded()) {
                  return;
                }
                BroadcastComposeFragment composeFragment = ((BroadcastComposeFragment) BroadcastSearchPostFragment.this.getFragmentManager().findFragmentByTag(BroadcastComposeFragment.TAG));
                composeFragment.onChoosePost(AdapterView.INVALID_POSITION, (DsApiPost) getResponse().result);
                // Popping to the compose fragment's tag with flags 0 removes the entries above it,
                // this search screen included, and leaves the compose fragment on top.
                BroadcastSearchPostFragment.this.getActivity().getSupportFragmentManager().popBackStack(BroadcastComposeFragment.TAG, 0);
              }
            });
          }
        });
      }
    }
  }
}
