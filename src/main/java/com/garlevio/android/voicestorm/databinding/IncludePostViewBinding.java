/*
 * Connects the views of a post layout to typed fields and, on the first binding pass, gives the
 * layout's RelativeLayout a selectable background. The constructor looks up eleven views by slot
 * index, using sViewsWithIds to place ids in slots 3 to 10. It clears the tags of the three views
 * at slots 0 to 2 and then calls invalidateAll, which sets bit 0 of mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears the flags under the object's lock, and applies
 * the background only when bit 0 was set. The class accepts no variables, so there is no other
 * state to change.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class IncludePostViewBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id in the layout to its slot in the bindings array; slots 0, 1 and 2 are
     * absent here, and those views have their tags cleared in the constructor instead.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.sage.voices.R.id.note_view, 3);
        sViewsWithIds.put(com.sage.voices.R.id.post_media_container, 4);
        sViewsWithIds.put(com.sage.voices.R.id.post_creator_date_container, 5);
        sViewsWithIds.put(com.sage.voices.R.id.post_creator_view, 6);
        sViewsWithIds.put(com.sage.voices.R.id.post_divider, 7);
        sViewsWithIds.put(com.sage.voices.R.id.post_title, 8);
        sViewsWithIds.put(com.sage.voices.R.id.post_body, 9);
        sViewsWithIds.put(com.sage.voices.R.id.post_share_fab, 10);
    }
    // views
    private final com.garlevio.android.voicestorm.customviews.PostView mboundView0;
    @Nullable
    public final View noteView;
    @NonNull
    public final android.widget.TextView bodyText;
    @NonNull
    public final android.widget.LinearLayout creatorContainer;
    @NonNull
    public final android.widget.LinearLayout creatorDateContainer;
    @NonNull
    public final com.garlevio.android.voicestorm.customviews.CreatorView creatorView;
    @NonNull
    public final View divider;
    @NonNull
    public final com.garlevio.android.voicestorm.customviews.MediaView mediaContainer;
    @NonNull
    public final android.widget.RelativeLayout mboundView1;
    @NonNull
    public final android.support.design.widget.FloatingActionButton shareFab;
    @NonNull
    public final android.widget.TextView titleText;

    public IncludePostViewBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 11 is the total slot count, one more than the highest index 10 used in sViewsWithIds;
        // each cast below relies on the layout putting the matching view type at that slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.mboundView0 = (com.garlevio.android.voicestorm.customviews.PostView) bindings[0];
        this.mboundView0.setTag(null);
        this.noteView = (View) bindings[3];
        this.creatorContainer = (android.widget.LinearLayout) bindings[2];
        this.creatorContainer.setTag(null);
        this.bodyText = (android.widget.TextView) bindings[9];
        this.creatorDateContainer = (android.widget.LinearLayout) bindings[5];
        this.creatorView = (com.garlevio.android.voicestorm.customviews.CreatorView) bindings[6];
        this.divider = (View) bindings[7];
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mediaContainer = (com.garlevio.android.voicestorm.customviews.MediaView) bindings[4];
        this.shareFab = (android.support.design.widget.FloatingActionButton) bindings[10];
        this.titleText = (android.widget.TextView) bindings[8];
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Sets the initial-binding bit so that the background is applied on the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 0 is the only flag this class has, so resetting to
                // 0x1 requests exactly one full pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value counts as pending, including the all-ones value the field starts
            // with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables, so every id is rejected with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means that a flag set by another thread after
            // this point triggers a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Runs only when bit 0 was set, that is after construction or after invalidateAll.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView1, com.garlevio.android.voicestorm.utils.ViewUtils.createSelectableBackground());
        }
    }
    // dirty flag, bit 0: initial binding
    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static IncludePostViewBinding bind(@NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a root whose tag equals this layout's marker string is accepted; any other tag,
        // including null, throws before any view lookup.
        if (!"layout/include_post_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new IncludePostViewBinding(bindingComponent, view);
    }
}
