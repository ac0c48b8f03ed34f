/*
 * Holds an error payload that Gson fills from an HTTP error body, or that client code creates with
 * just a code.
 */
package com.garlevio.dsapi.v1;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class DsApiError {
    public String code;
    public ArrayList<String> messages;
    public String stack;
    public JsonObject data;

    public DsApiError() {
    }

    public DsApiError(String errorCode) {
        this.code = errorCode;
    }
}
