/*
 * Wraps one public list of DsApiConversationSummary items.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiConversations {
    public ArrayList<DsApiConversationSummary> conversations;
}
