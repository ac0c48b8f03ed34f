/*
 * Plain record of a group's numeric id, name and description.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiGroup {
    public long   id;
    public String name;
    public String description;
}
