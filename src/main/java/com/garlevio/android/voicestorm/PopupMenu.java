/*
 * Builds a ListPopupWindow that works as a simple menu anchored to a view. A Builder gathers items
 * and measures each label as it is added, using a TextPaint taken from the theme's medium text
 * appearance, to track the widest label and the summed row height. build() turns those totals into
 * the window's width, height and offsets from the anchor, then hands the item list to a
 * MenuAdapter. The adapter creates a row view for each item by type, toggles check boxes and radio
 * buttons on click, calls the listener and posts the window's dismissal. findActionMenuView
 * separately locates a Toolbar's ActionMenuView child.
 */
package com.garlevio.android.voicestorm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlevio.android.voicestorm.utils.StyleRef;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PopupMenu {

    /**
     * Each call starts a fresh Builder with no items and no anchor.
     */
    public static Builder create(Context context) {
        return new Builder(context);
    }

    /**
     * Searches only the toolbar's direct children and returns the first ActionMenuView found, or
     * null when there is none.
     */
    public static View findActionMenuView(Toolbar toolbar) {
        View actionMenuView = null;
        int childCount = toolbar.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = toolbar.getChildAt(index);
            if (child instanceof ActionMenuView) {
                actionMenuView = child;
                break;
            }
        }
        return (actionMenuView);
    }

    /**
     * Accumulates items together with the popup's size. Each added label widens maxItemWidth if it
     * is the longest so far and adds one itemHeight to totalHeight, so build() can size the window
     * without measuring views.
     */
    public static class Builder {
        private Context context;
        private List<Item> items;
        private float maxItemWidth;
        private View anchorView;
        private OnPopupMenuClickListener clickListener;
        private int itemHeight;
        private int totalHeight;
        /**
         * Stays null when the theme's medium text appearance cannot be resolved. measureItem then
         * skips measuring, so width and height stay at 0 and build() makes a window of zero
         * height.
         */
        private TextPaint textPaint;
        private int horizontalPadding;
        private int verticalPadding;

        public Builder(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
            anchorView = null;
            // Both paddings are converted from dp once, here. At density 2.0 they are 32 px and 16
            // px. The adapter receives the same values, so the rows match the measured size.
            horizontalPadding = Utilities.dpToPx(context, 16);
            verticalPadding = Utilities.dpToPx(context, 8);

            // Reads textSize and textStyle from textAppearanceMedium, the same appearance
            // applyItemStyle sets on each row, so measured widths match the drawn text.
            StyleRef style = new StyleRef(
                this.context,
                android.R.attr.textAppearanceMedium,
                android.R.attr.textSize,
                android.R.attr.textStyle
            );
            if (style.resolveAndObtainAttributes()) {
                int textSize = style.styledAttributes.getDimensionPixelSize(style.indexOfAttribute(android.R.attr.textSize), -1);
                int textStyle = style.styledAttributes.getInt(style.indexOfAttribute(android.R.attr.textStyle), -1);
                // Both values are read before the attributes are recycled.
                style.recycleAttributes();

                textPaint = new TextPaint();
                textPaint.setTextSize(textSize);
                textPaint.setTypeface(Typeface.defaultFromStyle(textStyle));

                maxItemWidth = 0f;
                Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

                textPaint.getFontMetrics(fontMetrics);
                // Row height is the font's top-to-bottom extent plus the vertical padding on both
                // sides plus one pixel. With 16 px padding and a 40 px extent, that is 16 + 40 +
                // 16 + 1 = 73 px.
                itemHeight = verticalPadding + Math.round(fontMetrics.bottom - fontMetrics.top) + verticalPadding + 1;
            }

            totalHeight = 0;
        }

        /**
         * Add a menuItem to this PopupMenu.
         *
         * @param id a unique id for the menuItem.
         * @param label the label of the menuItem.
         */
        public Builder addItem(final int id, final String label) {
            // The builder creates only text items, each with its checked flag false.
            Item item = new Item(ViewType.TEXT, id, label, false);
            items.add(item);

            // Measuring at add time keeps maxItemWidth and totalHeight in step with the items
            // list.
            measureItem(label);
            return (this);
        }

        public Builder addItem(final int id, @StringRes final int labelResId) {
            return (addItem(id, context.getString(labelResId)));
        }

        private void measureItem(String label) {
            measureItem(label, 0f);
        }

        /**
         * rightAlignedSpaceInDp reserves extra width beyond the label, and the one-argument
         * overload passes 0. Example: a 120 px label with nothing wider added before sets
         * maxItemWidth to 120.
         */
        private void measureItem(String label, float rightAlignedSpaceInDp) {
            if (textPaint != null) {
                float textWidth = textPaint.measureText(label) + Utilities.dpToPx(context, rightAlignedSpaceInDp);
                if (maxItemWidth < textWidth) {
                    maxItemWidth = textWidth;
                }

                totalHeight += itemHeight;
            }
        }

        public Builder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return (this);
        }

        public Builder setOnMenuClickListener(OnPopupMenuClickListener clickListener) {
            this.clickListener = clickListener;
            return (this);
        }

        public ListPopupWindow build() {
            ListPopupWindow popupWindow = new ListPopupWindow(context);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            int anchorWidth = 0;
            int anchorHeight = 0;
            // The anchor's size is read once, here. A view that is not yet laid out reports 0 for
            // both, so deltaX becomes just minus the popup width and the vertical offset becomes
            // 0.
            if (anchorView != null) {
                popupWindow.setAnchorView(anchorView);
                anchorWidth = anchorView.getWidth();
                anchorHeight = anchorView.getHeight();
            }
            popupWindow.setModal(true);
            int borderWidth = 4;
            // The list's horizontal padding, set in getView, sits on both sides of the widest
            // label, plus 4 px for the border. Example: 32 + 150 + 32 + 4 = 218 px.
            int popupWidth = horizontalPadding + Math.round(maxItemWidth) + horizontalPadding + borderWidth;
            popupWindow.setWidth(popupWidth);
            // height estimated from the measured item heights
            popupWindow.setHeight(totalHeight);

            // Shifting left by the difference lines up the popup's right edge with the anchor's
            // right edge. A 96 px anchor and a 218 px popup give deltaX = -122.
            int deltaX = anchorWidth - popupWidth;
            popupWindow.setHorizontalOffset(deltaX);
            // Moving up by the anchor's height puts the popup's top at the anchor's top instead of
            // below it.
            popupWindow.setVerticalOffset(0 - anchorHeight);

            // One adapter is both the data source and the click handler. It holds the window so
            // that a click can dismiss it.
            MenuAdapter adapter = new MenuAdapter(context, items, horizontalPadding, verticalPadding, clickListener, popupWindow);
            popupWindow.setAdapter(adapter);
            popupWindow.setOnItemClickListener(adapter);

            return (popupWindow);
        }

        // simple model for menu items
        private static class Item {
            /**
             * Holds one of the ViewType constants, which selects the view getView builds.
             */
            private int type;
            private int id;
            private String text;
            private boolean checked;

            Item(int type, int id, String text, boolean checked) {
                this.type = type;
                this.id = id;
                this.text = text;
                this.checked = checked;
            }
        }
    }

    /**
     * Builds a new row view on every getView call, leaving convertView unused, and passes clicks
     * on to the listener.
     */
    private static class MenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, ListAdapter {
        private Context context;
        private List<Builder.Item> items;

        private int horizontalPadding;
        private int verticalPadding;

        private OnPopupMenuClickListener listener;
        private ListPopupWindow popupWindow;

        @Override
        public int getViewTypeCount() {
            return (5);
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the ViewType values 1 to 4 directly, all below the count of 5 returned
            // above.
            return (getEntry(position).type);
        }

        @Override
        public boolean hasStableIds() {
            // Returning true relies on each item's id being distinct, as addItem's contract asks.
            return (true);
        }

        @Override
        public int getCount() {
            return (items.size());
        }

        public Builder.Item getEntry(int position) {
            return (items.get(position));
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            // The id given to addItem becomes the adapter's item id and is also set as the row
            // view's id.
            return (getEntry(position).id);
        }

        @Override
        public View  getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // The list itself gets the horizontal padding, so rows use zero horizontal padding.
            // The popup width in build() counts this padding on both sides.
            parent.setPadding(horizontalPadding, 0, horizontalPadding, 0);

            Builder.Item item = getEntry(position);

            switch (item.type) {
                case ViewType.TEXT:
                    view = createTextView(item.id, item.text);
                    break;
                case ViewType.SEPARATOR:
                    view = createSeparatorView();
                    break;
                case ViewType.CHECK_BOX:
                    view = createCheckBox(item.id, item.text, item.checked);
                    break;
                case ViewType.RADIO_BUTTON:
                    view = createRadioButton(item.id, item.text, item.checked);
                    break;
            }
            return (view);
        }

        private View createSeparatorView() {
            // A raw pixel count, not converted from dp.
            int separatorHeight = 8;

            View view = new View(context);
            view.setBackgroundResource(R.drawable.bg_line);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, separatorHeight);
            view.setLayoutParams(layoutParams);

            return (view);
        }

        private View createCheckBox(int id, String label, boolean checked) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setId(id);
            checkBox.setText(label);
            checkBox.setChecked(checked);
            // The box is made non-clickable and non-focusable so touches reach the list row, whose
            // onItemClick toggles it instead.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
            applyItemStyle(checkBox);
            return checkBox;
        }

        private View createRadioButton(int id, String label, boolean selected) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(id);
            radioButton.setText(label);
            radioButton.setChecked(selected);
            radioButton.setClickable(false);
            radioButton.setFocusable(false);
            radioButton.setFocusableInTouchMode(false);
            applyItemStyle(radioButton);
            return (radioButton);
        }

        private View createTextView(int id, String label) {
            TextView textView = new TextView(context);
            textView.setId(id);
            textView.setText(label);
            applyItemStyle(textView);
            return (textView);
        }

        private void applyItemStyle(TextView textView) {
            // Resolves selectableItemBackground from the theme for every row, so each row gets its
            // own drawable for pressed feedback. The TypedArray is recycled once the drawable is
            // taken.
            final int [] attributeIndices = { R.attr.selectableItemBackground };
            TypedArray styledAttributes = context.obtainStyledAttributes(attributeIndices);
            Drawable drawable = styledAttributes.getDrawable(0);
            ViewCompat.setBackground(textView, drawable);
            styledAttributes.recycle();

            // This vertical padding is the verticalPadding counted twice in the Builder's
            // itemHeight. One line with an end ellipsis keeps each row at that height, even for
            // labels wider than the popup.
            textView.setPadding(0, verticalPadding, 0, verticalPadding);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            ViewUtils.setTextAppearanceCompat(textView, android.R.style.TextAppearance_Medium);
        }

        public MenuAdapter(
            Context context,
            List<Builder.Item> items,
            int horizontalPadding,
            int verticalPadding,
            OnPopupMenuClickListener listener,
            ListPopupWindow popupWindow
        ) {
            this.context = context;
            this.items = items;
            this.horizontalPadding = horizontalPadding;
            this.verticalPadding = verticalPadding;
            this.listener = listener;
            this.popupWindow = popupWindow;
        }

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, int position, long id) {
            // Only the shown view is flipped. The Item's checked field keeps its old value.
            if (view instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) view;
                boolean checked = !compoundButton.isChecked();
                compoundButton.setChecked(checked);
            }
            // dismiss through the handler instead of directly inside the click callback
            adapterView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            });
            // The listener runs at once, before the posted dismissal, and receives the item's id
            // and label plus the clicked row view.
            if (listener != null) {
                Builder.Item item = getEntry(position);
                listener.onMenuItemClick(item.id, item.text, view, position);
            }
        }
    }

    /**
     * Row kinds stored in Item.type and switched on in getView.
     */
    private static class ViewType {
        public final static int TEXT = 1;
        final static int CHECK_BOX = 2;
        final static int RADIO_BUTTON = 3;
        final static int SEPARATOR = 4;
    }

    /**
     * Called for each click, after any check box or radio button row has been toggled.
     */
    public interface OnPopupMenuClickListener {
        void onMenuItemClick(int id, String label, View view, int position);
    }
}
