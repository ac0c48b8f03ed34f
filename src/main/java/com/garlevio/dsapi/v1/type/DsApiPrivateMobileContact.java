/*
 * A contact's first name, last name and email.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPrivateMobileContact {
    public String firstName;
    public String lastName;
    public String email;
}
