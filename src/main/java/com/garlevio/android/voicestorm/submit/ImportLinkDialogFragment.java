/*
 * Lets the user paste a link and import it as a post, then routes the outcome. onClick passes the
 * URL and this fragment's arguments to PostTaskFragment.importPost, with a callback that names
 * onImportLink, and swaps the import button for a progress bar until the reply arrives. On success
 * the imported post is merged with the caller's arguments. It then either opens the submit-post
 * screen at once or, for a possible duplicate, first asks for confirmation through a
 * GenericDialogFragment whose button press returns in onDialogButtonPressed. On failure the error
 * goes to PostTaskFragment.performRequest first, and a message dialog carrying the supplied
 * arguments is shown only if that call declines it.
 */
package com.garlevio.android.voicestorm.submit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.sage.voices.R;

import org.parceler.Parcels;

public class ImportLinkDialogFragment extends DialogFragment implements TextWatcher,
        View.OnClickListener, GenericDialogFragment.DialogCallback {

    /**
     * Used both as the tag when showing this dialog and as the prefix of whichDialogKey.
     */
    public static final String FRAGMENT_TAG = ImportLinkDialogFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Stored in the extras of a dialog this fragment opens, so onDialogButtonPressed can tell
     * which dialog a positive press came from; the value 1 marks the duplicate-post warning.
     */
    private static final String whichDialogKey = FRAGMENT_TAG + "whichDialog";

    private EditText linkEditText;
    private Button importButton;
    private ProgressBar progressBar;

    public ImportLinkDialogFragment() {
    }

    /**
     * Shows the import link dialog with the given arguments.
     */
    public static void showImportLinkDialog(FragmentManager fragmentManager, Bundle fragmentExtras) {
        // The arguments set here are read back in onClick and carried through the import, so
        // onImportLink can forward them to the activity it launches.
        ImportLinkDialogFragment fragment = new ImportLinkDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialog);
        fragment.setArguments(fragmentExtras);
        fragment.show(fragmentManager, FRAGMENT_TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.import_link_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        /* setup "parent" views */
        view.setMinimumWidth(Utilities.getDialogWidth(getActivity()));

        /* setup content views */
        linkEditText = (EditText) view.findViewById(R.id.import_link_edit);
        // Registering this fragment as the watcher makes every edit reach onTextChanged, which
        // toggles the import button.
        linkEditText.addTextChangedListener(this);

        importButton = (Button) view.findViewById(R.id.import_link_import);
        importButton.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.import_link_progress);
        // Progress starts hidden; onClick shows it and onImportLink hides it again.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * For example, deleting the last character leaves s empty and disables the button, so onClick
     * cannot be reached with an empty link through it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /* enable import button only when the link field is not null or empty */
        importButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        /* initiate import process for providing url, return other args as passed by parent activity to the callback */
        String postImportUrl = linkEditText.getText().toString();

        // May be null if showImportLinkDialog was given no extras; onImportLink creates a fresh
        // bundle for that case only on its error path.
        Bundle args = getArguments();
        // The callback names onImportLink only by this string, so that method's name has to match
        // it.
        PostTaskFragment.findOrCreate(getFragmentManager()).importPost(postImportUrl, args, FragmentCallback.create("onImportLink").setFragment(this));

        /* hide import, show progress */
        importButton.setVisibility(View.GONE);
        // Hiding the button, not just disabling it, keeps a second import from starting while one
        // is still running.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the URL and arguments given to importPost plus the server reply. The controls are
     * restored first because both the duplicate-warning and the error branches leave this dialog
     * open for another attempt.
     */
    @CallbackKeep
    private void onImportLink(final String url, Bundle suppliedArgs, DsApiResponse<DsApiPost> postResponse) {

        /* show import, hide progress irrespective of result */
        importButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // hasResult decides success, and postResponse.result is read only inside this branch.
        if (DsApiUtilities.hasResult(postResponse)) {

            // Build args to forward to the launched activity, adding
            // the passed URL and the imported post
            final Bundle args = BundleBuilder
                    .fromPairs()
                    .merge(suppliedArgs)
                    .putString("com.garlevio.android.voicestorm.PostUrl", url)
                    .putParcelable("com.garlevio.android.voicestorm.Post", Parcels.wrap(postResponse.result))
                    .build();

            // A flagged duplicate asks for confirmation instead of launching. The built args go
            // into the warning's extras along with whichDialogKey set to 1, so
            // onDialogButtonPressed has everything it needs to launch SubmitPost later.
            if (postResponse.result.isPotentialDuplicate) {
                GenericDialogFragment.newInstance(null, getString(R.string.submit_post_duplicate_post_warn), null)
                        .setDialogCallback(this, this)
                        .setPositiveButtonText(getString(R.string.submit_post_submit))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .setExtras(BundleBuilder.wrap(args)
                                .putInt(whichDialogKey, 1)
                                .build())
                        .show(getFragmentManager(), null);
            } else {
                ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.SubmitPost, args);
                // The link dialog closes once the submit screen has been started.
                dismiss();
            }
        } else {
            // When the server sent an error, the duplicateId value from its data is copied into
            // the args under PostId; these args are handed to the message dialog below.
            if (null != postResponse.error) {
                if (null == suppliedArgs)
                    suppliedArgs = new Bundle();
                suppliedArgs.putString("com.garlevio.android.voicestorm.PostId", ErrorUtils.getJsonString(postResponse.error.data, "duplicateId"));
            }
            // The error goes to performRequest first; the generic import-error message appears
            // only when that call returns false.
            if (!PostTaskFragment.findOrCreate(getFragmentManager()).performRequest(false, null, null, postResponse.error)) {
                GenericDialogFragment.showMessageFragment(this, ErrorUtils.getErrorMessageOrResource(getContext(),
                        R.string.submit_post_import_error_default, new DsApiError[]{postResponse.error}), this, suppliedArgs);
            }
        }
    }

    /**
     * Shared by the duplicate warning and the error message dialog opened in onImportLink. A
     * positive press launches SubmitPost only when whichDialogKey is 1, so a positive press on the
     * error dialog does nothing here; any other button value matches no case.
     */
    @Override
    public void onDialogButtonPressed(Bundle extras) {
        switch (extras.getInt(GenericDialogFragment.BUTTON_WHICH_KEY)) {
            case DialogInterface.BUTTON_POSITIVE:
                if (extras.getInt(whichDialogKey) == 1) {
                    ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.SubmitPost, extras);
                    dismiss();
                }
                break;
            case -4:
                // Duplicate post, redirect to ViewPostFull
                extras.putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.SubmittedPost.name());
                // The extras are launched as they arrived, plus a VerifyCode naming SubmittedPost.
                // After that, the dialog under GenericDialogFragment's tag is dismissed, while
                // this fragment stays open.
                ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.ViewPostFull, extras);
                GenericDialogFragment.dismissFragment(getFragmentManager());
                break;
        }
    }
}
