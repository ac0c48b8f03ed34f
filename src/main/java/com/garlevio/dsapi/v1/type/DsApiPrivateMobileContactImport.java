/*
 * Holds one imported contact's name, email and outcome. The outcome is kept as text in result and
 * exposed as a MergedContactResultEnum.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPrivateMobileContactImport {

    // --------------------
    // members


    public String firstName;
    public String lastName;
    public String email;
    public String result;


    // --------------------
    // properties


    public DsApiEnums.MergedContactResultEnum getResult() {
        DsApiEnums.MergedContactResultEnum result = null;
        try {
            // this.result is the string field, while the bare result is the local variable that
            // shadows it. A null or unknown name leaves the local as null.
            result = DsApiEnums.MergedContactResultEnum.valueOf(this.result);
        } catch (Exception ignored) {}
        return result;
    }

    public void setResult(final DsApiEnums.MergedContactResultEnum result) {
        this.result = result.toString();
    }
}
