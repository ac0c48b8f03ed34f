/*
 * Binds a date and a user overview onto a creator header made of a posted-date text, a profile
 * image and a display-name text. setDate and setUser, or setVariable with their ids, store the
 * value, set one dirty bit and request a rebind. executeBindings later takes a snapshot of the
 * bits under the object's lock, clears them, and updates only the views whose source changed.
 * invalidateAll marks everything dirty, and the constructor calls it to force the first full pass.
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
import com.garlevio.android.voicestorm.customviews.CreatorView;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.sage.voices.R;

import java.util.Date;
import java.util.HashMap;

public class CreatorViewBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final TextView postedDate;
    @NonNull
    public final ImageView profileImage;
    @NonNull
    public final TextView displayName;
    @NonNull
    private final LinearLayout container;

    @Nullable
    private Date date;
    @Nullable
    private DsApiUserOverview user;

    /**
     * Bit 0x1 means the date changed, 0x2 means the user changed and 0x4 means everything. The
     * field starts with every bit set, and the constructor's invalidateAll replaces that with 0x4.
     */
    private long dirtyFlags = -1;
    public CreatorViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View[] roots) {
        super(bindingComponent, roots[0], 0);
        // Four slots are filled. With no id map, each view is found through its binding tag, and
        // slot 0 holds the profile image rather than the container.
        final Object[] bindings = mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds);
        this.postedDate = (TextView) bindings[3];
        this.postedDate.setTag(null);
        this.profileImage = (ImageView) bindings[0];
        this.profileImage.setTag(null);
        this.displayName = (TextView) bindings[2];
        this.displayName.setTag(null);
        this.container = (LinearLayout) bindings[1];
        this.container.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so any pending date or user bits fold into the single
            // all-dirty bit. That bit matches both masks, 0x5 and 0x6, in executeBindings.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void setDate(@Nullable Date date) {
        this.date = date;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Uses the same id that setVariable routes to setDate, so observers of that id hear about
        // the change.
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    public void setUser(@Nullable DsApiUserOverview user) {
        this.user = user;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(74);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // An unknown id returns false, which tells the caller the variable does not belong to this
        // layout. A value of the wrong type fails the cast.
        if (16 == variableId) {
            setDate((Date) variable);
        }
        else if (74 == variableId) {
            setUser((DsApiUserOverview) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The snapshot and reset happen under the lock. A setter running during binding
            // therefore sets fresh bits that survive for the next pass instead of being wiped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final Date date = this.date;
        DsApiUserOverview user = this.user;

        String postedDateString = null;
        boolean postedDateVisible = false;
        // Mask 0x5 matches a date change or invalidateAll. A user-only change (0x2) skips the date
        // work entirely.
        if ((dirtyFlags & 0x5L) != 0) {
            boolean hasDate = date != null;
            CharSequence dateString = CreatorView.formatDate(date);
            // The formatted date is inserted into a string resource. The text is made visible only
            // when the date is non-null.
            postedDateString = this.postedDate.getResources().getString(R.string.post_view_posted_date, dateString);
            postedDateVisible = hasDate;
        }
        HashMap<String, DsApiImageInfo> profilePictureImages = null;
        String displayName = null;
        long userId = 0L;
        boolean profileImageVisible = false;
        if ((dirtyFlags & 0x6L) != 0) {
            if (user != null) {
                profilePictureImages = user.profilePictureImages;
                displayName = user.displayName;
                userId = user.userId;
            }
            boolean hasProfilePictureImages = profilePictureImages != null;
            if ((dirtyFlags & 0x6L) != 0) {
                if(hasProfilePictureImages) {
                    // Bit 0x10 (has pictures) and bit 0x8 (no pictures) are set only on the local
                    // copy, not the field. They choose how visibility is computed below.
                    dirtyFlags |= dirtyFlags | 0x10L;
                } else {
                    dirtyFlags |= dirtyFlags | 0x8L;
                }
            }
        }
        // Without profile pictures the image is only shown for a known user id
        if ((dirtyFlags & 0x8L) != 0) {
            // Example: a user with no picture map and userId 42 gives visible true. A null user
            // leaves userId at 0 and gives false.
            profileImageVisible = userId != 0;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            if (profilePictureImages != null) {
                profileImageVisible = true;
            }
        } else {
            // When the user bits are clean, this false is never applied, because the view updates
            // below use the same 0x6 mask.
            profileImageVisible = false;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.postedDate, postedDateString);
            BindingAdapters.setVisible(this.postedDate, postedDateVisible);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            BindingAdapters.setVisible(this.profileImage, profileImageVisible);
            // The loader receives the picture map, a fallback drawable name, the user id and a
            // circle transformation. It is called even when the map is null.
            BindingAdapters.loadMappedImage(this.profileImage, profilePictureImages, "drawable/ic_user", null, userId, BindingAdapters.transformationFor("circle"));
            TextViewBindingAdapter.setText(this.displayName, displayName);
            // Both text adapters receive the same name, which is null when the user is null.
            BindingAdapters.setTextOrGone(this.displayName, displayName);
        }
    }

    @NonNull
    public static CreatorViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CreatorViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the creator_view layout and returns the binding built for it.
        return (CreatorViewBinding)DataBindingUtil.inflate(inflater, R.layout.creator_view, root, attachToRoot, bindingComponent);
    }

}
