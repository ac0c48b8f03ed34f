/*
 * Fragment showing a progress indicator with an optional message, configured only through its
 * arguments bundle. Each factory stores either a text message with a hide-progress flag or a
 * string resource id. onCreate copies these into fields, and onCreateView applies them to the
 * inflated layout.
 */
package com.garlevio.android.voicestorm.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sage.voices.R;

public class ProgressBarFragment extends HelperFragment {

    /**
     * Tag for finding this fragment in a fragment manager; it is also the prefix of the
     * hide-progress argument key.
     */
    public static final String FRAGMENT_TAG = ProgressBarFragment.class.getSimpleName() + ".FRAGMENT_TAG";
    public static final String HIDE_PROGRESS_ARG = FRAGMENT_TAG + ".BUNDLE_HIDE_PROGRESS";

    private CharSequence message;
    private boolean hideProgress;
    private int resId;

    public static ProgressBarFragment newInstance() {
        return new ProgressBarFragment();
    }

    public static ProgressBarFragment newInstanceWithMessage(CharSequence message, Boolean hideProgress) {
        ProgressBarFragment progressBarFragment = new ProgressBarFragment();

        Bundle arguments = new Bundle();
        arguments.putCharSequence("com.garlevio.android.voicestorm.Message", message);
        arguments.putBoolean(HIDE_PROGRESS_ARG, hideProgress);
        progressBarFragment.setArguments(arguments);

        return progressBarFragment;
    }

    /**
     * Stores only a string resource id, so the spinner stays visible and no text message is set.
     */
    public static ProgressBarFragment transitionState(int messageId) {
        ProgressBarFragment progressBarFragment = new ProgressBarFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("com.garlevio.android.voicestorm.ResId", messageId);
        progressBarFragment.setArguments(arguments);

        return progressBarFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArgs();
        message = arguments.getCharSequence("com.garlevio.android.voicestorm.Message");
        // Missing keys fall back to defaults: no message, spinner shown and resource id 0.
        hideProgress = arguments.getBoolean(HIDE_PROGRESS_ARG, false);
        resId = arguments.getInt("com.garlevio.android.voicestorm.ResId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress_bar, container, false);
        TextView textView = (TextView) view.findViewById(R.id.progress_bar_message);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Literal text takes priority over the resource id; an id of 0 means none, which leaves
        // the layout's own text in place.
        if (message != null) {
            textView.setText(message);
        } else if (resId != 0) {
            textView.setText(resId);
        }
        progressBar.setVisibility(hideProgress ? View.GONE : View.VISIBLE);
        return view;
    }
}
