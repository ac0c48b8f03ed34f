/*
 * Fills one onboarding page from seven variables and turns a tap on the page into a call to the
 * activity. Each setter stores its value, sets one dirty bit and schedules a rebind.
 * executeBindings pairs each view-facing bit with the invalidate bit 0x80, so a single change
 * touches one view, while a full invalidate rewrites all of them and attaches the click listener.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.onboarding.OnboardingActivity;
import com.sage.voices.R;

/**
 * Binds one onboarding page: background colour, icon with its description, title and subtitle. A
 * tap on the page asks the activity to move on from this page's index.
 */
public class OnboardingPageBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No view has a layout id to map, so all four are found by their binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final ImageView iconImage;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final TextView subtitleText;
    /**
     * There is one listener, with source id 1, and the callback ignores the id because the page
     * has a single click target.
     */
    @Nullable
    private final View.OnClickListener mPageClickListener;
    @Nullable
    private OnboardingActivity mActivity;
    /**
     * The int fields default to 0 until set, so a tap before setPageIndex passes 0.
     */
    private int mPageIndex;
    private int mBackgroundRes;
    private int mIconResId;
    @Nullable
    private String mContentDescription;
    @Nullable
    private CharSequence mTitle;
    @Nullable
    private CharSequence mSubtitle;
    /**
     * The -1 lasts only until invalidateAll in the constructor sets the single bit 0x80.
     */
    private long mDirtyFlags = -1L;

    public OnboardingPageBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconImage = (ImageView) bindings[1];
        this.iconImage.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[3];
        this.subtitleText.setTag(null);
        setRootTag(root);
        mPageClickListener = new OnClickListener(this, 1);
        // The listener exists before invalidateAll schedules the first pass, which attaches it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x80 is in every mask in executeBindings, so the next pass rewrites the background,
            // icon, description, title, subtitle and listener.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Its bit 0x1 matches no mask in executeBindings, so it triggers a pass that updates no view.
     */
    public void setActivity(@Nullable OnboardingActivity activity) {
        this.mActivity = activity;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Like the activity, bit 0x2 is only cleared by the pass; the index is read on the next tap.
     */
    public void setPageIndex(int pageIndex) {
        this.mPageIndex = pageIndex;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    public void setBackgroundRes(int backgroundRes) {
        this.mBackgroundRes = backgroundRes;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public void setIconResId(int iconResId) {
        this.mIconResId = iconResId;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    public void setContentDescription(@Nullable String contentDescription) {
        this.mContentDescription = contentDescription;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    public void setTitle(@Nullable CharSequence title) {
        this.mTitle = title;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(64);
        super.requestRebind();
    }

    public void setSubtitle(@Nullable CharSequence subtitle) {
        this.mSubtitle = subtitle;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Each id goes to its setter. The three int variables are unboxed from the cast Integer,
        // so null for them throws NullPointerException, and unknown ids return false.
        if (3 == variableId) {
            setActivity((OnboardingActivity) variable);
        } else if (53 == variableId) {
            setPageIndex((Integer) variable);
        } else if (5 == variableId) {
            setBackgroundRes((Integer) variable);
        } else if (32 == variableId) {
            setIconResId((Integer) variable);
        } else if (14 == variableId) {
            setContentDescription((String) variable);
        } else if (64 == variableId) {
            setTitle((CharSequence) variable);
        } else if (50 == variableId) {
            setSubtitle((CharSequence) variable);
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
            // Copy-and-clear under the lock keeps a bit set by a later setter for the following
            // pass.
            mDirtyFlags = 0;
        }
        // Example: setIconResId alone gives 0x8. 0x8 & 0x84 is 0 and 0x8 & 0x88 is 0x8, so only
        // the icon image is reset and the other views are left as they are.
        if ((dirtyFlags & 0x84L) != 0) {
            // A colour or drawable resource; 0 clears the background.
            this.rootLayout.setBackgroundResource(mBackgroundRes);
        }
        if ((dirtyFlags & 0x88L) != 0) {
            // An id of 0, the default, leaves the image empty.
            this.iconImage.setImageResource(mIconResId);
        }
        if ((dirtyFlags & 0x90L) != 0) {
            // A null description clears what accessibility services announce for the icon.
            this.iconImage.setContentDescription(mContentDescription);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            // Title and subtitle take any CharSequence, so styled text keeps its spans.
            TextViewBindingAdapter.setText(this.titleText, mTitle);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, mSubtitle);
        }
        // The listener reads activity and page index at click time, so it is attached once.
        if ((dirtyFlags & 0x80L) != 0) {
            this.rootLayout.setOnClickListener(mPageClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // The activity is read once into a local, so the null check and the call use the same
        // reference; with no activity the tap is ignored.
        OnboardingActivity activity = mActivity;
        if (activity != null) {
            activity.goToNextPage(mPageIndex);
        }
    }

    @NonNull
    public static OnboardingPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static OnboardingPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.onboarding_page, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static OnboardingPageBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root whose tag is not this layout's is rejected, throwing with the tag found.
        if (!"layout/onboarding_page_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OnboardingPageBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): pageIndex
        flag 2 (0x4L): backgroundRes
        flag 3 (0x8L): iconResId
        flag 4 (0x10L): contentDescription
        flag 5 (0x20L): title
        flag 6 (0x40L): subtitle
        flag 7 (0x80L): invalidate all
    flag mapping end*/
}
