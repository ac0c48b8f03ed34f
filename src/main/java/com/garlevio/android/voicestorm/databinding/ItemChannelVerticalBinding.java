/*
 * Maps the views of a vertical channel row (user, name, checkbox, provider text, a barrier and an
 * avatar) and binds a DsApiUserChannel to the avatar image. setChannel, or setVariable with id 10,
 * stores the channel and requests a rebind. executeBindings applies a selectable background only
 * on a full invalidation and reloads the channel image when either the channel or a full
 * invalidation is pending. The text views, checkbox and barrier are exposed for callers; nothing
 * here writes their content.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Barrier;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.sage.voices.R;

public class ItemChannelVerticalBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.channel_user, 2);
        viewIdMap.put(R.id.channel_name, 3);
        viewIdMap.put(R.id.channel_check, 4);
        viewIdMap.put(R.id.channel_provider, 5);
        // Five views are located by id into slots 2 to 6; slot 0 is the root and slot 1 the
        // avatar, giving the seven slots the constructor asks for.
        viewIdMap.put(R.id.channel_barrier_buttons, 6);
    }

    @NonNull
    public final Barrier buttonBarrier;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView providerText;

    @NonNull
    public final TextView userText;
    /**
     * Bit 0x2 marks a channel change and 0x8 a full invalidation.
     */
    private long dirtyFlags = -1L;

    public ItemChannelVerticalBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includedLayouts, viewIdMap);
        this.buttonBarrier = (Barrier) bindings[6];
        this.checkBox = (CheckBox) bindings[4];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatarImage = (ImageView) bindings[1];
        this.avatarImage.setTag(null);
        this.nameText = (TextView) bindings[3];
        this.providerText = (TextView) bindings[5];
        this.userText = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x8 drops a pending channel bit, which is harmless because 0x8 alone
            // passes both masks in executeBindings.
            dirtyFlags = 0x8L;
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
    private DsApiUserChannel channel;

    public void setChannel(@Nullable DsApiUserChannel Channel) {
        this.channel = Channel;
        synchronized (this) {
            // ORed so a pending full invalidation is kept: 0x8 | 0x2 gives 0xa.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Nullable
    public DsApiUserChannel getChannel() {
        return this.channel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 10 is accepted; any other id returns false, and a value of the wrong type fails
        // the cast.
        if (10 == variableId) {
            setChannel((DsApiUserChannel) variable);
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
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DsApiUserChannel channel = this.channel;

        // Only a full invalidation recreates the background. Example: a setChannel call after the
        // first bind leaves flags at 0x2, so 0x2 & 0x8 = 0 skips this block while 0x2 & 0xa = 0x2
        // reloads the image.
        if ((dirtyFlags & 0x8L) != 0) {
            ViewBindingAdapter.setBackground(this.rootLayout, ViewUtils.createSelectableBackground());
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // The channel is passed even when it is null.
            BindingAdapters.bindChannelImage(this.avatarImage, channel);
        }
    }

    @NonNull
    public static ItemChannelVerticalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemChannelVerticalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_channel_vertical, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemChannelVerticalBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without exactly this tag, including one with no tag, makes bind throw.
        if (!"layout/item_channel_vertical_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemChannelVerticalBinding(bindingComponent, view);
    }

}
