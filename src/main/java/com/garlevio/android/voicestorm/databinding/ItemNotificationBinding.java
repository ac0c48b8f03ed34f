/*
 * Binds a notification row layout that declares no variables. The constructor resolves its views
 * into public fields, and the only binding work is a selectable background on the root, applied
 * once per full refresh. The other views are exposed as fields and are never written by this
 * class.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.sage.voices.R;

public class ItemNotificationBinding extends ViewDataBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final android.util.SparseIntArray sViewsWithIds;

	static {
		sViewsWithIds = new android.util.SparseIntArray();
		// Nine views are found by id and placed in slots 1 to 9 of the bindings array. The root
		// takes slot 0 through its binding tag.
		sViewsWithIds.put(R.id.top_padding, 1);
		sViewsWithIds.put(R.id.notification_unread_indicator, 2);
		sViewsWithIds.put(R.id.notification_image, 3);
		sViewsWithIds.put(R.id.notification_title, 4);
		sViewsWithIds.put(R.id.notification_pinned, 5);
		sViewsWithIds.put(R.id.notification_text, 6);
		sViewsWithIds.put(R.id.notification_created_date, 7);
		sViewsWithIds.put(R.id.notification_action_text, 8);
		sViewsWithIds.put(R.id.bottom_padding, 9);
	}

	// views
	@NonNull
	public final android.support.constraint.ConstraintLayout rootLayout;
	private long mDirtyFlags = -1;
	@NonNull
	public final android.view.View bottomPadding;
	@NonNull
	public final android.widget.TextView actionText;
	@NonNull
	public final android.widget.TextView createdDateText;
	@NonNull
	public final android.widget.ImageView notificationImage;
	@NonNull
	public final android.widget.ImageView pinnedIcon;
	@NonNull
	public final android.widget.TextView notificationText;
	@NonNull
	public final android.widget.TextView notificationTitle;
	@NonNull
	public final android.view.View unreadIndicator;
	@NonNull
	public final android.view.View topPadding;

	// view binding methods

	public ItemNotificationBinding(@NonNull DataBindingComponent bindingComponent,
			@NonNull View root) {
		super(bindingComponent, root, 0);
		// Ten slots: the root plus the nine id-mapped views.
		final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
		this.bottomPadding = (android.view.View) bindings[9];
		this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
		// Only the root carries a binding marker tag to clear. The other views were located by id.
		this.rootLayout.setTag(null);
		this.actionText = (android.widget.TextView) bindings[8];
		this.createdDateText = (android.widget.TextView) bindings[7];
		this.notificationImage = (android.widget.ImageView) bindings[3];
		this.pinnedIcon = (android.widget.ImageView) bindings[5];
		this.notificationText = (android.widget.TextView) bindings[6];
		this.notificationTitle = (android.widget.TextView) bindings[4];
		this.unreadIndicator = (android.view.View) bindings[2];
		this.topPadding = (android.view.View) bindings[1];
		setRootTag(root);
		invalidateAll();
	}
	@Override
	public void invalidateAll() {
		synchronized(this) {
			// 0x1 is the only flag this layout uses, and it stands for a full refresh.
			mDirtyFlags = 0x1L;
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

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		// The layout declares no variables, so no variable id is accepted.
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
			// The flags are read and cleared together under the lock, so an invalidateAll that
			// arrives during the pass schedules another pass instead of being lost.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		if ((dirtyFlags & 0x1L) != 0) {

			// A fresh background drawable is created on each full refresh, never shared between
			// rows.
			android.databinding.adapters.ViewBindingAdapter.setBackground(this.rootLayout, ViewUtils.createSelectableBackground());
		}
	}
	@NonNull
	public static ItemNotificationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// Fails with a RuntimeException when the view was not inflated from this layout, judged by
		// its marker tag.
		if (!"layout/item_notification_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ItemNotificationBinding(bindingComponent, view);
	}
}
