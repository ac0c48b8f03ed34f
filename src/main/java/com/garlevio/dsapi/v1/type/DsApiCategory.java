/*
 * One category: id, name, description, order and parent id, plus a nested list of child categories
 * that lets instances form a tree. It also carries flags for subscribed, forced, hidden, pinned
 * and user-selectable.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiCategory {
    public long id;
    public String name;
    public String description;
    public int displayOrder;
    public long parentCategoryId;
    public ArrayList<DsApiCategory> childCategories;
    public boolean isSubscribed;
    public boolean isForced;
    public boolean isHidden;
    public boolean isPinned;
    public boolean isUserSelectable;
}
