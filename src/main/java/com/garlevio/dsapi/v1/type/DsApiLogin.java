package com.garlevio.dsapi.v1.type;

import java.util.Date;

/**
 * Token, expiration date, refresh token, device id and a DsApiUser.
 */
public class DsApiLogin {
    public String token;
    public Date expiration;
    public String refreshToken;
    public String deviceId;
    public DsApiUser user;
}
