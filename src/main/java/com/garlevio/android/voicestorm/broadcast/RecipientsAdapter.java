/*
 * RecyclerView adapter for type-ahead recipient results, each shown with a checkbox. The current
 * results and the selected results are kept in separate lists, and matches between them are made
 * by id, so a selection survives a new search. The selected list is written to and read from a
 * saved-state Bundle through Parceler. Checking or unchecking a row notifies an optional
 * SelectionListener.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.garlevio.android.voicestorm.DsApiAdapter;
import com.garlevio.android.voicestorm.databinding.ItemRecipientsBinding;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class RecipientsAdapter extends DsApiAdapter {

  private static final String SELECTED_TYPE_AHEAD_KEY = RecipientsAdapter.class.getName() + ".SELECTED_TYPE_AHEAD";

  private SelectionListener selectionListener;

  private List<DsApiTypeAheadResult> selectedResults;
  private List<DsApiTypeAheadResult> results;

  public RecipientsAdapter(Bundle savedInstanceState) {
    // Without saved state the selection starts empty; otherwise it is restored from the Bundle
    // written by saveState.
    if (savedInstanceState == null) {
      selectedResults = new ArrayList<>();
    } else {
      selectedResults = Parcels.unwrap(savedInstanceState.getParcelable(SELECTED_TYPE_AHEAD_KEY));
    }
    results = new ArrayList<>();
    // Stable ids come from the hash code of each result id, as computed in getItemId.
    setHasStableIds(true);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new RecipientViewHolder(ItemRecipientsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
    super.onBindViewHolder(holder, position);
    if (holder instanceof RecipientViewHolder) {
      ((RecipientViewHolder) holder).bind(getResult(position));
    }
  }

  public void saveState(Bundle outState) {
    outState.putParcelable(SELECTED_TYPE_AHEAD_KEY, Parcels.wrap(selectedResults));
  }

  @Override
  public int getItemCount() {
    return results.size();
  }

  public List<DsApiTypeAheadResult> getSelectedResults() {
    // Returns the live list, so callers see, and can change, the adapter's own selection.
    return selectedResults;
  }

  @Override
  public long getItemId(int position) {
    return results.get(position).id.hashCode();
  }

  public DsApiTypeAheadResult getResult(int position) {
    return results.get(position);
  }

  public void setResults(List<DsApiTypeAheadResult> results) {
    // The caller's list is kept by reference, so clearResults later empties that same list.
    this.results = results;
    notifyDataSetChanged();
  }

  void setSelectionListener(SelectionListener listener) {
    selectionListener = listener;
  }

  public void clearResults() {
    results.clear();
    notifyDataSetChanged();
  }

  class RecipientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    DsApiTypeAheadResult result;
    ItemRecipientsBinding binding;

    RecipientViewHolder(ItemRecipientsBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
      this.binding.checkBox.setOnCheckedChangeListener(this);

    }

    public void bind(DsApiTypeAheadResult result) {
      try {
        this.result = result;
        binding.getRoot().setVisibility(View.VISIBLE);
        binding.user.setName(result.name);
        if (!TextUtils.isEmpty(result.email)) {
          binding.user.setSubtitle(result.email);
        } else {
          binding.user.setSubtitle(null);
        }
        binding.user.setImages(result.images);
        // The id must parse as a long. If it does not, the NumberFormatException hides the whole
        // row instead of showing it with a bad user id.
        binding.user.setUserId(Long.valueOf(result.id));
        // The checkbox state comes from whether this result's id is in the selection. A state
        // change here also calls onCheckedChanged, so the listener can fire during binding.
        binding.checkBox.setChecked(isSelected(result));
        binding.getRoot().setOnClickListener(this);
      } catch (NumberFormatException e) {
        e.printStackTrace();
        binding.getRoot().setVisibility(View.GONE);
      }

    }

    @Override
    public void onClick(View v) {
      // The selection list is updated before toggling, so the listener called by toggle already
      // sees the new selection.
      if (!binding.checkBox.isChecked()) {
        selectedResults.add(result);
      } else {
        deselect(result);
      }
      binding.checkBox.toggle();
    }

    private boolean isSelected(DsApiTypeAheadResult result) {
      for (DsApiTypeAheadResult selected : selectedResults) {
        if (Utilities.equalsNullSafe(selected.id, result.id)) {
          return true;
        }
      }
      return false;
    }

    protected boolean deselect(DsApiTypeAheadResult result) {
      for (int i = 0; i < selectedResults.size(); i++) {
        // Only the first entry with a matching id is removed.
        if (Utilities.equalsNullSafe(selectedResults.get(i).id, result.id)) {
          if (selectedResults.remove(i) != null) {
            return true;
          }
          break;
        }
      }
      return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (selectionListener != null) {
        selectionListener.onSelectionChanged(RecipientsAdapter.this);
      }
    }
  }

  interface SelectionListener {

    void onSelectionChanged(RecipientsAdapter adapter);
  }
}
