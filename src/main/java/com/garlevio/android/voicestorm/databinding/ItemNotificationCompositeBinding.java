/*
 * Binds an expandable-looking notification row that declares no variables. The constructor maps
 * sixteen views by id plus two tagged containers into fields. The only binding work is a
 * selectable background on topSection, applied when invalidateAll requests a full refresh.
 * rootLayout is kept private and left untouched after its tag is cleared. Every other view is
 * exposed for callers and is not written here.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.sage.voices.R;

public class ItemNotificationCompositeBinding extends ViewDataBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final android.util.SparseIntArray sViewsWithIds;

	static {
		// Sixteen views are found by id at slots 2 to 17. Slots 0 (root) and 1 (topSection) come
		// from their binding tags instead.
		sViewsWithIds = new android.util.SparseIntArray();
		sViewsWithIds.put(R.id.notification_type, 2);
		sViewsWithIds.put(R.id.notification_top_section, 3);
		sViewsWithIds.put(R.id.notification_creator_image, 4);
		sViewsWithIds.put(R.id.notification_priority_icon, 5);
		sViewsWithIds.put(R.id.notification_creator_name, 6);
		sViewsWithIds.put(R.id.notification_unread_indicator, 7);
		sViewsWithIds.put(R.id.notification_created_date, 8);
		sViewsWithIds.put(R.id.notification_creator_text, 9);
		sViewsWithIds.put(R.id.notification_divider, 10);
		sViewsWithIds.put(R.id.notification_context_title, 11);
		sViewsWithIds.put(R.id.notification_context_text, 12);
		sViewsWithIds.put(R.id.attached_document, 13);
		sViewsWithIds.put(R.id.notification_action_text, 14);
		sViewsWithIds.put(R.id.notification_snippet_view, 15);
		sViewsWithIds.put(R.id.notification_snippet_image, 16);
		sViewsWithIds.put(R.id.notification_snippet_text, 17);
	}

	// views
	@NonNull
	private final android.widget.LinearLayout rootLayout;
	/**
	 * Holds -1 until the constructor's invalidateAll sets the single full-refresh bit 0x1.
	 */
	private long mDirtyFlags = -1;
	@NonNull
	public final android.widget.TextView attachedDocumentText;
	@NonNull
	public final android.widget.LinearLayout topSection;
	@NonNull
	public final android.widget.TextView actionText;
	@NonNull
	public final android.widget.TextView contextText;
	@NonNull
	public final android.widget.TextView contextTitle;
	@NonNull
	public final android.widget.TextView createdDateText;
	@NonNull
	public final android.widget.ImageView creatorImage;
	@NonNull
	public final android.widget.TextView creatorName;
	@NonNull
	public final android.widget.TextView creatorText;
	@NonNull
	public final android.view.View dividerView;
	@NonNull
	public final android.widget.ImageView priorityIcon;
	@NonNull
	public final android.widget.ImageView snippetImage;
	@NonNull
	public final android.widget.TextView snippetText;
	@NonNull
	public final android.widget.LinearLayout snippetView;
	@NonNull
	public final android.widget.RelativeLayout topSectionLayout;
	@NonNull
	public final android.widget.TextView typeText;
	@NonNull
	public final android.widget.ImageView unreadIndicator;

	// view binding methods

	public ItemNotificationCompositeBinding(@NonNull DataBindingComponent bindingComponent,
			@NonNull View root) {
		super(bindingComponent, root, 0);
		// Eighteen slots: root, topSection and the sixteen id-mapped views.
		final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
		this.attachedDocumentText = (android.widget.TextView) bindings[13];
		this.topSection = (android.widget.LinearLayout) bindings[1];
		// topSection keeps a binding tag because its background is bound, so that tag is cleared
		// here along with the root's.
		this.topSection.setTag(null);
		this.rootLayout = (android.widget.LinearLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.actionText = (android.widget.TextView) bindings[14];
		this.contextText = (android.widget.TextView) bindings[12];
		this.contextTitle = (android.widget.TextView) bindings[11];
		this.createdDateText = (android.widget.TextView) bindings[8];
		this.creatorImage = (android.widget.ImageView) bindings[4];
		this.creatorName = (android.widget.TextView) bindings[6];
		this.creatorText = (android.widget.TextView) bindings[9];
		this.dividerView = (android.view.View) bindings[10];
		this.priorityIcon = (android.widget.ImageView) bindings[5];
		this.snippetImage = (android.widget.ImageView) bindings[16];
		this.snippetText = (android.widget.TextView) bindings[17];
		this.snippetView = (android.widget.LinearLayout) bindings[15];
		this.topSectionLayout = (android.widget.RelativeLayout) bindings[3];
		this.typeText = (android.widget.TextView) bindings[2];
		this.unreadIndicator = (android.widget.ImageView) bindings[7];
		setRootTag(root);
		invalidateAll();
	}
	@Override
	public void invalidateAll() {
		synchronized(this) {
			// The only flag; each call makes the next pass rebuild the background.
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
		// No variables exist in this layout, so every id is refused and false is returned.
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No observable is ever registered, so this never reports a change.
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		// The flags are copied and cleared together, so a concurrent invalidateAll leaves its bit
		// for a following pass.
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		if ((dirtyFlags & 0x1L) != 0) {

			// The selectable background goes on topSection rather than the root, so only that
			// section gets the touch feedback drawable.
			android.databinding.adapters.ViewBindingAdapter.setBackground(this.topSection, ViewUtils.createSelectableBackground());
		}
	}
	@NonNull
	public static ItemNotificationCompositeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// Only views inflated from the item_notification_composite layout carry this marker tag.
		// Anything else is refused with a RuntimeException.
		if (!"layout/item_notification_composite_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ItemNotificationCompositeBinding(bindingComponent, view);
	}
}
