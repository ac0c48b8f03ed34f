/*
 * A list of categories, two subscription flags and a default landing-page category id.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiCategories {
    public ArrayList<DsApiCategory> categories;
    public boolean enableCategorySubscription;
    public long landingPageDefaultCategory;
    public boolean requireSubscriptionSelection;
}
