/*
 * Wraps one content view with a progress overlay that is inflated from a layout and added as the
 * first child. show hides the soft keyboard, brings the overlay to the front and disables the
 * whole content tree, and hide makes the overlay gone and enables the tree again. The content view
 * is whichever child last came through the two-argument addView. setMessage and setProgressType
 * configure the overlay and are replayed from SavedState, which parcels the type and an optional
 * message.
 */
package com.garlevio.android.voicestorm.customlayouts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sage.voices.R;

import java.util.ArrayDeque;
import java.util.Queue;

public class ProgressLayout extends FrameLayout {
  private View progressOverlay;
  private ProgressBar circularProgress;
  private ProgressBar horizontalProgress;
  private TextView progressText;
  private ViewGroup progressContainer;
  private View targetView;
  private CharSequence message;
  // 0 = horizontal, 1 = circular
  private int progressType = 1;

  public ProgressLayout(Context context) {
    this(context, null);
  }

  public ProgressLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    progressOverlay = inflate(getContext(), R.layout.layout_progress_block_view, null);
    progressText = (TextView) progressOverlay.findViewById(R.id.progress_text);
    circularProgress = (ProgressBar) progressOverlay.findViewById(R.id.progress_bar);
    horizontalProgress = (ProgressBar) progressOverlay.findViewById(R.id.progress_bar_horizontal);
    progressContainer = (ViewGroup) progressOverlay.findViewById(R.id.progress_bar_text_container);

    // Everything but the circular bar starts hidden, matching the default type 1.
    progressText.setVisibility(GONE);
    progressOverlay.setVisibility(GONE);
    horizontalProgress.setVisibility(GONE);
    progressContainer.setVisibility(GONE);

    addView(progressOverlay);
    setSaveEnabled(true);
  }

  @Override
  public void addView(View child, ViewGroup.LayoutParams params) {
    // Each child other than the overlay replaces the target, so only the last one added is
    // disabled by show.
    if (!child.equals(progressOverlay)) targetView = child;
    super.addView(child, params);
  }

  public ProgressLayout setMessage(CharSequence message) {
    this.message = message;
    if (!TextUtils.isEmpty(message)) {
      progressText.setText(message);
      progressText.setVisibility(VISIBLE);
    } else {
      progressText.setText(null);
      progressText.setVisibility(GONE);
    }
    return this;
  }

  public ProgressLayout setProgressType(int progressType) {
    this.progressType = progressType;
    // Values other than 0 and 1 are stored and saved but change no visibility.
    switch (progressType) {
      case 0:
        horizontalProgress.setVisibility(VISIBLE);
        circularProgress.setVisibility(GONE);
        break;
      case 1:
        circularProgress.setVisibility(VISIBLE);
        horizontalProgress.setVisibility(GONE);
        break;
    }

    return this;
  }

  public void setTargetViewEnabled(boolean enabled) {
    if (targetView != null) {
      targetView.setEnabled(enabled);
      if (targetView instanceof ViewGroup) setChildrenEnabled(((ViewGroup) targetView), enabled);
    }
  }

  /**
   * Breadth-first walk with a queue, so nested groups of any depth are disabled without recursion.
   */
  private void setChildrenEnabled(ViewGroup viewGroup, boolean enabled) {
    Queue<ViewGroup> subViewGroups = new ArrayDeque<>();
    subViewGroups.add(viewGroup);
    while (subViewGroups.peek() != null) {
      ViewGroup subViewGroup = subViewGroups.remove();
      for (int i = 0; i < subViewGroup.getChildCount(); i++) {
        subViewGroup.getChildAt(i).setEnabled(enabled);
        if (subViewGroup.getChildAt(i) instanceof ViewGroup) subViewGroups.add(((ViewGroup) subViewGroup.getChildAt(i)));
      }
    }
  }

  private boolean hasVisibleChild(ViewGroup container) {
    boolean result = false;
    for (int i = 0; i < container.getChildCount(); i++) {
      if (container.getChildAt(i).getVisibility() == VISIBLE) {
        result = true;
        break;
      }
    }
    return result;
  }

  public void show() {
    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
    progressOverlay.setVisibility(VISIBLE);
    progressOverlay.requestFocus();
    // Taking focus and coming to the front put the overlay above the content in focus, drawing and
    // touch order.
    progressOverlay.bringToFront();
    // The container is shown only if one of its children is visible, e.g. gone when the message is
    // empty and both bars are gone.
    progressContainer.setVisibility(hasVisibleChild(progressContainer) ? VISIBLE : GONE);
    setTargetViewEnabled(false);
  }

  public void hide() {
    // Overlay visibility alone decides isShowing.
    progressOverlay.setVisibility(GONE);
    setTargetViewEnabled(true);
  }

  public boolean isShowing() {
    return progressOverlay.getVisibility() == VISIBLE;
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    SavedState savedState = new SavedState(super.onSaveInstanceState());
    savedState.progressType = this.progressType;
    savedState.message = this.message;
    return savedState;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());

    // Uses the setters so the overlay views are updated as well as the fields.
    setMessage(savedState.message);
    setProgressType(savedState.progressType);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
  }

  static class SavedState extends BaseSavedState {
    int progressType;
    CharSequence message;

    public SavedState (Parcelable savedState) {
      super(savedState);
    }

    private SavedState(Parcel in) {
      super(in);
      progressType = in.readInt();
      // A leading 0 or 1 flags whether a message follows, matching writeToParcel; reads must keep
      // the same order as the writes.
      if (in.readInt() != 0) message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeInt(progressType);
      if (message == null) {
        out.writeInt(0);
      } else {
        out.writeInt(1);
        TextUtils.writeToParcel(message, out, flags);
      }
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState> () {
      @Override
      public SavedState createFromParcel(Parcel source) {
        return new SavedState(source);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }
}
