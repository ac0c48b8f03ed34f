/*
 * Holds the result of authenticating with a provider: the user, tokens with their expiry dates, a
 * refresh token, posting limits, the linked user channel and a log of strings. All members are
 * public fields with no logic.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;

public class DsApiProviderAuth {

    // --------------------
    // data


    public ArrayList<String> log;
    public Date expiration;
    public DsApiUser user;
    public String provider;
    public String message;
    public long sphereId;
    public String token;
    public String shortLivedToken;
    public Date shortLivedTokenExpiration;
    public String refreshToken;
    public int maxCharLimit;
    public int imageUrlLength;
    public boolean isEligibleSource;

    public String displayName;
	public String disposition;
	public long userChannelId;
	public String userChannelUrl;
    public String deviceId;

}
