/*
 * Four boolean flags, which DsApiUserPrivileges$$Parcelable writes and reads in this field order.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserPrivileges {
    public boolean canSharePosts;
    public boolean canSubmitPosts;
    public boolean canManageCommunity;
    public boolean canManageOrganization;
}
