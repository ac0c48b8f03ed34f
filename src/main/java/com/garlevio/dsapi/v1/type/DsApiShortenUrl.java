/*
 * Holds a single short URL string.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiShortenUrl {
    public String shortUrl;
}
