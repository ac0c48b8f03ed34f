/*
 * Shows a configurable alert dialog whose whole configuration lives in the fragment's arguments
 * Bundle, so it can be rebuilt after recreation. Each setter writes both a field and the matching
 * argument, onCreate reads every field back from the arguments, and onCreateDialog turns those
 * fields into an AlertDialog built around an inflated content view. Button presses, message link
 * clicks and content-view layout passes are passed on to Callback objects, which are invoked
 * against the hosting activity. The static helpers build the common variants (progress, alert,
 * message, error and confirm dialogs) and add them under FRAGMENT_TAG.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.customviews.LinkText;
import com.sage.voices.R;

/**
 * The fragment itself is the listener for the dialog buttons, the content view's layout passes and
 * the links in the message.
 */
public class GenericDialogFragment extends DialogFragment implements DialogInterface.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener, LinkText.OnLinkClickListener {
  /**
   * Every helper here shows its dialog under this one tag, and dismissFragment looks the dialog up
   * by it.
   */
  public static final String FRAGMENT_TAG = GenericDialogFragment.class.getSimpleName() + ".FRAGMENT_TAG";
  /**
   * Key in the Bundle passed to the callback, holding the DialogInterface button constant or -4
   * for a link click.
   */
  public static final String BUTTON_WHICH_KEY = FRAGMENT_TAG + ".BUTTON_WHICH";
  /**
   * onCreate reads a layout Callback from this key; no setter here writes it, so it can only
   * arrive through setExtras or setArguments.
   */
  public static final String GLOBAL_LAYOUT_KEY = FRAGMENT_TAG + ".GLOBAL_LAYOUT";
  private static final String POS_BUTTON_STR_KEY = FRAGMENT_TAG + ".POS_BUTTON_STR";
  private static final String NEG_BUTTON_STR_KEY = FRAGMENT_TAG + ".NEG_BUTTON_STR";
  private static final String NEU_BUTTON_STR_KEY = FRAGMENT_TAG + ".NEU_BUTTON_STR";
  private static final String SHOW_PROGRESS_BAR_KEY = FRAGMENT_TAG + ".SHOW_PROGRESS_BAR";
  private static final String PROGRESS_INDETERMINATE_KEY = FRAGMENT_TAG + ".PROGRESS_INDETERMINATE";
  private static final String CANCELABLE_KEY = FRAGMENT_TAG + ".CANCELABLE";
  private static final String CANCELABLE_ON_TOUCH_KEY = FRAGMENT_TAG + ".CANCELABLE_ON_TOUCH";
  /**
   * Callback method signature must match the method in this interface
   */
  public interface DialogCallback {
    /**
     * setDialogCallback names its FragmentCallback after DialogCallback.class.getMethods()[0], so
     * this must stay the interface's only method.
     */
    @CallbackKeep void onDialogButtonPressed(Bundle arguments);
  }

  public interface DialogOnGlobalLayoutListener {
    @CallbackKeep void onGlobalLayoutListener(View view);
  }

  protected Callback callback;
  protected String positiveButtonText;
  protected String negativeButtonText;
  protected String neutralButtonText;
  /**
   * These defaults match the defaults onCreate passes to getBoolean, so a missing argument leaves
   * the dialog cancelable.
   */
  protected boolean cancelable = true;
  protected boolean cancelableOnTouch = true;
  private String message;
  private String subMessage;
  private String title;
  /**
   * Built in onCreateDialog and reused by onCreateView, setProgress and onGlobalLayout; it stays
   * null until onCreateDialog runs.
   */
  private View contentView;
  private boolean showProgressBar;
  private boolean progressIndeterminate;
  private Callback globalLayoutCallback;

  /**
   * The framework recreates fragments through this no-argument constructor, which is why all state
   * travels in the arguments.
   */
  public GenericDialogFragment() {
    // no implementation
  }

