/*
 * Maps string keys to DsApiPostStream objects in one public field.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiPostStreams {

	public HashMap<String, DsApiPostStream> streams;

}
