/*
 * Binds a navigation menu row to a single NavigationActivity.NavigationItem: its icon and title,
 * an icon tint read from the observable colorField, and a text label read from the observable
 * badgeTextField. The row shows the label only when it is non-empty. setItem marks bit 0x4. The
 * two observables are registered as local fields 0 and 1, so a change to either one marks only its
 * own bit (0x1 or 0x2) and rebinds just the affected views. executeBindings re-registers both
 * observables against the current item on each relevant pass.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.activity.NavigationActivity;

public class ItemNavMenuViewBinding extends ViewDataBinding {
// views
	@NonNull
	private final android.widget.FrameLayout container;
	@NonNull
	public final android.widget.TextView titleText;
	@NonNull
	public final android.widget.ImageView iconImage;

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final android.util.SparseIntArray sViewsWithIds;

	static {
		sViewsWithIds = null;
	}


	// variables
	@Nullable
	private NavigationActivity.NavigationItem mNavigationItem;
	/**
	 * Bits: 0x1 tint observable, 0x2 label observable, 0x4 item, 0x8 full refresh. Bits 0x10 and
	 * 0x20 are used only in executeBindings' local copy, to record whether the label is null.
	 */
	private long mDirtyFlags = -1;

	// view binding methods

	public ItemNavMenuViewBinding(@NonNull DataBindingComponent bindingComponent,
			@NonNull View root) {
		// The last argument (2) reserves the two observable slots that onFieldChange and
		// updateRegistration use.
		super(bindingComponent, root, 2);
		final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
		this.container = (android.widget.FrameLayout) bindings[0];
		this.container.setTag(null);
		this.titleText = (android.widget.TextView) bindings[2];
		this.titleText.setTag(null);
		this.iconImage = (android.widget.ImageView) bindings[1];
		this.iconImage.setTag(null);
		setRootTag(root);
		invalidateAll();
	}
	@Override
	public void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 0x8L;
		}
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

	public void setItem(@Nullable NavigationActivity.NavigationItem NavigationItem) {
		this.mNavigationItem = NavigationItem;
		synchronized(this) {
			mDirtyFlags |= 0x4L;
		}
		// Notifies listeners under variable id 51, the only id that setVariable accepts.
		notifyPropertyChanged(51);
		super.requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		if (51 == variableId) {
			setItem((NavigationActivity.NavigationItem) variable);
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				// The cast is unchecked. The object is whatever executeBindings registered in the
				// slot: colorField in slot 0, badgeTextField in slot 1.
				return onChangeBadgeCount(((android.databinding.ObservableField<java.lang.Integer>) object), fieldId);
			case 1 :
				return onChangeTitle(((android.databinding.ObservableField<java.lang.String>) object), fieldId);
		}
		return false;
	}
	/**
	 * Slot 0 holds the item's colorField, so a change there marks only the tint bit 0x1.
	 */
	private boolean onChangeBadgeCount(android.databinding.ObservableField<java.lang.Integer> NavigationItemBadgeCount, int fieldId) {
		// field id 0 means the whole observable changed
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}
	/**
	 * Slot 1 holds badgeTextField, so a change there marks the label bit 0x2.
	 */
	private boolean onChangeTitle(android.databinding.ObservableField<java.lang.String> NavigationItemTitle, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 0x2L;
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
		// field/method values
		android.databinding.ObservableField<java.lang.Integer> navigationItemIconTint = null;
		int navigationItemIconTintGet = 0;
		com.garlevio.android.voicestorm.activity.NavigationActivity.NavigationItem navigationItem = mNavigationItem;
		java.lang.CharSequence navigationItemTitle;
		android.graphics.drawable.Drawable navigationItemIcon;
		java.lang.String navigationItemLabelGet;
		boolean navigationItemLabelGetJavaLangObjectNull;

		if ((dirtyFlags & 0xfL) != 0) {
			// 0xd is a tint change, a new item or a full refresh.
			if ((dirtyFlags & 0xdL) != 0) {
				if (navigationItem != null) {
					// read NavigationItem.iconTint
					navigationItemIconTint = navigationItem.colorField;
				}
				// Moves the slot-0 listener to the current item's colorField, or drops it when
				// there is none. Changes to a replaced item's field then no longer rebind this
				// row.
				updateRegistration(0, navigationItemIconTint);
				// read DynamicUtil.safeUnbox(NavigationItem.iconTint.get())
				navigationItemIconTintGet = DynamicUtil.safeUnbox(navigationItemIconTint != null ? navigationItemIconTint.get() : null);
			}
			// The icon and title are plain fields, so only a new item or a full refresh (0xc)
			// re-reads them.
			if ((dirtyFlags & 0xcL) != 0 && navigationItem != null) {
				// read NavigationItem.icon
				navigationItemIcon = navigationItem.icon;
				// read NavigationItem.title
				navigationItemTitle = navigationItem.title;
			}
			else {
				navigationItemTitle = null;
				navigationItemIcon = null;
			}
			// 0xe is a label change, a new item or a full refresh.
			if ((dirtyFlags & 0xeL) != 0) {
				android.databinding.ObservableField<java.lang.String> navigationItemLabel;
				if (navigationItem != null) {
					// read NavigationItem.label
					navigationItemLabel = navigationItem.badgeTextField;
				}
				else {
					navigationItemLabel = null;
				}
				updateRegistration(1, navigationItemLabel);
				if (navigationItemLabel != null) {
					// read NavigationItem.label.get()
					navigationItemLabelGet = navigationItemLabel.get();
				}
				else {
					navigationItemLabelGet = null;
				}
				// read NavigationItem.label.get() != null
				navigationItemLabelGetJavaLangObjectNull = (navigationItemLabelGet) != (null);
				if ((dirtyFlags & 0xeL) != 0) {
					if (navigationItemLabelGetJavaLangObjectNull) {
						dirtyFlags |= 0x20L;
					}
					else {
						dirtyFlags |= 0x10L;
					}
				}
			}
			else {
				navigationItemLabelGet = null;
				navigationItemLabelGetJavaLangObjectNull = false;
			}
		}
		else {
			navigationItemTitle = null;
			navigationItemLabelGet = null;
			navigationItemIcon = null;
			navigationItemLabelGetJavaLangObjectNull = false;
			navigationItemIconTintGet = 0;
		}
		// read NavigationItem.label.get() is not empty
		boolean navigationItemLabelGetNotEmpty = ((dirtyFlags & 0x20L) != 0) ? !"".equals(navigationItemLabelGet) : false;
		if ((dirtyFlags & 0xeL) != 0) {
			if (!navigationItemLabelGetJavaLangObjectNull) {
				navigationItemLabelGetNotEmpty = false;
			}
		}
		else {
			navigationItemLabelGetNotEmpty = false;
		}
		if ((dirtyFlags & 0xcL) != 0) {
			// Stores the current item on the container, so code holding the view can read it back
			// with getTag().
			this.container.setTag(navigationItem);
			ImageViewBindingAdapter.setImageDrawable(this.iconImage, navigationItemIcon);
			// The title doubles as the icon's content description. The SDK check guards the
			// setContentDescription call.
			if (getBuildSdkInt() >= 4) {
				this.iconImage.setContentDescription(navigationItemTitle);
			}
		}
		if ((dirtyFlags & 0xeL) != 0) {
			// titleText shows the badge label, not item.title. It is hidden when the label is null
			// or empty.
			android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, navigationItemLabelGet);
			BindingAdapters.setVisible(this.titleText, navigationItemLabelGetNotEmpty);
		}
		if ((dirtyFlags & 0xdL) != 0) {
			BindingAdapters.setImageTint(this.iconImage, navigationItemIconTintGet);
		}
	}
	@NonNull
	public static ItemNavMenuViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		if (!"layout/item_nav_menu_view_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ItemNavMenuViewBinding(bindingComponent, view);
	}
}