  /**
   * Provides an instance of the generic dialog (without advanced options)
   *
   * @param title   null if none
   * @param message null if none
   * @return The generic dialog
   */
  public static GenericDialogFragment newInstance(String title, String message, String subMessage) {
    // Only non-null values are stored; an absent key reads back as null in onCreate.
    GenericDialogFragment frag = new GenericDialogFragment();
    Bundle args = new Bundle();
    if (title != null) {
      args.putString("com.garlevio.android.voicestorm.Title", title);
    }
    if (message != null) {
      args.putString("com.garlevio.android.voicestorm.Message", message);
    }
    if (subMessage != null) {
      args.putString("com.garlevio.android.voicestorm.SubMessage", subMessage);
    }
    frag.setArguments(args);
    return frag;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Setters also write to the arguments, so state set before showing survives recreation.
    // Missing booleans read as false for the progress flags and as true for the cancel flags.
    Bundle args = getArguments();
    if (args != null) {
      message = args.getString("com.garlevio.android.voicestorm.Message");
      subMessage = args.getString("com.garlevio.android.voicestorm.SubMessage");
      title = args.getString("com.garlevio.android.voicestorm.Title");
      // A parceled FragmentCallback comes back with its fragment bundle, so after recreation it
      // resolves the current fragment instance.
      callback = args.getParcelable("com.garlevio.android.voicestorm.Callback");
      positiveButtonText = args.getString(POS_BUTTON_STR_KEY);
      negativeButtonText = args.getString(NEG_BUTTON_STR_KEY);
      neutralButtonText = args.getString(NEU_BUTTON_STR_KEY);
      showProgressBar = args.getBoolean(SHOW_PROGRESS_BAR_KEY);
      progressIndeterminate = args.getBoolean(PROGRESS_INDETERMINATE_KEY);
      cancelable = args.getBoolean(CANCELABLE_KEY, true);
      cancelableOnTouch = args.getBoolean(CANCELABLE_ON_TOUCH_KEY, true);
      globalLayoutCallback = args.getParcelable(GLOBAL_LAYOUT_KEY);
    }
  }

  /**
   * Each putArgument variant creates the Bundle on first use and stores it again. Setters
   * therefore belong before the fragment is added, since setArguments on an active fragment throws
   * IllegalStateException.
   */
  private void putArgument(String key, String arg) {
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle();
    }

