/*
 * Provides three GET lookups on the director endpoints, each formatting its argument into a
 * relative path and parsing the JSON reply as DsApiAuthGetSphere. They use DsApiAuthJsonRequest,
 * so no Authorization header is sent, and failures come back inside the DsApiResponse instead of
 * being thrown.
 */
package com.garlevio.dsapi.v1;

import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;

public class DsApiAuthMethods {
    public static DsApiResponse<DsApiAuthGetSphere> getByEmailDomain(final String emailDomain) {
        // The value is inserted unescaped here; execute() percent-encodes the path later unless it
        // already contains '%'.
        final String url = String.format("director/getbyemaildomain/%s", emailDomain);
        final DsApiAuthJsonRequest<DsApiAuthGetSphere> request = new DsApiAuthJsonRequest<>(DsApiAuthGetSphere.class);
        return request.request(url, "GET", null);
    }

    public static DsApiResponse<DsApiAuthGetSphere> getById(final long sphereId) {
        final String url = String.format("director/getbyid/%d", sphereId);
        final DsApiAuthJsonRequest<DsApiAuthGetSphere> request = new DsApiAuthJsonRequest<>(DsApiAuthGetSphere.class);
        return request.request(url, "GET", null);
    }

    public static DsApiResponse<DsApiAuthGetSphere> match(final String token) {
        final String url = String.format("director/match/%s", token);
        final DsApiAuthJsonRequest<DsApiAuthGetSphere> request = new DsApiAuthJsonRequest<>(DsApiAuthGetSphere.class);
        return request.request(url, "GET", null);
    }
}
