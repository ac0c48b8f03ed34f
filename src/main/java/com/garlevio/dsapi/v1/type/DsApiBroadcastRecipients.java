package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

/**
 * A list of users or groups that the broadcast was sent to
 */
public class DsApiBroadcastRecipients {
    public long total;

    public ArrayList<Long> userIds;

    public ArrayList<Long> groupIds;

    public ArrayList<Long> tagIds;

    /**
     * See "OrganizationalSearchTypeEnum" for valid values
     */
    public String orgHierarchyType;

    /**
     * Null for a null or unrecognised orgHierarchyType; valueOf's exception is swallowed.
     */
    public DsApiEnums.OrganizationalSearchTypeEnum getOrgHierarchyType() {
        DsApiEnums.OrganizationalSearchTypeEnum enumValue = null;
        try {
            enumValue = DsApiEnums.OrganizationalSearchTypeEnum.valueOf(orgHierarchyType);
        } catch (Exception e) { }
        return enumValue;
    }

    /**
     * A null argument throws NullPointerException; the field stores the constant's toString().
     */
    public void setOrgHierarchyType(DsApiEnums.OrganizationalSearchTypeEnum enumValue) {
        this.orgHierarchyType = enumValue.toString();
    }

    public DsApiUserOverview orgHierarchyManager;
}
