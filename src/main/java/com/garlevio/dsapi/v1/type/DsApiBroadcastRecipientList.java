/*
 * A list of broadcast recipients plus long total and next values.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiBroadcastRecipientList {
    public ArrayList<DsApiBroadcastRecipient> recipients;
    public long total;
    public long next;
}
