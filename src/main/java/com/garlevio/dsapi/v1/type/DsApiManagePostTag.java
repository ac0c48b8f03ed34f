/*
 * Plain record of a post tag's id, names and member-availability flag.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiManagePostTag {
    public long id;
    public String name;
    public String urlSafeName;
    public boolean isAvailableToMembers;
}
