/*
 * A choice with id, display order, text, description, a free-form flag and images keyed by string.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiOption {
    public long optionId;
    public long displayOrder;
    public String text;
    public String description;
    public boolean isFreeForm;
    public HashMap<String, DsApiImageInfo> images;
}
