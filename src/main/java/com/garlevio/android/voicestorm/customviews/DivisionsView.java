/*
 * A vertical list of divisions that tracks which ones the user has chosen and reports each change
 * to a listener, either as a dirty flag or as a validation error string. populate or setDivisions
 * builds a DivisionsAdapter. Its map of selected divisions, keyed by division id, is the live
 * selection: clicks in a row change the map and then call notifySelectionChanged. selectedIds is a
 * separate baseline copy, and dirtiness means the live keys differ from it. Saved state carries
 * the selected map across recreation, but onRestoreInstanceState only stashes it; the next
 * populate or setDivisions call applies it and clears it.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.databinding.ItemDivisionBinding;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.parceler.Parcels;

public class DivisionsView extends RecyclerView {
    private OnSelectionChangedListener selectionListener;
    /**
     * When true, an empty selection is reported as an error, and onClick refuses to unselect the
     * last remaining division.
     */
    private boolean selectionRequired;
    /**
     * When false, each click replaces the whole selection, and more than one selected division is
     * reported as an error.
     */
    private boolean multiSelect;
    /**
     * Baseline copy of ids. notifySelectionChanged reports dirty whenever the live selected keys
     * differ from this set.
     */
    private Set<Long> selectedIds;
    /**
     * Gates click handling and is pushed into each row binding as its selected state. It starts
     * true in initLayout.
     */
    private boolean editMode;

    public DivisionsView(Context context) {
        super(context);
        initLayout();
    }

    public DivisionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public DivisionsView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Lets the list size itself from its items when its height is wrap_content.
        layoutManager.setAutoMeasureEnabled(true);
        setLayoutManager(layoutManager);
        editMode = true;
    }

    /**
     * Selection is offered only when the config exists, its flag is on and it lists at least one
     * division.
     */
    public static boolean isSelectionEnabled(DsApiDivisions divisions) {
        return divisions != null && divisions.showUserDivisionSelection && divisions.divisions != null && !divisions.divisions.isEmpty();
    }

    /**
     * Does nothing when selection is disabled or the post has no division list, so any adapter
     * already set stays in place.
     */
    public static void populateIfSelectable(@NonNull DivisionsView divisionsView, DsApiDivisions divisions, List<DsApiDivision> postDivisions) {
        if (isSelectionEnabled(divisions) && postDivisions != null) {
            divisionsView.populate(divisions, postDivisions);
        }
    }

    /**
     * Example: the config is single-select and the post has divisions 5 and 7. The initial
     * selection is then {5, 7}, showRadioButtons is false, and the list is built read-only.
     */
    public void populate(@NonNull DsApiDivisions configDivisions, @NonNull List<DsApiDivision> postDivisions) {
        this.selectionRequired = configDivisions.requireUserDivisionSelection;
        this.multiSelect = configDivisions.allowMultipleDivisions;
        // Hidden divisions are dropped from the post's own list. Top-level ones are kept here
        // because true is passed.
        postDivisions = filterDivisions(postDivisions, true);
        Map<Long, DsApiDivision> selectedDivisions = new HashMap<>();
        boolean hasTopLevel = false;
        for (DsApiDivision division : postDivisions) {
            selectedDivisions.put(division.divisionId, division);
            // Records whether the post already holds a top-level division (parent id 0). If it
            // does not, top-level divisions are also removed from the offered list below.
            hasTopLevel = hasTopLevel || isTopLevel(division);
        }
        // The adapter becomes clickable only if multi-select is allowed or the post has at most
        // one division. Single-select with two or more preselected yields a read-only list.
        boolean showRadioButtons = multiSelect || selectedDivisions.size() <= 1;
        List<DsApiDivision> divisions = filterDivisions(configDivisions.divisions, hasTopLevel);
        // The baseline is taken from the post before any restored map replaces the selection, so a
        // restored selection that differs from the post is reported as dirty.
        setSelectedIds(selectedDivisions.keySet());
        // The stashed state is used once; clearing it keeps a later populate from reapplying stale
        // selection.
        if (savedState != null) {
            if (savedState.state != null) selectedDivisions = Parcels.unwrap(savedState.state);
            savedState = null;
        }
        // The map is handed over by reference and becomes the adapter's live selection, which
        // clicks change in place.
        setAdapter(new DivisionsAdapter(selectedDivisions, divisions, showRadioButtons));
        // Fires at once so validation covers the initial state. For example, a required selection
        // with an empty post immediately reports an error.
        notifySelectionChanged(selectedDivisions);
    }

    /**
     * Shows a free multi-select list with nothing required and nothing preselected. The baseline
     * is empty, so any restored or clicked selection reads as dirty.
     */
    public void setDivisions(@NonNull List<DsApiDivision> divisions) {
        selectionRequired = false;
        multiSelect = true;
        Map<Long, DsApiDivision> selectedDivisions = new HashMap<>();
        setSelectedIds(selectedDivisions.keySet());
        if (savedState != null) {
            if (savedState.state != null) selectedDivisions = Parcels.unwrap(savedState.state);
            savedState = null;
        }
        setAdapter(new DivisionsAdapter(selectedDivisions, divisions, true));
        notifySelectionChanged(selectedDivisions);
    }

    /**
     * Marks every listed division as selected and rebinds all rows. It neither notifies the
     * listener nor moves the baseline, and an adapter must already be set.
     */
    public void refreshSelection() {
        Map<Long, DsApiDivision> selectedDivisions = new HashMap<>();
        for (DsApiDivision division : getDivisions()) {
            selectedDivisions.put(division.divisionId, division);
        }
        ((DivisionsAdapter) getAdapter()).update(selectedDivisions, getDivisions());
    }

    public void setEditMode(boolean editMode) {
        // Rows are rebound only on a real change. With no adapter yet, the value waits for the
        // first bind.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    @NonNull
    private static List<DsApiDivision> filterDivisions(@NonNull List<DsApiDivision> divisions, boolean hasTopLevel) {
        divisions = new ArrayList<>(divisions);
        Iterator<DsApiDivision> it = divisions.iterator();
        while (it.hasNext()) {
            DsApiDivision division = it.next();
            if (isTopLevel(division) && !hasTopLevel) {
                it.remove();
            } else if (division.memberHidden) {
                it.remove();
            }
        }
        return divisions;
    }

    private static boolean isTopLevel(DsApiDivision division) {
        return division.parentDivisionId == 0;
    }

    /**
     * A null listener is ignored and any existing listener is kept.
     */
    public static void setSelectionListener(@NonNull DivisionsView divisionsView, OnSelectionChangedListener listener) {
        if (listener != null) {
            divisionsView.setOnSelectionChangedListener(listener);
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * The empty-and-required check comes first. Example: required, single-select, nothing chosen
     * gives divisions_error_one_required; not required, single-select, two chosen gives
     * divisions_error_only_one. Whenever there is an error, isDirty is passed as false.
     */
    private void notifySelectionChanged(Map<Long, DsApiDivision> selectedDivisions) {
        if (selectionListener != null) {
            int validationRes = 0;
            if (selectionRequired && selectedDivisions.isEmpty()) {
                if (multiSelect) {
                    validationRes = R.string.divisions_error_at_least_one_required;
                } else {
                    validationRes = R.string.divisions_error_one_required;
                }
            } else if (!multiSelect && 1 < selectedDivisions.size()) {
                validationRes = R.string.divisions_error_only_one;
            }
            if (validationRes > 0) {
                selectionListener.onSelectionChanged(false, getContext().getString(validationRes));
            } else {
                // Compares sets only, so the order of selection does not matter.
                boolean isDirty = !selectedDivisions.keySet().equals(selectedIds);
                selectionListener.onSelectionChanged(isDirty, null);
            }
        } else {
            Log.d("DivisionsView", "onSelectionChanged: no onSelectionChangedListener");
        }
    }

    /**
     * A live view of the map's values in hash order; it needs an adapter.
     */
    public Collection<DsApiDivision> getSelectedDivisions() {
        return ((DivisionsAdapter) getAdapter()).getSelectedDivisions();
    }

    /**
     * Ordered as the list is displayed. Selected divisions that are not in the displayed list are
     * left out.
     */
    public List<DsApiDivision> getOrderedSelectedDivisions() {
        return ((DivisionsAdapter) getAdapter()).getOrderedSelectedDivisions();
    }

    public List<DsApiDivision> getDivisions() {
        return ((DivisionsAdapter) getAdapter()).getDivisions();
    }

    /**
     * Null takes the adapter's current selection as the new baseline, which needs an adapter. A
     * copy is stored so later clicks don't move the baseline.
     */
    public void setSelectedIds(@Nullable Set<Long> selectedIds) {
        this.selectedIds = new HashSet<>(selectedIds == null ? ((DivisionsAdapter) getAdapter()).getSelectedIds() : selectedIds);
    }

    /**
     * Holds restored state until populate or setDivisions consumes it.
     */
    private DivisionsView.SavedState savedState;

    /**
     * Carries the Parcels-wrapped selected map after the superclass state.
     */
    static class SavedState extends BaseSavedState {
        Parcelable state;

        public SavedState(Parcel in) {
            super(in);
            // The read order must match writeToParcel: superclass data first, then the wrapped
            // map.
            state = in.readParcelable(DivisionsView.SavedState.class.getClassLoader());
        }

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(state, flags);
        }

        /**
         * Required by the Parcelable framework to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<DivisionsView.SavedState> CREATOR = new Parcelable.Creator<DivisionsView.SavedState>() {
            public DivisionsView.SavedState createFromParcel(Parcel in) {
                return new DivisionsView.SavedState(in);
            }

            public DivisionsView.SavedState[] newArray(int size) {
                return new DivisionsView.SavedState[size];
            }
        };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        DivisionsView.SavedState ss = new DivisionsView.SavedState(super.onSaveInstanceState());
        if (getAdapter() != null) {
            // Wraps the adapter's live map. With no adapter, state stays null, and populate then
            // keeps the selection it computed.
            ss.state = Parcels.wrap(((DivisionsAdapter) getAdapter()).selectedDivisions);
        }
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that isn't ours goes straight to the superclass.
        if (!(state instanceof DivisionsView.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        // Only stashed, because the adapter that would receive it may not exist yet.
        savedState = (DivisionsView.SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    private class DivisionsAdapter extends RecyclerView.Adapter {
        @NonNull
        private Map<Long, DsApiDivision> selectedDivisions;
        @NonNull
        private List<DsApiDivision> divisions;
        /**
         * Fixed at creation; rows get a click listener only when this is true.
         */
        private boolean selectable;

        public DivisionsAdapter(@NonNull Map<Long, DsApiDivision> selectedDivisions, @NonNull List<DsApiDivision> divisions, boolean selectable) {
            this.selectedDivisions = selectedDivisions;
            this.divisions = divisions;
            this.selectable = selectable;
        }

        void update(@NonNull Map<Long, DsApiDivision> selectedDivisions, @NonNull List<DsApiDivision> divisions) {
            this.selectedDivisions = selectedDivisions;
            this.divisions = divisions;
            notifyDataSetChanged();
        }

        @NonNull
        public Set<Long> getSelectedIds() {
            // A live key view rather than a copy, which is why setSelectedIds copies it.
            return selectedDivisions.keySet();
        }

        @NonNull
        public Collection<DsApiDivision> getSelectedDivisions() {
            return selectedDivisions.values();
        }

        /**
         * Walks the displayed list and keeps those whose id is in the selection map, so the result
         * follows display order.
         */
        public List<DsApiDivision> getOrderedSelectedDivisions() {
            List<DsApiDivision> selectedDivisions = new ArrayList<>(this.selectedDivisions.size());
            for (DsApiDivision division : divisions) {
                if (this.selectedDivisions.containsKey(division.divisionId)) {
                    selectedDivisions.add(division);
                }
            }
            return selectedDivisions;
        }

        /**
         * After a single-select click clears other entries, this updates the checked flag of every
         * attached row without a full rebind. Detached rows pick up the right state when next
         * bound.
         */
        private void syncCheckedStates() {
            int childCount = DivisionsView.this.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = DivisionsView.this.getChildAt(i);
                RecyclerView.ViewHolder vh = DivisionsView.this.getChildViewHolder(child);
                if (vh instanceof DivisionViewHolder) {
                    DivisionViewHolder holder = (DivisionsAdapter.DivisionViewHolder) vh;
                    DsApiDivision d = holder.binding.getDivision();
                    // Recycled holders carry a null division and are shown unchecked.
                    boolean hasDiv = (d != null) && selectedDivisions.containsKey(d.divisionId);
                    holder.binding.setChecked(hasDiv);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DivisionViewHolder(ItemDivisionBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DsApiDivision division = getDivision(position);
            ((DivisionViewHolder) holder).bind(division);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Unbinding clears the row's division, so syncCheckedStates treats a recycled holder
            // as unchecked.
            if (holder instanceof DivisionViewHolder) {
                ((DivisionViewHolder) holder).bind(null);
            }
            super.onViewRecycled(holder);
        }

        private List<DsApiDivision> getDivisions() {
            return divisions;
        }

        private DsApiDivision getDivision(int position) {
            return getDivisions().get(position);
        }

        @Override
        public int getItemCount() {
            return getDivisions().size();
        }

        private class DivisionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ItemDivisionBinding binding;

            public DivisionViewHolder(ItemDivisionBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                // The adapter's selectable flag decides once, per holder, whether clicks are
                // handled at all.
                if (selectable) {
                    this.binding.getRoot().setOnClickListener(this);
                }
            }

            public void bind(DsApiDivision division) {
                binding.setDivision(division);
                boolean hasDiv = (division != null) && selectedDivisions.containsKey(division.divisionId);
                binding.setChecked(hasDiv);
                binding.setEnabled(selectable);
                // The row's selected state mirrors editMode rather than the division's selection.
                binding.setSelected(editMode);
            }

            @Override
            public void onClick(View v) {
                // Ignores clicks on a read-only list or when edit mode is off.
                if (!selectable || !editMode) return;

                // The division comes from the row's view tag, not from the bound division. A tag
                // of any other type makes the click do nothing.
                Object tag = itemView.getTag();
                if (tag instanceof DsApiDivision) {
                    DsApiDivision division = (DsApiDivision) tag;
                    boolean wasChecked = selectedDivisions.containsKey(division.divisionId);
                    // Example: the selection is required and only division 5 is selected. Clicking
                    // 5 leaves the checkbox alone and flips wasChecked to false.
                    if (!selectionRequired || !wasChecked || selectedDivisions.size() != 1) {
                        binding.setChecked(!wasChecked);
                    } else {
                        // the only required division stays selected
                        wasChecked = !wasChecked;
                    }
                    // In single-select, the selection is cleared first, so clicking an unchecked
                    // row replaces it. Clicking the checked row when selection is not required
                    // leaves it empty.
                    if (!multiSelect) {
                        selectedDivisions.clear();
                    }

                    // In the required single-division case, the flipped wasChecked makes this put
                    // the same division back.
                    if (wasChecked) {
                        selectedDivisions.remove(division.divisionId);
                    } else {
                        selectedDivisions.put(division.divisionId, division);
                    }
                    if (!multiSelect) {
                        // Other rows lost their selection through clear(), so their checkboxes are
                        // updated here.
                        syncCheckedStates();
                    }
                    notifySelectionChanged(selectedDivisions);
                }
            }
        }
    }

    /**
     * isDirty is false whenever error is non-null. error is null when the selection is valid.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(boolean isDirty, String error);
    }
}
