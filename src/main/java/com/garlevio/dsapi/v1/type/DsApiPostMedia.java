/*
 * Media details: URL, name, description, role, origin, provider, MIME type and HTML. It also has
 * int width and height, a long duration, a video-URL flag and a string-to-string cookie map.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiPostMedia {
    public String url;
    public String name;
    public String description;
    public String role;
    public String origin;
    public String provider;
    public String mimeType;
    public String html;
    public int width;
    public int height;
    public long duration;
    public boolean hasVideoUrl;
    public HashMap<String, String> cookies;
}
