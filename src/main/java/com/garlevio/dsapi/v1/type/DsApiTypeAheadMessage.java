package com.garlevio.dsapi.v1.type;

import java.util.Date;

/**
 * TypeAheadMessage data class for the information about the message in the
 * typeahead.
 */
public class DsApiTypeAheadMessage {
    /** The unique ID of the message. */
    public String id;

    /** The name of the user that sent the message. */
    public String name;

    /** The text of the message. */
    public String messageText;

    /** The date and time the message was created. */
    public Date createdDate;
}
