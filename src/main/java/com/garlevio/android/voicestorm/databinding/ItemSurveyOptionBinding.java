/*
 * Binds one survey answer option row from two inputs: the question type and the option. Each
 * setter stores its value, sets its dirty bit (0x1 for type, 0x2 for option), notifies its
 * property id and requests a rebind. executeBindings() then runs only the sections whose mask
 * meets those bits. The question type picks which control is shown: the checkbox for multi-select,
 * the radio button for multiple choice, or the spinner plus the optionEditContainer image for
 * ranking. The option decides whether prefixIcon is shown and which images it loads.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.survey.TouchEventInterceptableRelativeLayout;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiOption;
import com.sage.voices.R;
import com.squareup.picasso.Transformation;

import java.util.HashMap;

public class ItemSurveyOptionBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // These five views have ids but no binding expressions, and they fill slots 6 to 10. Slots
        // 0 to 5 hold the tagged views that the constructor clears with setTag(null).
        sViewsWithIds.put(R.id.survey_question_option_container, 6);
        sViewsWithIds.put(R.id.survey_question_option_text, 7);
        sViewsWithIds.put(R.id.survey_question_option_prefix, 8);
        sViewsWithIds.put(R.id.survey_question_option_edit_container, 9);
        sViewsWithIds.put(R.id.survey_question_option_edit, 10);
    }
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final LinearLayout optionContainer;
    @NonNull
    public final EditText optionEdit;
    @NonNull
    public final LinearLayout freeFormLayout;
    @NonNull
    public final ImageView optionEditContainer;
    @NonNull
    public final FrameLayout optionPrefix;
    @NonNull
    public final RadioButton radioButton;
    @NonNull
    public final Spinner spinner;
    @NonNull
    public final TextView optionText;
    /**
     * Stays null until setSurveyQuestionType() is called. While it is null, all three type tests
     * stay false and every type-driven control gets false.
     */
    @Nullable
    private DsApiEnums.SurveyQuestionTypeEnum mSurveyQuestionType;
    @Nullable
    private DsApiOption mOption;
    /**
     * Starts with every bit set so the binding is dirty until invalidateAll() narrows it to 0x4.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final ImageView prefixIcon;

    public ItemSurveyOptionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array needs 11 slots to cover indices 0 to 10.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.checkBox = (CheckBox) bindings[5];
        this.checkBox.setTag(null);
        this.optionContainer = (LinearLayout) bindings[6];
        this.optionEdit = (EditText) bindings[10];
        this.freeFormLayout = (LinearLayout) bindings[9];
        this.optionEditContainer = (ImageView) bindings[1];
        this.optionEditContainer.setTag(null);
        this.optionPrefix = (FrameLayout) bindings[8];
        this.root = (TouchEventInterceptableRelativeLayout) bindings[0];
        this.root.setTag(null);
        this.radioButton = (RadioButton) bindings[4];
        this.radioButton.setTag(null);
        this.spinner = (Spinner) bindings[3];
        this.spinner.setTag(null);
        this.optionText = (TextView) bindings[7];
        this.prefixIcon = (ImageView) bindings[2];
        this.prefixIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 alone is enough because both masks used in executeBindings(), 0x5 and 0x6,
            // include it, so a full invalidation runs every section.
            mDirtyFlags = 0x4L;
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
     * Only bit 0x1 is added. The next pass redoes the checkbox, radio button, spinner and
     * edit-image visibility and leaves prefixIcon untouched.
     */
    public void setSurveyQuestionType(@Nullable DsApiEnums.SurveyQuestionTypeEnum SurveyQuestionType) {
        this.mSurveyQuestionType = SurveyQuestionType;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }
    /**
     * Bit 0x2 reruns only the prefixIcon section: its visibility and its image load.
     */
    public void setOption(@Nullable DsApiOption Option) {
        this.mOption = Option;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(52);
        super.requestRebind();
    }
    @Nullable
    public DsApiOption getOption() {
        return mOption;
    }
    @NonNull
    private final TouchEventInterceptableRelativeLayout root;
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids 57 and 52 are the same ids that the two setters pass to notifyPropertyChanged(). A
        // value of the wrong type throws ClassCastException at the cast. A null value is passed
        // through and clears the stored value.
        if (57 == variableId) {
            setSurveyQuestionType((DsApiEnums.SurveyQuestionTypeEnum) variable);
        } else if (52 == variableId) {
            setOption((DsApiOption) variable);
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
        // The fields are read after the flags are cleared. A setter that runs at the same moment
        // sets its bit again, so a later pass picks up its new value.
        DsApiEnums.SurveyQuestionTypeEnum surveyQuestionType = mSurveyQuestionType;
        DsApiOption option = mOption;
        // These default to false, so a section that runs with a null type or a null option passes
        // false and null to the views.
        boolean surveyQuestionTypeIsSurveyQuestionTypeEnumRanking = false;
        boolean surveyQuestionTypeIsSurveyQuestionTypeEnumMultipleChoice = false;
        boolean surveyQuestionTypeIsSurveyQuestionTypeEnumMultiSelect = false;
        boolean optionHasImages = false;
        HashMap<String,DsApiImageInfo> optionImages = null;
        // Mask 0x5 is the type bit 0x1 plus the invalidate-all bit 0x4. For example, after only
        // setOption() the flags are 0x2, and 0x2 & 0x5 is 0. The type tests are then skipped, and
        // their false defaults are never written, because the view section below uses the same
        // mask.
        if ((dirtyFlags & 0x5L) != 0) {
            if (surveyQuestionType != null) {
                // At most one of these three is true. For any other type value, all three stay
                // false.
                surveyQuestionTypeIsSurveyQuestionTypeEnumRanking = surveyQuestionType.equals(DsApiEnums.SurveyQuestionTypeEnum.Ranking);
                surveyQuestionTypeIsSurveyQuestionTypeEnumMultipleChoice = surveyQuestionType.equals(DsApiEnums.SurveyQuestionTypeEnum.MultipleChoice);
                surveyQuestionTypeIsSurveyQuestionTypeEnumMultiSelect = surveyQuestionType.equals(DsApiEnums.SurveyQuestionTypeEnum.MultiSelect);
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            if(option != null) {
                optionImages = option.images;
            }

            // This tests the images map, not the option. A null option and an option with null
            // images both give false, while an empty map still gives true.
            optionHasImages = optionImages != null;
        }

        if ((dirtyFlags & 0x5L) != 0) {
            // Each control gets its own type's flag, so switching types passes false to the
            // previous type's controls. Ranking drives two views at once: the spinner and
            // optionEditContainer.
            BindingAdapters.setVisible(this.checkBox, surveyQuestionTypeIsSurveyQuestionTypeEnumMultiSelect);
            BindingAdapters.setVisible(this.optionEditContainer, surveyQuestionTypeIsSurveyQuestionTypeEnumRanking);
            BindingAdapters.setVisible(this.radioButton, surveyQuestionTypeIsSurveyQuestionTypeEnumMultipleChoice);
            BindingAdapters.setVisible(this.spinner, surveyQuestionTypeIsSurveyQuestionTypeEnumRanking);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            BindingAdapters.setVisible(this.prefixIcon, optionHasImages);
            // Only the images map varies here. The fallback name, listener and transformation are
            // null and the id is 0.
            BindingAdapters.loadMappedImage(this.prefixIcon, optionImages, (String) null, (BindingAdapters.OnImageLoadedListener) null, 0L, (Transformation) null);
        }
    }

    @NonNull
    public static ItemSurveyOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // This delegates to the four-argument form with the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemSurveyOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates item_survey_option and returns the binding that belongs to that
        // layout, which is cast to this class.
        return (ItemSurveyOptionBinding) DataBindingUtil.inflate(inflater, R.layout.item_survey_option, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemSurveyOptionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged exactly "layout/item_survey_option_0" is accepted. Anything else,
        // including a null tag, throws.
        if (!"layout/item_survey_option_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSurveyOptionBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): surveyQuestionType
        flag 1 (0x2L): option
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
