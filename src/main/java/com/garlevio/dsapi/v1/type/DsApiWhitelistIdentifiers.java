/*
 * Empty Serializable type with no fields or methods of its own.
 */
package com.garlevio.dsapi.v1.type;

import java.io.Serializable;

public class DsApiWhitelistIdentifiers implements Serializable {
}
