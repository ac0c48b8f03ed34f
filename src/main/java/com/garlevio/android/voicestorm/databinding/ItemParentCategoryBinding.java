/*
 * Binds a category model, a selection flag and an accent color onto a parent-category row. It
 * shows the category name, picks one of two background drawables for the check icon and sets the
 * icon's text color. Each setter stores its value, sets one bit in mDirtyFlags and requests a
 * rebind: 0x1 for the category, 0x2 for selection, 0x4 for color, while 0x8 is the full refresh
 * set by invalidateAll. executeBindings later takes and clears those bits under the object lock
 * and rewrites only the views whose inputs changed. Both inflate and bind end in the constructor,
 * which maps the view tree and schedules a full refresh.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.sage.voices.R;

public class ItemParentCategoryBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Views found only by id get fixed slots 3 to 5 in the array that mapBindings fills. Slots 0
    // to 2 (root, name, icon) are filled from the layout's own view tags.
    sViewsWithIds.put(R.id.parent_category_layout, 3);
    sViewsWithIds.put(R.id.parent_category_description, 4);
    sViewsWithIds.put(R.id.sub_category_layout, 5);
  }
  // views
  @NonNull
  private final FrameLayout root;
  @NonNull
  public final TextView description;
  @NonNull
  public final LinearLayout layout;
  @NonNull
  public final TextView name;
  @NonNull
  public final CheckedTextView icon;
  @NonNull
  public final LinearLayout subCategoryLayout;
  @Nullable
  private DsApiCategory category;
  /**
   * This is a primitive, so it starts false and can never hold null.
   */
  @Nullable
  private boolean selected;
  @Nullable
  private Integer activeColor;
  /**
   * Bitmask of the inputs changed since the last executeBindings. The -1 start value is replaced
   * by 8 when the constructor calls invalidateAll.
   */
  private long mDirtyFlags = -1;

  public ItemParentCategoryBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // 6 is the total slot count, indexes 0 to 5 of the returned array.
    final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
    this.root = (FrameLayout) bindings[0];
    // Clears the tag that mapBindings used to find this view. Views found only by id (layout,
    // description, subCategoryLayout) keep their tags.
    this.root.setTag(null);
    this.description = (TextView) bindings[4];
    this.layout = (LinearLayout) bindings[3];
    this.name = (TextView) bindings[1];
    this.name.setTag(null);
    this.subCategoryLayout = (LinearLayout) bindings[5];
    this.icon = (CheckedTextView) bindings[2];
    this.icon.setTag(null);
    // Stores this binding on the root view so the view can be mapped back to it.
    setRootTag(root);
    // Forces the first pass to write every bound view, even if no setter is ever called.
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 8 passes every 0x9 and 0xf test in executeBindings, so the name, background and color are
      // all rebuilt.
      mDirtyFlags = 8;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        // Stays true from any setter call until executeBindings zeroes the mask.
        return mDirtyFlags != 0;
    }
  }
  /**
   * A null model is accepted. The next pass then shows a null name, treats the category as not
   * forced and uses the subscription-state drawable.
   */
  public void setCategory(@Nullable DsApiCategory model) {
    this.category = model;
    synchronized(this) {
      mDirtyFlags |= 0x1;
    }
    notifyPropertyChanged(9);
    super.requestRebind();
  }
  /**
   * Bit 0x2 falls under the 0xf test but not under 0x9, so a selection change only recolors the
   * icon and leaves the name and background alone.
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
    synchronized(this) {
      mDirtyFlags |= 0x2;
    }
    notifyPropertyChanged(66);
    super.requestRebind();
  }
  /**
   * This color is used only while selected is true and the category is not forced.
   */
  public void setActiveColor(@Nullable Integer activeColor) {
    this.activeColor = activeColor;
    synchronized(this) {
      mDirtyFlags |= 0x4;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }


  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Each known id routes to one setter, and an unknown id returns false. The ids match the ones
    // the setters pass to notifyPropertyChanged. A null value for id 66 throws
    // NullPointerException when the Boolean is unboxed.
    if (9 == variableId) {
      setCategory((DsApiCategory) variable);
    } else if (66 == variableId) {
      setSelected((Boolean) variable);
    } else if (1 == variableId) {
      setActiveColor((Integer) variable);
    } else {
      return false;
    }
    return true;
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
      // Copying and zeroing under the lock means a setter running during this pass sets a fresh
      // bit for a later pass instead of being lost.
      mDirtyFlags = 0;
    }
      // field category
      DsApiCategory category = this.category;
      // field selected
      boolean selected = this.selected;
      // field activeColor
      Integer activeColor = this.activeColor;
    int iconColor = 0;

    String categoryName = null;
    boolean categoryIsForced = false;
    Drawable iconDrawable = null;
    // With no input bit set, no view is written, because both write steps at the end also need a
    // bit from 0xf.
    if ((dirtyFlags & 0xfL) != 0) {



        if ((dirtyFlags & 0x9L) != 0) {

            if(category != null) {
                // read category.name
                categoryName = category.name;
            }
        }
            // isForced is read on any input change, not only a category change, because it also
            // decides the icon color.
            if(category != null) {
                // read category.isForced
                categoryIsForced = category.isForced;
            }
        if((dirtyFlags & 0x9L) != 0) {
            if(categoryIsForced) {
                    // Bits 0x40 to 0x200 live only in the local copy and record which branch of
                    // each conditional was taken. Only 0x100 (not forced) is read back later, to
                    // gate the selected/activeColor choice.
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }
        if((dirtyFlags & 0xfL) != 0) {
            if(categoryIsForced) {
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x100L;
            }
        }


        // Only a category change or a full refresh needs the drawable. Forced categories get
        // ic_assigned and all others get ic_subscription_state.
        if ((dirtyFlags & 0x9L) != 0) {
        // read category.isForced ? @drawable/ic_assigned : @drawable/ic_subscription_state
        iconDrawable = ((categoryIsForced) ? getDrawableFromResource(icon, R.drawable.ic_assigned) : getDrawableFromResource(icon, R.drawable.ic_subscription_state));
        }
    }
      // For example, a category that is not forced, with selected true, takes activeColor; with
      // selected false it takes the white resource.
      if ((dirtyFlags & 0x100L) != 0) {
        if((dirtyFlags & 0x100L) != 0) {
            if(selected) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }

        // read safeUnbox(selected ? activeColor : @color/white)
        iconColor = DynamicUtil.safeUnbox(selected ? activeColor :getColorFromResource(icon, R.color.white));
      }
          // A forced category overrides any color chosen above with darker gray, whatever selected
          // or activeColor hold.
          if ((dirtyFlags & 0xfL) != 0) {
          // read category.isForced ? @android:color/darker_gray : iconColor
            if(categoryIsForced) { iconColor = getColorFromResource(icon, android.R.color.darker_gray);
}        }

    // Name and background are rewritten only for a category change or a full refresh.
    if ((dirtyFlags & 0x9L) != 0) {

      TextViewBindingAdapter.setText(this.name, categoryName);
      ViewBindingAdapter.setBackground(this.icon, iconDrawable);
    }
    if ((dirtyFlags & 0xfL) != 0) {

          // Runs for any input change, because the color depends on all three inputs.
          this.icon.setTextColor(iconColor);
    }
  }
   @NonNull
  public static ItemParentCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component registered with DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
   @NonNull
  public static ItemParentCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (ItemParentCategoryBinding)DataBindingUtil.inflate(inflater, R.layout.item_parent_category, root, attachToRoot, bindingComponent);
  }
   @NonNull
  public static ItemParentCategoryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Only a root view tagged with this layout's first tag variant is accepted. Any other view,
    // including one with a null tag, throws a RuntimeException.
    if (!"layout/item_parent_category_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ItemParentCategoryBinding(bindingComponent, view);
  }
}
