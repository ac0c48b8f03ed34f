/*
 * Holds an access token string and its token type as public fields.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiOAuth2Token {
    public String access_token;
    public String token_type;
}
