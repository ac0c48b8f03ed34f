/*
 * Wraps a list of DsApiDocumentInfo entries under a single documents field.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiDocumentList {
    public ArrayList<DsApiDocumentInfo> documents;
}
