/*
 * Maps string keys to DsApiPostStreamDefinition values.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiPostStreamDefinitions {
    public HashMap<String, DsApiPostStreamDefinition> streams;
}
