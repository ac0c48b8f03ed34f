/*
 * Holds the views of one discussion comment row and wires five of them for clicks. Three variables
 * come in through setters. The view holder becomes the tag of each clickable view, the primary
 * colour is applied to the four action texts, and the event handler is kept for click time. Each
 * setter sets its dirty bit and schedules a rebind, and executeBindings uses the bits to touch
 * only the affected views. The four click listeners are attached only on a full invalidate, and a
 * click reaches _internalCallbackOnClick with its listener's source id, which picks the handler
 * method.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.discussions.DiscussionCommentViewHolder;
import com.garlevio.android.voicestorm.discussions.ItemCommentViewBinder;
import com.sage.voices.R;

/**
 * One discussion comment row. The like, reply, show-replies and show-previous-replies texts and the
 * like count carry the view holder as their tag, pass clicks to the event handler (both replies
 * texts to onShowRepliesClick, the like count to onViewDiscussionClick, which lists the likers)
 * and the texts are drawn in the primary colour. Everything else is filled by
 * ItemCommentViewBinder.
 */
public class ItemInternalDiscussionCommentBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with layout ids are mapped to slots 5 to 21; slots 1 to 4 hold the four texts the
        // bindings write to, which are found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.message_top_divider, 5);
        sViewsWithIds.put(R.id.message_text, 6);
        sViewsWithIds.put(R.id.message_bottom_divider, 7);
        sViewsWithIds.put(R.id.comment_container, 8);
        sViewsWithIds.put(R.id.avatar, 9);
        sViewsWithIds.put(R.id.comment_content, 10);
        sViewsWithIds.put(R.id.comment_text, 11);
        sViewsWithIds.put(R.id.actions_container, 12);
        sViewsWithIds.put(R.id.date_text, 13);
        sViewsWithIds.put(R.id.edited_divider, 14);
        sViewsWithIds.put(R.id.edited_label, 15);
        sViewsWithIds.put(R.id.action_divider, 16);
        sViewsWithIds.put(R.id.like_count_container, 17);
        sViewsWithIds.put(R.id.like_icon, 18);
        sViewsWithIds.put(R.id.like_count_text, 19);
        sViewsWithIds.put(R.id.replies_container, 20);
        sViewsWithIds.put(R.id.comment_replies_container, 21);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView actionDivider;
    @NonNull
    public final LinearLayout actionsContainer;
    @NonNull
    public final ImageView avatar;
    @NonNull
    public final LinearLayout commentContainer;
    @NonNull
    public final LinearLayout commentContent;
    @NonNull
    public final FrameLayout commentRepliesContainer;
    @NonNull
    public final TextView commentShowPreviousReplies;
    @NonNull
    public final TextView commentText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final TextView editedDivider;
    @NonNull
    public final TextView editedLabel;
    @NonNull
    public final TextView likeButton;
    @NonNull
    public final LinearLayout likeCountContainer;
    @NonNull
    public final TextView likeCountText;
    @NonNull
    public final ImageView likeIcon;
    @NonNull
    public final View messageBottomDivider;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final View messageTopDivider;
    @NonNull
    public final LinearLayout repliesContainer;
    @NonNull
    public final TextView replyButton;
    @NonNull
    public final TextView showRepliesText;
    /**
     * The four listeners differ only in their source ids, 1 to 4, and that id selects the handler
     * method in _internalCallbackOnClick.
     */
    @Nullable
    private final View.OnClickListener mLikeClickListener;
    @Nullable
    private final View.OnClickListener mReplyClickListener;
    @Nullable
    private final View.OnClickListener mShowRepliesClickListener;
    @Nullable
    private final View.OnClickListener mLikesClickListener;
    @Nullable
    private DiscussionCommentViewHolder mViewHolder;
    @Nullable
    private Integer mPrimaryColor;
    @Nullable
    private ItemCommentViewBinder.EventHandler mEventHandler;
    /**
     * The -1 lasts only until the constructor's invalidateAll sets 0x8; the flag map at the end of
     * the class lists the bits.
     */
    private long mDirtyFlags = -1L;

    public ItemInternalDiscussionCommentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // There are 22 slots: the root, the four bound texts and seventeen views located by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.likeButton = (TextView) bindings[1];
        // The bound texts lose their binding marker tags here, and executeBindings later reuses
        // the tag for the view holder.
        this.likeButton.setTag(null);
        this.replyButton = (TextView) bindings[2];
        this.replyButton.setTag(null);
        this.showRepliesText = (TextView) bindings[3];
        this.showRepliesText.setTag(null);
        this.commentShowPreviousReplies = (TextView) bindings[4];
        this.commentShowPreviousReplies.setTag(null);
        this.messageTopDivider = (View) bindings[5];
        this.messageText = (TextView) bindings[6];
        this.messageBottomDivider = (View) bindings[7];
        this.commentContainer = (LinearLayout) bindings[8];
        this.avatar = (ImageView) bindings[9];
        this.commentContent = (LinearLayout) bindings[10];
        this.commentText = (TextView) bindings[11];
        this.actionsContainer = (LinearLayout) bindings[12];
        this.dateText = (TextView) bindings[13];
        this.editedDivider = (TextView) bindings[14];
        this.editedLabel = (TextView) bindings[15];
        this.actionDivider = (TextView) bindings[16];
        this.likeCountContainer = (LinearLayout) bindings[17];
        this.likeIcon = (ImageView) bindings[18];
        this.likeCountText = (TextView) bindings[19];
        this.repliesContainer = (LinearLayout) bindings[20];
        this.commentRepliesContainer = (FrameLayout) bindings[21];
        setRootTag(root);
        // Each listener wraps this binding with a fixed source id; the show-replies listener is
        // later shared by two views.
        mLikeClickListener = new OnClickListener(this, 1);
        mReplyClickListener = new OnClickListener(this, 2);
        mShowRepliesClickListener = new OnClickListener(this, 3);
        mLikesClickListener = new OnClickListener(this, 4);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // All pending bits are replaced with 0x8, which every mask in executeBindings includes, so
        // the next pass rewrites tags, colours and listeners.
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Setting only the event handler still reports pending and schedules a pass, and that
            // pass clears bit 0x4 without touching a view.
            return mDirtyFlags != 0;
        }
    }

    public void setViewHolder(@Nullable DiscussionCommentViewHolder viewHolder) {
        this.mViewHolder = viewHolder;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Property callbacks are told with the view holder's variable id, the same id that
        // setVariable routes here.
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Nullable
    public DiscussionCommentViewHolder getViewHolder() {
        return mViewHolder;
    }

    public void setPrimaryColor(@Nullable Integer primaryColor) {
        this.mPrimaryColor = primaryColor;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }

    public void setEventHandler(@Nullable ItemCommentViewBinder.EventHandler eventHandler) {
        this.mEventHandler = eventHandler;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Nullable
    public ItemCommentViewBinder.EventHandler getEventHandler() {
        return mEventHandler;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids are matched in turn and each value is cast to its setter's type, so a wrong type for
        // a known id throws ClassCastException; unknown ids return false.
        if (77 == variableId) {
            setViewHolder((DiscussionCommentViewHolder) variable);
        } else if (56 == variableId) {
            setPrimaryColor((Integer) variable);
        } else if (25 == variableId) {
            setEventHandler((ItemCommentViewBinder.EventHandler) variable);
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
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock keeps a bit set by a concurrent setter for the
            // next pass instead of losing it.
            mDirtyFlags = 0;
        }
        DiscussionCommentViewHolder viewHolder = mViewHolder;
        Integer primaryColor = mPrimaryColor;
        // The handlers find the row through the clicked view's tag.
        if ((dirtyFlags & 0x9L) != 0) {
            // Mask 0x9 means view holder or full invalidate. Example: setViewHolder alone gives
            // 0x1, and 0x1 & 0x9 is nonzero, so all five views get the new holder, while 0x1 & 0xa
            // and 0x1 & 0x8 are both 0.
            this.likeButton.setTag(viewHolder);
            this.replyButton.setTag(viewHolder);
            this.showRepliesText.setTag(viewHolder);
            this.commentShowPreviousReplies.setTag(viewHolder);
            // The like count container gets the holder as its tag but no text colour.
            this.likeCountContainer.setTag(viewHolder);
        }
        // A null colour keeps the layout's text colours.
        if ((dirtyFlags & 0xaL) != 0 && primaryColor != null) {
            // The Integer is unboxed to an ARGB colour int for setTextColor.
            this.likeButton.setTextColor(primaryColor);
            this.replyButton.setTextColor(primaryColor);
            this.showRepliesText.setTextColor(primaryColor);
            this.commentShowPreviousReplies.setTextColor(primaryColor);
        }
        // The listeners read the handler at click time, so they are attached once.
        if ((dirtyFlags & 0x8L) != 0) {
            this.likeButton.setOnClickListener(mLikeClickListener);
            this.replyButton.setOnClickListener(mReplyClickListener);
            this.showRepliesText.setOnClickListener(mShowRepliesClickListener);
            this.commentShowPreviousReplies.setOnClickListener(mShowRepliesClickListener);
            this.likeCountContainer.setOnClickListener(mLikesClickListener);
        }
    }

    /**
     * Clicks made before an event handler is set do nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // The handler is read once into a local, so the null check and the call use the same
        // instance even if setEventHandler runs in between.
        ItemCommentViewBinder.EventHandler eventHandler = mEventHandler;
        if (eventHandler == null) {
            return;
        }
        // Source ids come from the listeners built in the constructor; an id outside 1 to 4 falls
        // through every case and does nothing.
        switch (sourceId) {
            case 1:
                eventHandler.onLikeClick(callbackArg_0);
                break;
            case 2:
                eventHandler.onReplyClick(callbackArg_0);
                break;
            case 3:
                eventHandler.onShowRepliesClick(callbackArg_0);
                break;
            case 4:
                eventHandler.onViewDiscussionClick(callbackArg_0);
                break;
        }
    }

    @NonNull
    public static ItemInternalDiscussionCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // This overload uses the default binding component; the four-argument overload lets
        // callers supply their own.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemInternalDiscussionCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns this binding type for it.
        return DataBindingUtil.inflate(inflater, R.layout.item_internal_discussion_comment, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemInternalDiscussionCommentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; otherwise it throws with the tag it
        // found.
        if (!"layout/item_internal_discussion_comment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemInternalDiscussionCommentBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewHolder
        flag 1 (0x2L): primaryColor
        flag 2 (0x4L): eventHandler
        flag 3 (0x8L): invalidate all
    flag mapping end*/
}
