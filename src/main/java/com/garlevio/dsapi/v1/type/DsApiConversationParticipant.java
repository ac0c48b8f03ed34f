/*
 * Public-field holder for one participant's names, picture URL, id and active flag.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiConversationParticipant {
    public String fullName;

    public String firstName;

    public String userProfilePictureSquare40Url;

    public long userId;

    public boolean isActive;
}
