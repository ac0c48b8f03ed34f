/*
 * Shows one survey as a ViewPager with one page per question, plus a row of index markers and
 * previous, next and submit buttons. The survey comes from Caches, or is fetched through
 * SurveyTaskFragment when the cached copy is stale. The requiredUnanswered flags, one per
 * question, decide how far the user may page forward and whether next or submit is enabled. When a
 * page is left, its answers are read back from that page's widgets and compared with the cached
 * answers. They are sent to the server only if they differ, and the server's reply replaces the
 * cached answers and rebinds the page. Submitting saves the current page, then completes the
 * survey and finishes the activity with RESULT_OK.
 */
package com.garlevio.android.voicestorm.survey;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArraySet;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentSurveyQuestionsBinding;
import com.garlevio.android.voicestorm.databinding.ItemSurveyOptionBinding;
import com.garlevio.android.voicestorm.databinding.SurveyQuestionLayoutBinding;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiAnswer;
import com.garlevio.dsapi.v1.type.DsApiAnswers;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiOption;
import com.garlevio.dsapi.v1.type.DsApiQuestionWithOptions;
import com.garlevio.dsapi.v1.type.DsApiSubmittedAnswer;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * As the pager's page-change listener, the fragment pulls the pager back when it moves past the
 * first required question that still has no answer. It also saves the page that was left once a
 * swipe settles.
 */
public class SurveyQuestionsFragment extends HelperFragment implements ViewPager.OnPageChangeListener {
    /**
     * Key for adding and finding this fragment in a FragmentManager, built from the class's simple
     * name.
     */
    public static final String FRAGMENT_TAG = SurveyQuestionsFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Taken from the fragment arguments. A value of 0 or less means no survey: onCreateView then
     * returns no view and retrieveSurvey does nothing.
     */
    private long surveyId;
    /**
     * Bundle written by onSaveInstanceState with the current page index and that page's unsent
     * answers. It is null on first creation, and bindSurvey and onResume then start at page 0.
     */
    private Bundle savedState;
    /**
     * One flag per question, in question order. Its length doubles as the question count when
     * testing for the last page. A flag is true while that question blocks navigation: a required
     * question with no answer, or a choice question whose chosen free-form option has no text.
     */
    private boolean[] requiredUnanswered;
    private FragmentSurveyQuestionsBinding binding;
    /**
     * Pixel width of one index marker, (measuredWidth - 100) / 5. Index scrolling moves by
     * itemWidth + 20 for each step.
     */
    private int itemWidth;
    /**
     * Page shown when the pager was last idle or a drag began. It is the page whose answer gets
     * saved once the swipe settles on a new page.
     */
    private int pageBeforeScroll;

    /**
     * Measured width of the horizontal index scroller. It stays 0 until the first layout pass
     * after binding, which transitionState waits for.
     */
    int measuredWidth = 0;
    // Lifecycle
    // -------------------------------------------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing survey id reads as 0, which turns the whole fragment into a no-op.
        Bundle args = getArgs();
        surveyId = args.getLong("com.garlevio.android.voicestorm.SurveyId", 0);

