/*
 * Holds page templates in a map keyed by string.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiPageTemplates {
    public HashMap<String, DsApiPageTemplate> pageTemplates;
}
