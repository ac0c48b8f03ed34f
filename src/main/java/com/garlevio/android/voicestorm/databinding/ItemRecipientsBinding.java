/*
 * Wraps a recipient row whose bound content is an included user layout, plus a check box and two
 * containers. The row declares no variables: setVariable always returns false, and the row's
 * displayed state lives in the nested ItemUserBinding. That nested binding is observed as local
 * field 0, so a change of all its properties sets bit 0x1 here. invalidateAll, hasPendingBindings
 * and executeBindings each pass through to it.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sage.voices.R;

public class ItemRecipientsBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // 4 slots in total. The include named item_user sits inside slot 1 (the container), and its
    // binding takes slot 2.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(1
        , new String[] {"item_user"}
        , new int[] {2}
        , new int[] { R.layout.item_user});
    sViewsWithIds = new SparseIntArray();
    // The check box is found by id alone and takes slot 3.
    sViewsWithIds.put(R.id.item_recipients_check_box, 3);
  }
  // views
  @Nullable
  public final ItemUserBinding user;
  @NonNull
  public final CheckBox checkBox;
  @NonNull
  private final LinearLayout layout;
  @NonNull
  private final FrameLayout container;
  private long mDirtyFlags = -1;

  public ItemRecipientsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // 1 is the number of observed local fields: the nested user binding, at index 0, which
    // onFieldChange matches.
    super(bindingComponent, root, 1);
    final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
    this.user = (ItemUserBinding) bindings[2];
    // Makes this binding the container of the nested one, so rebind requests from the nested
    // binding go through this one.
    setContainedBinding(this.user);
    this.checkBox = (CheckBox) bindings[3];
    this.layout = (LinearLayout) bindings[0];
    this.layout.setTag(null);
    this.container = (FrameLayout) bindings[1];
    this.container.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 2 is the full-refresh bit here. The user binding is invalidated as well so that both
      // redraw.
      mDirtyFlags = 2;
    }
    user.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
      // A pending change inside the included layout counts as pending for the whole row.
      if (user.hasPendingBindings()) {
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
    // Index 0 is the only observed field, so any other index returns false.
    switch (localFieldId) {
            case 0: {
                return onChangeUser((ItemUserBinding) object, fieldId);
        }
    }
    return false;
  }
  private boolean onChangeUser(ItemUserBinding UserBinding, int fieldId) {
    // fieldId 0 means every property of the nested binding changed. Changes to single properties
    // are not recorded here.
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // UserBinding
    executeBindingsOn(user);
  }
   @NonNull
  public static ItemRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
   @NonNull
  public static ItemRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (ItemRecipientsBinding)DataBindingUtil.inflate(inflater, R.layout.item_recipients, root, attachToRoot, bindingComponent);
  }
   @NonNull
  public static ItemRecipientsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Rejects any view not tagged as this layout's root, including one with a null tag.
    if (!"layout/item_recipients_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ItemRecipientsBinding(bindingComponent, view);
  }
}
