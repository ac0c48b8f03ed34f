/*
 * Holds one page template: identity, creation and modification dates, display text and order, and
 * a string-keyed map of its field definitions.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;
import java.util.HashMap;

public class DsApiPageTemplate {
    public String id;
    public String name;
    public String pageTitle;
    public Date createdDate;
    public Date modifiedDate;
    public String groupName;
    public HashMap<String, DsApiPageTemplateField> fields;
    public String helpText;
    public long displayOrder;
    public String layout;
    public String submitButtonText;
}
