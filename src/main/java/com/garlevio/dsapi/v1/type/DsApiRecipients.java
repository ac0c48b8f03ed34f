/*
 * Lists recipients as long ids for users, groups, tags and divisions, plus an organisational
 * hierarchy selection.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiRecipients {
	public ArrayList<Long> userIds;
	public ArrayList<Long> groupIds;
	public ArrayList<Long> tagIds;
	public ArrayList<Long> divisionIds;
    public DsApiOrganizationalHierarchy organizationalHierarchyRecipients;
}
