package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

/**
 * Data object for the results of the V2 typeAhead API call.
 */
public class DsApiTypeAheadV2 {
    /**
     * No field is initialised here, so each list stays null until assigned.
     */
    public ArrayList<DsApiPostOverview> posts;
    public ArrayList<DsApiTypeAheadConversation> conversations;
    public ArrayList<DsApiGroup> groups;
    public ArrayList<DsApiTypeAheadUser> users;
    public ArrayList<String> tags;
    public ArrayList<String> attributes;
}
