/*
 * Binds the onboarding screen: three page indicator images follow the activity's observable
 * current page, and the next button sends clicks back to the activity. The constructor takes six
 * views from the inflated tree, builds one reusable click callback and marks a full rebind.
 * setActivity sets bit 0x2, and a change of the registered currentPage arrives through
 * onFieldChange and sets bit 0x1. executeBindings then reads and clears all bits under the
 * object's lock and picks a drawable for each indicator. A click reads the page index at that
 * moment and passes it to activity.goToNextPage.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlevio.android.voicestorm.onboarding.OnboardingActivity;
import com.sage.voices.R;

import it.gilvegliach.android.transparenttexttextview.TransparentTextTextView;

public class ActivityOnboardingBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps view ids to slots in the bindings array for views found by id rather than by tag; the
     * static block fills it with the view pager only.
     */
    @Nullable
    private static final SparseIntArray viewIdIndexMap;
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    public final TransparentTextTextView nextButton;
    @NonNull
    private final ImageView secondIndicator;
    @Nullable
    private final View.OnClickListener clickListener;
    @NonNull
    public final ViewPager viewPager;
    @NonNull
    private final ImageView thirdIndicator;
    @NonNull
    private final ImageView firstIndicator;
    /**
     * Bit 0x1 marks a currentPage change, 0x2 a new activity and 0x4 a full rebind; the
     * constructor's invalidateAll replaces the initial -1 with 0x4.
     */
    private long dirtyFlags = -1;
    @Nullable
    private OnboardingActivity activity;

    public ActivityOnboardingBinding(@NonNull DataBindingComponent component, @NonNull View rootView) {
        // The 1 reserves one observed-field slot, used as local field id 0 for the activity's
        // currentPage.
        super(component, rootView, 1);
        // Six views fill slots 0 to 5: the root, the indicators and the button are located by tag,
        // and the pager through viewIdIndexMap.
        final Object[] bindings = mapBindings(component, rootView, 6, includedLayouts, viewIdIndexMap);
        this.rootLayout = (FrameLayout) bindings[0];
        // Each view found by tag has its tag cleared after lookup; the pager, found by id, is left
        // as it is.
        this.rootLayout.setTag(null);
        this.firstIndicator = (ImageView) bindings[1];
        this.firstIndicator.setTag(null);
        this.secondIndicator = (ImageView) bindings[2];
        this.secondIndicator.setTag(null);
        this.thirdIndicator = (ImageView) bindings[3];
        this.thirdIndicator.setTag(null);
        this.nextButton = (TransparentTextTextView) bindings[4];
        this.nextButton.setTag(null);
        this.viewPager = (ViewPager) bindings[5];
        setRootTag(rootView);
        // Callback number 1 comes back as _internalCallbackNum; the same listener object is
        // attached on every full rebind.
        clickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Replacing the flags with 0x4 rather than or-ing it in is enough, because every block in
     * executeBindings tests a mask that includes 0x4.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Stays true until executeBindings has cleared the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Sets bit 0x2 and notifies with id 3, the same id setVariable accepts, so the next pass
     * re-reads activity.currentPage and re-registers on it.
     */
    public void setActivity(@Nullable OnboardingActivity activity) {
        this.activity = activity;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Only id 3 is handled; any other id returns false so the caller knows this layout has no such
     * variable, and a value that is not an OnboardingActivity fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (3 == variableId) {
            setActivity((OnboardingActivity) variable);
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Local field 0 is the slot given to currentPage in executeBindings; no other slot exists
     * here, so other ids report no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onIndexChanged((ObservableInt) object, fieldId);
        }
        return false;
    }

    /**
     * Returning true tells the base class that a rebind is needed; any other field id leaves the
     * flags untouched.
     */
    private boolean onIndexChanged(ObservableInt currentPage, int fieldId) {
        // field id 0 stands for any change of the observable
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives while views
        // are being updated sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        OnboardingActivity activity = this.activity;
        android.databinding.ObservableInt currentPage = null;
        Drawable androidGraphicsDrawableDrawable2 = null;
        Drawable androidGraphicsDrawableDrawable3 = null;
        int currentPageGet0 = 0;
        boolean currentPageInteger3GarleVioComponentsOnboardingActivity0 = false;
        Drawable androidGraphicsDrawableDrawable = null;
        boolean currentPageInteger2GarleVioComponentsOnboardingActivity0 = false;
        boolean currentPageInteger4GarleVioComponentsOnboardingActivity0 = false;

        if ((dirtyFlags & 0x7L) != 0) {


                // With no activity set, currentPage stays null.
                if (activity != null) {
                    // read activity.currentPage
                    currentPage = activity.currentPage;
                }
                // Points slot 0 at the current observable, moving the listener if the activity now
                // holds a different instance.
                updateRegistration(0, currentPage);

                // A missing observable counts as page 0, so the first indicator is lit.
                currentPageGet0 = (currentPage != null) ? currentPage.get() : 0;
                // The three tests feed the third, second and first indicator in that order: for
                // page 1 only the second test is true, and an index outside 0 to 2 leaves all
                // three indicators off.
                currentPageInteger2GarleVioComponentsOnboardingActivity0 = (2) == (currentPageGet0);
                currentPageInteger3GarleVioComponentsOnboardingActivity0 = (1) == (currentPageGet0);
                //read activity.currentPage.get() == 0
                currentPageInteger4GarleVioComponentsOnboardingActivity0 = ((currentPageGet0) == (0));
        if((dirtyFlags & 0x7L) != 0) {
            if(currentPageInteger2GarleVioComponentsOnboardingActivity0) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        if((dirtyFlags & 0x7L) != 0) {
            if(currentPageInteger3GarleVioComponentsOnboardingActivity0) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
        }
        if((dirtyFlags & 0x7L) != 0) {
            if(currentPageInteger4GarleVioComponentsOnboardingActivity0) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }


                // read currentPage.get() == 2 ? @drawable/ic_onboarding_indicator_on : @drawable/ic_onboarding_indicator_off
                androidGraphicsDrawableDrawable3 = currentPageInteger2GarleVioComponentsOnboardingActivity0 ? getDrawableFromResource(thirdIndicator, R.drawable.ic_onboarding_indicator_on) : getDrawableFromResource(thirdIndicator, R.drawable.ic_onboarding_indicator_off);
                // read currentPage.get() == 1 ? @drawable/ic_onboarding_indicator_on : @drawable/ic_onboarding_indicator_off
                androidGraphicsDrawableDrawable = currentPageInteger3GarleVioComponentsOnboardingActivity0 ? getDrawableFromResource(secondIndicator, R.drawable.ic_onboarding_indicator_on) : getDrawableFromResource(secondIndicator, R.drawable.ic_onboarding_indicator_off);
                // read currentPage.get() == 0 ? @drawable/ic_onboarding_indicator_on : @drawable/ic_onboarding_indicator_off
                androidGraphicsDrawableDrawable2 = currentPageInteger4GarleVioComponentsOnboardingActivity0 ? getDrawableFromResource(firstIndicator, R.drawable.ic_onboarding_indicator_on) : getDrawableFromResource(firstIndicator, R.drawable.ic_onboarding_indicator_off);


        }
        // All three indicators are set together whenever any bit is dirty, since one page change
        // can switch two of them.
        if ((dirtyFlags & 0x7L) != 0) {

                ImageViewBindingAdapter.setImageDrawable(this.firstIndicator, androidGraphicsDrawableDrawable2);
                ImageViewBindingAdapter.setImageDrawable(this.secondIndicator, androidGraphicsDrawableDrawable);
                ImageViewBindingAdapter.setImageDrawable(this.thirdIndicator, androidGraphicsDrawableDrawable3);
        }
        // The listener never changes, so it is attached only on a full rebind.
        if ((dirtyFlags & 0x4L) != 0) {

                this.nextButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Only one callback exists, so the number is not checked. The activity and its page are read
     * at click time: with no activity the click does nothing, and a missing currentPage sends page
     * 0.
     */
    @Override
    public final void _internalCallbackOnClick(int _internalCallbackNum, View callbackArg_0) {
        // activity
        OnboardingActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;


        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {



            activity.goToNextPage(activity.currentPage != null ? activity.currentPage.get() : 0);
        }
    }

    /**
     * Rejects a root whose tag does not mark this layout, throwing RuntimeException with the tag
     * it found.
     */
    @NonNull
    public static ActivityOnboardingBinding bind(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_onboarding_0".equals(rootView.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + rootView.getTag());
        }
        return new ActivityOnboardingBinding(bindingComponent, rootView);
    }
    static {
        // Only the pager is located by id; the other five views are found through their tags.
        viewIdIndexMap = new SparseIntArray();
        viewIdIndexMap.put(R.id.onboarding_view_pager, 5);
    }
}
