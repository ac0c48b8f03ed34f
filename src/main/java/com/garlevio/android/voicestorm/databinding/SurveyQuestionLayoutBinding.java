/*
 * Binds the survey question layout to one question. The question's type decides which answer
 * sections are shown, and its id is stored as the header layout's tag. setQuestion and
 * invalidateAll set dirty bits under the object's lock and request a rebind. executeBindings later
 * takes and clears those bits, then applies visibility through BindingAdapters.setVisible.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.survey.NoInitialValueSeekBar;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiQuestionWithOptions;
import com.sage.voices.R;

public class SurveyQuestionLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.survey_question_text, 4);
        sViewsWithIds.put(R.id.survey_rating_seek_bar, 5);
        sViewsWithIds.put(R.id.survey_rating_option_low, 6);
        sViewsWithIds.put(R.id.survey_rating_option_mid, 7);
        sViewsWithIds.put(R.id.survey_rating_option_high, 8);
    }

    @NonNull
    private final LinearLayout headerLayout;
    @NonNull
    private final LinearLayout optionsLayout;
    @Nullable
    private DsApiQuestionWithOptions mQuestion;

    /**
     * Bit 0x1 means the question changed and 0x2 means a full invalidate; either one makes
     * executeBindings recompute everything. The constructor's invalidateAll replaces the -1 start
     * value with 2.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    public final RecyclerView rankingList;
    @NonNull
    public final EditText freeFormInput;
    @NonNull
    public final TextView questionText;
    @NonNull
    public final TextView ratingHighLabel;
    @NonNull
    public final TextView ratingLowLabel;
    @NonNull
    public final TextView ratingMidLabel;
    @NonNull
    public final NoInitialValueSeekBar ratingSeekBar;

    /**
     * Binds the view tree of the given root view.
     *
     * @param component components available to this layout
     * @param root      the root view of the layout
     */
    public SurveyQuestionLayoutBinding(@NonNull final DataBindingComponent component, @NonNull final View root) {
        super(component, root, 0);
        // Nine slots cover view indexes 0 to 8. The tag-found views 0 to 3 have their tags cleared
        // below; the id-found views 4 to 8 are left untouched.
        final Object[] bindings = mapBindings(component, root, 9, sIncludes, sViewsWithIds);
        this.headerLayout = (LinearLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.optionsLayout = (LinearLayout) bindings[2];
        this.optionsLayout.setTag(null);
        this.rankingList = (RecyclerView) bindings[3];
        this.rankingList.setTag(null);
        this.freeFormInput = (EditText) bindings[1];
        this.freeFormInput.setTag(null);
        this.questionText = (TextView) bindings[4];
        this.ratingHighLabel = (TextView) bindings[8];
        this.ratingLowLabel = (TextView) bindings[6];
        this.ratingMidLabel = (TextView) bindings[7];
        this.ratingSeekBar = (NoInitialValueSeekBar) bindings[5];
        setRootTag(root);
        // Runs last so the first pass sees every view field; with no question set yet, that pass
        // hides all three sections.
        invalidateAll();
    }

    /**
     * Invalidates all binding expressions and requests a new rebind to refresh UI.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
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
     * The question is stored outside the lock and bit 0x1 is set inside it; 55 is the same id
     * setVariable accepts.
     */
    public void setQuestion(@Nullable DsApiQuestionWithOptions Question) {
        this.mQuestion = Question;
        synchronized(this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }

    /**
     * This layout observes no fields.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false; a value of the wrong type for id 55 fails the cast with
        // ClassCastException.
        if (55 == variableId) {
            setQuestion((DsApiQuestionWithOptions) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    /**
     * Executes bindings if any variable has changed.
     */
    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a setQuestion that arrives during this pass
        // marks a fresh rebind rather than being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        long questionId = 0;
        DsApiEnums.SurveyQuestionTypeEnum questionType = null;
        DsApiQuestionWithOptions question = mQuestion;
        boolean visibleIfQuestionTypeFreeForm;
        boolean isMultipleChoice;
        boolean isRating;

        // A null question leaves the id at 0 and the type null, so every comparison below is false
        // and all sections are hidden.
        if ((dirtyFlags & 0x3L) != 0) {
            if (question != null) {
                questionId = question.id;
                questionType = question.getType();
            }

            visibleIfQuestionTypeFreeForm = questionType == DsApiEnums.SurveyQuestionTypeEnum.FreeForm;
            isMultipleChoice = questionType == DsApiEnums.SurveyQuestionTypeEnum.MultipleChoice;
            isRating = questionType == DsApiEnums.SurveyQuestionTypeEnum.Rating;
            // Bits 0x10 to 0x80 live only in this pass. 0x20 or 0x10 records whether the type is
            // MultipleChoice, and 0x80 or 0x40 whether it is Rating; they only gate the checks
            // below.
            if((dirtyFlags & 0x3L) != 0) {
                if(isMultipleChoice) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(isRating) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
        }
        else {
            visibleIfQuestionTypeFreeForm = false;
            isMultipleChoice = false;
            isRating = false;
        }

        // Rating and net promoter score questions share the rating section
        boolean visibleIfQuestionTypeRating = (dirtyFlags & 0x40L) != 0
                && questionType == DsApiEnums.SurveyQuestionTypeEnum.NetPromoterScore;
        // Multiple choice and multi select questions show the option list
        boolean visibleIfQuestionTypeMultiSelect = (dirtyFlags & 0x10L) != 0
                && questionType == DsApiEnums.SurveyQuestionTypeEnum.MultiSelect;
        // After this block the rating flag is true for Rating or NetPromoterScore, and the
        // multi-select flag for MultipleChoice or MultiSelect; 0x8 or 0x4 records the latter.
        if ((dirtyFlags & 0x3L) != 0) {
            if (isMultipleChoice) {
                visibleIfQuestionTypeMultiSelect = true;
            }
            if (isRating) {
                visibleIfQuestionTypeRating = true;
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(visibleIfQuestionTypeMultiSelect) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }
        else {
            visibleIfQuestionTypeRating = false;
            visibleIfQuestionTypeMultiSelect = false;
        }

        // Ranking questions also use the option list
        boolean visibleIfQuestionTypeRanking = (dirtyFlags & 0x4L) != 0
                && questionType == DsApiEnums.SurveyQuestionTypeEnum.Ranking;
        // The ranking flag ends up true for Ranking, MultiSelect or MultipleChoice. For example, a
        // MultiSelect question sets 0x8, skips the Ranking comparison and is switched on here.
        if ((dirtyFlags & 0x3L) != 0) {
            if (visibleIfQuestionTypeMultiSelect) {
                visibleIfQuestionTypeRanking = true;
            }
        }
        else {
            visibleIfQuestionTypeRanking = false;
        }

        // optionsLayout follows the rating flag and rankingList the ranking flag. A Rating
        // question shows only optionsLayout, and a FreeForm question shows only freeFormInput. The
        // header tag holds the id as a Long.
        if ((dirtyFlags & 0x3L) != 0) {
            this.headerLayout.setTag(Long.valueOf(questionId));
            BindingAdapters.setVisible(this.optionsLayout, visibleIfQuestionTypeRating);
            BindingAdapters.setVisible((View) this.rankingList, visibleIfQuestionTypeRanking);
            BindingAdapters.setVisible(this.freeFormInput, visibleIfQuestionTypeFreeForm);
        }
    }

    @NonNull
    public static SurveyQuestionLayoutBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SurveyQuestionLayoutBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        return (SurveyQuestionLayoutBinding)DataBindingUtil.inflate(inflater, R.layout.survey_question_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SurveyQuestionLayoutBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's root tag string, including an untagged one,
        // throws.
        if (!"layout/survey_question_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SurveyQuestionLayoutBinding(bindingComponent, view);
    }

}
