/*
 * Holds a pending user's email, display name, id and creation date.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiPendingUser {
    public String email;
    public String displayName;
    public long userId;
    public Date createdDate;
}
