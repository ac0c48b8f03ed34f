/*
 * Binds the submit-post screen's views to a SubmitPostFragment and keeps their listeners and
 * visibility in step with the fragment's state. The constructor casts slots of a mapped view array
 * into fields. setFragment and the observer callbacks reached through onFieldChange do no view
 * work: they only OR bits into mDirtyFlags and request a rebind. executeBindings later takes and
 * clears that mask under the object lock. It then reads only the values whose bits are set, from
 * the fragment, its inProgress flag and its categories and tags helpers. From those it derives
 * visibilities and pushes them to the buttons, layouts, progress bar and helper text.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.sage.voices.R;

public class FragmentSubmitPostBinding extends android.databinding.ViewDataBinding  {

    /**
     * No layouts are included, so mapBindings receives null for the include table.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array, slots 11 to 24. Slots 0 to 10 hold
     * views found through binding tags, which the constructor clears with setTag(null).
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.submit_post_media_container, 11);
        sViewsWithIds.put(R.id.submit_post_viewpager_container, 12);
        sViewsWithIds.put(R.id.submit_post_viewpager, 13);
        sViewsWithIds.put(R.id.submit_post_viewpagerindicator, 14);
        sViewsWithIds.put(R.id.submit_post_image, 15);
        sViewsWithIds.put(R.id.submit_post_video, 16);
        sViewsWithIds.put(R.id.submit_post_title_container, 17);
        sViewsWithIds.put(R.id.submit_post_title, 18);
        sViewsWithIds.put(R.id.submit_post_description_container, 19);
        sViewsWithIds.put(R.id.submit_post_description, 20);
        sViewsWithIds.put(R.id.submit_post_byline_container, 21);
        sViewsWithIds.put(R.id.submit_post_provider, 22);
        sViewsWithIds.put(R.id.submit_post_byline, 23);
        sViewsWithIds.put(R.id.submit_post_broadcast_after_publish, 24);
    }
    // views
    @NonNull
    public final com.garlevio.android.voicestorm.customviews.AccentColorButton categoriesButton;
    @NonNull
    public final android.support.v7.widget.SwitchCompat broadcastSwitch;
    @NonNull
    public final android.widget.TextView bylineText;
    @NonNull
    public final android.widget.LinearLayout bylineContainer;
    @NonNull
    public final com.garlevio.android.voicestorm.customlayouts.FlowLayout categoriesLayout;
    @NonNull
    public final android.widget.TextView descriptionText;
    @NonNull
    public final android.widget.FrameLayout descriptionContainer;
    @NonNull
    public final android.widget.EditText titleEdit;
    @NonNull
    public final com.garlevio.android.voicestorm.customviews.ForegroundImageView imageView;
    @NonNull
    public final com.garlevio.android.voicestorm.customviews.MaxHeightFrameLayout mediaContainer;
    @NonNull
    public final android.widget.EditText descriptionEdit;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final android.widget.ImageView providerImage;
    @NonNull
    public final com.garlevio.android.voicestorm.customlayouts.FlowLayout tagsLayout;
    @NonNull
    public final android.widget.TextView titleLabel;
    @NonNull
    public final android.widget.FrameLayout titleContainer;
    @NonNull
    public final android.widget.EditText bylineEdit;
    @NonNull
    public final com.garlevio.android.voicestorm.customviews.ExoPlayerView videoView;
    @NonNull
    public final android.support.v4.view.ViewPager viewPager;
    @NonNull
    public final android.widget.LinearLayout viewPagerContainer;
    @NonNull
    public final com.viewpagerindicator.CirclePageIndicator viewPagerIndicator;
    @NonNull
    public final com.garlevio.android.voicestorm.customviews.AccentColorButton tagsButton;
    /**
     * Shown while inProgress is false; executeBindings gives it the opposite visibility to
     * progressBar.
     */
    @NonNull
    private final android.widget.LinearLayout contentContainer;
    /**
     * Made visible only when the tags-then-categories requirement chain computed at the end of
     * executeBindings holds.
     */
    @NonNull
    private final android.widget.TextView helperText;
    @NonNull
    public final android.support.v4.widget.NestedScrollView scrollView;
    /**
     * Last fragment passed to setFragment; executeBindings copies it into a local once per pass. A
     * null fragment clears the listeners and reads every helper value as false.
     */
    @Nullable
    private com.garlevio.android.voicestorm.submit.SubmitPostFragment fragment;
    /**
     * Listener instances are created on the first pass that has a fragment and then reused; later
     * passes only re-point them at the current fragment.
     */
    private OnEditorActionListenerImpl mFragmentOnEditorActionAndroidWidgetTextViewOnEditorActionListener;
    private OnClickListenerImpl mFragmentShowSelectionDialogAndroidViewViewOnClickListener;

    // master merge data
    private long mDirtyFlags = -1;

    public FragmentSubmitPostBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 passed to the superclass is the number of observable registration slots, matching
        // local ids 0 to 2 used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 3);
        // 25 is the slot count, one per view index 0 to 24, filled from tags on the root and from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent,              root, 25, sIncludes, sViewsWithIds);
        this.categoriesButton = (com.garlevio.android.voicestorm.customviews.AccentColorButton) bindings[9];
        this.categoriesButton.setTag(null);
        this.broadcastSwitch = (android.support.v7.widget.SwitchCompat) bindings[24];
        this.bylineText = (android.widget.TextView) bindings[23];
        this.bylineContainer = (android.widget.LinearLayout) bindings[21];
        this.categoriesLayout = (com.garlevio.android.voicestorm.customlayouts.FlowLayout) bindings[7];
        this.categoriesLayout.setTag(null);
        this.descriptionText = (android.widget.TextView) bindings[20];
        this.descriptionContainer = (android.widget.FrameLayout) bindings[19];
        this.titleEdit = (android.widget.EditText) bindings[3];
        this.titleEdit.setTag(null);
        this.imageView = (com.garlevio.android.voicestorm.customviews.ForegroundImageView) bindings[15];
        this.mediaContainer = (com.garlevio.android.voicestorm.customviews.MaxHeightFrameLayout) bindings[11];
        this.descriptionEdit = (android.widget.EditText) bindings[4];
        this.descriptionEdit.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[10];
        this.progressBar.setTag(null);
        this.providerImage = (android.widget.ImageView) bindings[22];
        this.tagsLayout = (com.garlevio.android.voicestorm.customlayouts.FlowLayout) bindings[6];
        this.tagsLayout.setTag(null);
        this.titleLabel = (android.widget.TextView) bindings[18];
        this.titleContainer = (android.widget.FrameLayout) bindings[17];
        this.bylineEdit = (android.widget.EditText) bindings[2];
        this.bylineEdit.setTag(null);
        this.videoView = (com.garlevio.android.voicestorm.customviews.ExoPlayerView) bindings[16];
        this.viewPager = (android.support.v4.view.ViewPager) bindings[13];
        this.viewPagerContainer = (android.widget.LinearLayout) bindings[12];
        this.viewPagerIndicator = (com.viewpagerindicator.CirclePageIndicator) bindings[14];
        this.tagsButton = (com.garlevio.android.voicestorm.customviews.AccentColorButton) bindings[8];
        this.tagsButton.setTag(null);
        this.contentContainer = (android.widget.LinearLayout) bindings[1];
        this.contentContainer.setTag(null);
        this.helperText = (android.widget.TextView) bindings[5];
        this.helperText.setTag(null);
        this.scrollView = (android.support.v4.widget.NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        // setRootTag links the root view to this binding; invalidateAll then schedules the first
        // full pass so every bound view gets its initial state.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the mask with 0x800 rather than ORing it in. Every mask tested in executeBindings
     * contains 0x800, so the next pass recomputes and rewrites every bound view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    /**
     * True while any bit still waits for executeBindings to consume it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Bit 0x8 stands for the fragment reference itself and appears in every mask that reads
     * fragment state or rewires listeners. notifyPropertyChanged uses id 30, the same id
     * setVariable accepts.
     */
    public void setFragment(@Nullable com.garlevio.android.voicestorm.submit.SubmitPostFragment Fragment) {
        this.fragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    /**
     * Only id 30 is accepted; any other id returns false so the caller knows the value was not
     * consumed. A value of another type fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (30 == variableId) {
            setFragment((com.garlevio.android.voicestorm.submit.SubmitPostFragment) variable);
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Routes change notifications by registration slot, as registered in executeBindings: 0 is the
     * fragment's inProgress ObservableBoolean, 1 its categories helper and 2 its tags helper. A
     * true return means a dirty bit was set and a rebind is due. Unknown slots or field ids return
     * false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return mInProgressObservableField((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return mFragmentCategoriesHelperObservableField((com.garlevio.android.voicestorm.submit.SubmitPostFragment.CategoriesHelper) object, fieldId);
            case 2 :
                return mFragmentTagsHelperObservableField((com.garlevio.android.voicestorm.submit.SubmitPostFragment.TagsHelper) object, fieldId);
        }
        return false;
    }
    /**
     * ObservableBoolean reports a set as a whole-object change with field id 0, which maps to bit
     * 0x1; any other id is ignored.
     */
    private boolean mInProgressObservableField(android.databinding.ObservableBoolean InProgressObservableField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field id 0 marks the whole categories helper changed (0x2); ids 61, 25 and 19 map to 0x10,
     * 0x20 and 0x40.
     */
    private boolean mFragmentCategoriesHelperObservableField(com.garlevio.android.voicestorm.submit.SubmitPostFragment.CategoriesHelper FragmentCategoriesHelperObservableField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 61) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern for the tags helper: id 0 marks the whole helper (0x4), and ids 5, 61, 25 and
     * 19 map to 0x80, 0x100, 0x200 and 0x400.
     */
    private boolean mFragmentTagsHelperObservableField(com.garlevio.android.voicestorm.submit.SubmitPostFragment.TagsHelper FragmentTagsHelperObservableField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 61) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bits 0x1 to 0x800 come from the setters and observers. Bits from 0x1000 upward are set only
     * on the local copy during this pass. They record which side of a condition was taken, so a
     * later block reads an extra value only when its branch needs it. Views are written last, each
     * guarded by the same mask that guarded the computation of its value.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock. A change arriving while this pass runs sets a fresh
        // bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int tagsButtonVisibility = 0;
        boolean categoriesLayoutVisible = false;
        boolean noCategoriesSelected = false;
        boolean tagsRequired = false;
        boolean categoriesDisabled = false;
        boolean tagsDisabled = false;
        boolean hasTagsCached = false;
        android.databinding.ObservableBoolean inProgressObservable = null;
        com.garlevio.android.voicestorm.submit.SubmitPostFragment fragment = this.fragment;
        int categoriesButtonVisibility = 0;
        OnEditorActionListenerImpl editorActionListener = null;
        com.garlevio.android.voicestorm.submit.SubmitPostFragment.CategoriesHelper fragmentCategoriesHelper = null;
        OnClickListenerImpl clickListener = null;
        com.garlevio.android.voicestorm.submit.SubmitPostFragment.TagsHelper fragmentTagsHelper;
        boolean notInProgress;
        boolean tagsLayoutVisible;
        boolean inProgressGet;
        boolean noTagsSelected;

        // If no external bit is set, every derived value falls back to false or null and nothing
        // is read from the fragment.
        if ((dirtyFlags & 0xfffL) != 0) {
            // 0x809 covers inProgress, the fragment and invalidateAll. updateRegistration
            // re-subscribes slot 0 to whichever observable the fragment now holds, so bit 0x1
            // follows it. A null fragment or observable reads as not in progress.
            if ((dirtyFlags & 0x809L) != 0) {
                    if (fragment != null) {
                        // read fragment.inProgress
                        inProgressObservable = fragment.inProgress;
                    }
                    updateRegistration(0, inProgressObservable);

                    if (inProgressObservable != null) {
                        // read fragment.inProgress.get()
                        inProgressGet = inProgressObservable.get();
                    }
                    else {
                        inProgressGet = false;
                    }
                if((dirtyFlags & 0x101000L) != 0) {
                    if(inProgressGet) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
                    // read !fragment.inProgress.get()
                    notInProgress = !inProgressGet;
            }
            else {
                inProgressGet = false;
                inProgressObservable = null;
                notInProgress = false;
            }
            // With a null fragment both listeners stay null, and the view writes at the end then
            // remove any listener set by an earlier pass.
            if ((dirtyFlags & 0x808L) != 0 && fragment != null) {
                    // read (android.widget.TextView v, int actionId, android.view.KeyEvent event) -> fragment.onEditorAction(v, actionId, event)
                    editorActionListener = ((mFragmentOnEditorActionAndroidWidgetTextViewOnEditorActionListener == null) ? (mFragmentOnEditorActionAndroidWidgetTextViewOnEditorActionListener = new OnEditorActionListenerImpl()) : mFragmentOnEditorActionAndroidWidgetTextViewOnEditorActionListener).setFragment(fragment);
                    // read (android.view.View v) -> fragment.showSelectionDialog(v)
                    clickListener = ((mFragmentShowSelectionDialogAndroidViewViewOnClickListener == null) ? (mFragmentShowSelectionDialogAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentShowSelectionDialogAndroidViewViewOnClickListener).setFragment(fragment);
            }
            // 0x86b covers inProgress, the categories helper bits 0x2, 0x20 and 0x40, the fragment
            // and invalidateAll. The helper is registered in slot 1 so its changes reach
            // onFieldChange.
            if ((dirtyFlags & 0x86bL) != 0) {
                    if (fragment != null) {
                        // read fragment.categoriesHelper
                        fragmentCategoriesHelper = fragment.getCategoriesHelper();
                    }
                    else {
                        fragmentCategoriesHelper = null;
                    }
                    updateRegistration(1, fragmentCategoriesHelper);

                if ((dirtyFlags & 0x82aL) != 0) {
                        if (fragmentCategoriesHelper != null) {
                            // read fragment.categoriesHelper.noCategoriesSelected()
                            noCategoriesSelected = fragmentCategoriesHelper.noCategoriesSelected();
                        }
                        // Example: a helper whose noCategoriesSelected() returns true hides
                        // categoriesLayout. A null helper leaves the value false, so the layout is
                        // shown.
                        categoriesLayoutVisible = !noCategoriesSelected;
                }

                    if (fragmentCategoriesHelper != null) {
                        // read fragment.categoriesHelper.categoriesDisabled()
                        categoriesDisabled = fragmentCategoriesHelper.categoriesDisabled();
                    }
                // Records the disabled result as a branch bit; 0x4000000 (not disabled) makes a
                // later block fetch noCategoriesSelected for the categories button.
                if((dirtyFlags & 0x86bL) != 0) {
                    if(categoriesDisabled) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }
            }
            // Every external bit except 0x40 reaches the tags block; the helper is registered in
            // slot 2.
            if ((dirtyFlags & 0xfbfL) != 0) {
                    if (fragment != null) {
                        // read fragment.tagsHelper
                        fragmentTagsHelper = fragment.getTagsHelper();
                    }
                    else {
                        fragmentTagsHelper = null;
                    }
                    updateRegistration(2, fragmentTagsHelper);

                if ((dirtyFlags & 0xbbeL) != 0) {
                        if (fragmentTagsHelper != null) {
                            // read fragment.tagsHelper.isTagsRequired()
                            tagsRequired = fragmentTagsHelper.isTagsRequired();
                        }
                    // 0x800000 (tags required) is the only case in which hasTagsCached is read
                    // further down; 0x400000 marks the other branch.
                    if((dirtyFlags & 0xbbeL) != 0) {
                        if(tagsRequired) {
                                dirtyFlags |= 0x800000L;
                        }
                        else {
                                dirtyFlags |= 0x400000L;
                        }
                    }
                }
                if ((dirtyFlags & 0xc0dL) != 0) {
                        if (fragmentTagsHelper != null) {
                            // read fragment.tagsHelper.tagsDisabled()
                            tagsDisabled = fragmentTagsHelper.tagsDisabled();
                        }
                    // 0x1000 (tags not disabled) triggers the in-progress visibility computation
                    // that the tags button uses.
                    if((dirtyFlags & 0xc0dL) != 0) {
                        if(tagsDisabled) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                    }
                }
                if ((dirtyFlags & 0xa0cL) != 0) {
                        if (fragmentTagsHelper != null) {
                            // read fragment.tagsHelper.noTagsSelected()
                            noTagsSelected = fragmentTagsHelper.noTagsSelected();
                        }
                        else {
                            noTagsSelected = false;
                        }
                        // As with categories, a null helper reads noTagsSelected as false, so
                        // tagsLayout is shown.
                        tagsLayoutVisible = !noTagsSelected;
                }
                else {
                    tagsLayoutVisible = false;
                    noTagsSelected = false;
                }
            }
            else {
                tagsLayoutVisible = false;
                fragmentTagsHelper = null;
                noTagsSelected = false;
                tagsRequired = false;
                tagsDisabled = false;
            }
        }
        else {
            notInProgress = false;
            inProgressGet = false;
            noCategoriesSelected = false;
            categoriesDisabled = false;
            tagsLayoutVisible = false;
            fragmentTagsHelper = null;
            clickListener = null;
            noTagsSelected = false;
            categoriesLayoutVisible = false;
            tagsRequired = false;
            tagsDisabled = false;
            editorActionListener = null;
        }
        // values below are read lazily, only when the flags set above ask for them
        if ((dirtyFlags & 0x800000L) != 0 && fragmentTagsHelper != null) {
                // read fragment.tagsHelper.hasTagsCached()
                hasTagsCached = fragmentTagsHelper.hasTagsCached();
        }
        int inProgressVisibility;
        // Computes the visibility a button takes when it is not hidden: GONE while inProgress is
        // true, VISIBLE otherwise. The observable is read again because this branch can run
        // without the 0x809 block having read it, for example when only the tags helper changed.
        if ((dirtyFlags & 0x1000L) != 0) {
                if (fragment != null) {
                    inProgressObservable = fragment.inProgress;
                }
                updateRegistration(0, inProgressObservable);
                if (inProgressObservable != null) {
                    inProgressGet = inProgressObservable.get();
                }
            if((dirtyFlags & 0x101000L) != 0) {
                if(inProgressGet) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
                // read fragment.inProgress.get() ? View.GONE : View.VISIBLE
                inProgressVisibility = ((inProgressGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        else {
            // 0 is View.VISIBLE.
            inProgressVisibility = 0;
        }
        // Categories are not disabled, so noCategoriesSelected is fetched to decide whether the
        // categories button is hidden.
        if ((dirtyFlags & 0x4000000L) != 0) {
                if (fragment != null) {
                    fragmentCategoriesHelper = fragment.getCategoriesHelper();
                }
                updateRegistration(1, fragmentCategoriesHelper);
                if (fragmentCategoriesHelper != null) {
                    noCategoriesSelected = fragmentCategoriesHelper.noCategoriesSelected();
                }
        }
        if ((dirtyFlags & 0xc0dL) != 0) {
                // Example: tags disabled gives GONE. Not disabled and in progress gives GONE. Not
                // disabled and not in progress gives VISIBLE.
                tagsButtonVisibility = ((tagsDisabled) ? (android.view.View.GONE) : (inProgressVisibility));
        }
        // hasTagsCached is kept only when tags are required, so it now means required and cached.
        // True sets 0x8000, which makes the next step read noTagsSelected.
        if ((dirtyFlags & 0xbbeL) != 0) {
                if (!tagsRequired) {
                    hasTagsCached = false;
                }
            if((dirtyFlags & 0xbbeL) != 0) {
                if(hasTagsCached) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
        }
        else {
            hasTagsCached = false;
        }
        boolean categoriesButtonHidden;
        // Hidden when categories are disabled or none are selected. Not hidden sets 0x100000,
        // which computes the in-progress visibility for the categories button.
        if ((dirtyFlags & 0x86bL) != 0) {
                categoriesButtonHidden = ((categoriesDisabled) ? (true) : (noCategoriesSelected));
            if((dirtyFlags & 0x86bL) != 0) {
                if(categoriesButtonHidden) {
                        dirtyFlags = 0x200000L | dirtyFlags;
                }
                else {
                        dirtyFlags = 0x100000L | dirtyFlags;
                }
            }
        }
        else {
            categoriesButtonHidden = false;
        }
        if ((dirtyFlags & 0x8000L) != 0 && fragmentTagsHelper != null) {
                noTagsSelected = fragmentTagsHelper.noTagsSelected();
        }
        // Same read as for the tags button, needed when the tags path did not compute
        // inProgressVisibility in this pass.
        if ((dirtyFlags & 0x100000L) != 0) {
                if (fragment != null) {
                    inProgressObservable = fragment.inProgress;
                }
                updateRegistration(0, inProgressObservable);
                if (inProgressObservable != null) {
                    inProgressGet = inProgressObservable.get();
                }
            if((dirtyFlags & 0x101000L) != 0) {
                if(inProgressGet) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
                inProgressVisibility = ((inProgressGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // noTagsSelected now holds required, cached and none selected together. Only when all
        // three hold does 0x80000 ask for categoriesRequired.
        if ((dirtyFlags & 0xbbeL) != 0) {
                if (!hasTagsCached) {
                    noTagsSelected = false;
                }
            if((dirtyFlags & 0xbbeL) != 0) {
                if(noTagsSelected) {
                        dirtyFlags = 0x80000L | dirtyFlags;
                }
                else {
                        dirtyFlags = 0x40000L | dirtyFlags;
                }
            }
        }
        else {
            noTagsSelected = false;
        }
        if ((dirtyFlags & 0x86bL) != 0) {
                // Example: hidden gives GONE; otherwise the button follows inProgressVisibility,
                // GONE during progress and VISIBLE after it.
                categoriesButtonVisibility = ((categoriesButtonHidden) ? (android.view.View.GONE) : (inProgressVisibility));
        }
        boolean categoriesRequired;
        // Read only when the tags chain holds; otherwise categoriesRequired stays false.
        if ((dirtyFlags & 0x80000L) != 0) {
                if (fragment != null) {
                    fragmentCategoriesHelper = fragment.getCategoriesHelper();
                }
                updateRegistration(1, fragmentCategoriesHelper);
                if (fragmentCategoriesHelper != null) {
                    // read fragment.categoriesHelper.categoriesRequired()
                    categoriesRequired = fragmentCategoriesHelper.categoriesRequired();
                }
                else {
                    categoriesRequired = false;
                }
        }
        else {
            categoriesRequired = false;
        }
        // categoriesRequired joins the chain; true sets 0x20000, which fetches
        // noCategoriesSelected for the final link.
        if ((dirtyFlags & 0xbbeL) != 0) {
                if (!noTagsSelected) {
                    categoriesRequired = false;
                }
            if((dirtyFlags & 0xbbeL) != 0) {
                if(categoriesRequired) {
                        dirtyFlags = 0x20000L | dirtyFlags;
                }
                else {
                        dirtyFlags = 0x10000L | dirtyFlags;
                }
            }
        }
        else {
            categoriesRequired = false;
        }
        if ((dirtyFlags & 0x20000L) != 0) {
                if (fragment != null) {
                    fragmentCategoriesHelper = fragment.getCategoriesHelper();
                }
                updateRegistration(1, fragmentCategoriesHelper);
                if (fragmentCategoriesHelper != null) {
                    noCategoriesSelected = fragmentCategoriesHelper.noCategoriesSelected();
                }
        }
        // helper text shows only when every condition of the chain above holds
        if ((dirtyFlags & 0xbbeL) != 0) {
                // Worked example: tags required, cached and none selected, then categories
                // required and none selected, yields true and shows helperText. Any false link, or
                // a null helper, yields false and hides it.
                if (!categoriesRequired) {
                    noCategoriesSelected = false;
                }
        }
        else {
            noCategoriesSelected = false;
        }
        // Both buttons share one click listener and the three edit fields share one editor-action
        // listener; null values clear them.
        if ((dirtyFlags & 0x808L) != 0) {
            this.categoriesButton.setOnClickListener(clickListener);
            this.tagsButton.setOnClickListener(clickListener);
            com.garlevio.android.voicestorm.BindingAdapters.setEditorActionListener(this.titleEdit, editorActionListener);
            com.garlevio.android.voicestorm.BindingAdapters.setEditorActionListener(this.descriptionEdit, editorActionListener);
            com.garlevio.android.voicestorm.BindingAdapters.setEditorActionListener(this.bylineEdit, editorActionListener);
        }
        if ((dirtyFlags & 0x86bL) != 0) {
                this.categoriesButton.setVisibility(categoriesButtonVisibility);
        }
        if ((dirtyFlags & 0xc0dL) != 0) {
                this.tagsButton.setVisibility(tagsButtonVisibility);
        }
        // contentContainer and progressBar receive opposite values whenever the 0x809 block has
        // run, so during progress the spinner replaces the content.
        if ((dirtyFlags & 0x809L) != 0) {
            com.garlevio.android.voicestorm.BindingAdapters.setVisible(this.contentContainer, notInProgress);
            com.garlevio.android.voicestorm.BindingAdapters.setVisible(this.progressBar, inProgressGet);
        }
        if ((dirtyFlags & 0xbbeL) != 0) {
            com.garlevio.android.voicestorm.BindingAdapters.setVisible(this.helperText, noCategoriesSelected);
        }
        if ((dirtyFlags & 0x82aL) != 0) {
            com.garlevio.android.voicestorm.BindingAdapters.setVisible(this.categoriesLayout, categoriesLayoutVisible);
        }
        if ((dirtyFlags & 0xa0cL) != 0) {
            com.garlevio.android.voicestorm.BindingAdapters.setVisible(this.tagsLayout, tagsLayoutVisible);
        }
    }
    /**
     * Uses the default DataBindingComponent registered with DataBindingUtil.
     */
    @NonNull
    public static FragmentSubmitPostBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSubmitPostBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentSubmitPostBinding)android.databinding.DataBindingUtil.inflate(inflater, com.sage.voices.R.layout.fragment_submit_post, root, attachToRoot, bindingComponent);
    }
    /**
     * The root must carry the fragment_submit_post layout tag. Any other tag, including null,
     * throws RuntimeException before any view is mapped.
     */
    @NonNull
    public static FragmentSubmitPostBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/fragment_submit_post_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSubmitPostBinding(bindingComponent, view);
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.garlevio.android.voicestorm.submit.SubmitPostFragment value;
        /**
         * Returns null for a null fragment, so the caller installs no listener instead of one
         * whose onClick would dereference null.
         */
        public OnClickListenerImpl setFragment(com.garlevio.android.voicestorm.submit.SubmitPostFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.showSelectionDialog(arg0);
        }
    }
    /**
     * Forwards editor actions to the fragment and returns its result, which tells the TextView
     * whether the action was handled.
     */
    public static class OnEditorActionListenerImpl implements android.widget.TextView.OnEditorActionListener{
        private com.garlevio.android.voicestorm.submit.SubmitPostFragment value;
        /**
         * Same null rule as the click listener: a null fragment yields a null listener.
         */
        public OnEditorActionListenerImpl setFragment(com.garlevio.android.voicestorm.submit.SubmitPostFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public boolean onEditorAction(android.widget.TextView arg0, int arg1, android.view.KeyEvent arg2) {
            return value.onEditorAction(arg0, arg1, arg2);
        }
    }
}
