/*
 * Binds a search-result row. It gives the post container a selectable background and drives an
 * included discussion-header layout that sits inside the PostView. The row has no variables of its
 * own. invalidateAll, hasPendingBindings and executeBindings each handle bit 0x1 locally and then
 * forward the call to the header binding. The author view, reactions, title, date and upper
 * container are exposed by id for other code to fill.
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

import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.sage.voices.R;

public class ItemSearchBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // 9 slots in total. The include named include_internal_discussion_header lives inside slot 1
    // (postView), and its binding fills slot 5.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(1
        , new String[] {"include_internal_discussion_header"}
        , new int[] {5}
        , new int[] { R.layout.include_internal_discussion_header});
    sViewsWithIds = new SparseIntArray();
    // The id-only views take slots 3, 4 and 6 to 8. Slot 5 is reserved for the header binding.
    sViewsWithIds.put(R.id.post_author_view, 3);
    sViewsWithIds.put(R.id.post_reactions, 4);
    sViewsWithIds.put(R.id.post_upper_view_container, 6);
    sViewsWithIds.put(R.id.post_title, 7);
    sViewsWithIds.put(R.id.post_publish_date, 8);
  }
  // views
  @NonNull
  public final FrameLayout root;
  @NonNull
  public final PostView postView;
  @Nullable
  public final View postAuthorView;
  @Nullable
  public final View postReactions;
  @NonNull
  public final TextView publishDate;
  @NonNull
  public final LinearLayout postContainer;
  @NonNull
  public final FrameLayout postUpperViewContainer;
  @Nullable
  private final IncludeInternalDiscussionHeaderBinding header;
  @NonNull
  public final TextView postTitle;
  private long mDirtyFlags = -1;

  public ItemSearchBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // 0 observed fields, so onFieldChange never sees header changes. Those changes reach this row
    // only through the calls that forward to the header.
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
    this.root = (FrameLayout) bindings[0];
    this.root.setTag(null);
    this.postView = (PostView) bindings[1];
    this.postView.setTag(null);
    this.postAuthorView = (View) bindings[3];
    this.postContainer = (LinearLayout) bindings[2];
    this.postContainer.setTag(null);
    this.publishDate = (TextView) bindings[8];
    this.postReactions = (View) bindings[4];
    this.postTitle = (TextView) bindings[7];
    this.postUpperViewContainer = (FrameLayout) bindings[6];
    this.header = (IncludeInternalDiscussionHeaderBinding) bindings[5];
    // Makes this binding the container of the header binding, so the header's rebind requests go
    // through this one.
    setContainedBinding(this.header);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 1;
    }
    // Invalidating the header as well lets one call refresh the whole row.
    header.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
      // A pending change inside the header counts as pending for the whole row.
      if (header.hasPendingBindings()) {
          return true;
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

    if ((dirtyFlags & 0x1L) != 0) {

        // A fresh selectable background is applied only on a full refresh.
        ViewBindingAdapter.setBackground(this.postContainer, ViewUtils.createSelectableBackground());

    }
    // Runs on every pass, even when this row had no dirty bits, so the header can apply its own
    // pending changes.
    executeBindingsOn(header);
  }
   @NonNull
  public static ItemSearchBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Rejects any view not tagged as this layout's root, including one with a null tag.
    if (!"layout/item_search_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ItemSearchBinding(bindingComponent, view);
  }
}
