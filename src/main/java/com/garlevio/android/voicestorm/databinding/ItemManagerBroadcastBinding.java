/*
 * Binds one broadcast row in a list: the setters store a value, mark its bit in mDirtyFlags and
 * request a rebind, and executeBindings later takes a snapshot of those bits and clears them. It
 * then writes only the views whose inputs changed. The fragment's formatDate supplies the date
 * text, the user overview drives the creator name and the two icons, and the broadcast info
 * supplies the headline and the survey-or-newsletter label. Bit 0x40 means a full refresh; the
 * constructor sets it through invalidateAll, so the first pass writes every view. Instances come
 * from inflate or bind, which check the root's layout tag first.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.sage.voices.R;

import java.util.ArrayList;

public class ItemManagerBroadcastBinding extends ViewDataBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final android.util.SparseIntArray sViewsWithIds;

	static {
		// These two views have no binding expression, so mapBindings finds them by id and stores
		// them at slots 7 and 8 of the bindings array.
		sViewsWithIds = new android.util.SparseIntArray();
		sViewsWithIds.put(R.id.creator_layout, 7);
		sViewsWithIds.put(R.id.broadcast_priority_icon, 8);
	}

	// variables
	@Nullable
	private java.util.Date mCreatedDate;
	@Nullable
	private com.garlevio.dsapi.v1.type.DsApiBroadcastInfo mBroadcastInfo;
	@Nullable
	private java.lang.Boolean mPriority;
	@Nullable
	private com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment mFragment;
	@Nullable
	private com.garlevio.dsapi.v1.type.DsApiCommunityInfo mCommunityInfo;
	@Nullable
	private com.garlevio.dsapi.v1.type.DsApiUserOverview mUserOverview;
	/**
	 * Starts with every bit set until the constructor's invalidateAll narrows it to 0x40. Bits:
	 * 0x1 date, 0x2 broadcast info, 0x4 priority, 0x8 fragment, 0x20 user overview, 0x40 full
	 * refresh. Bits 0x80 to 0x400 exist only in executeBindings' local copy.
	 */
	private long mDirtyFlags = -1;
	@NonNull
	public final android.widget.ImageView creatorIcon;
	@NonNull
	public final android.widget.TextView createdDateText;
	@NonNull
	public final android.widget.ImageView unreadIcon;
	@NonNull
	public final android.widget.TextView creatorName;
	@NonNull
	public final android.widget.ImageView priorityIcon;
	@NonNull
	public final android.widget.TextView headlineText;
	@NonNull
	public final android.widget.LinearLayout creatorLayout;
	@NonNull
	public final android.widget.LinearLayout rootLayout;
	@NonNull
	public final android.widget.TextView attachedTagText;

	// view binding methods

	public ItemManagerBroadcastBinding(@NonNull DataBindingComponent bindingComponent,
			@NonNull View root) {
		super(bindingComponent, root, 0);
		// Fills a nine-slot array. Tagged views go to their binding index 0 to 6, and the
		// id-mapped views go to slots 7 and 8.
		final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
		this.creatorIcon = (android.widget.ImageView) bindings[2];
		// Clearing the binding marker tag leaves the view's tag free. priorityIcon and
		// creatorLayout are skipped because they were found by id, not by tag.
		this.creatorIcon.setTag(null);
		this.createdDateText = (android.widget.TextView) bindings[5];
		this.createdDateText.setTag(null);
		this.unreadIcon = (android.widget.ImageView) bindings[1];
		this.unreadIcon.setTag(null);
		this.creatorName = (android.widget.TextView) bindings[3];
		this.creatorName.setTag(null);
		this.priorityIcon = (android.widget.ImageView) bindings[8];
		this.headlineText = (android.widget.TextView) bindings[4];
		this.headlineText.setTag(null);
		this.creatorLayout = (android.widget.LinearLayout) bindings[7];
		this.rootLayout = (android.widget.LinearLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.attachedTagText = (android.widget.TextView) bindings[6];
		this.attachedTagText.setTag(null);
		setRootTag(root);
		// The 0x40 bit makes the first pass compute every value, including the root background,
		// which no variable bit triggers.
		invalidateAll();
	}
	@Override
	public void invalidateAll() {
		synchronized(this) {
			// This replaces any pending bits, which is enough because 0x40 is part of every mask
			// that executeBindings tests.
			mDirtyFlags = 0x40L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			// Stays true from any setter call until executeBindings clears the flags.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	public void setCreatedDate(@Nullable java.util.Date CreatedDate) {
		this.mCreatedDate = CreatedDate;
		synchronized(this) {
			mDirtyFlags |= 0x1L;
		}
		// Notifies listeners under variable id 16, the same id that setVariable routes to this
		// setter.
		notifyPropertyChanged(16);
		super.requestRebind();
	}
	public void setBroadcastInfo(@Nullable com.garlevio.dsapi.v1.type.DsApiBroadcastInfo BroadcastInfo) {
		this.mBroadcastInfo = BroadcastInfo;
		synchronized(this) {
			mDirtyFlags |= 0x2L;
		}
		notifyPropertyChanged(7);
		super.requestRebind();
	}
	public void setPriority(@Nullable java.lang.Boolean Priority) {
		this.mPriority = Priority;
		synchronized(this) {
			mDirtyFlags |= 0x4L;
		}
		notifyPropertyChanged(38);
		super.requestRebind();
	}
	public void setFragment(@Nullable com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment Fragment) {
		this.mFragment = Fragment;
		synchronized(this) {
			mDirtyFlags |= 0x8L;
		}
		notifyPropertyChanged(30);
		super.requestRebind();
	}
	public void setCommunityInfo(@Nullable com.garlevio.dsapi.v1.type.DsApiCommunityInfo CommunityInfo) {
		this.mCommunityInfo = CommunityInfo;
	}
	public void setUserOverview(@Nullable com.garlevio.dsapi.v1.type.DsApiUserOverview UserOverview) {
		this.mUserOverview = UserOverview;
		synchronized(this) {
			mDirtyFlags |= 0x20L;
		}
		notifyPropertyChanged(74);
		super.requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		if (16 == variableId) {
			setCreatedDate((java.util.Date) variable);
		} else if (7 == variableId) {
			setBroadcastInfo((com.garlevio.dsapi.v1.type.DsApiBroadcastInfo) variable);
		} else if (38 == variableId) {
			setPriority((java.lang.Boolean) variable);
		} else if (30 == variableId) {
			setFragment((com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment) variable);
		} else if (74 == variableId) {
			setUserOverview((com.garlevio.dsapi.v1.type.DsApiUserOverview) variable);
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
		// Taking a snapshot and clearing under the lock means a setter that runs during this pass
		// sets fresh bits and schedules another pass, so its change is not lost.
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// field/method values
		boolean userOverviewUserIdJavaLangObjectNull1 = false;
		java.util.Date createdDate = mCreatedDate;
		com.garlevio.dsapi.v1.type.DsApiBroadcastInfo broadcastInfo = mBroadcastInfo;
		Boolean priority = mPriority;
		java.lang.String userOverviewDisplayName = null;
		com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment fragment = mFragment;
		boolean userOverviewUserIdJavaLangObjectNull = false;
		com.garlevio.dsapi.v1.type.DsApiUserOverview userOverview = mUserOverview;
		boolean createdDateJavaLangObjectNull;
		java.lang.CharSequence fragmentFormatDateCreatedDate;

		if ((dirtyFlags & 0x49L) != 0) {
			if ((dirtyFlags & 0x41L) != 0) {
				// read createdDate != null
				createdDateJavaLangObjectNull = createdDate != null;
			}
			else {
				createdDateJavaLangObjectNull = false;
			}
			// Without a fragment the date text becomes null, even when a date is set.
			if (fragment != null) {
				// read fragment.formatDate(createdDate)
				fragmentFormatDateCreatedDate = fragment.formatDate(createdDate);
			}
			else {
				fragmentFormatDateCreatedDate = null;
			}
		}
		else {
			fragmentFormatDateCreatedDate = null;
			createdDateJavaLangObjectNull = false;
		}
		boolean broadcastInfoSurveyIdsJavaLangObjectNull;
		java.lang.String broadcastInfoHeadline;
		ArrayList<Long> broadcastInfoSurveyIds;
		// 0x42 is the broadcast info bit or a full refresh.
		if ((dirtyFlags & 0x42L) != 0) {

			if (broadcastInfo != null) {
				// read broadcastInfo.headline
				broadcastInfoHeadline = broadcastInfo.headline;
				// read broadcastInfo.surveyIds
				broadcastInfoSurveyIds = broadcastInfo.surveyIds;
			}
			else {
				broadcastInfoSurveyIds = null;
				broadcastInfoHeadline = null;
			}

			// read broadcastInfo.surveyIds != null
			broadcastInfoSurveyIdsJavaLangObjectNull = (broadcastInfoSurveyIds) != (null);
			// Records in local bit 0x100 whether surveyIds was non-null, and only that bit lets
			// the size check below run.
			if ((dirtyFlags & 0x42L) != 0) {
				if (broadcastInfoSurveyIdsJavaLangObjectNull) {
					dirtyFlags |= 0x100L;
				}
				else {
					dirtyFlags |= 0x80L;
				}
			}
		}
		else {
			broadcastInfoSurveyIds = null;
			broadcastInfoHeadline = null;
			broadcastInfoSurveyIdsJavaLangObjectNull = false;
		}
		// read DynamicUtil.safeUnbox(priority)
		boolean dynamicUtilSafeUnboxPriority = (dirtyFlags & 0x44L) != 0 ? DynamicUtil.safeUnbox(priority) : false;
		// 0x60 is the user overview bit or a full refresh. A null overview counts as userId 0 with
		// no name.
		if ((dirtyFlags & 0x60L) != 0) {
			long userOverviewUserId;
			if (userOverview != null) {
				// read userOverview.displayName
				userOverviewDisplayName = userOverview.displayName;
				// read userOverview.userId
				userOverviewUserId = userOverview.userId;
			}
			else {
				userOverviewUserId = 0L;
				userOverviewDisplayName = null;
			}

			// read userOverview.userId != 0
			userOverviewUserIdJavaLangObjectNull1 = (userOverviewUserId) != (0);
			// read userOverview.userId == 0
			userOverviewUserIdJavaLangObjectNull = (userOverviewUserId) == (0);
		}
		boolean broadcastInfoSurveyIdsSizeGt0;
		if ((dirtyFlags & 0x100L) != 0) {
			// read ((broadcastInfo.surveyIds != null) ? broadcastInfo.surveyIds.size() : 0) > 0
			broadcastInfoSurveyIdsSizeGt0 = ((broadcastInfoSurveyIds != null) ? broadcastInfoSurveyIds.size() : 0) > 0;
		}
		else {
			broadcastInfoSurveyIdsSizeGt0 = false;
		}
		java.lang.String attachedTagTextAndroidStringSurveyAttachedTagAttachedTagTextAndroidStringNewsletterAttachedTag;
		if ((dirtyFlags & 0x42L) != 0) {
			// A null list forces false even if an earlier branch left something else, so a null
			// list and an empty list both give the newsletter label.
			if (!broadcastInfoSurveyIdsJavaLangObjectNull) {
				broadcastInfoSurveyIdsSizeGt0 = false;
			}
			if ((dirtyFlags & 0x42L) != 0) {
				if (broadcastInfoSurveyIdsSizeGt0) {
					dirtyFlags |= 0x400L;
				}
				else {
					dirtyFlags |= 0x200L;
				}
			}

			// read surveys attached ? @string/survey_attached_tag : @string/newsletter_attached_tag
			attachedTagTextAndroidStringSurveyAttachedTagAttachedTagTextAndroidStringNewsletterAttachedTag = broadcastInfoSurveyIdsSizeGt0 ? attachedTagText.getResources().getString(R.string.survey_attached_tag) : attachedTagText.getResources().getString(R.string.newsletter_attached_tag);
		}
		else {
			attachedTagTextAndroidStringSurveyAttachedTagAttachedTagTextAndroidStringNewsletterAttachedTag = null;
		}
		if ((dirtyFlags & 0x60L) != 0) {
			// The creator icon shows only when userId is 0, and the unread icon only when it is
			// not.
			BindingAdapters.setVisible(this.creatorIcon, userOverviewUserIdJavaLangObjectNull);
			BindingAdapters.setVisible(this.unreadIcon, userOverviewUserIdJavaLangObjectNull1);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.creatorName, userOverviewDisplayName);
			// The name is first set by the stock adapter and then passed to setTextOrGone with the
			// same value.
			BindingAdapters.setTextOrGone(this.creatorName, userOverviewDisplayName);
		}
		if ((dirtyFlags & 0x49L) != 0) {
			android.databinding.adapters.TextViewBindingAdapter.setText(this.createdDateText, fragmentFormatDateCreatedDate);
		}
		if ((dirtyFlags & 0x41L) != 0) {
			BindingAdapters.setVisible(this.createdDateText, createdDateJavaLangObjectNull);
		}
		if ((dirtyFlags & 0x42L) != 0) {
			BindingAdapters.setTextOrGone(this.headlineText, broadcastInfoHeadline);
			// The headline goes through two app adapters in this order, each receiving the same
			// possibly null string.
			ManagerBroadcastReportFragment.setTextIfNotNull(this.headlineText, broadcastInfoHeadline);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.attachedTagText, attachedTagTextAndroidStringSurveyAttachedTagAttachedTagTextAndroidStringNewsletterAttachedTag);
		}
		if ((dirtyFlags & 0x40L) != 0) {
			// The background depends on no variable, so it is built only on a full refresh, once
			// per invalidateAll.
			android.databinding.adapters.ViewBindingAdapter.setBackground(this.rootLayout, ViewUtils.createSelectableBackground());
		}
		if ((dirtyFlags & 0x44L) != 0) {
			// The attached-tag label's visibility follows the priority flag, while its text
			// follows the survey list under 0x42.
			BindingAdapters.setVisible(this.attachedTagText, dynamicUtilSafeUnboxPriority);
		}
	}

	@NonNull
	public static ItemManagerBroadcastBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static ItemManagerBroadcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		// Inflates with no parent and does not attach, so the caller must add the row to a
		// container.
		return bind(inflater.inflate(R.layout.item_manager_broadcast, null, false), bindingComponent);
	}
	@NonNull
	public static ItemManagerBroadcastBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// Rejects any view whose tag is not this layout's marker, with a RuntimeException that
		// includes the tag it found.
		if (!"layout/item_manager_broadcast_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ItemManagerBroadcastBinding(bindingComponent, view);
	}
}
