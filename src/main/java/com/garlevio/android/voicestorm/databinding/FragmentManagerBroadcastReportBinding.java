/*
 * Binds the manager broadcast report layout to a broadcast's details, its date, a creator's user
 * overview and the owning ManagerBroadcastReportFragment. Each setter stores its value, raises one
 * bit in mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits,
 * updates only the views whose inputs changed, and finally runs the included attachment preview
 * binding. Formatting of the headline, message, date and recipients is handed to static and
 * instance methods of the fragment. Clicks on the details text and the stats layout return through
 * _internalCallbackOnClick, which reads the fragment at click time.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class FragmentManagerBroadcastReportBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seventeen binding slots in all; slot 1, the content layout, holds an include whose
        // binding is stored in slot 12.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(17);
        sIncludes.setIncludes(1, 
            new String[] {"broadcast_attachment_preview"},
            new int[] {12},
            new int[] {com.sage.voices.R.layout.broadcast_attachment_preview});
        // Views found by id alone, with no bound values, placed in slots 13 to 16.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.sage.voices.R.id.broadcast_report_scroll, 13);
        sViewsWithIds.put(com.sage.voices.R.id.creator_layout, 14);
        sViewsWithIds.put(com.sage.voices.R.id.documents_view, 15);
        sViewsWithIds.put(com.sage.voices.R.id.broadcast_detail_stats, 16);
    }
    // views
    @NonNull
    public final android.widget.TextView viewDetailsText;
    /**
     * Child binding of the included preview; invalidateAll, hasPendingBindings and executeBindings
     * all forward to it.
     */
    @Nullable
    public final com.garlevio.android.voicestorm.databinding.BroadcastAttachmentPreviewBinding attachmentPreview;
    @NonNull
    public final android.widget.ImageView anonymousIcon;
    @NonNull
    public final android.widget.TextView dateText;
    @NonNull
    public final android.widget.ImageView userIcon;
    @NonNull
    public final android.widget.TextView userNameText;
    @NonNull
    public final android.widget.LinearLayout detailStatsLayout;
    @NonNull
    public final android.widget.TextView recipientsText;
    @NonNull
    public final android.widget.ImageView priorityIcon;
    @NonNull
    public final android.support.v4.widget.SwipeRefreshLayout refreshLayout;
    @NonNull
    public final android.support.v4.widget.NestedScrollView scrollView;
    @NonNull
    public final android.widget.LinearLayout statsLayout;
    @NonNull
    public final android.widget.LinearLayout creatorLayout;
    @NonNull
    public final com.garlevio.android.voicestorm.customviews.DocumentsView documentsView;
    @NonNull
    private final android.widget.LinearLayout contentLayout;
    @NonNull
    private final android.widget.TextView headlineText;
    @NonNull
    private final android.widget.TextView messageText;
    // variables
    @Nullable
    private com.garlevio.dsapi.v1.type.DsApiBroadcastDetails mBroadcastDetails;
    @Nullable
    private java.util.Date mDate;
    /**
     * Read by executeBindings and again by each click callback at click time, so a null fragment
     * turns both clicks into no-ops.
     */
    @Nullable
    private com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment mFragment;
    @Nullable
    private com.garlevio.dsapi.v1.type.DsApiCommunityInfo mCommunityInfo;
    @Nullable
    private com.garlevio.dsapi.v1.type.DsApiUserOverview mUserOverview;
    // OnClickListener
    @Nullable
    private final android.view.View.OnClickListener statsClickCallback;
    /**
     * Created once in the constructor with source id 1.
     */
    @Nullable
    private final android.view.View.OnClickListener viewDetailsClickCallback;

    // dirty bits: 0x1 attachment preview, 0x2 broadcast details, 0x4 date, 0x8 fragment,
    // 0x20 user overview, 0x40 everything, 0x80/0x100 divisions absent/present
    private long mDirtyFlags = -1L;

    /**
     * The third super argument reserves one observed local field, and onFieldChange treats slot 0
     * as the included preview.
     */
    public FragmentManagerBroadcastReportBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Gathers the root's views into 17 slots; each cast below depends on the slot numbers
        // matching the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.viewDetailsText = (android.widget.TextView) bindings[10];
        // Each view that receives bound values has its tag cleared; the id-only views in slots 13
        // to 16 are left as they are.
        this.viewDetailsText.setTag(null);
        this.attachmentPreview = (com.garlevio.android.voicestorm.databinding.BroadcastAttachmentPreviewBinding) bindings[12];
        // Registers the include as a contained child of this binding.
        setContainedBinding(this.attachmentPreview);
        this.anonymousIcon = (android.widget.ImageView) bindings[3];
        this.anonymousIcon.setTag(null);
        this.dateText = (android.widget.TextView) bindings[9];
        this.dateText.setTag(null);
        this.userIcon = (android.widget.ImageView) bindings[2];
        this.userIcon.setTag(null);
        this.userNameText = (android.widget.TextView) bindings[5];
        this.userNameText.setTag(null);
        this.detailStatsLayout = (android.widget.LinearLayout) bindings[16];
        this.recipientsText = (android.widget.TextView) bindings[6];
        this.recipientsText.setTag(null);
        this.priorityIcon = (android.widget.ImageView) bindings[4];
        this.priorityIcon.setTag(null);
        this.refreshLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.scrollView = (android.support.v4.widget.NestedScrollView) bindings[13];
        this.statsLayout = (android.widget.LinearLayout) bindings[11];
        this.statsLayout.setTag(null);
        this.creatorLayout = (android.widget.LinearLayout) bindings[14];
        this.documentsView = (com.garlevio.android.voicestorm.customviews.DocumentsView) bindings[15];
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.headlineText = (android.widget.TextView) bindings[7];
        this.headlineText.setTag(null);
        this.messageText = (android.widget.TextView) bindings[8];
        this.messageText.setTag(null);
        setRootTag(root);
        // listeners
        statsClickCallback = new android.databinding.generated.callback.OnClickListener(this, 2);
        viewDetailsClickCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Forces a first full pass, so every view is filled even before any variable is set.
        invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x40 rather than adding to them. Every mask in
     * executeBindings includes 0x40, so the next pass recomputes every view. The included preview
     * is invalidated too, before the rebind is scheduled.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        attachmentPreview.invalidateAll();
        requestRebind();
    }

    /**
     * Work is pending when this binding has any dirty bit or the included preview still has
     * pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (attachmentPreview.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the details and marks bit 0x2, which covers headline, message, priority and
     * recipients. It then notifies property id 18 and schedules a rebind; the other setters follow
     * the same order with their own bits and ids.
     */
    public void setBroadcastDetails(@Nullable com.garlevio.dsapi.v1.type.DsApiBroadcastDetails BroadcastDetails) {
        this.mBroadcastDetails = BroadcastDetails;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    /**
     * Bit 0x4 drives only the date text and its visibility.
     */
    public void setDate(@Nullable java.util.Date Date) {
        this.mDate = Date;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    /**
     * Bit 0x8 refreshes the recipients description and the refresh listener; the click callbacks
     * pick up the new fragment by themselves.
     */
    public void setFragment(@Nullable com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment Fragment) {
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
    /**
     * Bit 0x20 drives the user name text and the anonymous and user icons.
     */
    public void setUserOverview(@Nullable com.garlevio.dsapi.v1.type.DsApiUserOverview UserOverview) {
        this.mUserOverview = UserOverview;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(74);
        super.requestRebind();
    }

    /**
     * Maps variable ids to setters: 18 details, 16 date, 30 fragment, 83 community info, 74 user
     * overview. Any other id returns false, so the caller learns the layout has no such variable.
     * A value of the wrong type fails with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (18 == variableId) {
            setBroadcastDetails((com.garlevio.dsapi.v1.type.DsApiBroadcastDetails) variable);
        }
        else if (16 == variableId) {
            setDate((java.util.Date) variable);
        }
        else if (30 == variableId) {
            setFragment((com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment) variable);
        }
        else if (83 == variableId) {
            setCommunityInfo((com.garlevio.dsapi.v1.type.DsApiCommunityInfo) variable);
        }
        else if (74 == variableId) {
            setUserOverview((com.garlevio.dsapi.v1.type.DsApiUserOverview) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local slot 0, the included attachment preview, is observed; changes from any other
        // slot are ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeAttachment((com.garlevio.android.voicestorm.databinding.BroadcastAttachmentPreviewBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 counts: it raises bit 0x1 and returns true so that a rebind is scheduled. No
     * mask below tests 0x1, but every pass ends by executing the included binding.
     */
    private boolean onChangeAttachment(com.garlevio.android.voicestorm.databinding.BroadcastAttachmentPreviewBinding Attachment, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock, so a setter that runs during this pass raises
        // bits for the next pass and nothing is lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.garlevio.dsapi.v1.type.DsApiBroadcastDetails broadcastDetails = mBroadcastDetails;
        java.lang.String formattedHeadline = null;
        java.lang.String formattedMessage = null;
        java.util.Date date = mDate;
        java.lang.String customMessage = null;
        boolean hasDate = false;
        com.garlevio.dsapi.v1.type.DsApiEnums.UserNotificationPriorityEnum priority = null;
        java.lang.CharSequence formattedDate = null;
        com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment fragment = mFragment;
        java.lang.String headline = null;
        java.lang.String recipientsDescription = null;
        com.garlevio.dsapi.v1.type.DsApiUserOverview userOverview = mUserOverview;
        boolean hasDivisions = false;
        com.garlevio.dsapi.v1.type.DsApiUserOverview orgHierarchyManager = null;

        // Mask 0x4a means details, fragment or full rebind, because the recipients description
        // depends on both the details and the fragment.
        if ((dirtyFlags & 0x4aL) != 0) {
            // Mask 0x42 means details or full rebind. With null details, the message, headline and
            // priority stay null, and formatText is called with null.
            if ((dirtyFlags & 0x42L) != 0) {
                if (broadcastDetails != null) {
                    customMessage = broadcastDetails.customMessage;
                    priority = broadcastDetails.getPriority();
                    headline = broadcastDetails.headline;
                }
                formattedMessage = com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment.formatText(customMessage);
                formattedHeadline = com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment.formatText(headline);
            }
            com.garlevio.dsapi.v1.type.DsApiBroadcastRecipients recipients = null;
            java.util.ArrayList<com.garlevio.dsapi.v1.type.DsApiDivision> divisions = null;
            if (broadcastDetails != null) {
                divisions = broadcastDetails.divisions;
                recipients = broadcastDetails.recipients;
            }
            // Records whether divisions exist as bit 0x100 or bit 0x80, on the local copy of the
            // bits only. A non-null but empty list still counts as present.
            if ((dirtyFlags & 0x42L) != 0) {
                hasDivisions = divisions != null;
                if (hasDivisions) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
            }
            com.garlevio.dsapi.v1.type.DsApiEnums.OrganizationalSearchTypeEnum orgHierarchyType = null;
            if (recipients != null) {
                orgHierarchyManager = recipients.orgHierarchyManager;
                orgHierarchyType = recipients.getOrgHierarchyType();
            }
            // The manager name is null when there are no recipients or no manager.
            java.lang.String managerName = orgHierarchyManager != null ? orgHierarchyManager.displayName : null;
            // Without a fragment the description stays null, so the recipients text is cleared
            // below.
            if (fragment != null) {
                recipientsDescription = fragment.formatRecipients(divisions, managerName, orgHierarchyType);
            }
        }
        // Mask 0x44 means date or full rebind; formatDate is called even when the date is null,
        // while hasDate hides the view.
        if ((dirtyFlags & 0x44L) != 0) {
            hasDate = date != null;
            formattedDate = com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment.formatDate(date);
        }
        boolean hasUser = false;
        java.lang.String userDisplayName = null;
        boolean isAnonymous = false;
        // Mask 0x60 means user overview or full rebind. A missing overview leaves userId at 0, the
        // same as an overview whose id is 0. For example, userId 0 shows the anonymous icon and
        // hides the user icon, while userId 42 does the reverse.
        if ((dirtyFlags & 0x60L) != 0) {
            long userId = 0L;
            if (userOverview != null) {
                userDisplayName = userOverview.displayName;
                userId = userOverview.userId;
            }
            hasUser = userId != 0L;
            isAnonymous = userId == 0L;
        }
        // recipients are shown when divisions are present, otherwise only when a manager is set
        boolean showRecipients = (dirtyFlags & 0x80L) != 0 ? orgHierarchyManager != null : false;
        // When the details have changed there are three cases. Non-null divisions give true. Null
        // divisions with a manager give true through bit 0x80. Both null give false. When 0x42 is
        // clean the value is reset to false, and the only block that reads it is then skipped.
        if ((dirtyFlags & 0x42L) != 0) {
            if (hasDivisions) {
                showRecipients = true;
            }
        }
        else {
            showRecipients = false;
        }

        // Listeners are attached only on a full rebind, since the same two instances serve for the
        // whole life of the binding.
        if ((dirtyFlags & 0x40L) != 0) {
            this.viewDetailsText.setOnClickListener(viewDetailsClickCallback);
            this.statsLayout.setOnClickListener(statsClickCallback);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            com.garlevio.android.voicestorm.BindingAdapters.setVisible(this.anonymousIcon, isAnonymous);
            com.garlevio.android.voicestorm.BindingAdapters.setVisible(this.userIcon, hasUser);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.userNameText, userDisplayName);
            com.garlevio.android.voicestorm.BindingAdapters.setTextOrGone(this.userNameText, userDisplayName);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, formattedDate);
            com.garlevio.android.voicestorm.BindingAdapters.setVisible(this.dateText, hasDate);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            com.garlevio.android.voicestorm.BindingAdapters.setVisible(this.recipientsText, showRecipients);
            // Priority is null when the details are null, and setPriorityIcon receives that null.
            com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment.setPriorityIcon(this.priorityIcon, priority);
            com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment.setTextIfNotNull(this.headlineText, formattedHeadline);
            com.garlevio.android.voicestorm.BindingAdapters.setTextOrGone(this.headlineText, formattedHeadline);
            com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment.setTextIfNotNull(this.messageText, formattedMessage);
            com.garlevio.android.voicestorm.BindingAdapters.setTextOrGone(this.messageText, formattedMessage);
        }
        // The recipients text is written under 0x4a, a wider mask than its visibility (0x42),
        // because its content also depends on the fragment.
        if ((dirtyFlags & 0x4aL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.recipientsText, recipientsDescription);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            // The fragment is passed as the swipe-to-refresh listener, so its type must implement
            // OnRefreshListener; a null fragment passes null.
            this.refreshLayout.setOnRefreshListener(fragment);
        }
        // Runs the included preview's pending bindings on every pass, whatever bits were set.
        executeBindingsOn(attachmentPreview);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Dispatches on the source id each listener got in the constructor. Id 1, the details
        // text, asks the fragment to bind documents for the current details, which may be null. Id
        // 2, the stats layout, opens the stats. Any other id is ignored.
        switch(sourceId) {
            case 1: {
                com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;
                com.garlevio.dsapi.v1.type.DsApiBroadcastDetails broadcastDetails = mBroadcastDetails;

                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.bindDocuments(broadcastDetails);
                }
                break;
            }
            case 2: {
                com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;

                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.openStats();
                }
                break;
            }
        }
    }

    /**
     * Delegates with the default binding component from DataBindingUtil.
     */
    @NonNull
    public static FragmentManagerBroadcastReportBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates the report layout through DataBindingUtil, which returns this binding for the
     * inflated root; root and attachToRoot carry their usual LayoutInflater meaning.
     */
    @NonNull
    public static FragmentManagerBroadcastReportBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentManagerBroadcastReportBinding>inflate(inflater, com.sage.voices.R.layout.fragment_manager_broadcast_report, root, attachToRoot, bindingComponent);
    }
    /**
     * Binds an already inflated view. Its tag must equal the layout's tag string, otherwise a
     * RuntimeException naming the actual tag is thrown.
     */
    @NonNull
    public static FragmentManagerBroadcastReportBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/fragment_manager_broadcast_report_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentManagerBroadcastReportBinding(bindingComponent, view);
    }
}
