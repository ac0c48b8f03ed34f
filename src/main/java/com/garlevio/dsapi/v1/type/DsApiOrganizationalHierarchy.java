/*
 * Holds a manager id and a search type stored as a string, which the accessors convert to and from
 * an enum.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiOrganizationalHierarchy {
    public long managerId;
    public String searchType;

    /**
     * @return Organizational hierarchy search type
     */
    public DsApiEnums.OrganizationalSearchTypeEnum getSearchType() {
        DsApiEnums.OrganizationalSearchTypeEnum oste=null;
        // A null or unmatched string yields null instead of throwing.
        try { oste = DsApiEnums.OrganizationalSearchTypeEnum.valueOf(searchType); } catch (Exception e) {}
        return oste;
    }

    public void setSearchType(DsApiEnums.OrganizationalSearchTypeEnum oste) {
        searchType = oste.toString();
    }

}
