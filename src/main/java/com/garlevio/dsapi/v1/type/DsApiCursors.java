/*
 * Holds two long ids, beforeId and afterId, as public fields.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiCursors {
    public long beforeId;
    public long afterId;
}
