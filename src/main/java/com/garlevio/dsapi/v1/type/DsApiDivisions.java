/*
 * A list of divisions plus three flags about allowing, requiring and showing the user's own choice
 * of division.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiDivisions {
    public ArrayList<DsApiDivision> divisions;
    public boolean allowMultipleDivisions;
    public boolean requireUserDivisionSelection;
    public boolean showUserDivisionSelection;
}
