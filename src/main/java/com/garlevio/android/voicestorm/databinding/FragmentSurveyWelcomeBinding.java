/*
 * Binds the survey welcome screen to a survey and to the fragment that handles its two buttons.
 * Setting either variable stores it, sets a bit in dirtyFlags and requests a rebind.
 * executeBindings then snapshots and clears those bits, derives texts and visibility flags from
 * the survey, and writes them to the views. Both buttons get listeners that route clicks through
 * _internalCallbackOnClick to whatever fragment is current at click time. Instances come from
 * inflate, which goes through DataBindingUtil, or from bind, which requires the root view to carry
 * this layout's tag.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.survey.SurveyWelcomeFragment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiSurveySettings;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;
import com.sage.voices.R;
import com.squareup.picasso.Transformation;

import java.util.Date;
import java.util.HashMap;

public class FragmentSurveyWelcomeBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdToIndex;

    static {
        includedLayouts = null;
        // These four views have ids but no bound expression, so they are found by id and land in
        // slots 10–13 of the array mapBindings returns. No layouts are included, so
        // includedLayouts stays null.
        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.survey_author_image, 10);
        viewIdToIndex.put(R.id.survey_author_name, 11);
        viewIdToIndex.put(R.id.survey_end_date, 12);
        viewIdToIndex.put(R.id.survey_creation_date, 13);
    }

    /**
     * Start button. It is shown only when a survey is present, has no userCompleteDate and has
     * Active status, and a click calls the fragment's onStartSurveyClicked.
     */
    @NonNull
    public final Button primaryButton;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView titleText;
    @NonNull
    public final ImageView authorImage;
    @NonNull
    public final TextView authorName;
    @NonNull
    public final TextView creationDateText;
    /**
     * Edit-answers button. It is shown only for a completed survey with Active status whose
     * settings allow editing after completion.
     */
    @NonNull
    public final Button secondaryButton;
    @NonNull
    public final TextView endDateText;
    /**
     * Its visibility follows whether userCompleteDate is set; its text is never written here.
     */
    @NonNull
    public final TextView completeDateText;
    @Nullable
    private final android.view.View.OnClickListener secondaryClickListener;
    /**
     * The cover image is loaded from the survey's image map on every survey rebind, whether or not
     * it is visible.
     */
    @NonNull
    private final ImageView coverImage;
    @NonNull
    private final TextView pointsText;
    @NonNull
    private final TextView anonymousText;
    @NonNull
    private final TextView questionCountText;
    /**
     * Shown only for a survey the user has not completed whose status is anything other than
     * Active.
     */
    @NonNull
    private final TextView statusText;
    @Nullable
    private final android.view.View.OnClickListener primaryClickListener;
    /**
     * Bit 1 means the survey changed, bit 2 the fragment, and bit 4 a full rebind. Higher bits are
     * only ever set on the local copy inside executeBindings, where they steer which derived
     * values get computed.
     */
    private long dirtyFlags;
    @Nullable
    private DsApiSurveyWithAnswers survey;
    @Nullable
    private SurveyWelcomeFragment fragment;

    public FragmentSurveyWelcomeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The -1 is replaced at once by invalidateAll at the end of the constructor, which sets
        // the flags to 4.
        this.dirtyFlags = -1;
        // mapBindings fills a 14-slot array: slots 0–9 are views carrying binding tags in the
        // layout, and slots 10–13 come from viewIdToIndex.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 14, includedLayouts, viewIdToIndex);
        this.primaryButton = (Button) bindings[8];
        // Each tagged view has its tag cleared once it has been found. The id-only views in slots
        // 10–13 keep their tags.
        this.primaryButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.authorImage = (ImageView) bindings[10];
        this.authorName = (TextView) bindings[11];
        this.coverImage = (ImageView) bindings[2];
        this.coverImage.setTag(null);
        this.creationDateText = (TextView) bindings[13];
        this.pointsText = (TextView) bindings[3];
        this.pointsText.setTag(null);
        this.anonymousText = (TextView) bindings[4];
        this.anonymousText.setTag(null);
        this.secondaryButton = (Button) bindings[9];
        this.secondaryButton.setTag(null);
        this.endDateText = (TextView) bindings[12];
        this.questionCountText = (TextView) bindings[5];
        this.questionCountText.setTag(null);
        this.statusText = (TextView) bindings[6];
        this.statusText.setTag(null);
        this.completeDateText = (TextView) bindings[7];
        this.completeDateText.setTag(null);
        // Stores this binding on the root view, so a later binding lookup on that view returns
        // this instance.
        setRootTag(root);
        // The ids 2 and 1 passed here are the sourceId values that _internalCallbackOnClick
        // switches on.
        this.secondaryClickListener = new OnClickListener(this, 2);
        this.primaryClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from any setter or invalidateAll until the next executeBindings zeroes the flags.
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (67 == variableId) {
            setSurvey((DsApiSurveyWithAnswers) variable);
        } else if (30 == variableId) {
            setFragment((SurveyWelcomeFragment) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        return false;
    }

    /**
     * The field is written first, then bit 1 is set under the lock. notifyPropertyChanged(67)
     * tells property listeners, and requestRebind schedules executeBindings.
     */
    public void setSurvey(@Nullable DsApiSurveyWithAnswers survey) {
        this.survey = survey;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(67);
        super.requestRebind();
    }

    /**
     * Bit 2 on its own updates no view in executeBindings. The fragment is read only when a button
     * is clicked, so a new fragment applies to the next click without waiting for a rebind.
     */
    public void setFragment(@Nullable SurveyWelcomeFragment fragment) {
        this.fragment = fragment;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HashMap<String, DsApiImageInfo> images = null;
        boolean completeDateMissing = false;
        DsApiSurveyWithAnswers survey = this.survey;
        DsApiSurveySettings settings = null;
        boolean isActive = false;
        DsApiEnums.SurveyStatusEnum status = null;
        SurveyWelcomeFragment fragment = this.fragment;
        boolean showImage = false;
        boolean editable = false;
        boolean hasImages;
        String questionCountString;
        String title;
        boolean isAnonymous;
        boolean hasPoints;
        boolean hasSurvey;
        String pointsString;
        // The extra flag bits mark which derived expressions still need evaluating.
        if ((dirtyFlags & 5L) != 0) {
            int questionCount;
            // With a null survey the title is null and the count is 0. The plural text is built
            // for zero questions, and every visibility computed below ends up false.
            if (survey != null) {
                images = survey.images;
                settings = survey.settings;
                questionCount = survey.questionCount;
                title = survey.title;
            } else {
                title = null;
                questionCount = 0;
            }
            hasSurvey = survey != null;
            if ((dirtyFlags & 5L) != 0) {
                // These bits make the completion date get read further down: 0x400 for
                // completeDateMissing and 0x1000000 for completed.
                if (hasSurvey) {
                    dirtyFlags = dirtyFlags | 0x400L | 0x1000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x200L | 0x800000L;
                }
            }
            hasImages = images != null;
            this.questionCountText.getResources()
                    .getQuantityString(R.plurals.survey_question_count, questionCount, questionCount);
            // The count is passed twice, once to choose the plural form and once as the format
            // argument. For example, 3 questions picks the form for 3 and formats 3 into it.
            questionCountString = this.questionCountText.getResources()
                    .getQuantityString(R.plurals.survey_question_count, questionCount, questionCount);
            if ((dirtyFlags & 5L) != 0) {
                if (hasImages) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
            int pointsAwarded;
            if (settings != null) {
                pointsAwarded = settings.pointsAwarded;
                isAnonymous = settings.isAnonymous;
            } else {
                isAnonymous = false;
                pointsAwarded = 0;
            }
            // Only a positive pointsAwarded counts. Zero, or missing settings, hides the points
            // text.
            hasPoints = pointsAwarded > 0;
            this.pointsText.getResources()
                    .getQuantityString(R.plurals.survey_points_awarded_format, pointsAwarded, pointsAwarded);
            pointsString = this.pointsText.getResources()
                    .getQuantityString(R.plurals.survey_points_awarded_format, pointsAwarded, pointsAwarded);
            if ((dirtyFlags & 5L) != 0) {
                if (hasPoints) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
        } else {
            // These defaults apply when only the fragment changed. They are never shown, because
            // the view writes below check the same mask.
            hasImages = false;
            images = null;
            isAnonymous = false;
            questionCountString = null;
            settings = null;
            title = null;
            pointsString = null;
            hasSurvey = false;
            hasPoints = false;
        }
        boolean completed;
        // The completion date is read when a survey exists (0x400, 0x1000000) or when points
        // (0x100) or images (0x400000) depend on it.
        if ((dirtyFlags & 0x1400500L) != 0) {
            Date userCompleteDate;
            if (survey != null) {
                userCompleteDate = survey.userCompleteDate;
            } else {
                userCompleteDate = null;
            }
            if ((dirtyFlags & 0x400500L) != 0) {
                completeDateMissing = userCompleteDate == null;
                // When the survey has images, 0x8000 marks a completed survey, so that
                // isEditableAfterComplete is read for the cover-image decision.
                if ((dirtyFlags & 0x400000L) != 0) {
                    if (completeDateMissing) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
            }
            if ((dirtyFlags & 0x1000000L) != 0) {
                completed = userCompleteDate != null;
            } else {
                completed = false;
            }
        } else {
            completed = false;
        }
        boolean canStart;
        boolean showPoints;
        if ((dirtyFlags & 5L) != 0) {
            // Example: 10 points and no userCompleteDate give showPoints true and canStart true.
            // Once userCompleteDate is set, both are false.
            showPoints = hasPoints && completeDateMissing;
            canStart = hasSurvey && completeDateMissing;
            if (!hasSurvey) {
                completed = false;
            }
            if ((dirtyFlags & 5L) != 0) {
                if (showPoints) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 5L) != 0) {
                if (canStart) {
                    dirtyFlags = dirtyFlags | 0x40000L | 0x100000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x20000L | 0x80000L;
                }
            }
            if ((dirtyFlags & 5L) != 0) {
                if (completed) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
        } else {
            showPoints = false;
            canStart = false;
            completed = false;
        }
        // 0x8000 is set only when images exist and the survey is completed. In that case editable
        // takes isEditableAfterComplete, which feeds imageCandidate below.
        if ((dirtyFlags & 0x8000L) != 0) {
            if (survey != null) {
                settings = survey.settings;
            }
            if (settings != null) {
                editable = settings.isEditableAfterComplete;
            }
        }
        boolean showStatus;
        // Status is read only when a later value needs it: showPoints (0x1000), completed (0x4000)
        // or canStart (0x40000, 0x100000). Otherwise status stays null and isActive stays false.
        if ((dirtyFlags & 0x145000L) != 0) {
            if (survey != null) {
                status = survey.getStatus();
            }
            if ((dirtyFlags & 0x105000L) != 0) {
                isActive = status == DsApiEnums.SurveyStatusEnum.Active;
            }
            if ((dirtyFlags & 0x40000L) != 0) {
                showStatus = status != DsApiEnums.SurveyStatusEnum.Active;
            } else {
                showStatus = false;
            }
        } else {
            showStatus = false;
            status = null;
            isActive = false;
        }
        boolean pointsVisible;
        boolean startVisible;
        boolean completedAndActive;
        if ((dirtyFlags & 5L) != 0) {
            // Example: with canStart true and status Active, the start button shows and statusText
            // hides. With any other status, the start button hides and statusText shows. Completed
            // plus Active sets 0x10, so editable is read below.
            pointsVisible = showPoints && isActive;
            completedAndActive = completed && isActive;
            if (!canStart) {
                showStatus = false;
            }
            startVisible = canStart && isActive;
            if ((dirtyFlags & 5L) != 0) {
                if (completedAndActive) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 8L;
                }
            }
        } else {
            completedAndActive = false;
            startVisible = false;
            pointsVisible = false;
            showStatus = false;
        }
        boolean imageCandidate;
        if ((dirtyFlags & 0x400000L) != 0) {
            // The cover image is a candidate if the survey is not yet completed, or if it is
            // completed and editable after completion. The next block drops the candidate when
            // images is null.
            imageCandidate = completeDateMissing || editable;
        } else {
            imageCandidate = false;
        }
        if ((dirtyFlags & 5L) != 0) {
            if (!hasImages) {
                imageCandidate = false;
            }
            if ((dirtyFlags & 5L) != 0) {
                if (imageCandidate) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            showImage = imageCandidate;
        }
        // When the image is a candidate (0x40), the status is read again from the survey;
        // otherwise the earlier isActive is reused. Example: images present, not completed, status
        // Active gives true.
        boolean imageVisible = (dirtyFlags & 0x40L) != 0
                ? (survey != null ? survey.getStatus() : status) == DsApiEnums.SurveyStatusEnum.Active
                : isActive;
        if ((dirtyFlags & 0x10L) != 0 && settings != null) {
            editable = settings.isEditableAfterComplete;
        }
        if ((dirtyFlags & 5L) != 0) {
            // The edit button ends up visible only for a completed survey with Active status whose
            // non-null settings allow editing after completion.
            if (!completedAndActive) {
                editable = false;
            }
            if (!showImage) {
                imageVisible = false;
            }
        } else {
            imageVisible = false;
            editable = false;
        }
        // Listeners are attached only on a full invalidation, which the constructor triggers once.
        // They stay attached after that.
        if ((dirtyFlags & 4L) != 0) {
            this.primaryButton.setOnClickListener(this.primaryClickListener);
            this.secondaryButton.setOnClickListener(this.secondaryClickListener);
        }
        if ((dirtyFlags & 5L) != 0) {
            BindingAdapters.setVisible(this.primaryButton, startVisible);
            TextViewBindingAdapter.setText(this.titleText, title);
            BindingAdapters.setVisible(this.coverImage, imageVisible);
            BindingAdapters.loadMappedImage(this.coverImage, images, (String) null,
                    (BindingAdapters.OnImageLoadedListener) null, 0L, (Transformation) null);
            TextViewBindingAdapter.setText(this.pointsText, pointsString);
            BindingAdapters.setVisible(this.pointsText, pointsVisible);
            // Anonymous label visibility follows settings.isAnonymous alone, regardless of status
            // or completion.
            BindingAdapters.setVisible(this.anonymousText, isAnonymous);
            TextViewBindingAdapter.setText(this.questionCountText, questionCountString);
            BindingAdapters.setVisible(this.statusText, showStatus);
            BindingAdapters.setVisible(this.secondaryButton, editable);
            BindingAdapters.setVisible(this.completeDateText, completed);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        boolean z = true;
        switch (sourceId) {
            case 1:
                SurveyWelcomeFragment fragment = this.fragment;
                if (fragment == null) {
                    z = false;
                }
                if (z) {
                    fragment.onStartSurveyClicked();
                    return;
                }
                return;
            case 2:
                SurveyWelcomeFragment fragment2 = this.fragment;
                if (fragment2 == null) {
                    z = false;
                }
                if (z) {
                    fragment2.onEditAnswersClicked();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @NonNull
    public static FragmentSurveyWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSurveyWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates fragment_survey_welcome into root, attaching it when attachToRoot is true, and
        // returns this layout's binding.
        return (FragmentSurveyWelcomeBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_survey_welcome, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentSurveyWelcomeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if ("layout/fragment_survey_welcome_0".equals(view.getTag())) {
            return new FragmentSurveyWelcomeBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
