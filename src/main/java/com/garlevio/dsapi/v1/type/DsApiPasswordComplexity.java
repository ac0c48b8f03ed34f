/*
 * Empty type with no fields or methods.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPasswordComplexity {
}
