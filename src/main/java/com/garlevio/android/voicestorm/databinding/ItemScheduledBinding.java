/*
 * Holds view references for a scheduled-post row and gives its inner container a selectable
 * background. No variables can be set, so the only state is the dirty mask. invalidateAll sets bit
 * 0x1, and the next executeBindings applies the background and clears the mask. The title, stats,
 * date, edit button and channel icons are exposed by id for other code to fill.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.sage.voices.R;

public class ItemScheduledBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // The five id-only views take slots 2 to 6. Slots 0 and 1 are the root and container, which
    // are reached by their binding tags.
    sViewsWithIds.put(R.id.share_channel_icons, 2);
    sViewsWithIds.put(R.id.post_title, 3);
    sViewsWithIds.put(R.id.share_stats, 4);
    sViewsWithIds.put(R.id.scheduled_date, 5);
    sViewsWithIds.put(R.id.scheduled_edit, 6);
  }
  // views
  @NonNull
  private final FrameLayout root;
  @NonNull
  public final TextView postTitle;
  @NonNull
  public final LinearLayout shareStats;
  @NonNull
  public final TextView scheduledDate;
  @NonNull
  public final Button scheduledEdit;
  @NonNull
  public final LinearLayout shareChannelIcons;
  @NonNull
  private final LinearLayout container;
  private long mDirtyFlags = -1;

  public ItemScheduledBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // 7 slots in total: root at 0, container at 1, then the id-only views.
    final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
    this.root = (FrameLayout) bindings[0];
    this.root.setTag(null);
    this.container = (LinearLayout) bindings[1];
    // The tags of the root and container are cleared after mapping; the id-only views keep theirs.
    this.container.setTag(null);
    this.postTitle = (TextView) bindings[3];
    this.scheduledDate = (TextView) bindings[5];
    this.scheduledEdit = (Button) bindings[6];
    this.shareChannelIcons = (LinearLayout) bindings[2];
    this.shareStats = (LinearLayout) bindings[4];
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 1 is the only bit this layout uses.
      mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variables exist in this layout, so every id is refused.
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

    // A new drawable from ViewUtils.createSelectableBackground is set on each full refresh and at
    // no other time. Between refreshes the container keeps the last one.
    if ((dirtyFlags & 0x1L) != 0) {

        ViewBindingAdapter.setBackground(this.container, ViewUtils.createSelectableBackground());

    }
  }
   @NonNull
  public static ItemScheduledBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Rejects any view not tagged as this layout's root, including one with a null tag.
    if (!"layout/item_scheduled_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ItemScheduledBinding(bindingComponent, view);
  }
}
