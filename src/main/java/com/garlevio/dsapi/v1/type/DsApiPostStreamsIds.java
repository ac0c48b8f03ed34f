/*
 * Maps string keys to DsApiPostStreamIds holders in one public field.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiPostStreamsIds {

	public HashMap<String, DsApiPostStreamIds> streams;

}
