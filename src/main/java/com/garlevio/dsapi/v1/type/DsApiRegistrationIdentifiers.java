/*
 * Wraps a single list of registration identifier strings.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiRegistrationIdentifiers {

    public ArrayList<String> identifiers;
}
