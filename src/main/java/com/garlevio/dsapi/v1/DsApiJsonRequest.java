/*
 * Sends one HTTP request to the API and turns the reply into a DsApiResponse; failures are wrapped
 * in the response instead of being thrown. request() puts args in the query string for GET and
 * DELETE, or serializes them as a JSON body for POST and PUT, and then calls execute(). execute()
 * resolves the URI against baseUrl, percent-encodes the path, sets headers and writes the body.
 * readResponse() parses a success body into the response type, or parses the error body of a
 * failed status as a DsApiError. Subclasses overwrite baseUrl and sendAuthHeader in their own
 * constructors after this one has run.
 */
package com.garlevio.dsapi.v1;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DsApiJsonRequest<T> {

    /**
     * The class Gson uses to parse a success body.
     */
    private Class<T> responseType;
    /**
     * Set only when the debug-mode TLS setup throws. readResponse then returns it in place of
     * whatever the server replied.
     */
    private DsApiResponse<T> initError = null;

    /**
     * Both fields are read by execute at call time, so a subclass constructor can overwrite them.
     */
    protected String baseUrl;
    protected boolean sendAuthHeader;

    public DsApiJsonRequest(Class<T> responseType) {
        this.responseType = responseType;

        baseUrl = DsApiSettings.getInstance().buildUrl();

        sendAuthHeader = true;

        // setDefaultSSLSocketFactory is static, so each construction in debug mode replaces the
        // socket factory for every HTTPS connection the process opens afterwards, not only for
        // this request.
        if (DsApiSettings.getInstance().isDebugEnabled()) {
            // In debug mode, install a TLS socket factory backed by the platform trust store
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustAllManagers, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            } catch (Exception e) {
                initError = new DsApiResponse<>(e);
            }
        }
    }

    // TrustManager that applies the platform's default certificate checks
    private static TrustManager[] trustAllManagers = {new X509TrustManager() {
        // All three methods look up the platform manager again on every call. When none is
        // available, the accepted issuers list is empty and both checks throw
        // CertificateException.
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            X509TrustManager platform = platformTrustManager();
            return platform != null ? platform.getAcceptedIssuers() : new X509Certificate[0];
        }

        public void checkClientTrusted(X509Certificate[] certs,
                                       String authType) throws CertificateException {
            X509TrustManager platform = platformTrustManager();
            if (platform == null) {
                throw new CertificateException("No default trust manager available");
            }
            platform.checkClientTrusted(certs, authType);
        }

        public void checkServerTrusted(X509Certificate[] certs,
                                       String authType) throws CertificateException {
            X509TrustManager platform = platformTrustManager();
            if (platform == null) {
                throw new CertificateException("No default trust manager available");
            }
            platform.checkServerTrusted(certs, authType);
        }
    }};

    /**
     * Initializing the factory with a null KeyStore loads the system default trust store. The
     * first X509TrustManager is returned, or null if there is none or setup fails.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException ignore) {
        }
        return null;
    }

    /**
     * Args are ignored when null or empty, and for any method other than GET, DELETE, POST or PUT
     * (compared case-insensitively). Example: a GET to "items?x=1" with k = "a b" becomes
     * "items?x=1&k=a+b". A URI that already ends in "?" or "&" gets no extra separator.
     */
    public DsApiResponse<T> request(String uri, String method, HashMap<String, Object> args) {
        DsApiResponse<T> response;
        try {
            byte[] requestBody = null;
            String contentType = null;
            if (args != null && !args.isEmpty()) {
                if (method.equalsIgnoreCase("GET") || method.equalsIgnoreCase("DELETE")) {
                    if (uri.contains("?")) {
                        if (!uri.endsWith("?") && !uri.endsWith("&"))
                            uri += "&";
                    } else {
                        uri += "?";
                    }
                    uri += buildQueryString(args);
                } else if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
                    // POST and PUT with args get a UTF-8 JSON body and Content-Type
                    // application/json. Without args, neither a body nor a Content-Type is sent.
                    Gson gson = DsApiUtilities.createGson();
                    String jsonInput = gson.toJson(args);
                    requestBody = jsonInput.getBytes("UTF-8");
                    contentType = "application/json";
                }
            }

            response = execute(uri, method, requestBody, contentType);
        } catch (Exception e) {
            response = new DsApiResponse<>(e);
        }
        return response;
    }

    /**
     * Any URI starting with "http" is used as an absolute URL. Anything else is relative to
     * baseUrl, with a leading slash added if missing, so "director/match/x" becomes baseUrl +
     * "/director/match/x". Exceptions from building the URL, connecting or writing become an error
     * response.
     */
    public DsApiResponse<T> execute(String uri, String method, byte[] request, String requestType) {
        DsApiResponse<T> response;

        try {
            method = method.toUpperCase();
            URL url;
            if (uri.startsWith("http")) {
                uri = encodeUrl(uri);
                url = new URL(uri);
            } else {
                if (!uri.startsWith("/")) {
                    uri = "/" + uri;
                }
                uri = baseUrl + uri;
                uri = encodeUrl(uri);
                url = new URL(uri);
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);

            // setHeader drops null or empty values, so a null requestType means no Content-Type
            // header and an empty user agent means no User-Agent header.
            setHeader(conn, "Content-Type", requestType);
            setHeader(conn, "Accept", "application/json");
            setHeader(conn, "User-Agent", DsApiSettings.getInstance().getUserAgent());
            // X-Client-Version carries whatever DsApiSettings.getAccessToken() returns.
            setHeader(conn, "X-Client-Version", DsApiSettings.getInstance().getAccessToken());
            setHeader(conn, "Accept-Language", Locale.getDefault().getLanguage());

            // The value is "AccessToken " followed by the current user's token. It is left out
            // when the token is null or empty, or when a subclass clears sendAuthHeader.
            if (sendAuthHeader) {
                String accessToken = DsApiCurrentUser.getInstance().getAccessToken();
                if (accessToken != null && !accessToken.isEmpty()) {
                    setHeader(conn, "Authorization", "AccessToken " + accessToken);
                }
            }

            // A body is written only for non-GET methods that have one. Fixed-length streaming
            // sends a Content-Length of exactly request.length bytes.
            if (!method.equals("GET") && request != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(request.length);
                OutputStream requestStream = null;
                try {
                    requestStream = new BufferedOutputStream(conn.getOutputStream());
                    requestStream.write(request);
                    requestStream.flush();
                    requestStream.close();
                } catch (IOException e) {
                    if (requestStream != null) {
                        try {
                            requestStream.close();
                        } catch (IOException ignore) {
                        }
                    }
                    conn.disconnect();
                    throw e;
                }
            }

            response = readResponse(url, conn);
        } catch (Exception e) {
            response = new DsApiResponse<>(e);
        }

        return response;
    }

    /**
     * initError is checked only here, after the request has already been sent.
     */
    private DsApiResponse<T> readResponse(URL url, HttpURLConnection conn) {
        DsApiResponse<T> response = null;
        if (initError == null) {
            InputStream responseStream;
            URL responseUrl;
            boolean readError = false;
            IOException readErrorException = null;
            BufferedInputStream errorStream;
            Gson gson = DsApiUtilities.createGson();
            errorStream = null;

            BufferedReader in = null;
            try {
                // Try to read the input stream. If that fails, try to read the error stream.
                try {
                    // HttpURLConnection.getInputStream throws IOException for status 400 and
                    // above, which is how error replies reach the error-stream branch below.
                    responseStream = new BufferedInputStream(conn.getInputStream());
                    in = new BufferedReader(new InputStreamReader(responseStream));
                } catch (IOException ex) {
                    // Handle error - this is done later, below
                    readError = true;
                    readErrorException = ex;
                }

                if (!readError) {
                    // getURL reports the final URL after any followed redirect. Only the host is
                    // compared, so a redirect that stays on the same host is accepted.
                    responseUrl = conn.getURL();
                    if (!url.getHost().equals(responseUrl.getHost())) {
                        // Ran in to a redirect ... how to communicate this to the user?  When does it happen?
                        response = new DsApiResponse<>(new DsApiError("unexpected_redirect"));
                    } else {
                        // Read response here
                        T result = gson.fromJson(in, responseType);
                        // The body is read with the platform default charset, which is UTF-8 on
                        // Android. Gson returns null for an empty body, so the result can be null.
                        response = new DsApiResponse<>(result);
                    }
                }
            } catch (Exception ex) {
                // Handle error
                response = new DsApiResponse<>(ex);
            } finally {
                if (errorStream != null) {
                    try {
                        errorStream.close();
                    } catch (IOException ignore) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignore) {
                    }
                }
                // The connection stays open while the error stream is still to be read
                if (!readError) {
                    conn.disconnect();
                }
            }

            // With no error stream, the original IOException is wrapped. Otherwise the body is
            // parsed as a DsApiError and, if it parses, returned together with that exception.
            if (readError) {
                try {
                    InputStream errorInput = conn.getErrorStream();
                    if (errorInput == null) {
                        response = new DsApiResponse<>(readErrorException);
                    } else {
                        errorStream = new BufferedInputStream(errorInput);
                        in = new BufferedReader(new InputStreamReader(errorStream));

                        // Did an exception occur? If so, try and read the content as an APIError object and
                        //  return the error as a DsApiError object.
                        DsApiError error = gson.fromJson(in, DsApiError.class);
                        // An empty error body parses to null, so only the exception is returned.
                        if (error == null) {
                            response = new DsApiResponse<>(readErrorException);
                        } else {
                            response = new DsApiResponse<>(error, readErrorException);
                        }
                    }
                } catch (Exception ex) {
                    // Handle error
                    response = new DsApiResponse<>(ex);
                } finally {
                    if (errorStream != null) {
                        try {
                            errorStream.close();
                        } catch (IOException ignore) {
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignore) {
                        }
                    }
                    // The connection is released here on the error path, because the earlier
                    // finally block skipped it so the error stream could still be read.
                    conn.disconnect();
                }
            }
        } else {
            // An error occurred during initialization of the request
            response = initError;
        }

        return response;
    }

    /**
     * Each non-null key becomes key=value, both URL-encoded, joined by '&' with the trailing '&'
     * trimmed; a null value becomes an empty string. Example: q = "a b" and n = null give
     * "q=a+b&n=", in HashMap iteration order, which is unspecified. UTF-8 is always supported, so
     * the catch is not reached in practice.
     */
    private static String buildQueryString(HashMap<String, Object> args) {
        String queryString = "";

        if (args != null) {
            try {
                StringBuilder queryBuilder = new StringBuilder();
                Set<Map.Entry<String, Object>> set = args.entrySet();
                for (Map.Entry e : set) {
                    String key = (String) e.getKey();
                    if (key != null) {
                        Object value = e.getValue();
                        if (value == null) {
                            value = "";
                        }
                        queryBuilder.append(URLEncoder.encode(key, "UTF-8"));
                        queryBuilder.append("=");
                        queryBuilder.append(URLEncoder.encode(value.toString(), "UTF-8"));
                        queryBuilder.append("&");
                    }
                }
                if (queryBuilder.length() > 0) {
                    queryBuilder.setLength(queryBuilder.length() - 1);
                }
                queryString = queryBuilder.toString();
            } catch (UnsupportedEncodingException ignored) {
            }
        }

        return queryString;
    }

    /**
     * Percent-encodes the path of an http or https URL by splitting it into host, optional port,
     * path and query, and rebuilding the first three with the multi-argument URI constructor.
     * Other schemes, URLs with no '/' after the host, and paths already containing '%' are
     * returned unchanged. Example: path "/a b/é" becomes "/a%20b/%C3%A9" through toASCIIString,
     * and the query is appended untouched because buildQueryString has already encoded it.
     */
    private static String encodeUrl(String url) {
        String scheme = null;
        if (url.startsWith("http://")) {
            scheme = "http";
        } else if (url.startsWith("https://")) {
            scheme = "https";
        }
        if (scheme == null) {
            return url;
        }

        URI uri = null;
        String after = url.substring(scheme.length() + 3);
        int ind0 = after.indexOf('/');
        if (ind0 >= 1) {
            String domain = after.substring(0, ind0);
            String rest = after.substring(ind0);
            String host = domain;
            // A port of -1 tells the URI constructor to leave the port out.
            String port = "-1";
            int ind1 = domain.indexOf(':');
            if (ind1 > 0) {
                host = domain.substring(0, ind1);
                port = domain.substring(ind1 + 1);
            }

            String path = rest;
            String query = null;
            int ind2 = rest.indexOf('?');
            // rest always starts with '/', so whenever a '?' exists its index is at least 1 and
            // this test holds.
            if (ind2 > 0) {
                query = rest.substring(ind2 + 1);
                path = rest.substring(0, ind2);
            }

            // If path contains a percent-encoding, assume it has already been percent-encoded
            //  and leave as-is
            boolean rebuild = !path.contains("%");
            if (rebuild) {
                try {
                    // Integer.parseInt throws for a non-numeric port, and the constructor throws
                    // URISyntaxException for invalid parts. In either case the catch keeps the
                    // original URL.
                    uri = new URI(scheme, null, host, Integer.parseInt(port), path, null, null);
                    url = uri.toASCIIString();
                    if (query != null) {
                        url += "?" + query;
                    }
                } catch (Exception ignore) {
                }
            }
        }

        return url;
    }

    /**
     * Skipping empty values keeps optional headers off the request entirely instead of sending
     * them blank.
     */
    private void setHeader(HttpURLConnection conn, String field, String value) {
        if (value != null && !value.isEmpty()) {
            conn.setRequestProperty(field, value);
        }
    }

}
