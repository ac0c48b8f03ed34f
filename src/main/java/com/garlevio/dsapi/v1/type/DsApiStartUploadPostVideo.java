/*
 * An upload URL paired with a ticket string.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiStartUploadPostVideo {
    public String url;
    public String ticket;
}
