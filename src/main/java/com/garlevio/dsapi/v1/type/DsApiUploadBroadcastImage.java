/*
 * Holds a single image identifier string.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUploadBroadcastImage {
    public String imageIdentifier;
}
