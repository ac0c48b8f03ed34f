/*
 * Lets the user choose which feed categories they subscribe to and sends that choice to the
 * server. When the view is created it asks SubscriptionsTaskFragment for the category tree, stores
 * it in Caches and fills a RecyclerView. The adapter seeds the static selectedCategoryIds list
 * from each parent's and child's isSubscribed flag. Taps on a row's state label toggle it, add or
 * remove ids in that list and set subscriptionChanged. The done menu item then sends the list,
 * shows an error, or closes the activity. Because the selection and the flag are static, they
 * outlive this fragment instance.
 */
package com.garlevio.android.voicestorm.subscriptions;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.databinding.FragmentManageFeedSubscriptionsBinding;
import com.garlevio.android.voicestorm.databinding.ItemParentCategoryBinding;
import com.garlevio.android.voicestorm.databinding.ItemSubCategoryBinding;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiCategories;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

public class ManageFeedSubscriptionFragment extends ProgressFragment{

    public static final String FRAGMENT_TAG = ManageFeedSubscriptionFragment.class.getName() + ".FRAGMENT_TAG";
    private FragmentManageFeedSubscriptionsBinding b;
    /**
     * Ids of every parent and child category currently chosen, shared by all instances of this
     * fragment. Inside this class only setSubscribed changes it, one id at a time, and it is sent
     * as-is by putCategories.
     */
    private static List<Long> selectedCategoryIds = new ArrayList<>();
    /**
     * Set to true by any tap on a state label, and set back to false only after a successful put
     * in onPutCategories.
     */
    private static boolean subscriptionChanged = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the done item is not shown.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_done, menu);
        getHelperActivity().applyMenuTint();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branch order matters. A stale-tags state means the server demanded a selection. Example:
        // stale tags, three ids selected, no taps. The first branch fails because nothing changed,
        // the second fails because the size is 3, and the third fails too, so the activity closes
        // without a request.
        if(item.getItemId()==R.id.menu_done) {
            long userId = DsApiCurrentUser.getInstance().getUserId();

            if(Caches.isTagsStale() && selectedCategoryIds.size()!=0 && subscriptionChanged){
                SubscriptionsTaskFragment.obtain(getFragmentManager()).putCategories(createCallback("onPutCategories"), userId,
                        selectedCategoryIds);

            }else if(Caches.isTagsStale() && selectedCategoryIds.size()==0){
                Toast.makeText(getContext(), R.string.error_subscription_required, Toast.LENGTH_SHORT).show();

            }else if(subscriptionChanged) {
                SubscriptionsTaskFragment.obtain(getFragmentManager()).putCategories(createCallback("onPutCategories"), userId,
                        selectedCategoryIds);
            }else{
                // subscriptionChanged is always false in this branch, so the cache is marked with
                // false.
                Caches.setCategoryCacheInvalid(subscriptionChanged);
                getActivity().finish();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the layout is inflated. The drawables are not mutate()d, so the colors go
        // into the resources' shared state that the list rows use later.
        styleIcons();

        b = FragmentManageFeedSubscriptionsBinding.inflate(inflater, container, false);
        // Starts a new fetch every time the view is created. The result comes back in
        // onGetCategories through the callback named by the string.
        fetchCategories();

        return b.getRoot();
    }

    /**
     * This method and the ones below are found by name through createCallback strings, so renaming
     * them breaks delivery and retry.
     */
    @CallbackKeep
    private void fetchCategories() {
        SubscriptionsTaskFragment.obtain(getFragmentManager()).getCategories(createCallback("onGetCategories"));
    }

    /**
     * Caches.putCategories must run before the adapter is built, because the adapter's constructor
     * reads Caches.getCategories. The requireSubscriptionSelection flag becomes the stale-tags
     * state that the done handler checks.
     */
    @CallbackKeep
    private void onGetCategories(DsApiResponse<DsApiCategories> response){
        if (DsApiUtilities.hasResult(response)){
            b.subscriptionsList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
            Caches.putCategories(response.result.categories);
            Caches.setTagsStale(response.result.requireSubscriptionSelection);
            b.subscriptionsList.setAdapter(new ManageFeedSubscriptionFragment.CategoryAdapter2());
        } else {
            // On failure, fetchCategories is handed over as the retry action.
            performRequest(true, null, createCallback("fetchCategories"), response.error);
        }
    }

    @CallbackKeep
    public void onPutCategories(DsApiResponse<DsApiCategories> response){
        if (DsApiUtilities.hasResult(response)){
            Toast.makeText(getContext(), R.string.success_subscription_updated, Toast.LENGTH_SHORT).show();
            Caches.setCategoryCacheInvalid(subscriptionChanged);
            fetchCategories();
            subscriptionChanged=false;

            getActivity().finish();

        } else {
            // On failure the retry resends the current selection.
            performRequest(true, null, createCallback("retryPutCategories"), response.error);
        }
    }

    @CallbackKeep
    private void retryPutCategories() {
        SubscriptionsTaskFragment.obtain(getFragmentManager()).putCategories(createCallback("onPutCategories"),
                DsApiCurrentUser.getInstance().getUserId(), selectedCategoryIds);
    }

    //Changing the colors of the drawable here to configure them in the code instead of xml
    public void styleIcons(){
        //Make the border of the checkbox in the primary color
        LayerDrawable checkboxDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_subscribed);
        // The cast assumes this layer of the drawable is a GradientDrawable; any other type would
        // throw ClassCastException.
        GradientDrawable shape1 = (GradientDrawable) checkboxDrawable.findDrawableByLayerId(R.id.subscribed);
        // A 2dp stroke is converted to pixels for the current screen density.
        shape1.setStroke(Utilities.dpToPx(getContext(), 2.0F), VoiceStormApp.getPrimaryColor());

        //Make the background of the "Subscribe" in the primary color
        LayerDrawable subscribeDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_subscribe);
        GradientDrawable backgroundDrawable = (GradientDrawable) subscribeDrawable.findDrawableByLayerId(R.id.subscribe);
        backgroundDrawable.setColor(VoiceStormApp.getPrimaryColor());
    }

    /**
     * Shows one item per top-level category. Child categories are inflated inside the parent row
     * instead of being separate adapter items.
     */
    class CategoryAdapter2 extends RecyclerView.Adapter{

        private List<DsApiCategory> categories;
        /**
         * Shared by all view holders. 0 means not yet measured; the first holder created fills it
         * in.
         */
        private int minWidth;

        /**
         * Makes selectedCategoryIds match the server's isSubscribed flags for every parent and
         * child. If the cache holds no list, this step is skipped.
         */
        public CategoryAdapter2(){
            categories = Caches.getCategories();

            if (categories!=null ) {
                for (DsApiCategory category : categories) {
                    setSubscribed(category, category.isSubscribed);
                    if (category.childCategories != null) {
                        for (DsApiCategory childCategory: category.childCategories) {
                            setSubscribed(childCategory, childCategory.isSubscribed);
                        }
                    }
                }
            }
        }

        /**
         * Keeps the list free of duplicates. Adding an id that is already present, or removing one
         * that is absent, does nothing.
         */
        public void setSubscribed(DsApiCategory category, boolean subscribed) {
            if (subscribed) {
                if (!selectedCategoryIds.contains(category.id)) {
                    selectedCategoryIds.add(category.id);
                }
            } else {
                if (selectedCategoryIds.contains(category.id)) {
                    selectedCategoryIds.remove(category.id);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is only one view type, so every item uses the parent-category layout.
            return new CategoryViewHolder(ItemParentCategoryBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            DsApiCategory category = categories.get(position);
            // A null entry leaves the holder unbound.
            if(category!=null) {
                categoryViewHolder.bind(category);
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        /**
         * subCategories and subBindings are parallel lists: index i in one matches index i in the
         * other. Both are rebuilt on every bind.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder {

            private List<DsApiCategory> subCategories;
            private List<ItemSubCategoryBinding> subBindings;
            private ItemParentCategoryBinding b;

            public CategoryViewHolder(ItemParentCategoryBinding bindings) {
                super(bindings.getRoot());
                b = bindings;
                // minWidth belongs to the adapter, so only the first holder measures the labels.
                // Example: the widest label is 96px, so minWidth becomes 144.
                if(minWidth<=0) {
                    // Widest state label plus room for the drawable and padding
                    minWidth = measureLabelWidth(bindings.icon) + 48;
                }
            }

            /**
             * The shown state comes from selectedCategoryIds, not from category.isSubscribed, so
             * taps survive when the row is recycled. Forced categories are disabled and show label
             * 2. Other categories show label 0 when selected and label 1 when not.
             */
            public void bind(DsApiCategory category){
                boolean categorySelected = selectedCategoryIds.contains(category.id);
                b.icon.setEnabled(!category.isForced);
                b.icon.setMinWidth(minWidth);
                b.setCategory(category);
                b.setSelected(categorySelected);
                b.setActiveColor(VoiceStormApp.getPrimaryColor());
                // Each listener captures the category of this bind and is replaced on the next
                // bind.
                b.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClicked(view, category);
                    }
                });

                if(category.isForced) {
                    b.icon.setText(getResources().getStringArray(R.array.subscription_state)[2]);

                }else if(categorySelected) {
                    b.icon.setChecked(true);
                    b.icon.setText(subscriptionLabel(true));
                }else{
                    b.icon.setChecked(false);
                    b.icon.setText(subscriptionLabel(false));
                }
                b.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is set before the state changes, so the done button sees any
                        // tap, even one that toggles back to the starting state.
                        if(!subscriptionChanged)
                            subscriptionChanged = true;
                        updateSubscriptionState((CheckedTextView)view, category);
                    }
                });

                // Holders are recycled, so without this the child rows of the previous category
                // would stay under the new one.
                b.subCategoryLayout.removeAllViews();
                subBindings = new ArrayList<>(category.childCategories != null ? category.childCategories.size() : 0);
                subCategories = new ArrayList<>();

                if (category.childCategories != null) {
                    for (final DsApiCategory childCategory : category.childCategories) {
                        boolean childSelected = selectedCategoryIds.contains(childCategory.id);
                        // attachToRoot is true, so each child row is appended to subCategoryLayout
                        // in list order. This keeps view order the same as index order.
                        ItemSubCategoryBinding childBinding = ItemSubCategoryBinding.inflate(LayoutInflater.from(getContext()),
                                b.subCategoryLayout, true);
                        childBinding.icon.setEnabled(!childCategory.isForced);
                        childBinding.icon.setMinWidth(minWidth);
                        childBinding.setCategory(childCategory);
                        childBinding.setSelected(childSelected);
                        childBinding.name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onItemClicked(view, childCategory);
                            }
                        });
                        childBinding.setActiveColor(VoiceStormApp.getPrimaryColor());

                        if(childCategory.isForced) {
                            childBinding.icon.setText(getResources().getStringArray(R.array.subscription_state)[2]);

                        }else if(childSelected) {
                            childBinding.icon.setChecked(true);
                            childBinding.icon.setText(subscriptionLabel(true));
                        }else{
                            childBinding.icon.setChecked(false);
                            childBinding.icon.setText(subscriptionLabel(false));
                        }

                        childBinding.icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(!subscriptionChanged)
                                    subscriptionChanged = true;
                                updateSubscriptionState((CheckedTextView) view, childCategory);
                            }
                        });

                        // Both lists are appended together so their indexes stay aligned for
                        // onItemClicked and updateSubscriptionState.
                        subCategories.add(childCategory);
                        subBindings.add(childBinding);
                    }
                }


            }

            /**
             * Toggles the description under the tapped name between GONE and VISIBLE. A parent
             * name uses this row's binding. A child name finds its binding by index in
             * subCategories. Categories with a null description do nothing.
             */
            private void onItemClicked(View v, DsApiCategory category) {
                ItemSubCategoryBinding childBinding;
                switch (v.getId()) {
                    case R.id.parent_category_name:

                        if(category.description!=null) {
                            b.description.setText(category.description);
                            if (b.description.getVisibility() == View.GONE) {
                                b.description.setVisibility(View.VISIBLE);
                            } else {
                                b.description.setVisibility(View.GONE);
                            }

                        }
                        break;
                    case R.id.sub_category_name:
                        // The id comes from a child that was added to subCategories during this
                        // bind, so it is found. If ids repeat, the first match wins.
                        int idx = SubscriptionsTaskFragment.obtain(getFragmentManager()).indexOfCategory(subCategories, category.id);
                        childBinding = subBindings.get(idx);
                        if(category.description!=null) {
                            childBinding.description.setText(category.description);
                            if(childBinding.description.getVisibility()==View.GONE){
                                childBinding.description.setVisibility(View.VISIBLE);

                            }else {
                                childBinding.description.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }

            /**
             * true selects array element 0 and false selects element 1. Element 2 is used only for
             * forced categories in bind.
             */
            private String subscriptionLabel(boolean unsubscribe) {
                int idx;
                if (unsubscribe) {
                    idx =  0;
                } else {
                    idx = 1;
                }
                return getResources().getStringArray(R.array.subscription_state)[idx];
            }

            /**
             * Toggling a parent pushes the new state to every child. Unchecking a child also
             * unchecks its parent. Checking every child does not check the parent.
             */
            private void updateSubscriptionState(CheckedTextView checkTextView, DsApiCategory category) {

                int idx;
                ItemSubCategoryBinding childBinding;
                DsApiCategory childCategory;
                DsApiCategory parentCategory;

                Log.d("CategoryViewHolder", "updateSubscriptionState: \"" + checkTextView.getText() + "\": " + checkTextView);

                // The toggle must come first, so isChecked returns the new state that is applied
                // below.
                checkTextView.toggle();
                boolean subscribe = checkTextView.isChecked();
                switch (checkTextView.getId()) {
                    case R.id.subscription_state_parent:
                        b.icon.setChecked(subscribe);
                        b.icon.setText(subscriptionLabel(subscribe));
                        b.setSelected(subscribe);
                        if (category.childCategories != null) {
                            // Loops over childCategories by index, relying on subBindings having
                            // been filled in the same order and to the same length by bind.
                            for (int i = 0; i < category.childCategories.size(); i++) {
                                childBinding = subBindings.get(i);
                                childCategory = childBinding.getCategory();
                                if (!childCategory.isForced) {
                                    childBinding.icon.setChecked(subscribe);
                                    childBinding.icon.setText(subscriptionLabel(subscribe));
                                    childBinding.setSelected(subscribe);
                                }
                                // This call sits outside the isForced check, so a forced child's
                                // id is added or removed along with the parent even though its
                                // label does not change.
                                setSubscribed(childCategory, subscribe);
                            }
                        }
                        break;
                    case R.id.subscription_state_sub:
                        idx = SubscriptionsTaskFragment.obtain(getFragmentManager()).indexOfCategory(subCategories, category.id);
                        childBinding = subBindings.get(idx);
                        childBinding.icon.setChecked(subscribe);
                        childBinding.icon.setText(subscriptionLabel(subscribe));
                        childBinding.setSelected(subscribe);
                        if (!subscribe && b.icon.isChecked()) {
                            b.icon.setChecked(false);
                            b.icon.setText(subscriptionLabel(false));
                            b.setSelected(false);
                            // Searches only the top-level list. If parentCategoryId is not among
                            // those categories, the result is null and only the view is unchecked.
                            parentCategory = SubscriptionsTaskFragment.obtain(getFragmentManager()).findCategory(categories, category.parentCategoryId);
                            if (parentCategory != null) {
                                setSubscribed(parentCategory, false);
                            }
                        }
                        break;
                }

                // Runs for both parent and child taps, after any related ids have been updated.
                setSubscribed(category, subscribe);
            }

            /**
             * Measures every subscription_state label with the view's own paint and returns the
             * widest, rounded to the nearest pixel. Example: widths 80.4, 95.6 and 60.0 give 96.
             * If there is no paint, it returns 0.
             */
            private int measureLabelWidth(TextView tv){
                int measuredWidth = 0;
                TextPaint tp = tv.getPaint();
                if(tp!=null) {
                    float maxWidth = 0f;
                    String[] labels = getResources().getStringArray(R.array.subscription_state);
                    for (String s : labels) {
                        float width = tp.measureText(s);
                        Log.d("CategoryViewHolder", "calcWidths: \"" + s + "\" width: " + width);
                        if (maxWidth < width) {
                            maxWidth = width;
                        }
                    }
                    measuredWidth = Math.round(maxWidth);
                }
                return measuredWidth;
            }
        }
    }
}
