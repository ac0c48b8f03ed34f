/*
 * Shows one share-post channel as a clickable avatar, and passes the holder's checked state to the
 * root's visibility. setHolder, or setVariable with id 11, stores a SharePostChannelHolder and
 * requests a rebind. executeBindings then reads the holder's channel, the channel's provider and
 * the checked flag, and writes the content description, click listener, channel image and root
 * visibility in one pass. A single OnClickListenerImpl is created lazily and pointed at the
 * current holder on each bind, so clicks reach the holder most recently bound.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.sharepost.SharePostChannelHolder;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.sage.voices.R;

public class ItemChannelHorizontalBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdMap = null;

    @NonNull
    public final ImageView avatarImage;
    /**
     * Bit 0x1 marks a holder change and 0x2 a full invalidation; both feed the 0x3 mask in
     * executeBindings.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public ItemChannelHorizontalBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, includedLayouts, viewIdMap);
        this.avatarImage = (ImageView) bindings[1];
        this.avatarImage.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Nullable
    private SharePostChannelHolder holder;

    public void setHolder(@Nullable SharePostChannelHolder Holder) {
        this.holder = Holder;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (11 == variableId) {
            setHolder((SharePostChannelHolder) variable);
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
        String holderChannelProvider = null;
        long dirtyFlags = 0;
        OnClickListenerImpl holderOnChannelClickAndroidViewViewOnClickListener = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean holderChecked = false;
        DsApiUserChannel holderChannel = null;
        DsApiEnums.ChannelTypeEnum holderChannelProviderEnum = null;
        SharePostChannelHolder holder = this.holder;

        if ((dirtyFlags & 0x3L) != 0) {

                // The listener object is reused across binds; setValue returns it only for a
                // non-null holder, so with no holder the local stays null and the avatar gets no
                // click listener.
                if (holder != null) {
                    // read holder.onChannelClick(null)
                    holderOnChannelClickAndroidViewViewOnClickListener = (((onClickListener == null) ? (onClickListener = new OnClickListenerImpl()) : onClickListener).setValue(holder));
                    // read holder.channel
                    holderChannel = holder.channel;
                    // read holder.checked
                    holderChecked = holder.isChecked();
                }


                // Each read is null-guarded: with no holder, no channel or no provider the content
                // description stays null, and with no holder the checked flag stays false.
                if (holderChannel != null) {
                    // read holder.channel.provider
                    holderChannelProviderEnum = holderChannel.getProvider();
                }


                if (holderChannelProviderEnum != null) {
                    // read holder.channel.provider.name()
                    holderChannelProvider = holderChannelProviderEnum.name();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

                // The content description is only set when getBuildSdkInt() is at least 4.
                if(getBuildSdkInt() >= 4) {
                    this.avatarImage.setContentDescription(holderChannelProvider);
                }
            this.avatarImage.setOnClickListener(holderOnChannelClickAndroidViewViewOnClickListener);
            // bindChannelImage receives the channel even when it is null.
            BindingAdapters.bindChannelImage(this.avatarImage, holderChannel);
            // The root's visibility input is holder.isChecked(), or false when there is no holder.
            BindingAdapters.setVisible(this.rootLayout, holderChecked);
        }
    }

    @NonNull
    public static ItemChannelHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemChannelHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_channel_horizontal, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemChannelHorizontalBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/item_channel_horizontal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemChannelHorizontalBinding(bindingComponent, view);
    }
    /**
     * Forwards clicks to the holder given by the last setValue call; returning null for a null
     * holder leaves the view with no listener instead of one whose onClick would dereference a
     * null holder.
     */
    public static class OnClickListenerImpl implements View.OnClickListener{
        private SharePostChannelHolder holder;
        public OnClickListenerImpl setValue(SharePostChannelHolder holder) {
            this.holder = holder;
            return holder == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            this.holder.onChannelClick(view);
        }
    }
    /**
     * Created on the first bind that has a holder, then kept and reused for the life of the
     * binding.
     */
    private OnClickListenerImpl onClickListener;
}
