package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

/**
 * Wraps one public list of DsApiLanguage entries.
 */
public class DsApiLanguages {
    public ArrayList<DsApiLanguage> languages;
}
