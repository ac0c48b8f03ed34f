/*
 * Data object of seven boolean flags: an overall success result and six separate check results.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiTestPassword {
    public boolean success;
    public boolean lengthPassed;
    public boolean lowerPassed;
    public boolean upperPassed;
    public boolean numberPassed;
    public boolean specialPassed;
    public boolean validCharactersPassed;
}
