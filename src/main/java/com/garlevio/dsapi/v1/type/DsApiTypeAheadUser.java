package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

/**
 * TypeAheadUser data class for the information about the user in the typeahead.
 */
public class DsApiTypeAheadUser {
    /** The unique ID of the user. */
    public long id;

    /** The name of the user. */
    public String name;

    /** The email address of the user. */
    public String email;

    /** The image objects for the profile picture. */
    public HashMap<String, DsApiImageInfo> profilePictureImages;
}
