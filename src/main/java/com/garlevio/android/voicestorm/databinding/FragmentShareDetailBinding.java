/*
 * Binds the share-detail layout to two variables, an avatar URL and a fragment. The constructor
 * maps the inflated view tree into an array indexed by binding slot, keeps typed references to
 * those views and schedules a first rebind. Setters store a variable and set a dirty bit while
 * locked on the binding. executeBindings then takes and clears the bits and applies only the view
 * updates they cover. A full rebind sets the details container's padding and loads the avatar,
 * while a later avatarUrl change reloads only the avatar.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.customviews.MediaView;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.myshares.ShareDetailFragment;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.sage.voices.R;

public class FragmentShareDetailBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
  @Nullable
  private static final SparseIntArray viewsWithIds = new SparseIntArray();


  static {
    // Slot numbers here must match the indices the constructor reads from the bindings array; for
    // example post_view goes to slot 6, which is cast to PostView, so a mismatch would cast the
    // wrong view. Slots 0 to 3 are not listed here.
    viewsWithIds.put(R.id.note_view, 4);
    viewsWithIds.put(R.id.post_author_view, 5);
    viewsWithIds.put(R.id.post_view, 6);
    viewsWithIds.put(R.id.post_media_container, 7);
    viewsWithIds.put(R.id.post_author_view_container, 8);
    viewsWithIds.put(R.id.post_divider, 9);
    viewsWithIds.put(R.id.post_title, 10);
    viewsWithIds.put(R.id.post_body, 11);
    viewsWithIds.put(R.id.post_share_fab, 12);
    viewsWithIds.put(R.id.share_details_comment, 13);
    viewsWithIds.put(R.id.share_details_date, 14);
    viewsWithIds.put(R.id.share_details_channel_stats, 15);
  }

  // views
  @NonNull
  private final ScrollView scrollView;
  @NonNull
  private final LinearLayout contentLayout;
  @NonNull
  public final FrameLayout authorViewContainer;
  @NonNull
  public final TextView postBody;
  @NonNull
  public final View postDivider;
  @NonNull
  public final RelativeLayout detailsContainer;
  @NonNull
  public final MediaView postMediaContainer;
  @NonNull
  public final FloatingActionButton shareFab;
  @NonNull
  public final TextView postTitle;
  @NonNull
  public final PostView postView;
  @NonNull
  public final LinearLayout channelStats;
  @NonNull
  public final TextView commentView;
  @NonNull
  public final TextView dateView;
  @NonNull
  public final ImageView avatarImage;
  /**
   * noteView and postAuthorView come from slots 4 and 5 and are kept only as plain View
   * references.
   */
  @Nullable
  public final View noteView;
  @Nullable
  public final View postAuthorView;
  // variables
  @Nullable
  private String avatarUrl;
  @Nullable
  private ShareDetailFragment fragment;
  // dirty bits: 0x1 avatarUrl changed, 0x4 full rebind
  private long mDirtyFlags = -1L;

  public FragmentShareDetailBinding(@NonNull DataBindingComponent bindingComponent,
                                    @NonNull View root) {
    super(bindingComponent, root, 0);
    // mapBindings walks the tree under root and fills an array of 16 slots, one for each index 0
    // to 15 read below, so the size must exceed the highest slot in viewsWithIds.
    final Object[] bindings = mapBindings(bindingComponent, root, 16, includedLayouts, viewsWithIds);
    this.scrollView = (ScrollView) bindings[0];
    // The views read from slots 0 to 3 have their tag cleared after mapping, while views found
    // through viewsWithIds keep theirs.
    this.scrollView.setTag(null);
    this.contentLayout = (LinearLayout) bindings[2];
    this.contentLayout.setTag(null);
    this.authorViewContainer = (FrameLayout) bindings[8];
    this.postBody = (TextView) bindings[11];
    this.postDivider = (View) bindings[9];
    this.detailsContainer = (RelativeLayout) bindings[1];
    this.detailsContainer.setTag(null);
    this.postMediaContainer = (MediaView) bindings[7];
    this.shareFab = (FloatingActionButton) bindings[12];
    this.postTitle = (TextView) bindings[10];
    this.postView = (PostView) bindings[6];
    this.channelStats = (LinearLayout) bindings[15];
    this.commentView = (TextView) bindings[13];
    this.dateView = (TextView) bindings[14];
    this.avatarImage = (ImageView) bindings[3];
    this.avatarImage.setTag(null);
    this.noteView = (View) bindings[4];
    this.postAuthorView = (View) bindings[5];
    // Stores this binding on the root view so it can be found from the view later.
    setRootTag(root);
    // Replaces the initial all-ones flags with just the full-rebind bit and requests a rebind, so
    // the first executeBindings applies both the padding and the avatar.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigning drops any pending avatarUrl bit, but nothing is lost because the avatar test in
      // executeBindings uses mask 0x5, which includes 0x4.
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  public void setAvatarUrl(@Nullable String avatarUrl) {
    this.avatarUrl = avatarUrl;
    synchronized (this) {
      // Sets only the avatar bit. For example, flags 0 become 0x1, and in executeBindings 0x1 &
      // 0x4 is 0, which skips the padding, while 0x1 & 0x5 is nonzero, which reloads the image.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(54);
    super.requestRebind();
  }

  public void setFragment(@Nullable ShareDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
      // Id 54 is the same id setAvatarUrl reports to property listeners. A value of the wrong type
      // makes the cast throw ClassCastException.
      if (54 == variableId) {
          setAvatarUrl((String) variable);
      }
      else if (30 == variableId) {
          setFragment((ShareDetailFragment) variable);
      }
      else {
          // An unrecognised id changes nothing and reports false.
          return false;
      }
      return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered here, so field changes never mark anything dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Copying and zeroing the flags under the lock means a setter that runs during binding sets
      // a fresh bit for the next pass instead of being cleared unseen.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String avatarUrl = this.avatarUrl;
    if ((dirtyFlags & 0x4L) != 0) {
      // The padding comes from ViewUtils.getContentPadding() and depends on no variable, so it is
      // applied only on a full rebind.
      ViewBindingAdapter.setPadding(this.detailsContainer, ViewUtils.getContentPadding());
    }
    if ((dirtyFlags & 0x5L) != 0) {
      // The avatar is loaded with the "drawable/ic_user" fallback, no load listener and a "circle"
      // transformation, whenever avatarUrl changed or a full rebind is pending.
      BindingAdapters.loadImageWithFallback(this.avatarImage, avatarUrl, "drawable/ic_user", (BindingAdapters.OnImageLoadedListener) null, 0, BindingAdapters.transformationFor("circle"));
    }
  }

  @NonNull
  public static FragmentShareDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentShareDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // DataBindingUtil inflates R.layout.fragment_share_detail and returns the binding it creates
    // for that layout.
    return (FragmentShareDetailBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_share_detail, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentShareDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The view must carry the tag "layout/fragment_share_detail_0". Any other tag, including null,
    // throws RuntimeException before any binding is built.
    if (!"layout/fragment_share_detail_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentShareDetailBinding(bindingComponent, view);
  }
}
