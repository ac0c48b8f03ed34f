/*
 * Binds the recipient search layout: two summary text views, the search field, the select-all text
 * and a recycler view. All of them are public final fields, for the hosting code to fill and
 * listen to. The constructor maps the five tagged views and the root in one pass and requests a
 * full rebind. There are no variables or observed fields, so executeBindings only clears the
 * single dirty bit and leaves every view as the inflated layout set it.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sage.voices.R;

/**
 * Binding for the broadcast recipient search: selected divisions and recipients, the search field,
 * the select-all action and the result list. It has no variables.
 */
public class FragmentBroadcastSelectRecipientsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Five ids take slots 1 to 5, behind the root at slot 0. Adding a view to this table means
        // raising the count passed to mapBindings to match, here 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.selected_divisions, 1);
        sViewsWithIds.put(R.id.selected_recipients, 2);
        sViewsWithIds.put(R.id.search_recipients, 3);
        sViewsWithIds.put(R.id.select_all_members, 4);
        sViewsWithIds.put(R.id.searched_recipients_groups, 5);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView selectedDivisions;
    @NonNull
    public final TextView selectedRecipients;
    @NonNull
    public final EditText searchRecipients;
    @NonNull
    public final TextView selectAllMembers;
    @NonNull
    public final RecyclerView searchedRecipientsGroups;

    /**
     * -1 means a rebind is pending. The constructor's invalidateAll then sets the only bit, 0x1.
     */
    private long mDirtyFlags = -1;

    public FragmentBroadcastSelectRecipientsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each slot is cast to the type the layout declares. If the layout switches one of these
        // views to another widget type, this line throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.selectedDivisions = (TextView) bindings[1];
        this.selectedRecipients = (TextView) bindings[2];
        this.searchRecipients = (EditText) bindings[3];
        this.selectAllMembers = (TextView) bindings[4];
        this.searchedRecipientsGroups = (RecyclerView) bindings[5];
        // Stores the binding on the root, so DataBindingUtil.getBinding can later return this
        // instance for the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings for a later frame instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentBroadcastSelectRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBroadcastSelectRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_select_recipients, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentBroadcastSelectRecipientsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any tag other than this exact string, or no tag at all, throws before construction.
        if (!"layout/fragment_broadcast_select_recipients_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastSelectRecipientsBinding(bindingComponent, view);
    }
}
