/*
 * Wraps one public list of DsApiBroadcastInfo items, which is null until assigned.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiBroadcastInfoList {
    public ArrayList<DsApiBroadcastInfo> broadcasts;
}
