/*
 * Wraps a list of user affiliations in a single public field.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserAffiliations {
	public ArrayList<DsApiUserAffiliation> affiliations;
}
