/*
 * Binds the survey-questions layout, whose only bound behavior is the left arrow's click, which
 * calls goToPreviousQuestion on the current SurveyQuestionsFragment. The constructor maps eight
 * view slots and creates one callback listener with source id 1. executeBindings attaches that
 * listener to arrowLeft only when the invalidateAll bit 0x8 is set. The click handler looks the
 * fragment up at click time, so a later setFragment takes effect without reattaching. survey and
 * position are only stored for their getters and start no rebind.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.sage.voices.R;

public class FragmentSurveyQuestionsBinding extends android.databinding.ViewDataBinding implements OnClickListener.Listener{

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 2 to 7 are reached by view id; slots 0 and 1, rootLayout and arrowLeft, come from
     * binding tags that the constructor clears.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.survey_scroll_container, 2);
        sViewsWithIds.put(R.id.survey_scroll_horizontal, 3);
        sViewsWithIds.put(R.id.survey_question_list, 4);
        sViewsWithIds.put(R.id.survey_arrow_right, 5);
        sViewsWithIds.put(R.id.survey_view_pager, 6);
        sViewsWithIds.put(R.id.survey_button_next, 7);
    }
    // views
    @NonNull
    public final android.widget.ImageView arrowLeft;
    @NonNull
    public final android.widget.ImageView arrowRight;
    @NonNull
    public final android.widget.Button nextButton;
    @NonNull
    public final android.widget.LinearLayout questionList;
    @NonNull
    public final android.widget.RelativeLayout scrollContainer;
    @NonNull
    public final android.widget.HorizontalScrollView horizontalScroll;
    @NonNull
    public final com.garlevio.android.voicestorm.survey.NoSwipingViewPager viewPager;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @Nullable
    private com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers survey;
    @Nullable
    private int position;
    @Nullable
    private com.garlevio.android.voicestorm.survey.SurveyQuestionsFragment fragment;
    /**
     * Created once in the constructor; its clicks arrive at _internalCallbackOnClick with source
     * id 1.
     */
    @Nullable
    private final android.view.View.OnClickListener arrowClickListener;

    // master merge data
    private long mDirtyFlags = -1;

    public FragmentSurveyQuestionsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots, so onFieldChange never has a registration to act on.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent,              root, 8, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.arrowLeft = (android.widget.ImageView) bindings[1];
        this.arrowLeft.setTag(null);
        this.arrowRight = (android.widget.ImageView) bindings[5];
        this.nextButton = (android.widget.Button) bindings[7];
        this.questionList = (android.widget.LinearLayout) bindings[4];
        this.scrollContainer = (android.widget.RelativeLayout) bindings[2];
        this.horizontalScroll = (android.widget.HorizontalScrollView) bindings[3];
        this.viewPager = (com.garlevio.android.voicestorm.survey.NoSwipingViewPager) bindings[6];
        setRootTag(root);
        // listeners
        this.arrowClickListener = new OnClickListener(this, 1);
        // The listener must already exist when this first pass runs, since the pass hands it to
        // arrowLeft.
        invalidateAll();
    }

    /**
     * Sets 0x8, the only bit executeBindings tests.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    public void setSurvey(@Nullable com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers Survey) {
        this.survey = Survey;
    }
    @Nullable
    public com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers getSurvey() {
        return survey;
    }
    public void setPosition(int Position) {
        this.position = Position;
    }
    public int getPosition() {
        return position;
    }
    /**
     * Marks 0x4 and requests a rebind. No view write depends on that bit, because the click
     * handler fetches the fragment when it fires.
     */
    public void setFragment(@Nullable com.garlevio.android.voicestorm.survey.SurveyQuestionsFragment Fragment) {
        this.fragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    /**
     * Ids 67, 81 and 30 map to survey, position and fragment; any other id returns false. Passing
     * null for position throws NullPointerException when the Integer is unboxed.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (67 == variableId) {
            setSurvey((com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers) variable);
        }
        else if (81 == variableId) {
            setPosition((Integer) variable);
        }
        else if (30 == variableId) {
            setFragment((com.garlevio.android.voicestorm.survey.SurveyQuestionsFragment) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * The mask is taken and cleared under the lock. The arrow listener is set only after a full
     * invalidation.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.garlevio.android.voicestorm.survey.SurveyQuestionsFragment fragment = this.fragment;
        if ((dirtyFlags & 0x8L) != 0) {
            this.arrowLeft.setOnClickListener(arrowClickListener);
        }
    }
    /**
     * sourceId is not checked, because 1 is the only source id this binding creates. The fragment
     * is copied into a local first, so the null check and the call see the same reference; with no
     * fragment the click is ignored.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;
        // fragment
        com.garlevio.android.voicestorm.survey.SurveyQuestionsFragment fragment = this.fragment;

        fragmentJavaLangObjectNull = (fragment) != (null);
        if (fragmentJavaLangObjectNull) {
            fragment.goToPreviousQuestion();
        }
    }
    /**
     * Uses the default DataBindingComponent registered with DataBindingUtil.
     */
    @NonNull
    public static FragmentSurveyQuestionsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSurveyQuestionsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentSurveyQuestionsBinding)android.databinding.DataBindingUtil.inflate(inflater, com.sage.voices.R.layout.fragment_survey_questions, root, attachToRoot, bindingComponent);
    }
    /**
     * The root must carry the fragment_survey_questions layout tag; any other tag throws
     * RuntimeException.
     */
    @NonNull
    public static FragmentSurveyQuestionsBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/fragment_survey_questions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSurveyQuestionsBinding(bindingComponent, view);
    }
}
