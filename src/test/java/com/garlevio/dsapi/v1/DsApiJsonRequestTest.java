/*
 * Runs DsApiJsonRequest against a local com.sun HttpServer that records the last exchange and its
 * body, then answers with whatever status and body the test has set. The tests check the path and
 * query encoding, the Authorization header, the JSON body with its UTC dates, how a failed answer
 * is turned into the response's error and exception, and that DsApiAuthJsonRequest sends no token.
 * Before each test a fresh server starts on a free loopback port and an access token is set. After
 * each test the server stops and the current user is reset.
 */
package com.garlevio.dsapi.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

/** What DsApiJsonRequest sends, and how it reads a failed answer. */
@RunWith(RobolectricTestRunner.class)
public class DsApiJsonRequestTest {
    private HttpServer server;
    private String base;
    /**
     * The handler replaces these on every request, so after a call they describe only the last
     * request received.
     */
    private HttpExchange seen;
    private String seenBody;
    /**
     * Tests change these before making a request, and the handler reads them when it answers,
     * which gives each test its own status and body.
     */
    private int status = 200;
    private String answer = "{}";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so runs do not clash over a fixed one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen = exchange;
            seenBody = read(exchange.getRequestBody());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // In HttpServer a length of -1 means the response has no body, so an empty answer is
            // sent with no content at all.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // The real port is known only after the server binds, so the base URL is built here rather
        // than fixed.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/acme/v1";
        DsApiCurrentUser.getInstance().setAccessToken("token-1");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Resetting the shared singleton keeps the token from reaching tests that run later in the
        // same JVM.
        DsApiCurrentUser.getInstance().reset();
    }

    @Test
    public void getPutsTheArgumentsInTheQueryAndSendsTheAccessToken() {
        answer = "{\"count\":3}";
        HashMap<String, Object> args = new HashMap<>();
        args.put("q", "a b");

        DsApiResponse<JsonObject> response = new DsApiJsonRequest<>(JsonObject.class)
                .request(base + "/director/match/acme voices?states=New", "GET", args);

        assertTrue(response.success);
        assertEquals(3, response.result.get("count").getAsInt());
        assertEquals("GET", seen.getRequestMethod());
        assertEquals("/acme/v1/director/match/acme%20voices", seen.getRequestURI().getRawPath());
        // The argument follows the existing query, and its space is form-encoded as "+", while the
        // space in the path became "%20".
        assertEquals("states=New&q=a+b", seen.getRequestURI().getRawQuery());
        assertEquals("AccessToken token-1", seen.getRequestHeaders().getFirst("Authorization"));
        assertNull(seen.getRequestHeaders().getFirst("Content-Type"));
        assertEquals("", seenBody);
    }

    @Test
    public void postSendsJsonWithUtcDatesAndAFailedAnswerBecomesItsError() {
        status = 403;
        answer = "{\"code\":\"usage_compliance_required\",\"messages\":[\"Accept first\"],\"data\":{\"PageTitle\":\"Terms\"}}";
        HashMap<String, Object> args = new HashMap<>();
        args.put("accept", true);
        // Date(0) is the epoch, so a UTC rendering must read midnight of 1970-01-01 with a Z
        // suffix whatever the JVM's time zone.
        args.put("when", new Date(0));

        DsApiResponse<JsonObject> response = new DsApiJsonRequest<>(JsonObject.class).request(base + "/login/compliance", "POST", args);

        assertEquals("application/json", seen.getRequestHeaders().getFirst("Content-Type"));
        JsonObject body = new JsonParser().parse(seenBody).getAsJsonObject();
        assertTrue(body.get("accept").getAsBoolean());
        assertEquals("1970-01-01T00:00:00Z", body.get("when").getAsString());
        assertFalse(response.success);
        assertNull(response.result);
        assertEquals("usage_compliance_required", response.error.code);
        assertEquals("Accept first", response.error.messages.get(0));
        assertEquals("Terms", response.error.data.get("PageTitle").getAsString());
        // A failed status fills the parsed error and still sets the exception.
        assertNotNull(response.exception);
    }

    @Test
    public void directorRequestsGoWithoutTheTokenAndAnEmptyErrorKeepsOnlyTheException() {
        status = 500;
        answer = "";

        // The director path goes through DsApiAuthJsonRequest, which must omit the Authorization
        // header even though a token is set.
        DsApiResponse<JsonObject> response = new DsApiAuthJsonRequest<>(JsonObject.class).request(base + "/director/getbyid/1", "GET", null);

        assertNull(seen.getRequestHeaders().getFirst("Authorization"));
        assertFalse(response.success);
        // With an empty 500 body there is nothing to parse, so the error stays null and only the
        // exception reports the failure.
        assertNull(response.error);
        assertNotNull(response.exception);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read() returns -1 at the end of the stream. The body is decoded as UTF-8
        // only once it is complete, so a multi-byte character split across buffers stays intact.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