    args.putString(key, arg);
    setArguments(args);
  }

  private void putArgument(String key, boolean arg) {
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle();
    }

    args.putBoolean(key, arg);
    setArguments(args);
  }

  private void putArgument(String key, Parcelable arg) {
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle();
    }

    args.putParcelable(key, arg);
    setArguments(args);
  }

  private void putArguments(Bundle bundle) {
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle();
    }
    // putAll overwrites existing keys, so extras can replace values such as the message or
    // callback that were set earlier.
    args.putAll(bundle);
    setArguments(args);
  }

  public GenericDialogFragment setMessage(String message) {
    this.message = message;
    putArgument("com.garlevio.android.voicestorm.Message", this.message);
    return this;
  }

  public GenericDialogFragment setPositiveButtonText(String text) {
    positiveButtonText = text;
    putArgument(POS_BUTTON_STR_KEY, positiveButtonText);
    return this;
  }

  public GenericDialogFragment setNegativeButtonText(String text) {
    negativeButtonText = text;
    putArgument(NEG_BUTTON_STR_KEY, negativeButtonText);
    return this;
  }

  public GenericDialogFragment setNeutralButtonText(String text) {
    neutralButtonText = text;
    putArgument(NEU_BUTTON_STR_KEY, neutralButtonText);
    return this;
  }

  public GenericDialogFragment setShowProgressBar(boolean show) {
    showProgressBar = show;
    putArgument(SHOW_PROGRESS_BAR_KEY, showProgressBar);
    return this;
  }

  public GenericDialogFragment setProgressIndeterminate(boolean indeterminate) {
    progressIndeterminate = indeterminate;
    putArgument(PROGRESS_INDETERMINATE_KEY, progressIndeterminate);
    return this;
  }

  public GenericDialogFragment setCancelableOnTouch(boolean cancelableOnTouch) {
    this.cancelableOnTouch = cancelableOnTouch;
    putArgument(CANCELABLE_ON_TOUCH_KEY, cancelableOnTouch);
    return this;
  }

  public GenericDialogFragment setDialogCancelable(boolean cancelable) {
    this.cancelable = cancelable;
    putArgument(CANCELABLE_KEY, cancelable);
    return this;
  }

  /**
   * dialogCallback only acts as a presence check. The method actually invoked is found by name on
   * frag via reflection, and a null dialogCallback leaves any earlier callback in place.
   */
  public GenericDialogFragment setDialogCallback(DialogCallback dialogCallback, @NonNull final Fragment frag) {
    if (dialogCallback != null) {
      callback = new FragmentCallback(DialogCallback.class.getMethods()[0].getName(), frag);
      putArgument("com.garlevio.android.voicestorm.Callback", callback);
    }
    return this;
  }

  /**
   * executePendingTransactions makes the removal finish before this returns. If nothing is found,
   * or the tag belongs to a non-dialog fragment, nothing happens.
   */
  public static void dismissFragment(FragmentManager fragmentManager) {
    if (fragmentManager != null) {
      Fragment frag = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
      if (frag instanceof DialogFragment) {
        (((DialogFragment) frag)).dismiss();
        fragmentManager.executePendingTransactions();
      }
    }
  }

  /**
   * Extras also reach the callback, because onClick builds its Bundle from getArguments().
   */
  public GenericDialogFragment setExtras(Bundle extras) {
    if (extras != null) {
      putArguments(extras);
    }
    return this;
  }

  /**
   * Builds the dialog from the fields restored in onCreate; contentView is kept for onCreateView,
   * setProgress and onGlobalLayout.
   */
  @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    contentView = View.inflate(getActivity(), R.layout.fragment_dialog, null);
    TextView messageText = (TextView) contentView.findViewById(R.id.fragment_dialog_msg);
    final TextView subMessageText = (TextView) contentView.findViewById(R.id.fragment_dialog_sub_msg);
    ProgressBar progressBarIndeterminate = (ProgressBar) contentView.findViewById(R.id.fragment_dialog_progress_bar);
    ProgressBar progressBarDeterminate = (ProgressBar) contentView.findViewById(R.id.fragment_dialog_progress_determinate);

    // The listener is added on each call and not removed here, so onGlobalLayout fires on every
    // layout pass of the content view.
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

    messageText.setText(message);
    if (!TextUtils.isEmpty(subMessage)) {
      subMessageText.setText(subMessage);
    } else {
      subMessageText.setVisibility(View.GONE);
    }
    // With showProgressBar true and progressIndeterminate false, only the determinate bar is
    // visible; with showProgressBar false, both bars are hidden.
    progressBarIndeterminate.setVisibility(showProgressBar && progressIndeterminate ? View.VISIBLE : View.GONE);
    progressBarDeterminate.setVisibility(showProgressBar && !progressIndeterminate ? View.VISIBLE : View.GONE);

    // Link clicks in the message go to onLinkClick.
    LinkText.makeLinksClickable(messageText, this);
    Linkify.addLinks(messageText, Linkify.ALL);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setView(contentView);

    if (!TextUtils.isEmpty(title)) {
      builder.setTitle(title);
    }

    // A button is added only when its text is non-empty, so a dialog with no button texts has no
    // buttons.
    if (!TextUtils.isEmpty(negativeButtonText)) {
      builder.setNegativeButton(negativeButtonText, this);
    }

    if (!TextUtils.isEmpty(neutralButtonText)) {
      builder.setNeutralButton(neutralButtonText, this);
    }

    if (!TextUtils.isEmpty(positiveButtonText)) {
      builder.setPositiveButton(positiveButtonText, this);
    }

    // setCancelable controls dismissal by the back key, and setCanceledOnTouchOutside controls
    // taps outside the dialog.
    builder.setCancelable(cancelable);
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(cancelableOnTouch);

    return dialog;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Returns the view built in onCreateDialog, or null if that has not run yet.
    return contentView;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    if (callback != null) {
      // The Bundle becomes the only extra argument. Callback.invoke appends it after any stored
      // args and then pads or truncates to the target method's parameter count, so a one-parameter
      // onDialogButtonPressed receives just this Bundle.
      Bundle args = BundleBuilder.wrap(getArguments()).putInt(BUTTON_WHICH_KEY, which).build();
      // With a FragmentCallback, the activity must be an AppCompatActivity.
      callback.invokeActivity(getActivity(), args);
    }
  }

  @Override public void onLinkClick(TextView textView, String clickedString) {
    if (callback != null) {
      // -4 is reported as the "button" when a link in the message is clicked
      Bundle args = BundleBuilder.wrap(getArguments()).putInt(BUTTON_WHICH_KEY, -4).build();
      callback.invokeActivity(getActivity(), args);
    }
  }

  @Override public void onGlobalLayout() {
    if (globalLayoutCallback != null) {
      // This runs on each layout pass, so the layout callback can be invoked many times for one
      // dialog.
      globalLayoutCallback.invokeActivity(getActivity(), this.contentView);
    }
  }

  public void setProgress(int progress) {
    // Does nothing unless the determinate bar is showing and the view exists, so calls made before
    // onCreateDialog are dropped.
    if (showProgressBar && !progressIndeterminate && contentView != null) {
      ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.fragment_dialog_progress_determinate);
      progressBar.setProgress(progress);
    }
  }

  public static GenericDialogFragment showDialog(Activity activity, String message, boolean allowStateLoss) {
    return showDialogFragment(activity, true, message, allowStateLoss);
  }

  public static GenericDialogFragment showDialogNonRetained(Activity activity, String message, boolean allowStateLoss) {
    return showDialogFragment(activity, false, message, allowStateLoss);
  }

  /**
   * retained = true gives an indeterminate bar and setRetainInstance(false). false gives a
   * determinate bar, updated through setProgress, on a retained instance.
   */
  public static GenericDialogFragment showDialogFragment(Activity activity, boolean retained, String message, boolean allowStateLoss) {
    // Neither the back key nor an outside touch closes this dialog, so the caller has to remove
    // it, for example with dismissFragment.
    GenericDialogFragment fragment = GenericDialogFragment.newInstance(null, message, null)
        .setShowProgressBar(true)
        .setProgressIndeterminate(retained)
        .setCancelableOnTouch(false)
        .setDialogCancelable(false);
    fragment.setRetainInstance(!retained);

    FragmentTransaction fragmentTransaction = ((AppCompatActivity) activity).getSupportFragmentManager()
        .beginTransaction()
        .add(fragment, FRAGMENT_TAG);

    // commitAllowingStateLoss also works after the activity has saved its state; plain commit
    // throws IllegalStateException in that case.
    if (allowStateLoss) {
      fragmentTransaction.commitAllowingStateLoss();
    } else {
      fragmentTransaction.commit();
    }

    return fragment;
  }

  public static void showAlert(Activity context, String message) {
    // show() commits normally, so this must run before the activity saves its state, and the
    // activity must be an AppCompatActivity.
    GenericDialogFragment.newInstance(context.getString(R.string.dialog_title_alert), message, null)
        .setPositiveButtonText(context.getString(R.string.ok))
        .show(((AppCompatActivity) context).getSupportFragmentManager(), FRAGMENT_TAG);
  }

  public static void showMessageWithDefaults(Activity activity, String message, boolean isError) {
    showMessage(activity, message, null, isError);
  }

  public static void showMessage(Activity activity, String message, String subMessage, boolean isError) {
    // A dialog is shown only for a HelperActivity that has not saved its state. Any other
    // activity, or one whose state is already saved, gets a long Toast instead, avoiding a commit
    // that would throw.
    if (HelperActivity.class.isAssignableFrom(activity.getClass()) && !((HelperActivity) activity).instanceStateSaved) {
      GenericDialogFragment frag = GenericDialogFragment.newInstance(isError ? activity.getString(R.string.error) : null, message, subMessage)
          .setPositiveButtonText(activity.getString(R.string.ok));
      frag.show(((AppCompatActivity) activity).getSupportFragmentManager(), FRAGMENT_TAG);
    } else {
      Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
  }

  public static void showErrorDialog(Activity activity, String message, boolean isError) {
    showErrorDialogWithCallback(activity, message, null, isError, null);
  }

  public static void showErrorDialogWithCallback(Activity activity, String message, String subMessage, boolean isError, Callback callback) {
    // The transaction is committed allowing state loss, so this helper can be called even after
    // the activity's state is saved.
    GenericDialogFragment frag = GenericDialogFragment.newInstance(isError ? activity.getString(R.string.error) : null, message, subMessage)
        .setCallback(callback)
        .setPositiveButtonText(activity.getString(R.string.ok));
    ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction().add(frag, FRAGMENT_TAG).commitAllowingStateLoss();
  }

  public GenericDialogFragment setCallback(Callback callback) {
    // A null callback leaves the current one unchanged instead of clearing it.
    if (callback != null) {
      this.callback = callback;
      putArgument("com.garlevio.android.voicestorm.Callback", this.callback);
    }
    return this;
  }

  /**
   * @param fragment       fragment
   * @param message        message
   * @param dialogCallback callback, or null
   * @param extras         extras
   */
  public static void showMessageFragment(Fragment fragment,
      String message,
      DialogCallback dialogCallback,
      Bundle extras) {
    // Uses the same gate as showMessage, applied to the fragment's activity; the dialog is added
    // to the fragment's own FragmentManager.
    if (fragment.getActivity() instanceof HelperActivity && !((HelperActivity) fragment.getActivity()).instanceStateSaved) {
      GenericDialogFragment frag = GenericDialogFragment.newInstance(null, message, null)
          .setPositiveButtonText(fragment.getString(R.string.ok))
          .setDialogCallback(dialogCallback, fragment)
          .setExtras(extras);
      frag.show(fragment.getFragmentManager(), FRAGMENT_TAG);
    } else {
      Toast.makeText(fragment.getContext(), message, Toast.LENGTH_LONG).show();
    }
  }

  public static GenericDialogFragment showConfirm(Fragment fragment,
      boolean showTitle,
      String title,
      String message,
      String subMessage,
      DialogCallback dialogCallback,
      Bundle extras) {
    // With showTitle true and a null title, the default confirm title is used. With showTitle
    // false, the title becomes "", which TextUtils.isEmpty in onCreateDialog treats as no title.
    if (showTitle) {
      if (title == null) {
        title = fragment.getString(R.string.dialog_title_confirm);
      }
    } else {
      title = "";
    }

    GenericDialogFragment frag = GenericDialogFragment.newInstance(
        title,
        message,
        subMessage)
        .setPositiveButtonText(fragment.getString(R.string.yes))
        .setNegativeButtonText(fragment.getString(R.string.no))
        .setDialogCallback(dialogCallback, fragment)
        .setExtras(extras);
    frag.show(fragment.getFragmentManager(), FRAGMENT_TAG);

    // The dialog is returned so the caller can keep or dismiss it.
    return frag;
  }
}
