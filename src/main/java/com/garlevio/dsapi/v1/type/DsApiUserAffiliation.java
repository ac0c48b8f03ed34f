/*
 * Pairs an affiliation question with an affiliation answer.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserAffiliation {
    public DsApiAffiliationQuestion question;
    public DsApiAffiliationAnswer answer;
}