        // Only on re-creation. The restored flags serve only until bindSurvey runs, because it
        // recomputes them from the cached answers merged with the saved page's answers.
        if(null != savedInstanceState) {
            requiredUnanswered = savedInstanceState.getBooleanArray("BUNDLE_REQUIRED_QUESTIONS_WITHOUT_ANSWERS");
            savedState = savedInstanceState.getBundle("BUNDLE_SAVED_STATE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(null != requiredUnanswered)
            outState.putBooleanArray("BUNDLE_REQUIRED_QUESTIONS_WITHOUT_ANSWERS", requiredUnanswered);

        // Only the current page's live widget state is stored. Other pages are saved through
        // saveAnswerAt as the user leaves them.
        if(null != binding && null != binding.getSurvey()) {
            DsApiSurveyWithAnswers survey = binding.getSurvey();
            int position = binding.getPosition();

            Bundle state = new Bundle();
            state.putInt("BUNDLE_QUESTION_CURRENT", position);

            // Assumes the bound position lies inside the question list; binding.getPosition is set
            // by onPageSelected.
            DsApiQuestionWithOptions question = survey.questions.get(position);
            List<DsApiSubmittedAnswer> answers = collectSubmittedAnswers(question);
            // The two arrays are index-aligned, entry i of each describing answer i; bindSurvey
            // rebuilds answers from them pairwise. An empty answer list stores neither array, and
            // bindSurvey then keeps the cached answers for that page.
            if (null != answers && !answers.isEmpty()) {
                state.putLongArray("BUNDLE_ANSWERS_OPTION_IDS", collectOptionIds(answers));
                state.putStringArray("BUNDLE_ANSWERS_TEXTS", collectFreeFormTexts(answers));
            }

            outState.putBundle("BUNDLE_SAVED_STATE", state);
        }
    }

    @NonNull
    private long[] collectOptionIds(List<DsApiSubmittedAnswer> answers) {
        // Copies each answer's option id in list order, so answers for options 7 then 9 give {7,
        // 9}. The order matters for ranking questions.
        long[] optionIds = new long[answers.size()];
        for(int i = 0; i < answers.size(); ++i) {
            optionIds[i] = answers.get(i).optionId;
        }
        return optionIds;
    }

    @NonNull
    private String[] collectFreeFormTexts(List<DsApiSubmittedAnswer> answers) {
        // Null texts are kept as null entries so the array stays aligned with the option ids.
        // bindSurvey reads a null entry as a plain, non-free-form choice.
        String[] freeFormTexts = new String[answers.size()];
        for(int i = 0; i < answers.size(); ++i) {
            freeFormTexts[i] = answers.get(i).freeFormText;
        }
        return freeFormTexts;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a positive survey id no view is created and the fragment shows nothing.
        if(0 < surveyId) {
            View view = null;

            binding = FragmentSurveyQuestionsBinding.inflate(inflater, container, false);
            binding.setFragment(this);

            // A stale cache triggers a fetch, and binding then happens later in onSurvey. Until
            // then binding.getSurvey() is null, which several methods check for.
            if (Caches.isSurveyStale(surveyId))
                retrieveSurvey();
            else
                bindSurvey();

            view = binding.getRoot();
            return view;
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the window's keyboard behaviour for the page the pager currently shows.
        updateSoftInputMode(binding.viewPager.getCurrentItem());

        int page = 0;
        if(null != savedState)
            page = savedState.getInt("BUNDLE_QUESTION_CURRENT", 0);

        // Calling the listener method directly publishes the saved page to the binding. It also
        // pulls the pager back to the first blocking question if that page lies beyond it.
        onPageSelected(page);
    }

    // Events
    //--------------------------------------------------------------------------------------------

    @CallbackKeep
    private void retrieveSurvey() {
        // onSurvey is named here only as a string passed to createCallback, so renaming that
        // method also means changing this string.
        if(0 < surveyId)
            SurveyTaskFragment.findOrCreate(getFragmentManager()).fetchSurveys(surveyId, createCallback("onSurvey"));
    }

    @CallbackKeep
    private void onSurvey(DsApiResponse<DsApiSurveyWithAnswers> response) {
        // On success the survey is cached first, because bindSurvey reads it back from Caches
        // rather than from the response.
        if(DsApiUtilities.hasResult(response)) {
            Caches.putSurvey(response.result);
            bindSurvey();
        }
        else {
            // On failure the error goes to performRequest together with a callback naming
            // retrieveSurvey, so the fetch can be started again from there.
            performRequest(true, null, createCallback("retrieveSurvey"), response.error);
        }
    }

    // Implementation
    //--------------------------------------------------------------------------------------------

    private void transitionState(final int position) {
        // Before the first layout the scroller's width is still 0. Building the index is then
        // deferred to the next global layout.
        if (0 == measuredWidth) {
            ViewTreeObserver vto = binding.horizontalScroll.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs once. The branch picks the
                    // removal method the running API level provides.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        binding.horizontalScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        binding.horizontalScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // Rechecked because each call made while the width was 0 queues its own
                    // listener. Only the first to run measures and builds; the rest find a nonzero
                    // width and stop.
                    if (measuredWidth == 0) {
                        measuredWidth = binding.horizontalScroll.getMeasuredWidth();
                        buildQuestionIndex(position);
                    }
                }
            });
        }
        else {
            buildQuestionIndex(position);
        }
    }

    private void buildQuestionIndex(int position) {
        // Fits five markers across the measured width after 100 px of gaps. For example, 1080 px
        // gives (1080 - 100) / 5 = 196 px per marker.
        itemWidth = (measuredWidth - 100) / 5;
        if(binding.getSurvey().questionCount >= 2 && binding.getSurvey().questionCount <= 4){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.questionList.getLayoutParams();
            // With 2 to 4 questions the row is shifted right by half the space the missing markers
            // would take, which centres it. For example, 3 questions at 196 px give (196 + 20) * 2
            // / 2 = 216 px.
            layoutParams.setMarginStart((itemWidth + 20) * (5 - binding.getSurvey().questionCount) / 2);
            binding.questionList.setLayoutParams(layoutParams);
        }
        // The row is rebuilt from scratch on every call, so marker state always reflects the
        // current position and flags.
        binding.questionList.removeAllViews();
        // active is the index just before the first blocking question, 0 when the first question
        // blocks, or the last index when none blocks. For example, flags {false, false, true,
        // false} give 1.
        int firstRequired = firstUnanswered(requiredUnanswered), active;
        if(firstRequired == 0)
            active = 0;
        else if(firstRequired == -1)
            active = requiredUnanswered.length - 1;
        else
            active = firstRequired - 1;

        for (int i = 0; i < binding.getSurvey().questionCount; ++i) {
            SurveyQuestionIndex indexItem = new SurveyQuestionIndex(getContext(), i, position, active, itemWidth, 10);
            binding.questionList.addView(indexItem);

            // Final copy of the loop index for the click listener to capture.
            final int itemPosition = i;
            indexItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showQuestion refuses targets past the first blocking question, so taps on
                    // those markers have no effect.
                    showQuestion(itemPosition);
                }
            });
        }
    }

    /**
     * Both the arrow and the text button move to the next question. The arrow's new drawable is
     * tinted after setImageResource, since the tint applies to the drawable just set.
     */
    private void enableNextButton() {
        binding.arrowRight.setImageResource(R.drawable.ic_arrow_right_enabled);

        DrawableCompat.setTint(binding.arrowRight.getDrawable(), VoiceStormApp.getPrimaryColor());

        binding.arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextQuestion();
            }
        });
        binding.nextButton.setTextColor(VoiceStormApp.getPrimaryColor());
        binding.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextQuestion();
            }
        });
    }
    /**
     * The text button turns grey and gets a null listener; the arrow switches to its disabled
     * image.
     */
    private void disableNextButton() {
        binding.arrowRight.setImageResource(R.drawable.ic_arrow_right_disabled);
        binding.nextButton.setTextColor(Color.parseColor("#9C9B9C"));
        binding.nextButton.setOnClickListener(null);
    }
    /**
     * On the last page the arrow is hidden but keeps its space (INVISIBLE), and the text button
     * reads submit.
     */
    private void showSubmitLabel() {
        binding.arrowRight.setVisibility(View.INVISIBLE);
        binding.nextButton.setText(getResources().getString(R.string.survey_button_submit));
    }
    /**
     * Same look as the enabled next button, but the click submits the survey.
     */
    private void enableSubmitButton() {
        binding.nextButton.setTextColor(VoiceStormApp.getPrimaryColor());
        binding.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSurvey();
            }
        });
    }
    /**
     * Grey text and a null listener make the submit text inert.
     */
    private void disableSubmitButton() {
        binding.nextButton.setTextColor(Color.parseColor("#9C9B9C"));
        binding.nextButton.setOnClickListener(null);
    }
    /**
     * Brings the arrow back and switches the text to next, undoing showSubmitLabel.
     */
    private void showNextLabel() {
        binding.arrowRight.setVisibility(View.VISIBLE);
        binding.nextButton.setText(getResources().getString(R.string.survey_button_next));
    }
    /**
     * Works on the page the pager currently shows, not on the page whose widget raised the event.
     * The last page gets the submit variant.
     */
    private void enableButtonsForPage() {
        int position = binding.viewPager.getCurrentItem();
        if((position + 1) == requiredUnanswered.length)
            enableSubmitButton();
        else
            enableNextButton();
        // Redraws the index row for the current page after the buttons change.
        transitionState(position);
    }
    /**
     * Events raised by a page other than the one shown change the buttons only if they pass this
     * check against the current item.
     */
    private void refreshButtonsIfCurrent(int position) {
        if(position == binding.viewPager.getCurrentItem())
            enableButtonsForPage();
    }
    /**
     * Mirror of enableButtonsForPage for the disabled state, again chosen by whether the current
     * page is the last.
     */
    private void disableButtonsForPage() {
        int position = binding.viewPager.getCurrentItem();
        if((position + 1) == requiredUnanswered.length)
            disableSubmitButton();
        else
            disableNextButton();
        transitionState(position);
    }
    /**
     * Sets the label (next or submit) and its enabled state for the page at position. It reads the
     * flag as it stands and does not re-read the page's widgets.
     */
    private void updateNavigationForQuestion(int position) {
        DrawableCompat.setTint(binding.arrowLeft.getDrawable(), VoiceStormApp.getPrimaryColor());

        DsApiEnums.SurveyQuestionTypeEnum questionType = binding.getSurvey().questions.get(position).getType();
        if((position + 1) < requiredUnanswered.length) {
            showNextLabel();
            // Ranking pages are never disabled: a ranking always yields an answer for every option
            // in its current order.
            if(requiredUnanswered[position] && questionType != DsApiEnums.SurveyQuestionTypeEnum.Ranking)
                disableNextButton();
            else
                enableNextButton();
        }
        else {
            showSubmitLabel();
            if(requiredUnanswered[position] && questionType != DsApiEnums.SurveyQuestionTypeEnum.Ranking)
                disableSubmitButton();
            else
                enableSubmitButton();
        }
    }

    private void bindSurvey() {
        // Caches may return null. The binding then holds no survey and the fragment stays empty.
        DsApiSurveyWithAnswers survey = Caches.getSurvey(surveyId);
        binding.setSurvey(survey);

        if(null != survey) {
            int selected = 0;
            activity.setTitle(null);

            // Keyed by question id; each list keeps the order of the answers in the survey.
            LongSparseArray<List<DsApiAnswer>> answersByQuestion = groupAnswersByQuestion(survey.answers);

            if(null != savedState) {
                selected = savedState.getInt("BUNDLE_QUESTION_CURRENT", 0);
                // The saved page's answers replace the cached ones for that question, so edits
                // that were never sent survive re-creation.
                if (0 <= selected) {
                    // Override question with our saved answers.
                    DsApiQuestionWithOptions question = survey.questions.get(selected);
                    long[] optionIds = savedState.getLongArray("BUNDLE_ANSWERS_OPTION_IDS");
                    String[] answerTexts = savedState.getStringArray("BUNDLE_ANSWERS_TEXTS");

                    // Both arrays exist only if the saved page had at least one answer.
                    if (null != optionIds && null != answerTexts) {
                        List<DsApiAnswer> answers = new ArrayList<>(optionIds.length);
                        for (int i = 0; i < optionIds.length; ++i) {
                            DsApiAnswer answer = new DsApiAnswer();
                            answer.questionId = question.id;
                            // displayOrder follows the saved array order, which keeps a saved
                            // ranking in its order.
                            answer.displayOrder = i;
                            answer.optionId = optionIds[i];
                            answer.text = answerTexts[i];
                            // A non-null text marks a free-form answer; null entries restore as
                            // plain option choices.
                            answer.isFreeForm = answer.text != null;

                            answers.add(answer);
                        }
                        answersByQuestion.put(question.id, answers);
                    }
                }
            }

            // Recomputed from the merged answers, replacing any flags restored in onCreate.
            requiredUnanswered = findUnansweredRequired(survey.questions, answersByQuestion);

            // A limit equal to the question count keeps every page instantiated.
            // findBindingForQuestion can then reach any page's views, and collectSubmittedAnswers
            // works for pages not on screen.
            binding.viewPager.setOffscreenPageLimit(survey.questions.size());
            binding.viewPager.addOnPageChangeListener(this);
            // The adapter shares answersByQuestion, and the free-form text watcher writes into
            // that same map.
            binding.viewPager.setAdapter(new SurveyPagerAdapter(survey.questions, answersByQuestion));

            // With only a single question, hide the question navigation.
            if(survey.questions.size() == 1)
                binding.scrollContainer.setVisibility(View.GONE);
            else {
                binding.scrollContainer.setVisibility(View.VISIBLE);

                // The index row and buttons are set up only when there is more than one question.
                transitionState(selected);
                updateNavigationForQuestion(selected);
            }
        }
    }

    /**
     * Optional questions always get false. A required one gets true when its list is missing or
     * empty. For example, questions {required, optional, required} with answers only for the first
     * give {false, false, true}.
     */
    private static boolean[] findUnansweredRequired(List<DsApiQuestionWithOptions> questions,
                LongSparseArray<List<DsApiAnswer>> answerMap) {

        boolean[] unanswered = new boolean[questions.size()];
        for(int i=0; i<questions.size(); ++i) {
            DsApiQuestionWithOptions question = questions.get(i);

            if(!question.isOptional) {
                List<DsApiAnswer> questionAnswers = answerMap.get(question.id);
                unanswered[i] = (null == questionAnswers || questionAnswers.isEmpty());
            }
        }
        return unanswered;
    }

    @NonNull
    private static LongSparseArray<List<DsApiAnswer>> groupAnswersByQuestion(List<DsApiAnswer> answers) {
        // Null input yields an empty map, never null.
        LongSparseArray<List<DsApiAnswer>> answersByQuestion = new LongSparseArray<>();

        if(null != answers) {
            for(DsApiAnswer answer : answers) {
                List<DsApiAnswer> questionAnswers = answersByQuestion.get(answer.questionId);
                if(null == questionAnswers)
                    questionAnswers = new ArrayList<>();
                questionAnswers.add(answer);

                // Putting an existing list again is harmless; the put is needed the first time a
                // question id is seen.
                answersByQuestion.put(answer.questionId, questionAnswers);
            }
        }

        return answersByQuestion;
    }

    @NonNull
    private static List<DsApiAnswer> answersForQuestion(long questionId,
            List<DsApiAnswer> answers) {
        // Linear filter over all answers. It returns an empty list, never null, when nothing
        // matches or answers is null.
        List<DsApiAnswer> forQuestion = new ArrayList<>(1);

        if(null != answers) {
            for(DsApiAnswer answer : answers)
                if(questionId == answer.questionId)
                    forQuestion.add(answer);
        }

        return forQuestion;
    }
    private static void removeAnswersForQuestion(DsApiSurveyWithAnswers survey, long questionId) {
        // Mutates the cached survey's list in place through its iterator, so survey.answers must
        // be non-null and support removal.
        Iterator<DsApiAnswer> answers = survey.answers.iterator();
        while (answers.hasNext())
            if(questionId == answers.next().questionId)
                answers.remove();
    }

    /**
     * Sorts in place. Callers pass a copy so that question.options keeps the order that
     * displayOrder indexes refer to.
     */
    private static void sortOptionsByDisplayOrder(List<DsApiOption> options) {
        if(null != options)
            Collections.sort(options, new Comparator<DsApiOption>() {
                @Override
                public int compare(DsApiOption first, DsApiOption second) {
                    return Long.compare(first.displayOrder, second.displayOrder);
                }
            });
    }
    /**
     * Linear search by option id that returns -1 when the id is absent. The index refers to
     * whichever list is passed, sorted or not.
     */
    private static int indexOfOption(List<DsApiOption> options, long optionId) {
        for(int i=0; i<options.size(); ++i) {
            if(options.get(i).optionId == optionId)
                return i;
        }
        return -1;
    }

    /**
     * Decides whether the answers read from a page differ from the cached ones and so must be
     * sent. Empty new answers never count as a change, so clearing a page sends nothing.
     */
    private boolean hasAnswerChanged(DsApiEnums.SurveyQuestionTypeEnum type,
            List<DsApiSubmittedAnswer> updatedAnswers, List<DsApiAnswer> previousAnswers) {
        if(null != updatedAnswers && !updatedAnswers.isEmpty()) {
            // Anything entered where nothing was stored before counts as a change.
            if(null == previousAnswers || previousAnswers.isEmpty())
                return true;

            DsApiSubmittedAnswer updated;
            DsApiAnswer previous;
            switch(type) {
                case Rating:
                case NetPromoterScore:
                case MultipleChoice:
                    // Single-answer types compare only the first entries. Text is compared only
                    // when the stored answer was free-form.
                    updated = updatedAnswers.get(0);
                    previous = previousAnswers.get(0);
                    return updated.optionId != previous.optionId
                            || previous.isFreeForm && !TextUtils.equals(updated.freeFormText, previous.text);
                case FreeForm:
                    updated = updatedAnswers.get(0);
                    previous = previousAnswers.get(0);
                    // Free-form questions compare only the text; the option id is always the
                    // question's first option.
                    return !TextUtils.equals(updated.freeFormText, previous.text);
                case MultiSelect:
                    // Equal sizes compare as sets, so order is ignored: {3, 5} against {5, 3} is
                    // unchanged. Different sizes break out to the final return true, so {3}
                    // against {3, 5} counts as changed.
                    if(updatedAnswers.size() == previousAnswers.size()) {
                        Set<Long> updateSet = new ArraySet<>(updatedAnswers.size());
                        for(DsApiSubmittedAnswer answer : updatedAnswers)
                            updateSet.add(answer.optionId);

                        Set<Long> existingSet = new ArraySet<>(previousAnswers.size());
                        for(DsApiAnswer answer : previousAnswers)
                            existingSet.add(answer.optionId);

                        return !updateSet.equals(existingSet);
                    }
                    break;
                // Order matters for ranking: [1, 2, 3] against [2, 1, 3] is a change.
                case Ranking: {
                    List<Long> updatedOrder = new ArrayList<>(updatedAnswers.size());
                    for(DsApiSubmittedAnswer answer : updatedAnswers)
                        updatedOrder.add(answer.optionId);

                    List<Long> previousOrder = new ArrayList<>(previousAnswers.size());
                    for(DsApiAnswer answer : previousAnswers)
                        previousOrder.add(answer.optionId);

                    return !updatedOrder.equals(previousOrder);
                }
                default:
                    // Question types not listed here never trigger a save.
                    return false;
            }
            // Reached only from the multi-select case when the counts differ.
            return true;
        }
        return false;
    }

    private boolean saveCurrentAnswer(boolean submitWhenComplete) {
        // Saves the page the pager shows now. Navigation calls this before it changes the page.
        return saveAnswerAt(submitWhenComplete, binding.viewPager.getCurrentItem());
    }
    /**
     * Returns true only when a request was sent. submitSurvey relies on this to know that
     * completion will come later through onSaveAnswers.
     */
    private boolean saveAnswerAt(boolean submitWhenComplete, int position) {
        DsApiSurveyWithAnswers survey = binding.getSurvey();
        // Guards the index, because pageBeforeScroll can hold any page the pager has shown.
        if(null != survey && 0 <= position && position < survey.questions.size()) {
            DsApiQuestionWithOptions question = survey.questions.get(position);
            List<DsApiSubmittedAnswer> answers = collectSubmittedAnswers(question);

            // The flag is refreshed from the live widgets before any comparison. If the page's
            // views are not found, answers is null and the flag reverts to "required with no
            // answer".
            requiredUnanswered[position] = isUnanswered(question, answers);

            if(!requiredUnanswered[position]) {
                List<DsApiAnswer> previousAnswers = answersForQuestion(question.id, survey.answers);
                // Compared against the cached survey's answers, not the adapter's shared map.
                if(hasAnswerChanged(question.getType(), answers, previousAnswers)) {
                    // These four values line up with the first four parameters of onSaveAnswers,
                    // and the server response arrives as the last one.
                    FragmentCallback cb = createCallback("onSaveAnswers")
                            .setArgsAndReturn(position, survey.id, question.id, submitWhenComplete);
                    SurveyTaskFragment.findOrCreate(getFragmentManager())
                            .submitAnswers(survey.id, question.id, answers, cb);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * An optional question with no answers is not blocking, while a required one is. Once answers
     * exist, blocking depends only on empty free-form text, for optional questions too.
     */
    private static boolean isUnanswered(DsApiQuestionWithOptions question,
            List<DsApiSubmittedAnswer> answers) {

        if(null == answers || answers.isEmpty())
            return !question.isOptional;
        else
            return hasEmptyFreeFormAnswer(question, answers);
    }

    /**
     * Applies only to multiple choice and multi-select. Answers whose option id is not among the
     * question's options are skipped.
     */
    private static boolean hasEmptyFreeFormAnswer(DsApiQuestionWithOptions question,
            List<DsApiSubmittedAnswer> answers) {

        DsApiEnums.SurveyQuestionTypeEnum type = question.getType();
        if(DsApiEnums.SurveyQuestionTypeEnum.MultipleChoice == type
                || DsApiEnums.SurveyQuestionTypeEnum.MultiSelect == type) {
            for(DsApiSubmittedAnswer answer : answers) {
                int index = indexOfOption(question.options, answer.optionId);
                if (-1 != index) {
                    DsApiOption option = question.options.get(index);
                    // For example, a ticked free-form option with no text typed makes the whole
                    // question count as unanswered.
                    if(option.isFreeForm && TextUtils.isEmpty(answer.freeFormText))
                        return true;
                }
            }
        }

        return false;
    }

    @CallbackKeep
    private void onSaveAnswers(int position, long surveyId, long questionId, boolean finishIfComplete,
            DsApiResponse<DsApiAnswers> response) {

        // The cached answers for the question are replaced by the server's reply, then the page is
        // rebound so its widgets show what was stored.
        if(DsApiUtilities.hasResult(response)) {
            DsApiSurveyWithAnswers survey = Caches.getSurvey(surveyId);
            if(null != survey) {
                // The question is picked by position, so the survey's question order must match
                // the pager pages.
                DsApiQuestionWithOptions question = survey.questions.get(position);
                removeAnswersForQuestion(survey, question.id);
                survey.answers.addAll(response.result.answers);

                refreshQuestionAnswers(question, response.result.answers, position);
            }

            // Completion is chained here only when the saved page is the last one and the save
            // came from submitSurvey. This covers a submit that also had changed answers to send.
            if(null != survey && position == (survey.questions.size() - 1) && finishIfComplete) {
                SurveyTaskFragment.findOrCreate(getFragmentManager())
                        .completeSurvey(surveyId, createCallback("onCompleteSurvey"));
            }
        }
        else if(null != response) {
            // A null response does nothing. An error response is shown with the default submit
            // error text.
            performRequest(true, getString(R.string.survey_submit_error_default), null, response.error);
        }
    }

    private void refreshQuestionAnswers(DsApiQuestionWithOptions question,
            List<DsApiAnswer> answers, int position) {

        // If the page's views cannot be found, the cache is still updated but the page is not
        // rebound.
        SurveyPagerAdapter adapter = (SurveyPagerAdapter) binding.viewPager.getAdapter();
        SurveyQuestionLayoutBinding questionBinding = adapter.findBindingForQuestion(question.id);
        if(null != questionBinding)
            adapter.bindQuestion(questionBinding, question, answers, position);
    }

    /**
     * Returns null when the page's views are not found, which differs from an empty list meaning
     * nothing was entered.
     */
    private List<DsApiSubmittedAnswer> collectSubmittedAnswers(DsApiQuestionWithOptions question) {
        SurveyPagerAdapter adapter = (SurveyPagerAdapter) binding.viewPager.getAdapter();
        SurveyQuestionLayoutBinding questionBinding = adapter.findBindingForQuestion(question.id);
        if(null != questionBinding)
            return adapter.collectAnswers(questionBinding, question);
        return null;
    }

    public void goToPreviousQuestion() {
        // The page being left is saved without submitting.
        saveCurrentAnswer(false);

        int position = binding.viewPager.getCurrentItem();
        // Moves back one page and scrolls the index row back by one marker plus its 20 px gap.
        if(position > 0){
            --position;
            showQuestion(position);
            binding.horizontalScroll.smoothScrollBy(-itemWidth - 20, 0);
        }
        else if(position == 0){
            getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
            getActivity().finish();
        }

    }

    public void goToNextQuestion() {
        DsApiSurveyWithAnswers survey = binding.getSurvey();
        if(null != survey) {
            // On the last page there is no next page, and nothing happens.
            int position = binding.viewPager.getCurrentItem() + 1;
            if(position < survey.questions.size()) {
                saveCurrentAnswer(false);
                showQuestion(position);
                // Scrolls the index row forward by one marker plus its 20 px gap, matching the
                // backward step.
                binding.horizontalScroll.smoothScrollBy(itemWidth + 20, 0);
            }
        }
    }

    private void showQuestion(int position) {
        // Pages up to and including the first blocking question can be shown; later ones are
        // refused. For example, flags {false, true, false} allow pages 0 and 1 but not 2.
        int firstRequired = firstUnanswered(requiredUnanswered);
        if(-1 == firstRequired || position <= firstRequired) {
            // Keyboard, index row and buttons are updated before the pager moves. Moving the pager
            // then triggers onPageSelected for the same page.
            updateKeyboard(position);
            transitionState(position);
            updateNavigationForQuestion(position);
            binding.viewPager.setCurrentItem(position);
        }
    }

    public void submitSurvey() {
        if(null != binding.getSurvey()) {
            // Saving first refreshes the current page's flag, and the count below uses it.
            boolean saving = saveCurrentAnswer(true);
            // Any blocking question stops submission and shows a dialog with the count.
            int unanswered = countUnanswered(requiredUnanswered);
            if(0 < unanswered)
                showRequiredErrorDialog(unanswered);
            else if(!saving)
                SurveyTaskFragment.findOrCreate(getFragmentManager())
                        .completeSurvey(surveyId, createCallback("onCompleteSurvey"));
        }
    }

    private void showRequiredErrorDialog(int unanswered) {
        Resources res = getResources();
        // The count serves both as plural quantity and as format argument, so the message reads
        // for example "2 questions".
        String message =
                res.getQuantityString(R.plurals.survey_error_required_questions_without_answers,
                        unanswered, unanswered);

        new GenericDialogFragment()
                .setMessage(message)
                .setPositiveButtonText(res.getString(R.string.ok))
                .setCallback(createCallback("onErrorMessage"))
                .show(getFragmentManager(), GenericDialogFragment.FRAGMENT_TAG);
    }

    @CallbackKeep
    private void onErrorMessage(Bundle args) {
        Log.w("SurveyQuestionsFragment", "onErrorMessage: args: " + args);
        // Once the dialog is dismissed, the pager moves to the first question still flagged.
        showQuestion(firstUnanswered(requiredUnanswered));
    }

    /**
     * Counts true flags; a fully answered survey gives 0.
     */
    private static int countUnanswered(boolean[] requiredUnanswered) {
        int numUnanswered = 0;
        for(boolean unanswered : requiredUnanswered) {
            if(unanswered)
                ++numUnanswered;
        }
        return numUnanswered;
    }
    /**
     * Index of the first true flag, or -1 when none. Callers treat -1 as "no page is blocked".
     */
    private static int firstUnanswered(boolean[] requiredUnanswered) {
        for(int i=0; i<requiredUnanswered.length; ++i) {
            if(requiredUnanswered[i])
                return i;
        }
        return -1;
    }
    @CallbackKeep
    private void onCompleteSurvey(DsApiResponse<DsApiSuccess> response) {
        Caches.getSurvey(surveyId);
        // Success finishes the activity with RESULT_OK. A null response does nothing, and an error
        // shows the default submit error.
        if(DsApiUtilities.hasResult(response)) {
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        }
        else if(null != response) {
            performRequest(true, getString(R.string.survey_submit_error_default), null, response.error);
        }
    }

    // Soft Keyboard
    // --------------------------------------------------------------------------------------------
    private boolean isFreeFormQuestion(int position) {
        // False when no survey is bound, the question list is null, the index is past the end, or
        // the question is null.
        DsApiSurveyWithAnswers survey = binding.getSurvey();
        if(null != survey) {
            if (null != survey.questions && position < survey.questions.size()) {
                DsApiQuestionWithOptions question = survey.questions.get(position);
                if (null != question && question.getType() == DsApiEnums.SurveyQuestionTypeEnum.FreeForm)
                    return true;
            }
        }
        return false;
    }

    private void updateSoftInputMode(int position) {
        // Non-free-form pages keep the keyboard hidden. Free-form pages show it and resize the
        // window so the input stays above it.
        int mode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        if(isFreeFormQuestion(position))
            mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        activity.getWindow().setSoftInputMode(mode);
    }
    private void updateKeyboard(int position) {
        // Shows or hides the keyboard right away for the target page. updateSoftInputMode only
        // sets the window's mode.
        if(isFreeFormQuestion(position))
            activity.showKeyboard(null);
        else
            activity.hideKeyboard(null);
    }

    // ViewPager.OnPageChangeListener
    // --------------------------------------------------------------------------------------------

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageSelected(int position) {
        // Published to the binding, where onSaveInstanceState reads it.
        binding.setPosition(position);

        // The flags can be null before the survey is bound, and then no page is blocked.
        int firstRequired = (null != requiredUnanswered) ? firstUnanswered(requiredUnanswered) : -1;
        // Setting the pager back makes it call this method again with the allowed page, which
        // passes this check.
        if(-1 != firstRequired && position > firstRequired) {
            // Don't allow moving past the first question still needing an answer.
            binding.viewPager.setCurrentItem(firstRequired);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle and dragging record the page the user starts from. Settling means the pager has
        // chosen its target, so the old page is saved and the new one is set up. For example, a
        // drag from page 2 to 3 records 2 when dragging, then saves 2 and shows 3 when settling.
        switch(state) {
            case ViewPager.SCROLL_STATE_IDLE:
            case ViewPager.SCROLL_STATE_DRAGGING:
                pageBeforeScroll = binding.viewPager.getCurrentItem();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                saveAnswerAt(false, pageBeforeScroll);
                int position = binding.viewPager.getCurrentItem();
                showQuestion(position);
                break;
        }
    }

    // Pager Adapter
    // --------------------------------------------------------------------------------------------

    class SurveyPagerAdapter extends PagerAdapter {
        /**
         * Non-static inner adapter that uses the fragment's binding and button methods. Each
         * page's key object is its SurveyQuestionLayoutBinding, and isViewFromObject matches it by
         * root view.
         */
        private List<DsApiQuestionWithOptions> questions;
        /**
         * Shared with the fragment: bindFreeForm's text watcher replaces entries in this map as
         * the user types.
         */
        private LongSparseArray<List<DsApiAnswer>> answersByQuestion;

        public SurveyPagerAdapter(List<DsApiQuestionWithOptions> questions,
                LongSparseArray<List<DsApiAnswer>> answersByQuestion) {
            this.questions = questions;
            this.answersByQuestion = answersByQuestion;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        /**
         * Created when the adapter is built, from the fragment's context.
         */
        private LayoutInflater inflater = LayoutInflater.from(getContext());
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Out-of-range positions and null questions get a null page object and no view.
            if(0 <= position && position < questions.size()) {
                DsApiQuestionWithOptions question = questions.get(position);
                if (null != question) {
                    SurveyQuestionLayoutBinding binding = SurveyQuestionLayoutBinding.inflate(inflater, container, false);
                    binding.setQuestion(question);
                    // Makes the binding re-evaluate every expression now that the question is set.
                    binding.invalidateAll();

                    // Required questions get the required suffix after the question text, styled
                    // by the spans pushed before it.
                    Truss truss = new Truss();
                    truss.append(question.text);
                    if (!question.isOptional) {
                        int color = ContextCompat.getColor(getContext(), R.color.primary_gray);
                        truss.pushSpan(new ForegroundColorSpan(color));
                        truss.pushSpan(new StyleSpan(Typeface.ITALIC));
                        truss.pushSpan(new Paint.FontMetrics());
                        truss.pushSpan(new RelativeSizeSpan(0.75f));
                        truss.append(getString(R.string.survey_question_required_suffix));
                        truss.popSpan();
                        truss.popSpan();
                    }
                    binding.questionText.setText(truss.build());

                    // May be null when the question has no stored answers, and each bind method
                    // checks for that.
                    List<DsApiAnswer> answers = answersByQuestion.get(question.id);
                    bindQuestion(binding, question, answers, position);

                    // The view must be added to the container before returning. The binding
                    // returned is the page key that isViewFromObject checks.
                    container.addView(binding.getRoot());
                    return binding;
                }
            }
            return null;
        }

        /**
         * Used both when a page is created and after a save, when refreshQuestionAnswers rebinds
         * the page with the server's answers. Question types not listed bind nothing.
         */
        public void bindQuestion(SurveyQuestionLayoutBinding binding,
                DsApiQuestionWithOptions question, List<DsApiAnswer> answers, int position) {

            DsApiEnums.SurveyQuestionTypeEnum type = question.getType();
            switch(type) {
                case Ranking:
                case MultiSelect:
                case MultipleChoice:
                    binding.rankingList.setAdapter(new OptionListAdapter(question, answers, position));

                    DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                    binding.rankingList.addItemDecoration(divider);
                    break;
                case Rating:
                case NetPromoterScore:
                    bindRating(binding, question, answers);
                    break;
                case FreeForm:
                    bindFreeForm(binding, question, answers);
                    break;
            }
        }

        // Free Form
        // ----------------------------------------------------------------------------------------

        private void bindFreeForm(SurveyQuestionLayoutBinding binding,
                final DsApiQuestionWithOptions question, List<DsApiAnswer> answers) {

            // Only a stored free-form answer fills the field. Its text also sets the buttons,
            // which act on the page currently shown.
            if(null != answers && !answers.isEmpty()) {
                DsApiAnswer answer = answers.get(0);
                if (answer.isFreeForm) {
                    binding.freeFormInput.setText(answer.text);
                    if (TextUtils.isEmpty(answer.text))
                        disableButtonsForPage();
                    else
                        enableButtonsForPage();
                }
            }

            // The watcher is added after the field is filled, so restoring the text does not run
            // it.
            binding.freeFormInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    // Empty text on a required question disables the buttons. Any other text,
                    // including empty text on an optional question, replaces that question's entry
                    // in the shared map with a single free-form answer.
                    if(TextUtils.isEmpty(text) && !question.isOptional)
                        disableButtonsForPage();
                    else {
                        List<DsApiAnswer> answers = new ArrayList();
                        DsApiAnswer answer = new DsApiAnswer();
                        answer.questionId = question.id;
                        answer.text = text;
                        answer.isFreeForm = true;
                        answers.add(answer);

                        answersByQuestion.put(question.id, answers);

                        enableButtonsForPage();
                    }
                }
            });
        }

        // Rating
        // ----------------------------------------------------------------------------------------

        private void bindRating(final SurveyQuestionLayoutBinding binding,
                final DsApiQuestionWithOptions question, List<DsApiAnswer> answers) {

            // Rating widgets are set up only with at least two options. With fewer, nothing is
            // bound and the bar keeps its no-value state.
            int numOptions = question.options.size();
            if(2 <= numOptions) {
                DsApiOption firstOption = question.options.get(0);
                binding.ratingLowLabel.setText(firstOption.description);

                if(3 <= numOptions) {
                    // Middle label index (n - 1) / 2: 5 options give 2, 4 options give 1 (the
                    // lower of two middles), 11 options give 5.
                    DsApiOption middleOption = question.options.get((numOptions-1) / 2);
                    binding.ratingMidLabel.setText(middleOption.description);
                }

                DsApiOption lastOption = question.options.get(numOptions-1);
                binding.ratingHighLabel.setText(lastOption.description);

                // One progress step per option, so progress is the option's index: 5 options give
                // a range of 0 to 4.
                binding.ratingSeekBar.setMax(numOptions - 1);

                if(null != answers && !answers.isEmpty()) {
                    DsApiAnswer answer = answers.get(0);
                    int answerIndex = indexOfOption(question.options, answer.optionId);
                    // A stored answer whose option id is not among the options leaves the bar
                    // without a value.
                    if (answerIndex >= 0) {
                        binding.ratingSeekBar.setHasNoValue(false);
                        binding.ratingSeekBar.setProgress(answerIndex);
                    }
                }

                // The scale image depends on the bar's size, so it is re-rendered on every layout
                // change that has a nonzero size.
                binding.ratingSeekBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        int width = right - left;
                        int height = bottom - top;
                        // Only render the scale labels once the SeekBar has a size.
                        if(0 < width && 0 < height)
                            view.setBackground(new BitmapDrawable(getResources(),
                                    renderScaleLabels((SeekBar) view, question)));
                    }
                });
                // Touching the bar gives it a value, and releasing enables the buttons. The chosen
                // progress is read later in collectAnswers, not on each change.
                binding.ratingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        binding.ratingSeekBar.setHasNoValue(false);
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        enableButtonsForPage();
                    }
                });
            }

        }

        /**
         * Draws each option's text centred above its tick, plus a vertical tick line, onto a
         * transparent bitmap the size of the bar. The bitmap becomes the bar's background.
         */
        private Bitmap renderScaleLabels(SeekBar seekBar, DsApiQuestionWithOptions question) {
            int thumbHeight = seekBar.getProgressDrawable().getIntrinsicHeight();
            int color = ContextCompat.getColor(getContext(), R.color.surveys_ratings);
            int markerLocationOffset = 8;
            int labelSize = 12;

            // 8 dp gap between label and tick, and 12 sp label text, both converted to pixels for
            // the bar's screen.
            int markerLocationOffsetDip = Utilities.dpToPx(seekBar.getContext(), markerLocationOffset);
            int labelSizeSp = Utilities.spToPx(seekBar.getContext(), labelSize);

            Bitmap bitmap = Bitmap.createBitmap(seekBar.getWidth(), seekBar.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            float textHeight = 0;

            // Evaluates to 0, which is fully transparent.
            int transparent = 0xFF000000 & 0;
            canvas.drawColor(transparent);

            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStrokeWidth(2);
            paint.setTextSize(labelSizeSp);

            // Provides locations for baseline (y-coord) of text
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The descent lifts the text baseline so letters that drop below it stay clear of the
            // tick's top.
            textHeight = fm.descent;

            int width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
            int height = seekBar.getHeight() - seekBar.getPaddingTop() - seekBar.getPaddingBottom();
            // Starts at the left padding, moved left by half the 2 px stroke (rounded, 1 px) so
            // each tick is centred on its position.
            int xpad = seekBar.getPaddingLeft() - Math.round(paint.getStrokeWidth() / 2);
            int ypad = seekBar.getPaddingTop();
            // Top edge of the progress drawable centred in the padded height. For example, height
            // 60, top padding 10 and drawable height 20 give 10 + 30 - 10 = 30.
            int yBottomOfProgress = ypad + (height / 2) - (thumbHeight / 2);

            for (int i=0; i< question.options.size(); ++i) {
                DsApiOption option = question.options.get(i);
                // Spacing between ticks is width divided by max: a 400 px track with 5 options
                // (max 4) puts ticks 100 px apart, from xpad to xpad + 400.
                float xOffset = ((float) width / ((float) seekBar.getMax()));
                float x = xpad + (i * xOffset);
                canvas.drawText(option.text, x
                                - (paint.measureText(option.text)/2),
                        yBottomOfProgress-markerLocationOffsetDip-textHeight, paint);
                // Each tick runs from the label gap down to the top of the progress drawable. The
                // first tick extends further down by the drawable's height.
                canvas.drawLine(x, (yBottomOfProgress-markerLocationOffsetDip),
                        x, (i==0?thumbHeight:0)+ yBottomOfProgress,paint);
            }

            return Bitmap.createBitmap(bitmap);
        }

        public SurveyQuestionLayoutBinding findBindingForQuestion(long questionId) {
            // findViewWithTag compares with equals, so the page's tag must be a Long equal to the
            // question id. Otherwise null is returned.
            View view = binding.viewPager.findViewWithTag(questionId);
            return (null != view ? (SurveyQuestionLayoutBinding) DataBindingUtil.findBinding(view) : null);
        }

        @NonNull
        private List<DsApiSubmittedAnswer> collectAnswers(SurveyQuestionLayoutBinding binding,
                DsApiQuestionWithOptions question) {

            // Reads the page's current widget state into answers to send. The list is empty when
            // nothing is chosen or typed.
            List<DsApiSubmittedAnswer> answers = new ArrayList<>();

            switch(question.getType()) {
                case MultiSelect:
                case MultipleChoice:
                case Ranking:
                    OptionListAdapter listAdapter = (OptionListAdapter)
                            binding.rankingList.getAdapter();
                    // Choice and ranking pages take their answers from the option adapter's own
                    // state arrays, not from the row widgets.
                    listAdapter.collectAnswers(answers);
                    break;

                case NetPromoterScore:
                case Rating:
                    // A rating bar without a value yields no answer. Its progress is used directly
                    // as an index into question.options in their given order.
                    if(!binding.ratingSeekBar.getHasNoValue()) {
                        int ratingIndex = binding.ratingSeekBar.getProgress();
                        DsApiOption ratingOption = question.options.get(ratingIndex);
                        DsApiSubmittedAnswer answer = new DsApiSubmittedAnswer();
                        answer.optionId = ratingOption.optionId;
                        answers.add(answer);
                    }
                    break;

                case FreeForm:
                    String text = binding.freeFormInput.getText().toString();
                    if(!TextUtils.isEmpty(text)) {
                        DsApiSubmittedAnswer answer = new DsApiSubmittedAnswer();
                        // A free-form question must have at least one option, whose id is sent
                        // along with the text.
                        answer.optionId = question.options.get(0).optionId;
                        answer.freeFormText = text;
                        answers.add(answer);
                    }
                    break;
            }

            return answers;
        }

        // Object Overrides
        // ----------------------------------------------------------------------------------------

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((SurveyQuestionLayoutBinding) object).getRoot();
        }

        // List Adapters
        // ----------------------------------------------------------------------------------------

        private class OptionListAdapter extends RecyclerView.Adapter {
            /**
             * Lists the options of ranking, multi-select and multiple choice questions.
             * displayOrder maps each row to an index in question.options. checked and
             * freeFormTexts are indexed by row, not by option.
             */
            private DsApiQuestionWithOptions question;
            private int[] displayOrder;
            private boolean[] checked;
            private String[] freeFormTexts;

            private RecyclerView recyclerView;
            private ItemTouchHelper touchHelper;
            /**
             * Spinner entries for ranking rows, labelled 1 to n. Picking entry k moves that row to
             * position k.
             */
            private ArrayAdapter rankingAdapter;
            /**
             * Starts at 0 and changes with each multi-select check or uncheck. Checks restored
             * during bind also pass through onCheckedChanged and are counted.
             */
            private int selectedCount = 0;
            /**
             * The pager page of this question. refreshButtonsIfCurrent uses it so that button
             * changes apply only while this page is shown.
             */
            private int pageIndex;

            public OptionListAdapter(DsApiQuestionWithOptions question,
                    List<DsApiAnswer> answers, int pageIndex) {
                this.question = question;
                // Item ids are option ids, so rows keep their identity as they move.
                setHasStableIds(true);
                restoreSelections(answers);

                this.pageIndex = pageIndex;
                if(question.getType() == DsApiEnums.SurveyQuestionTypeEnum.Ranking)
                    setupRankingSpinner();
            }

            private void restoreSelections(List<DsApiAnswer> answers) {
                // All three arrays are sized to the option count and indexed by row.
                displayOrder = new int[question.options.size()];
                checked = new boolean[question.options.size()];
                freeFormTexts = new String[question.options.size()];

                // A ranking with one stored answer per option restores the stored order. For
                // example, options [A, B, C] with answers [C, A, B] give displayOrder {2, 0, 1}.
                if(question.getType() == DsApiEnums.SurveyQuestionTypeEnum.Ranking
                        && null != answers && answers.size() == question.options.size()) {

                    for (int i = 0; i < answers.size(); ++i) {
                        DsApiAnswer answer = answers.get(i);
                        displayOrder[i] = indexOfOption(question.options, answer.optionId);
                    }
                }
                else {
                    // Otherwise rows follow the options' displayOrder, sorted on a copy. For
                    // example, A(3), B(1), C(2) sort to B, C, A, giving {1, 2, 0}.
                    List<DsApiOption> options = new ArrayList<>(question.options);
                    sortOptionsByDisplayOrder(options);

                    for (int i = 0; i < options.size(); ++i) {
                        DsApiOption option = options.get(i);
                        displayOrder[i] = indexOfOption(question.options, option.optionId);
                    }

                    if(question.getType() != DsApiEnums.SurveyQuestionTypeEnum.Ranking && null != answers) {
                        for (int i = 0; i < answers.size(); ++i) {
                            DsApiAnswer answer = answers.get(i);
                            // The index is looked up in the sorted copy, and that index equals the
                            // row position the arrays use.
                            int index = indexOfOption(options, answer.optionId);
                            checked[index] = true;
                            // Only non-empty free-form text is restored for the row.
                            if(answer.isFreeForm && !TextUtils.isEmpty(answer.text))
                                freeFormTexts[index] = answer.text;
                        }
                    }
                }
            }

            // Ranking Spinner Adapter
            // ------------------------------------------------------------------------------------

            private void setupRankingSpinner() {
                rankingAdapter = new ArrayAdapter(getActivity(), R.layout.survey_ranking_spinner_item) {
                    @Override
                    public int getCount() {
                        // One rank entry per option, so every row can move to any position.
                        return OptionListAdapter.this.getItemCount();
                    }

                    @Override
                    public Object getItem(int position) {
                        // Ranks are shown starting at 1: position 0 shows as "1".
                        return positionLabel(position);
                    }

                    public String positionLabel(int rel) {
                        return Integer.toString(rel + 1);
                    }

                    @Override
                    public boolean hasStableIds() {
                        return true;
                    }
                };
                rankingAdapter.setDropDownViewResource(R.layout.survey_ranking_spinner_dropdown_item);
            }

            // ------------------------------------------------------------------------------------

            @Override
            public int getItemViewType(int position) {
                // A single view type, 0, which onAttachedToRecyclerView removes from the recycle
                // pool.
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createOptionHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindOptionHolder((OptionViewHolder) holder, position);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
                // The payload overload lets checked-state updates skip the full rebind.
                bindOptionHolder((OptionViewHolder) holder, position, payloads);
            }

            public OptionViewHolder createOptionHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                ItemSurveyOptionBinding binding = ItemSurveyOptionBinding.inflate(inflater, parent, false);
                return new OptionViewHolder(binding);
            }

            public void bindOptionHolder(OptionViewHolder holder, int position) {
                bindOptionHolder(holder, position, null);
            }
            /**
             * A Boolean first payload means only the checked state changes. setChecked and
             * shiftOptions send false this way. With no payload the row is fully rebound.
             */
            public void bindOptionHolder(OptionViewHolder holder, int position, List<Object> payloads) {
                Boolean isChecked = null;
                if(null != payloads && !payloads.isEmpty()) {
                    Object payload = payloads.get(0);
                    if(payload instanceof Boolean)
                        isChecked = (Boolean) payload;
                }

                holder.bind(optionAt(position), isChecked);
            }

            @Override
            public int getItemCount() {
                return question.options.size();
            }
            private DsApiOption optionAt(int position) {
                // Maps a row to its option through displayOrder; each row must hold a valid option
                // index.
                return question.options.get(displayOrder[position]);
            }
            @Override
            public long getItemId(int position) {
                return optionAt(position).optionId;
            }

            @Override
            public void onAttachedToRecyclerView(RecyclerView recyclerView) {
                // Kept for the adapter's lifetime; the list gets its layout and drag support here,
                // on attach.
                this.recyclerView = recyclerView;

                // A pool size of 0 for view type 0 means rows leaving the screen are discarded,
                // not reused for other options.
                recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

                // Drag runs through ItemTouchHelper. Long press is off, so drags start only from
                // OptionViewHolder.onTouch.
                DragCallback touchCallback = new DragCallback();
                touchHelper = new ItemTouchHelper(touchCallback);
                touchHelper.attachToRecyclerView(recyclerView);
            }

            /**
             * Shared by spinner picks and drag moves. Moving a row onto itself is a no-op that
             * returns false, while a real move also enables the page's buttons.
             */
            private boolean moveOption(int from, int to) {
                boolean moved = (from != to);
                if(moved) {
                    shiftOptions(from, to);
                    notifyItemMoved(from, to);
                    enableButtonsForPage();
                }
                return moved;
            }

            /**
             * Moves one row by adjacent swaps, like removing and reinserting it. {0, 1, 2, 3} from
             * 0 to 2 becomes {1, 2, 0, 3}, and from 3 to 1 becomes {0, 3, 1, 2}. The rows in
             * between are rebound with a false payload, so each spinner shows its new rank.
             */
            private void shiftOptions(int from, int to) {
                if(from < to) {
                    notifyItemRangeChanged(from, 1 + to - from, false);
                    for(int n = from; n < to; ++n)
                        swapOrder(n, n + 1);
                }
                else if(to < from) {
                    notifyItemRangeChanged(to, 1 + from - to, false);
                    for(int n = from; n > to; --n)
                        swapOrder(n, n - 1);
                }
            }

            /**
             * Swaps only the option mapping; checked and freeFormTexts stay with the row
             * positions.
             */
            private void swapOrder(int a, int b) {
                int tmp = displayOrder[a];
                displayOrder[a] = displayOrder[b];
                displayOrder[b] = tmp;
            }

            public void toggleOption(OptionViewHolder holder) {
                // Tapping a checked radio row leaves it checked; only a different row can change
                // the choice. Multi-select rows flip, and ranking rows ignore taps.
                if(question.getType() == DsApiEnums.SurveyQuestionTypeEnum.MultipleChoice) {
                    if(!holder.isChecked())
                        holder.setCheckedState(true);
                }
                else if(question.getType() == DsApiEnums.SurveyQuestionTypeEnum.MultiSelect) {
                    holder.setCheckedState(!holder.isChecked());
                }
            }

            private void setChecked(int position, boolean isChecked) {
                // Multiple choice allows one checked row. The others are cleared in the array and
                // rebound with a false payload, which unchecks their widgets.
                if(question.getType() == DsApiEnums.SurveyQuestionTypeEnum.MultipleChoice
                        && isChecked) {
                    // Uncheck any checked items; only one may be checked at a time.
                    for(int i=0; i < getItemCount(); ++i) {
                        if(i == position || !checked[i])
                            continue;

                        checked[i] = false;
                        notifyItemChanged(i, false);
                    }
                }
                checked[position] = isChecked;
            }

            public void collectAnswers(List<DsApiSubmittedAnswer> results) {
                // A ranking answers every option, in current row order, so it is never empty.
                if(question.getType() == DsApiEnums.SurveyQuestionTypeEnum.Ranking) {
                    // Ranking answers follow the current display order.

                    for(int i=0; i<displayOrder.length; ++i) {
                        int original = displayOrder[i];
                        DsApiSubmittedAnswer answer = new DsApiSubmittedAnswer();
                        answer.optionId = question.options.get(original).optionId;
                        results.add(answer);
                    }
                }
                else {
                    // Other types send only checked rows, each with that row's free-form text, or
                    // null when none was typed.
                    for(int i=0; i<displayOrder.length; ++i) {
                        if(checked[i]) {
                            int original = displayOrder[i];

                            DsApiSubmittedAnswer answer = new DsApiSubmittedAnswer();
                            answer.optionId = question.options.get(original).optionId;
                            answer.freeFormText = freeFormTexts[i];
                            results.add(answer);
                        }
                    }
                }
            }

            class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener,
                    AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
                    View.OnClickListener, TextWatcher, TouchEventInterceptable.OnInterceptTouchEventListener {
                /**
                 * One option row. It starts drags on touch, moves a ranking row when its spinner
                 * changes, tracks check changes and clicks, and writes typed free-form text into
                 * the adapter.
                 */
                private ItemSurveyOptionBinding binding;
                /**
                 * The radio button for multiple choice or the check box for multi-select; null for
                 * ranking.
                 */
                private CompoundButton checkBox;
                /**
                 * Computed on the first touch of a ranking row and kept for later touches.
                 */
                private Rect touchBounds;

                public OptionViewHolder(ItemSurveyOptionBinding binding) {
                    super(binding.getRoot());
                    this.binding = binding;
                }

                public void bind(DsApiOption option, Boolean isChecked) {
                    // The adapter position indexes checked and freeFormTexts, so bind must run
                    // while the holder is attached to a position.
                    int position = getAdapterPosition();

                    // No payload means the option itself may have changed and everything is set up
                    // again. A Boolean payload only applies the checked state.
                    boolean optionChanged = null == isChecked;
                    if(optionChanged) {
                        isChecked = checked[position];

                        binding.setSurveyQuestionType(question.getType());
                        binding.setOption(option);

                        // Ranking rows use the shared spinner adapter and move themselves when a
                        // rank is picked.
                        if(question.getType() == DsApiEnums.SurveyQuestionTypeEnum.Ranking) {
                            binding.spinner.setAdapter(rankingAdapter);
                            binding.spinner.setOnItemSelectedListener(this);
                        }

                        itemView.setOnTouchListener(this);
                        if(itemView instanceof TouchEventInterceptable)
                            ((TouchEventInterceptable) itemView).setOnInterceptTouchEventListener(OptionViewHolder.this);

                        checkBox = getCheckBox();
                        // Only choice rows have a compound button; tapping anywhere on the row
                        // toggles it.
                        if(null != checkBox) {
                            checkBox.setOnCheckedChangeListener(OptionViewHolder.this);
                            itemView.setOnClickListener(OptionViewHolder.this);
                            tintCheckBox(checkBox);
                        }

                        if(option.isFreeForm) {
                            EditText editText = getFreeFormEdit();

                            if(null != editText) {
                                editText.addTextChangedListener(OptionViewHolder.this);

                                // The watcher is added before the saved text is set, so setting it
                                // writes the same text back and refreshes the buttons.
                                String freeformText = freeFormTexts[position];
                                if(!TextUtils.isEmpty(freeformText))
                                    editText.setText(freeformText);
                            }

                            binding.optionText.setText(
                                    getResources().getString(R.string.survey_question_free_form_label));
                        }
                        else
                            binding.optionText.setText(option.text);
                    }

                    // Setting the spinner to the row's own position raises onItemSelected with
                    // equal positions, and moveOption ignores that. Choice rows set their button,
                    // and if the state changes, onCheckedChanged runs.
                    if (question.getType() == DsApiEnums.SurveyQuestionTypeEnum.Ranking)
                        binding.spinner.setSelection(position);
                    else
                        setCheckedState(isChecked);
                }

                // Drag & Drop
                // ------------------------------------------------------------------------------------

                private Rect computeTouchBounds(View itemView, ImageView drawableView) {
                    // Returns the handle view's rect in row coordinates, grown by 16 dp on each
                    // side. For example, a 24 px square handle at (300, 20) at density 3 gives
                    // (252, -28) to (372, 92).
                    Rect localRect = new Rect(0, 0, drawableView.getWidth(), drawableView.getHeight());

                    // The row's root must be a ViewGroup that contains the handle view.
                    ViewGroup parent = (ViewGroup) itemView;
                    parent.offsetDescendantRectToMyCoords(drawableView, localRect);

                    int paddingDip = 16;
                    int paddingPx = Utilities.dpToPx(itemView.getContext(), paddingDip);

                    localRect.inset(-paddingPx, -paddingPx);
                    return localRect;
                }
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only ranking rows start a drag, and only on a press inside the handle
                    // bounds.
                    if(question.getType() == DsApiEnums.SurveyQuestionTypeEnum.Ranking) {
                        if(null == touchBounds)
                            touchBounds = computeTouchBounds(itemView, binding.optionEditContainer);

                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            int x = Math.round(event.getX());
                            int y = Math.round(event.getY());
                            if(touchBounds.contains(x, y))
                                touchHelper.startDrag(OptionViewHolder.this);
                        }
                    }

                    // Returning false lets the touch carry on to the row's other handlers, such as
                    // the spinner.
                    return false;
                }
                @Override
                public boolean shouldIntercept(TouchEventInterceptable v, MotionEvent event) {
                    // True for choice rows that are not yet checked, false for ranking rows and
                    // checked rows.
                    return question.getType() != DsApiEnums.SurveyQuestionTypeEnum.Ranking
                            && !isChecked();
                }

                @Override
                public void onClick(View view) {
                    toggleOption(this);
                }

                public void setHighlighted(boolean highlighted) {
                    // Translucent black while dragged; opaque white otherwise.
                    binding.getRoot().setBackgroundColor(highlighted ? 0x22000000 : 0xFFFFFFFF);
                }

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The adapter's array is updated before the free-form field is shown or
                    // hidden, and before the buttons are recomputed.
                    OptionListAdapter.this.setChecked(getAdapterPosition(), isChecked);
                    setFreeFormVisible(isChecked);

                    switch(question.getType()) {
                        case MultipleChoice:
                            break;
                        // A required multi-select with nothing ticked disables the buttons; any
                        // other count refreshes them if this page is shown.
                        case MultiSelect:
                            if(isChecked)
                                ++selectedCount;
                            else
                                --selectedCount;

                            if(!question.isOptional && selectedCount == 0) {
                                disableButtonsForPage();
                            }
                            else {
                                refreshButtonsIfCurrent(pageIndex);
                            }
                            break;
                        // Ranking and unlisted types stop here, so the free-form check below never
                        // applies to them.
                        case Ranking:
                        default:
                            return;
                    }

                    // A newly checked free-form option blocks the buttons until its text is typed.
                    if(isChecked) {
                        DsApiOption option = binding.getOption();
                        if (option.isFreeForm) {
                            if (TextUtils.isEmpty(freeFormTexts[getAdapterPosition()]))
                                disableButtonsForPage();
                            else
                                refreshButtonsIfCurrent(pageIndex);
                        }
                        else
                            refreshButtonsIfCurrent(pageIndex);
                    }
                }

                // Checked States
                // ------------------------------------------------------------------------------------

                public boolean isChecked() {
                    // Rows without a compound button, i.e. ranking rows, always read as unchecked.
                    CompoundButton checkBox = getCheckBox();
                    return (null != checkBox) && checkBox.isChecked();
                }

                public void setCheckedState(boolean isChecked) {
                    CompoundButton checkBox = getCheckBox();
                    if(null != checkBox)
                        checkBox.setChecked(isChecked);
                }

                private void tintCheckBox(CompoundButton checkBox) {
                    // Unchecked buttons are tinted white and checked ones the app's primary
                    // colour.
                    int[][] states = new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked},
                    };

                    int[] checkColors = new int[]{
                            0xFFFFFFFF,
                            VoiceStormApp.getPrimaryColor(),
                    };

                    ColorStateList colorStateList = new ColorStateList(states, checkColors);
                    CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
                }

                // Free Form
                // ------------------------------------------------------------------------------------

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    int position = getAdapterPosition();

                    // Stored by row so collectAnswers can attach it to that row's option.
                    freeFormTexts[position] = text;

                    // Clearing the text disables the buttons whatever the question type, unguarded
                    // by the current-page check.
                    if(TextUtils.isEmpty(text)) {
                        disableButtonsForPage();
                    }
                    else
                        refreshButtonsIfCurrent(pageIndex);
                }

                private void setFreeFormVisible(boolean visible) {
                    // Applies only to free-form choice rows. Toggling focusability keeps a hidden
                    // field from taking focus, and the keyboard opens only if focus was granted.
                    EditText quickRespond = getFreeFormEdit();
                    if (null != quickRespond) {
                        binding.freeFormLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                        quickRespond.setFocusable(visible);
                        quickRespond.setFocusableInTouchMode(visible);

                        if(visible) {
                            if (quickRespond.requestFocus())
                                activity.showKeyboard(quickRespond);
                        }
                        else
                            activity.hideKeyboard(quickRespond);
                    }
                }

                @Nullable
                private CompoundButton getCheckBox() {
                    CompoundButton checkBox = null;
                    // Ranking and other types get null, which turns off checking and click
                    // toggling for the row.
                    switch (question.getType()) {
                        case MultipleChoice:
                            checkBox = binding.radioButton;
                            break;
                        case MultiSelect:
                            checkBox = binding.checkBox;
                            break;
                    }
                    return checkBox;
                }

                @Nullable
                private EditText getFreeFormEdit() {
                    // Only a free-form option in a choice question has an input field.
                    if ((question.getType() == DsApiEnums.SurveyQuestionTypeEnum.MultipleChoice
                            || question.getType() == DsApiEnums.SurveyQuestionTypeEnum.MultiSelect)
                            && binding.getOption().isFreeForm)
                        return binding.optionEdit;
                    return null;
                }

                // Ranking Spinner - Item Selected Events
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The spinner index is the target row: picking "1" on row 3 moves it from 3 to
                    // 0.
                    OptionListAdapter.this.moveOption(getAdapterPosition(), position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            }

            // Drag & Drop Support
            // --------------------------------------------------------------------------------------------

            private class DragCallback extends ItemTouchHelper.Callback {
                /**
                 * Drags start only from onTouch on the handle; long press and swiping are both
                 * off.
                 */
                @Override
                public boolean isLongPressDragEnabled() {
                    return false;
                }
                @Override
                public boolean isItemViewSwipeEnabled() {
                    return false;
                }
                @Override
                public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                    // Rows can move only up and down.
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    return makeMovementFlags(dragFlags, 0);
                }
                @Override
                public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
                    // Reorders immediately while the drag passes over a row. Returning true tells
                    // ItemTouchHelper the move happened.
                    boolean moved = moveOption(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    return moved;
                }

                @Override
                public void onMoved(RecyclerView recyclerView, ViewHolder viewHolder, int fromPos, ViewHolder target, int toPos, int x, int y) {
                    // This and the overrides that follow up to onSelectedChanged forward to the
                    // base class unchanged.
                    super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
                }

                @Override
                public void onSwiped(ViewHolder viewHolder, int direction) {

                }

                @Override
                public int convertToAbsoluteDirection(int flags, int layoutDirection) {
                    return super.convertToAbsoluteDirection(flags, layoutDirection);
                }

                @Override
                public boolean canDropOver(RecyclerView recyclerView, ViewHolder current, ViewHolder target) {
                    return super.canDropOver(recyclerView, current, target);
                }

                @Override
                public int getBoundingBoxMargin() {
                    return super.getBoundingBoxMargin();
                }

                @Override
                public float getSwipeThreshold(ViewHolder viewHolder) {
                    return super.getSwipeThreshold(viewHolder);
                }

                @Override
                public float getMoveThreshold(ViewHolder viewHolder) {
                    return super.getMoveThreshold(viewHolder);
                }

                @Override
                public float getSwipeEscapeVelocity(float defaultValue) {
                    return super.getSwipeEscapeVelocity(defaultValue);
                }

                @Override
                public float getSwipeVelocityThreshold(float defaultValue) {
                    return super.getSwipeVelocityThreshold(defaultValue);
                }

                @Override
                public ViewHolder chooseDropTarget(ViewHolder selected, List<ViewHolder> dropTargets, int curX, int curY) {
                    return super.chooseDropTarget(selected, dropTargets, curX, curY);
                }

                @Override
                public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
                    // Highlights the row as a drag starts; a null holder here is skipped.
                    if(null != viewHolder)
                        ((OptionViewHolder)viewHolder).setHighlighted(true);
                    super.onSelectedChanged(viewHolder, actionState);
                }

                @Override
                public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
                    // Removes the highlight when the row is released.
                    if(null != viewHolder)
                        ((OptionViewHolder)viewHolder).setHighlighted(false);
                    super.clearView(recyclerView, viewHolder);
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }

                @Override
                public void onChildDrawOver(Canvas c, RecyclerView recyclerView, ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }

                @Override
                public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
                    return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
                }

                @Override
                public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
                    return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
                }
            }
        }
    }

}
