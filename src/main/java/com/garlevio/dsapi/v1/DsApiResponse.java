package com.garlevio.dsapi.v1;

/**
 * Outcome of one API call: a result (success), or an error from the server and/or the exception
 * that ended the call.
 */
public class DsApiResponse<T> {
    public boolean success;
    public T result;
    public DsApiError error;
    public Throwable exception;

    public DsApiResponse(T result) {
        this.success = true;
        this.result = result;
    }

    public DsApiResponse(DsApiError error) {
        this(error, null);
    }

    public DsApiResponse(Throwable exception) {
        this(null, exception);
    }

    public DsApiResponse(DsApiError error, Throwable exception) {
        this.error = error;
        this.exception = exception;
    }
}
