/*
 * Public fields for one sphere: its id, name, host name and an SSO flag.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiAuthGetSphere {
    public long id;
    public String name;
    public String hostName;
    public boolean ssoEnabled;
}
