/*
 * Holds the views of the item_broadcast_report_recipients layout and loads one user's profile
 * pictures into the image view. Callers get an instance through inflate or bind; bind checks the
 * root tag, and the constructor maps the views and marks everything dirty. setUser, or setVariable
 * with id 74, stores the user, sets a dirty bit and requests a rebind. executeBindings later takes
 * and clears the bits under the object's lock and, if any relevant bit was set, loads the mapped
 * image, so dirtyFlags is the state shared between the setters and the bind pass.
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
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.sage.voices.R;

import java.util.HashMap;

public class ItemBroadcastReportRecipientsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // Only recipient_name is located by id, into slot 2 of the three-slot bindings array; slot
        // 0 is the root and slot 1 the profile image.
        viewIdMap.put(R.id.recipient_name, 2);
    }

    @NonNull
    public final ImageView profileImage;

    @NonNull
    public final TextView recipientName;
    /**
     * Bit 0x1 marks a user change and 0x2 a full invalidation; the constructor replaces this
     * all-ones start value through invalidateAll.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public ItemBroadcastReportRecipientsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.profileImage = (ImageView) bindings[1];
        this.profileImage.setTag(null);
        this.recipientName = (TextView) bindings[2];
        setRootTag(root);
        // Forces a first bind, so the image view is loaded with null images and user id 0 even if
        // setUser is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, dropping any pending user bit, which is harmless because
            // 0x2 alone still passes the 0x3 mask in executeBindings.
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
    private DsApiUserOverview user;

    public void setUser(@Nullable DsApiUserOverview User) {
        this.user = User;
        synchronized (this) {
            // ORed so a pending full invalidation is kept: 0x2 | 0x1 gives 0x3.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(74);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 74 is accepted; any other id returns false and leaves the binding unchanged, and
        // a value of the wrong type fails the cast.
        if (74 == variableId) {
            setUser((DsApiUserOverview) variable);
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
            // Snapshot and clear happen together under the lock, so a setter called during the
            // bind sets a fresh bit that the next pass will see.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HashMap<String, DsApiImageInfo> userImages = null;
        long userUserId = 0;
        DsApiUserOverview user = this.user;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null user both locals keep their defaults, so loadMappedImage receives
                // null images and user id 0.
                if (user != null) {
                    // read user.profilePictureImages
                    userImages = user.profilePictureImages;
                    // read user.userId
                    userUserId = user.userId;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Passes the "drawable/ic_user" resource name, no load listener and the "circle"
            // transformation along with the user's images and id.
            BindingAdapters.loadMappedImage(this.profileImage, userImages, "drawable/ic_user", (BindingAdapters.OnImageLoadedListener) null, userUserId, BindingAdapters.transformationFor("circle"));
        }
    }

    @NonNull
    public static ItemBroadcastReportRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemBroadcastReportRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_broadcast_report_recipients, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemBroadcastReportRecipientsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemBroadcastReportRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_broadcast_report_recipients, null, false), bindingComponent);
    }

    @NonNull
    public static ItemBroadcastReportRecipientsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this tag; a missing or different tag throws before any view
        // is mapped.
        if (!"layout/item_broadcast_report_recipients_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemBroadcastReportRecipientsBinding(bindingComponent, view);
    }
}
