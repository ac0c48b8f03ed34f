/*
 * One division: its id, its parent division id, a name and a member-hidden flag.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiDivision {
    public long divisionId;
    public long parentDivisionId;
    public String name;
    public boolean memberHidden;
}
