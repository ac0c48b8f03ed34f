package com.garlevio.android.voicestorm.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.sage.voices.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilities {

  private static Pattern controlCharPattern = Pattern.compile("\\p{Cntrl}|\\u0085|\\u2028|\\u2029"); // control chars + line/paragraph separators

  private static String replaceControlChars(String text) {
    String strLog = text;
    if (!TextUtils.isEmpty(text)) {
      // Create a matcher
      Matcher matcher = controlCharPattern.matcher(text);
      // Create a string buffer
      StringBuffer sb = new StringBuffer();
      while (matcher.find()) {
        int charCode = text.codePointAt(matcher.start());
        matcher.appendReplacement(sb, unicodeEscape(charCode));
      }
      matcher.appendTail(sb);
      strLog = sb.toString();
    }
    return strLog;
  }

  // convert char to \u0009 code format
  private static String unicodeEscape(int ch) {
    return String.format(Locale.US, "\\\\u%04x", ch);
  }

  public static String escapeControlChars(String logMsg) {
    return replaceControlChars(logMsg);
  }

  public static boolean containsString(String[] array, String text){
    boolean found = false;
    for (int i = 0; i < array.length; i++) {
      if (array[i].equals(text)) {
        found = true;
        break;
      }
    }
    return found;
  }

  public static boolean containsObject(Object[] array, Object text) {
    boolean retValue = false;
    if (array != null) {
      for (Object o : array) {
        if (o.equals(text)) {
          retValue = true;
          break;
        }
      }
    }
    return retValue;
  }

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    return (ni != null && ni.isConnectedOrConnecting());
  }

  public static boolean isValidEmail(final CharSequence inputEmail) {
    return !TextUtils.isEmpty(inputEmail) && Patterns.EMAIL_ADDRESS.matcher(inputEmail).matches();
  }

  /**
   * @param string String to check
   * @return whether provided string is neither null nor empty
   */
  public static boolean isNotEmpty(final CharSequence string) {
    return !TextUtils.isEmpty(string);
  }

    /**
   * @param string String to check
   * @return empty String if provided is null or empty, otherwise, same string returned.
   */
  public static String nullToEmpty(final String string) {
    return string == null ? "" : string;
  }

  public static <T> T firstNonNull(List<T> list) {
    T retValue = null;
    if (list != null && !list.isEmpty()) {
      for (int i = 0; i < list.size(); i++) {
        T item = list.get(i);
        if (item != null) {
          retValue = item;
          break;
        }
      }
    }
    return retValue;
  }

  public static String firstNonEmpty(String... properties) {
    for (String property : properties) {
      if (!TextUtils.isEmpty(property)) {
        return property;
      }
    }
    return "";
  }

  public static <T> boolean allNull(T... these) {
    boolean retValue = true;
    if (these != null) {
      for (T aThis : these) {
        if (aThis != null) {
          retValue = false;
          break;
        }
      }
    }
    return retValue;
  }

  @NonNull
  public static DisplayMetrics getDisplayMetrics(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
      loadRealMetrics(display, metrics);
    } else {
      loadMetrics(display, metrics);
    }
    return metrics;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private static void loadRealMetrics(Display display, DisplayMetrics metrics) {
    display.getRealMetrics(metrics); // include system bars (statusbar, navigation)
  }

  private static void loadMetrics(Display display, DisplayMetrics metrics) {
    display.getMetrics(metrics);
  }

  public static int getMinScreenDimension(Context context) {
    DisplayMetrics metrics = getDisplayMetrics(context);
    int dimension = metrics.widthPixels;
    if (metrics.heightPixels < metrics.widthPixels) {
      dimension = metrics.heightPixels;
    }
    return dimension;
  }

  public static int getDialogWidth(Context context) {
    DisplayMetrics metrics = getDisplayMetrics(context);
    int fraction;
    if (metrics.widthPixels < metrics.heightPixels) { // portrait
      fraction = android.R.dimen.dialog_min_width_minor;
    } else { // landscape
      fraction = android.R.dimen.dialog_min_width_major;
    }
    try {
      float percentScreen = context.getResources().getFraction(fraction, metrics.widthPixels, metrics.widthPixels);
      return Math.round(percentScreen);
    } catch (Resources.NotFoundException e) {
      Log.w("Utilities", "getDialogWidth: Resources.NotFoundException", e);
      return metrics.widthPixels; // assume no min
    }
  }

  public static int getResourceId(Context context, String pVariableName, String pResourcename) {
    return context.getResources().getIdentifier(pVariableName, pResourcename, context.getPackageName());
  }

  public static boolean isEqualText(CharSequence a, CharSequence b) {
    return equalsNullSafe(a, b);
  }

  public static String formatCount(final long count) {
    if (count < 1000) {
      return String.format(LanguageUtils.getOverrideLocale(), "%d", count);
    } else if (count < 999950) {
      return String.format(LanguageUtils.getOverrideLocale(), "%1$.1fk", count / 1000f);
    } else {
      return String.format(LanguageUtils.getOverrideLocale(), "%1$.1fm", count / 1000000f);
    }
  }

  public static void setFormattedCount(TextView textView, final long count) {
    textView.setText(formatCount(count));
  }

  public static String formatPercent(long partialValue, long totalValue) {
    final float percentNumber = (partialValue / (float) totalValue) * 100f;
    final String percentPattern = Math.round(percentNumber) == percentNumber
        ? "%.0f"
        : "%.2f";
    return String.format(LanguageUtils.getOverrideLocale(), percentPattern, percentNumber) + "%";
  }

  public static boolean containsAnyOf(String[] testWords, String colorId, String colorName) {
    boolean found = false;
    for (String word : testWords) {
      if (colorId.contains(word) || colorName.contains(word)) {
        found = true;
        break;
      }
    }
    return found;
  }

  @ColorInt
  public static int darkenColor(@ColorInt int color, float percentDecrease) {
    int red = (int) ((Color.red(color) * (1 - percentDecrease) / 255) * 255);
    int green = (int) ((Color.green(color) * (1 - percentDecrease) / 255) * 255);
    int blue = (int) ((Color.blue(color) * (1 - percentDecrease) / 255) * 255);

    return Color.argb(Color.alpha(color), red, green, blue);
  }

  public static boolean isListEmpty(List<? extends Object> list) {
    return list == null || list.isEmpty();
  }

  @NonNull
  public static String toHexColorString(@ColorInt @NonNull Integer color) {
    return String.format(Locale.US, "#%08x", color);
  }

  @Nullable
  public static Integer parseColorOrNull(@NonNull String colorString) {
    if (colorString.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
      return Color.parseColor(colorString);
    } else {
      Log.w("Utilities", "parseColor: color: \"" + colorString + "\" doesn't match color string format");
      return null;
    }
  }

  public static boolean isVersionGreater(String currentVersion, String compareToVersion) {
    boolean retValue = false;

    if (!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(compareToVersion)) {
      ArrayList<String> leftList = new ArrayList<>(Arrays.asList(currentVersion.split("\\.")));
      ArrayList<String> rightList = new ArrayList<>(Arrays.asList(compareToVersion.split("\\.")));

      // make sure both are same size
      while (leftList.size() < rightList.size()) {
        leftList.add("0");
      }

      while (rightList.size() < leftList.size()) {
        rightList.add("0");
      }

      for (int i = 0; i < leftList.size(); i++) {
        final int leftInt = Integer.parseInt(leftList.get(i));
        final int rightInt = Integer.parseInt(rightList.get(i));
        if (leftInt > rightInt) {
          retValue = true;
          break;
        } else if (leftInt < rightInt) {
          break;
        }
      }

    }
    return retValue;
  }

  /**
   * Wraps drawable from drawableId into a DrawableBuilder which can tint it
   *
   * @param context    valid context
   * @param drawableId id of the drawable to wrap
   * @return DrawableBuilder which can be used to tint and query the final drawable
   */
  public static DrawableBuilder createDrawableBuilder(Context context, @DrawableRes int drawableId) {
    Drawable iconDrawable = getDrawable(context, drawableId);
    return new DrawableBuilder(context, iconDrawable);
  }

  public static class DrawableBuilder {
    private Context context;
    private Drawable drawable;

    public DrawableBuilder(Context context, Drawable drawable) {
      this.context = context;
      this.drawable = DrawableCompat.wrap(drawable.mutate());
    }

    public DrawableBuilder tint(@ColorRes int colorId) {
      @ColorInt int color = ContextCompat.getColor(context, colorId);
      DrawableCompat.setTint(drawable, color);
      return this;
    }


    public Drawable getDrawable() {
      return drawable;
    }
  }

  public static Drawable getDrawable(Context context, @DrawableRes int resId) {
    Drawable coloredIcon = null;
    try {
      if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
        coloredIcon = getDrawableModern(context, resId);
      } else {
        coloredIcon = getDrawableLegacy(context, resId);
      }
    } catch (Resources.NotFoundException e) {
      Log.e("DrawableBuilder", "getDrawable: Resources.NotFoundException", e);
    }
    return coloredIcon;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static Drawable getDrawableModern(Context context, @DrawableRes int resId) {
    return context.getDrawable(resId);
  }

  private static Drawable getDrawableLegacy(Context context, @DrawableRes int resId) {
    return context.getResources().getDrawable(resId);
  }

  @Nullable
  public static Drawable getPriorityIcon(Context context, DsApiEnums.UserNotificationPriorityEnum priority) {
    @DrawableRes int resId = 0; // Normal priority

    if (priority != DsApiEnums.UserNotificationPriorityEnum.Normal) {
      String drawableResourceName = "ic_priority_" + priority.toString().toLowerCase();
      resId = Utilities.getResourceId(context, drawableResourceName, "drawable");
    }

    return resId > 0 ? ContextCompat.getDrawable(context, resId) : null;
  }

  /**
   * ImageView which has a material design ripple now can have proper ripple effect when parent is
   * pressed. Set the ripple hotspot of the parent drawable to the center of the provided clickedView
   *
   * @param clickedView valid view whose parent has a ripple drawable
   */
  public static void flashParentPressed(View clickedView) {
    final View parent = (View) clickedView.getParent();
    Drawable background = parent.getBackground();
    if (background != null) {
      if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
        setRippleHotspot(clickedView, background);
      }
      parent.setPressed(true);

      parent.postDelayed(new Runnable() {
        @Override
        public void run() {
          parent.setPressed(false);
        }
      }, 250);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static void setRippleHotspot(View clickedView, Drawable background) {
    if (background instanceof RippleDrawable) {
      ((RippleDrawable) background).setHotspot(
          clickedView.getLeft() + (float) clickedView.getWidth() / 2f,
          clickedView.getTop() + (float) clickedView.getHeight() / 2f);
    }
  }

  @SuppressLint("NewApi")
  public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
    if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
      view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    } else {
      //noinspection deprecation removeGlobalOnLayoutListener deprecated in favor of
      //removeOnGlobalLayoutListener() from API 16
      view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }
  }

  public static <T> void removeSpans(Spannable spannable, Class<T> clazzType) {
    T[] myActualMentions = spannable.getSpans(0, spannable.length(), clazzType);
    for (T mention : myActualMentions) {
      spannable.removeSpan(mention);
    }
  }

  public static int dpToPx(Context context, float dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return Math.round(dp * scale);
  }

  public static int spToPx(Context context, float sp) {
    final float scale = context.getResources().getDisplayMetrics().scaledDensity;
    return Math.round(sp * scale);
  }

  public static Fragment getVisibleFragment(FragmentManager fragmentManager) {
    Fragment retValue = null;
    if (fragmentManager != null) {
      List<Fragment> fragmentList = fragmentManager.getFragments();
      if (fragmentList != null && !fragmentList.isEmpty()) {
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
          Fragment fragment = fragmentList.get(i);
          if (fragment != null && fragment.isVisible()) {
            retValue = fragment;
            break;
          }
        }
      }
    }
    return retValue;
  }

  public static boolean equalsNullSafe(final Object object1, final Object object2) {
    return object1 == null
        ? object2 == null
        : object1.equals(object2);
  }

  public static void pauseThread(long miliseconds) {
    try {
      Thread.sleep(miliseconds);
    } catch (InterruptedException e) {
      Log.d(Thread.currentThread().getName(), "error pausing thread");
    }
  }

  public static final int[] userBackgroundColors = new int[]{
      R.color.bg_ic_user_1,
      R.color.bg_ic_user_2,
      R.color.bg_ic_user_3,
      R.color.bg_ic_user_4,
      R.color.bg_ic_user_5,
  };

  public static
  @ColorRes
  int getUserColor(long userId) {
    int index = ((int) userId) % userBackgroundColors.length;
    if (index < 0) {
      index += userBackgroundColors.length;
    }
    return userBackgroundColors[index];
  }

  public static boolean isLightColor(@ColorInt int color) {
    return ColorUtils.calculateLuminance(color) > 0.8;
  }

  public static String readRawResource(String resourceFilename, Context mContext) {
    StringBuilder sb = new StringBuilder();
    InputStream inputStream = null;
    InputStreamReader in = null;
    BufferedReader buf = null;
    try {
      inputStream = mContext.getResources().openRawResource(mContext.getResources().getIdentifier(resourceFilename, "raw", mContext.getPackageName()));
      in = new InputStreamReader(inputStream);
      buf = new BufferedReader(in);
      String line;
      while ((line = buf.readLine()) != null) {
        sb.append(line);
      }
    } catch (Exception e) {
      e.getMessage();
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (inputStream != null) {
          inputStream.close();
        }
        if (buf != null) {
          buf.close();
        }
      } catch (Exception e) {
        e.getMessage();
      }
    }
    return sb.toString();
  }

  public static long getUriSize(@NonNull Context context, @NonNull Uri uri) {
    long result = -1;
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(uri, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        result = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
      } else {
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
          File file = new File(path);
          result = file.length();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return result;
  }

  public static List<String> webSchemes = Arrays.asList("http", "https");

  public static boolean isHttpScheme(String scheme) {
    return !TextUtils.isEmpty(scheme)
        && webSchemes.contains(scheme.toLowerCase(Locale.US));
  }

  public static boolean isContentUri(Uri uri) {
    return "content".equals(uri.getScheme());
  }

  public static boolean isFileUri(Uri uri) {
    return "file".equals(uri.getScheme());
  }

  /**
   * Transforms provided <code>array</code> into its equivalent {@link Set}
   *
   * @param array Array to turn into a Set
   * @return {@link Set} which contains all the members of provided array
   */
  public static <T> Set<T> toSet(T... array) {
    HashSet<T> set = new HashSet<>(array.length);
    set.addAll(Arrays.asList(array));
    return set;
  }

  /**
   * Returns the values of x.fieldName where X is a member of provided <code>fieldHolders</code>
   *
   * @param fieldHolders A list of Object that has a field named fieldName
   * @param fieldName    A field name that all member of <code>fieldHolders</code> have and you're
   *                     trying to get it's value
   * @param <X>          Type of provided <code>fieldHolders</code> member (infer from <code>fieldHolders</code>)
   * @return A string array containing values of x.fieldName
   */
  public static <X> String[] extractFieldValues(List<X> fieldHolders, String fieldName) {
    int counter = 0;
    String[] retValue = new String[fieldHolders.size()];
    try {
      for (X fieldHolder : fieldHolders) {
        Field field = fieldHolder.getClass().getDeclaredField(fieldName);
        Object fieldValue = field.get(fieldHolder);
        retValue[counter++] = fieldValue.toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return retValue;
  }

  /**
   * Reverses the provided array in place
   *
   * @param array array to reverse
   * @return the reversed array
   */
  public static <T> T[] reverseArray(T[] array) {
    T temp;
    for (int i = 0; i < array.length / 2; i++) {
      temp = array[i];
      array[i] = array[array.length - i - 1];
      array[array.length - i - 1] = temp;
    }
    return array;
  }

  public static String htmlToText(String html) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    } else {
      //noinspection deprecation
      return Html.fromHtml(html).toString().trim();
    }
  }

  public static String convertHtmlBreaks(String input) {
    if (!TextUtils.isEmpty(input)) {
      return input.replaceAll("<\\s*p\\s*/?\\s*>", "")
          .replaceAll("<\\s*/\\s*p\\s*>", "\n")
          .replaceAll("<\\s*br\\s*/?\\s*>", "\n").trim();
    }

    return input;
  }
}
