/*
 * A user's id, display name, active flag, creation date and profile images keyed by string.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;
import java.util.HashMap;

public class DsApiUserOverview {
    public long userId;
    public String displayName;
    public boolean isActive;
    public Date createdDate;
    public HashMap<String, DsApiImageInfo> profilePictureImages;
}
