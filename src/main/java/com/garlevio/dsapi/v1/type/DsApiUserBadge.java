/*
 * A badge's name, description, value and URL, all as strings.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserBadge {
    public String name;
    public String description;
    public String value;
    public String url;
}
