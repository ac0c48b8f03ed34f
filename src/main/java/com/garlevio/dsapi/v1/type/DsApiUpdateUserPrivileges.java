package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

/**
 * Result of an API call that changes a user's privileges.
 */
public class DsApiUpdateUserPrivileges {
    /** Status of the user update. */
    public String updateStatus;
    /**
     * Failed changes (if any), keyed by name, with the error message as value.
     */
    public HashMap<String, String> failedChanges;
    /**
     * Successful changes (if any), keyed by name.
     */
    public HashMap<String, Boolean> successfulChanges;
}
