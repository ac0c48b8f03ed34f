/*
 * Holds a list of pending users with integer next and total values.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPendingUsers {
    public int next;
    public int total;
    public ArrayList<DsApiPendingUser> pendingUsers;
}
