/*
 * Binds a user row: a circular avatar, a name and a subtitle, driven by four variables set through
 * the setters or through setVariable(). Each setter records its dirty bit and requests a rebind.
 * executeBindings() then updates only the views whose inputs changed. The avatar reloads when
 * images or userId change (mask 0x19), the name when name changes (0x12) and the subtitle when
 * subtitle changes (0x14). A full invalidation hits all three masks. The name view's visibility
 * follows whether the name is non-null.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.sage.voices.R;

import java.util.Map;

public class ItemUserBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @Nullable
    private Map<String,com.garlevio.dsapi.v1.type.DsApiImageInfo> mImages;
    @Nullable
    private String mName;
    @Nullable
    private String mSubtitle;
    /**
     * This is a primitive, so it is 0 until setUserId() is called. On a full invalidation before
     * that call, 0 is passed to the avatar load.
     */
    @Nullable
    private long mUserId;
    private long mDirtyFlags = -1L;

    public ItemUserBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // sViewsWithIds is null because every view used here is tagged. The 4 slots hold the root,
        // avatar, subtitle and name, in that index order.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatar = (ImageView) bindings[1];
        this.avatar.setTag(null);
        this.nameText = (TextView) bindings[3];
        this.nameText.setTag(null);
        this.subtitleText = (TextView) bindings[2];
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is part of every mask used in executeBindings() (0x12, 0x14 and 0x19), so a
            // full invalidation rebinds all three views.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setImages(@Nullable Map<String,DsApiImageInfo> Images) {
        this.mImages = Images;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    public void setName(@Nullable String Name) {
        this.mName = Name;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    public void setSubtitle(@Nullable String Subtitle) {
        this.mSubtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    public void setUserId(long UserId) {
        this.mUserId = UserId;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(73);
        super.requestRebind();
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final ImageView avatar;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView subtitleText;
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (34 == variableId) {
            setImages((Map<String,DsApiImageInfo>) variable);
        } else if (24 == variableId) {
            setName((String) variable);
        } else if (50 == variableId) {
            setSubtitle((String) variable);
        } else if (73 == variableId) {
            // The value is unboxed from Long, so a null variable throws NullPointerException
            // instead of clearing the id.
            setUserId((Long) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fields are copied into locals so that one pass uses a consistent set of values, even
        // if a setter runs partway through.
        Map<String,DsApiImageInfo> images = mImages;
        String name = mName;
        String subtitle = mSubtitle;
        long userId = mUserId;
        boolean hasName = false;
        // hasName is computed only under mask 0x12, the same mask as the section that uses it, so
        // the false default is never applied by mistake.
        if ((dirtyFlags & 0x12L) != 0) {
            hasName = name != null;
        }

        // Mask 0x19 is images 0x1 plus userId 0x8 plus invalidate-all 0x10. For example,
        // setUserId(5) alone leaves flags 0x8. The avatar reloads, while 0x8 & 0x12 and 0x8 & 0x14
        // are both 0, so neither text view is touched.
        if ((dirtyFlags & 0x19L) != 0) {
            // The call passes the images map, the "drawable/ic_user" resource name, the user id
            // and the "circle" transformation to loadMappedImage(). There is no load listener.
            BindingAdapters.loadMappedImage(this.avatar, images, "drawable/ic_user", (BindingAdapters.OnImageLoadedListener) null, (long) userId, BindingAdapters.transformationFor("circle"));
        }
        if ((dirtyFlags & 0x12L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, name);
            // The test is only for null, so an empty string still counts as having a name and the
            // view stays visible.
            BindingAdapters.setVisible(this.nameText, hasName);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // Only the subtitle text is updated; its visibility is not changed here.
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
    }

    @NonNull
    public static ItemUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemUserBinding) DataBindingUtil.inflate(inflater, R.layout.item_user, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemUserBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged exactly "layout/item_user_0" is accepted. Any other tag throws.
        if (!"layout/item_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemUserBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): images
        flag 1 (0x2L): name
        flag 2 (0x4L): subtitle
        flag 3 (0x8L): userId
        flag 4 (0x10L): invalidate all
    flag mapping end*/
}
