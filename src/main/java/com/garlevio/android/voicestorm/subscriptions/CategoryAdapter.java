/*
 * Supplies a category spinner with the given categories followed by one extra footer row for
 * managing subscriptions. The closed spinner shows only the category name. Drop-down rows indent
 * child categories, style the footer, and hide rows based on state held in Caches. Positions 0 to
 * size-1 map to categories and position size is the footer, which getCategory and getItemId both
 * treat as out of range.
 */
package com.garlevio.android.voicestorm.subscriptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.sage.voices.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private List<DsApiCategory> categories;

    @Nullable
    @Override
    public Object getItem(int position) {
        // Returns null for the footer position.
        return getCategory(position);
    }

    public CategoryAdapter(@NonNull Context context, @NonNull List<DsApiCategory> categories) {
        super();
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    private Context getContext() {
        return context;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView,
            @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(
                R.layout.toolbar_spinner_item_actionbar, parent, false);

        if (row instanceof ViewGroup) {
            TextView textView = (TextView) row.findViewById(android.R.id.text1);
            // The bounds check means the footer position leaves the text unchanged.
            if (position >= 0 && position < categories.size()) {
                DsApiCategory category = categories.get(position);
                textView.setText(category.name);
            }
        }

        return row;
    }

    @Override
    @NonNull
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(
                R.layout.toolbar_spinner_item_dropdown, parent, false);

        if (row instanceof ViewGroup) {
            TextView textView = (TextView) row.findViewById(android.R.id.text1);
            View lineSeparator = row.findViewById(R.id.line_separator);

            // The footer shows only while Caches.isCategoryRefreshNeeded() is true. Otherwise both
            // its text and its separator are gone.
            if (position == categories.size()) {
                // Adding footer row for Manage Subscriptions
                if (Caches.isCategoryRefreshNeeded()) {
                    textView.setText(getContext().getResources().getString(R.string.manage_subscription));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setTextColor(VoiceStormApp.getPrimaryColor());
                    textView.setVisibility(View.VISIBLE);
                    lineSeparator.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                    lineSeparator.setVisibility(View.GONE);
                }
            } else {
                // Color, size and visibility are reset on every category row, because a recycled
                // convertView may come from the footer, which uses a different size and color or
                // is hidden.
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_dropdown));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                DsApiCategory category = getCategory(position);

                if (category != null) {
                    // if top level category set leftpadding to 16dp otherwise 32dp.
                    if (category.parentCategoryId != 0) {
                        textView.setPadding(Utilities.dpToPx(getContext(), 32), Utilities.dpToPx(getContext(), 4), 0,
                                Utilities.dpToPx(getContext(), 8));
                    } else {
                        textView.setPadding(Utilities.dpToPx(getContext(), 16), Utilities.dpToPx(getContext(), 8),
                                Utilities.dpToPx(getContext(), 16), Utilities.dpToPx(getContext(), 8));
                    }


                    textView.setText(category.name);

                    if (category.id == Caches.getDefaultCategoryId() &&
                            !category.isSubscribed &&
                            !Caches.hasChildCategories(category.id)) {
                        // The default category is hidden when not subscribed and without children.
                        textView.setVisibility(View.GONE);
                        lineSeparator.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        lineSeparator.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
        // The selectable background is created again for each row returned.
        row.setBackground(ViewUtils.createSelectableBackground());
        return row;
    }

    @Override
    public long getItemId(int position) {
        // The footer, or any position out of range, gets id 0. Every category row returns its
        // category id.
        return position >= 0 && position < categories.size() ? categories.get(position).id : 0;
    }

    @Nullable
    public DsApiCategory getCategory(int position) {
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    @Override
    public int getCount() {
        // With 3 categories the count is 4, and position 3 is the footer.
        return categories.size() + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // A category row can be selected only when it is subscribed or forced. The footer is
        // always enabled, and any other position is disabled.
        boolean result;
        if (position >= 0 && position < categories.size()) {
            final DsApiCategory category = categories.get(position);
            result = category.isSubscribed || category.isForced;
        } else {
            result = position == categories.size();
        }
        return result;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
