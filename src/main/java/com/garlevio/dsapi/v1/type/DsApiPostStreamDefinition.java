/*
 * Holds the fields of a post stream definition as plain public members, with the status, default
 * approval mode and sort order kept as strings. Typed accessors convert those strings to and from
 * DsApiEnums values. Each getter applies valueOf to the stored string and yields null when that
 * string is null or names no constant. Each setter stores the enum's toString.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DsApiPostStreamDefinition {

    // --------------------
    // data


    public String description;
    public String url;
    public String friendlyName;
    public String referenceName;
    public String urlSafeName;
    public Date modifiedDate;
    public Date createdDate;
    public String sortOrder;
    public HashMap<String,String> mobileHeroImageUrls;
    public String status;
    public boolean autoRefresh;
    public String defaultApprovalMode;
    public int maxHistoryDays;
    public ArrayList<String> providers;
    public boolean mobileEnabled;



    // --------------------
    // properties


    public DsApiEnums.StatusEnum getStatus() {
        DsApiEnums.StatusEnum result = null;
        try {
            // Enum.valueOf throws NullPointerException for a null name and
            // IllegalArgumentException for an unknown one. Both are caught, so a misspelled status
            // returns null instead of failing.
            result = DsApiEnums.StatusEnum.valueOf(this.status);
        } catch (Exception ignored) {}
        return result;
    }

    public void setStatus(final DsApiEnums.StatusEnum status) {
        // A null argument throws NullPointerException from toString, and the field keeps its old
        // value.
        this.status = status.toString();
    }


    public DsApiEnums.ApprovalStateEnum getDefaultApprovalMode() {
        DsApiEnums.ApprovalStateEnum result = null;
        try {
            result = DsApiEnums.ApprovalStateEnum.valueOf(this.defaultApprovalMode);
        } catch (Exception ignored) {}
        return result;
    }

    public void setDefaultApprovalMode(final DsApiEnums.ApprovalStateEnum defaultApprovalMode) {
        this.defaultApprovalMode = defaultApprovalMode.toString();
    }


    public DsApiEnums.ArticleStreamSortOrderEnum getSortOrder() {
        DsApiEnums.ArticleStreamSortOrderEnum result = null;
        try {
            result = DsApiEnums.ArticleStreamSortOrderEnum.valueOf(this.sortOrder);
        } catch (Exception ignored) {}
        return result;
    }

    public void setSortOrder(final DsApiEnums.ArticleStreamSortOrderEnum sortOrder) {
        this.sortOrder = sortOrder.toString();
    }
}
