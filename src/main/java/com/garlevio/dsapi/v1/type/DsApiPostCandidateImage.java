/*
 * A candidate image's URL, SSL URL, MIME type, width and height.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPostCandidateImage {
    public String url;
    public String sslUrl;
    public String mimeType;
    public int width;
    public int height;
}
