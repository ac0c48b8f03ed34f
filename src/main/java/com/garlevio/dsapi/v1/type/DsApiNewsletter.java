package com.garlevio.dsapi.v1.type;

/**
 * A newsletter with two string ids, a title and content.
 */
public class DsApiNewsletter {
    public String id;
    public String newsletterId;
    public String title;
    public String content;
}
