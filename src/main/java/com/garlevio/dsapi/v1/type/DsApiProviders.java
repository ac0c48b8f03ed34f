/*
 * Maps string keys to DsApiProvider values.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiProviders {
    public HashMap<String, DsApiProvider> providers;
}
