package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

/**
 * Pairs one affiliation question with the user's current answers to it.
 */
public class DsApiAffiliation {

    /**
     * Current answers of affiliation question
     */
    public ArrayList<DsApiAffiliationAnswer> answers;

    /**
     * Affiliation question info
     */
    public DsApiAffiliationQuestion question;
}
