/*
 * Describes a user tag with its id, name and accepted values, and keeps its type as a string
 * mapped to UserAttributeTypeEnum.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiManageUserTag {
    public long id;
    public String name;
    public ArrayList<String> acceptedValues;
    //-- internals --------------------------------------------------------------
    public String type;

    public void setType(DsApiEnums.UserAttributeTypeEnum type) {
        this.type = type.toString();
    }

    public DsApiEnums.UserAttributeTypeEnum getType() {
        DsApiEnums.UserAttributeTypeEnum typeEnum = null;

        try {
            // Only the exact names Tag and Attribute convert; null or anything else comes back as
            // null.
            typeEnum = DsApiEnums.UserAttributeTypeEnum.valueOf(type);
        }
        catch (Exception e) {
        }

        return typeEnum;
    }
}
