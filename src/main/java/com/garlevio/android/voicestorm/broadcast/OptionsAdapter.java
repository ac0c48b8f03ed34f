/*
 * Array adapter for a list of option labels. Each label added through addStringResource is paired
 * with its string resource id, and the pair is kept in itemIds. Separators are stored as an empty
 * label with id -1, and getView draws those rows with a line background.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OptionsAdapter extends ArrayAdapter {

  /**
   * Runs parallel to the adapter's items: entry i is the id of item i, either a string resource id
   * or -1 for a separator.
   */
  List<Integer> itemIds = new ArrayList<>();

  public OptionsAdapter(Context context, int resId) {
    super(context, resId);
  }

  public void addStringResource(@StringRes int str) {
    // The id is recorded before the label is added, so the two lists stay at the same index.
    itemIds.add(str);
    addString(getContext().getString(str));
  }

  public void addSeparator() {
    itemIds.add(-1);
    addString("");
  }

  public void addString(String s) {
    super.add(s);
  }

  @Override
  public void add(Object object) {
    addString((String) object);
  }

  public void addStrings(String... strings) {

  }

  @Override
  public void addAll(Collection collection) {

  }

  @Override
  public void addAll(Object[] items) {
    addStrings((String[]) items);
  }

  @Override
  public long getItemId(int position) {
    // Returns the stored resource id, or -1 for a separator, instead of the position.
    return itemIds.get(position);
  }

  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    View view = super.getView(position, convertView, parent);
    if (getItemId(position) == -1) {
      view.setBackgroundResource(R.drawable.bg_line);
    } else {
      // Rows are recycled, so the background is reset explicitly; otherwise a row that was once a
      // separator could keep its line.
      view.setBackgroundResource(0);
    }
    return view;
  }
}
