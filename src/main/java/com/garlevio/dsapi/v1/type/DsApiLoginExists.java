/*
 * Two flags: whether a login exists and whether its account is verified.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiLoginExists {
    public boolean exists;
    public boolean isAccountVerified;
}
