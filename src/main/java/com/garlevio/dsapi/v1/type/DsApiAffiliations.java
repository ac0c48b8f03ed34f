package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

/**
 * User affiliations
 */
public class DsApiAffiliations {

    /**
     * Map of user affiliations
     */
    public HashMap<Long,
            DsApiAffiliation> affiliations;
}
