/*
 * Wraps one public list of DsApiPrivateMobileContactImport entries.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPrivateMobileContactsImport {
    public ArrayList<DsApiPrivateMobileContactImport> contacts;
}
