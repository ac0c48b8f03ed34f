/*
 * Points requests at the URL returned by DsApiSettings.getApiKey() and never sends the
 * Authorization header.
 */
package com.garlevio.dsapi.v1;

public class DsApiAuthJsonRequest<T> extends DsApiJsonRequest<T> {

    public DsApiAuthJsonRequest(Class<T> responseType) {
        super(responseType);

        baseUrl = DsApiSettings.getInstance().getApiKey();

        sendAuthHeader = false;
    }
}
