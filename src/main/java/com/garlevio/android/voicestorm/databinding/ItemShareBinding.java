/*
 * Keeps view references for a shared-post row (title, byline, channel icons and four statistics
 * fields) and gives its inner container a selectable background. It accepts no variables.
 * invalidateAll sets bit 0x1, and the next executeBindings applies the background once and clears
 * the mask. Filling in the text fields is left to code that reads the public fields.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.sage.voices.R;

public class ItemShareBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Eight id-only views fill slots 2 to 9. Slots 0 and 1 are the root and container, which are
    // reached by their binding tags.
    sViewsWithIds.put(R.id.share_channel_icons, 2);
    sViewsWithIds.put(R.id.post_title, 3);
    sViewsWithIds.put(R.id.post_byline, 4);
    sViewsWithIds.put(R.id.post_stats, 5);
    sViewsWithIds.put(R.id.post_stats_shares, 6);
    sViewsWithIds.put(R.id.post_stats_clicks, 7);
    sViewsWithIds.put(R.id.post_stats_reactions, 8);
    sViewsWithIds.put(R.id.post_stats_impressions, 9);
  }
  // views
  @NonNull
  private final FrameLayout root;
  @NonNull
  public final LinearLayout shareChannelIcons;
  @NonNull
  public final TextView postStatsImpressions;
  @NonNull
  public final TextView postByline;
  @NonNull
  public final LinearLayout postStats;
  @NonNull
  public final TextView postStatsShares;
  @NonNull
  public final TextView postStatsReactions;
  @NonNull
  public final TextView postStatsClicks;
  @NonNull
  public final TextView postTitle;
  @NonNull
  private final LinearLayout container;
  private long mDirtyFlags = -1;

  public ItemShareBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // 10 is the total slot count, indexes 0 to 9.
    final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
    this.root = (FrameLayout) bindings[0];
    this.root.setTag(null);
    this.container = (LinearLayout) bindings[1];
    // Only the root and container lose their mapping tags; the id-only views keep theirs.
    this.container.setTag(null);
    this.postByline = (TextView) bindings[4];
    this.postStats = (LinearLayout) bindings[5];
    this.postStatsClicks = (TextView) bindings[7];
    this.postStatsImpressions = (TextView) bindings[9];
    this.postStatsReactions = (TextView) bindings[8];
    this.postStatsShares = (TextView) bindings[6];
    this.postTitle = (TextView) bindings[3];
    this.shareChannelIcons = (LinearLayout) bindings[2];
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 1 is the only bit this layout uses, and it marks a full refresh.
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

    // Without a pending invalidateAll, the pass writes nothing, and the container keeps its last
    // background.
    if ((dirtyFlags & 0x1L) != 0) {

        ViewBindingAdapter.setBackground(this.container, ViewUtils.createSelectableBackground());

    }
  }
   @NonNull
  public static ItemShareBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Rejects any view not tagged as this layout's root, including one with a null tag.
    if (!"layout/item_share_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ItemShareBinding(bindingComponent, view);
  }
}
