/*
 * Wraps a list of DsApiManageUserTag records under a tags field.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiManageUserTags {
    public ArrayList<DsApiManageUserTag> tags;
}
