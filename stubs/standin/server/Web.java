// Stand-in for the community platform's web side (none can be had here): the sign-in page that
// hands the app its tokens through a voicestorm:// redirect, the add-channel pages that answer
// through #VoiceStormSocialCallback, short links, post and profile pages, and the bytes of
// images (plain generated PNGs), documents, videos and uploads.
package standin.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static standin.server.NewsApi.esc;
import static standin.server.Store.a;
import static standin.server.Store.b;
import static standin.server.Store.l;
import static standin.server.Store.o;
import static standin.server.Store.s;

/**
 * Answers the app's web requests from the in-memory Store, with every reply being an HTML page, a
 * 302 redirect or raw bytes. Sign-in matches a seeded user's e-mail and stored password, then
 * appends the new session's token, expiration, refresh token and device id to the return URL.
 * Adding a channel appends a channel record to the signed-in user and redirects with a
 * #VoiceStormSocialCallback fragment carrying the new id or a JSON error message. Images are
 * solid-colour PNGs generated from the size (clamped to 1–2000) and hex colour in the path, and
 * PDFs hold one line of text. Videos are only an ftyp box and an mdat box holding the clip name,
 * so they contain no frames. An upload ticket takes one non-empty PUT, whose body is stored as a
 * blob.
 */
final class Web {

    /** One HTTP answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        Reply(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply redirect(String location) {
            String link = "<html><body><a href=\"" + esc(location) + "\">Continue</a></body></html>";
            return new Reply(302, "text/html; charset=utf-8", link.getBytes(StandardCharsets.UTF_8), location);
        }
    }

    private final Store store;

    Web(Store store) {
        this.store = store;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String page(String title, String body) {
        JsonObject info = store.seed.getAsJsonObject("communityInfo");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body style=\"font-family:sans-serif;margin:24px\">"
                + "<img src=\"" + s(info, "logoUrl") + "\" width=\"48\" height=\"48\" alt=\"\"/>"
                + "<h2 style=\"color:" + s(info, "primaryColor") + "\">" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\"/>";
    }

    // ---- sign-in ----

    /** GET shows the form; POST with a seeded user's e-mail and password redirects to returnUrl with the tokens. */
    Reply login(String method, Map<String, String> query, Map<String, String> form) {
        String returnUrl = form.containsKey("returnUrl") ? form.get("returnUrl") : query.getOrDefault("returnUrl", "voicestorm://");
        String email = form.containsKey("email") ? form.get("email") : query.getOrDefault("email", "");
        String error = null;
        if (method.equals("POST")) {
            JsonObject u = store.userByEmail(email);
            if (u != null && s(u, "_password").equals(form.get("password"))) {
                Store.Session session = store.login(l(u, "id"), null);
                String sep = returnUrl.contains("?") ? "&" : "?";
                return Reply.redirect(returnUrl + sep + "token=" + enc(session.token) + "&expiration=" + enc(session.expiration())
                        + "&refreshToken=" + enc(session.refreshToken) + "&deviceId=" + enc(session.deviceId));
            }
            error = "The e-mail address or password is incorrect.";
        }
        String community = s(store.community, "name");
        return Reply.html(200, page("Sign in to " + community,
                (error == null ? "" : "<p id=\"error\" style=\"color:#B00020\">" + esc(error) + "</p>")
                        + "<form method=\"post\">" + hidden("returnUrl", returnUrl)
                        + "<p><label>E-mail<br/><input type=\"email\" name=\"email\" value=\"" + esc(email) + "\"/></label></p>"
                        + "<p><label>Password<br/><input type=\"password\" name=\"password\"/></label></p>"
                        + "<p><button type=\"submit\">Sign in</button></p></form>"));
    }

    // ---- add a social channel ----

    /**
     * The Custom Tab page (/Api/MobileSocialPopup?channel=&accessToken=&returnUrl=) and the WebView
     * page (/SocialProvider/Popup/{channel}?selector=, token in the Fluent_UI_Auth cookie). GET asks
     * for the account to connect; POST connects it and redirects to returnUrl#VoiceStormSocialCallback.
     */
    Reply addChannel(String method, String path, Map<String, String> query, Map<String, String> form, Map<String, String> cookies) {
        boolean webView = path.toLowerCase(Locale.ROOT).contains("/socialprovider/popup/");
        String channel = webView ? path.substring(path.lastIndexOf('/') + 1) : query.getOrDefault("channel", "");
        String token = webView ? cookies.getOrDefault("Fluent_UI_Auth", cookies.get("Fluent_UI_Auth_Secure")) : query.get("accessToken");
        String returnUrl = webView ? dec(query.getOrDefault("selector", "js-call%3Aadd")) : query.getOrDefault("returnUrl", "voicestorm://AddChannel");
        Store.Session session = store.session(token);
        JsonObject provider = null;
        for (JsonObject p : store.providers.values()) if (s(p, "canonicalName").equalsIgnoreCase(channel)) provider = p;
        if (session == null) return callback(returnUrl, "error", "Your session has expired. Please sign in again.");
        if (provider == null) return callback(returnUrl, "error", "Unknown network " + channel + ".");
        JsonObject user = store.user(session.userId);
        String account = form.getOrDefault("account", "").trim();
        if (method.equals("POST")) {
            if ("cancel".equals(form.get("action"))) return callback(returnUrl, "error", "Connecting the account was cancelled.");
            if (!account.isEmpty()) {
                long id = store.id();
                String canonical = s(provider, "canonicalName");
                String color = String.format("%06X", account.hashCode() & 0xFFFFFF);
                a(user, "channels").add(o("userChannelId", id, "userId", session.userId, "provider", canonical, "status", "Active",
                        "authRequired", false, "providerUserId", "u" + id, "name", account, "displayName", account,
                        "sourceDisplayName", s(provider, "displayName"), "sharable", b(provider, "canShare"), "sharingDefault", false,
                        "url", "https://" + canonical.toLowerCase(Locale.ROOT) + ".example/" + enc(account.replace(' ', '.')),
                        "profilePictureImages", Store.imageMap(Store.imageUrl(96, 96, color), 96, 96, "image/png"),
                        "followers", 0, "following", 0, "friends", 0, "reach", 0, "posts", 0, "views", 0));
                return callback(returnUrl, "userChannelId", String.valueOf(id));
            }
        }
        String display = s(provider, "displayName");
        return Reply.html(200, page("Connect " + display,
                (method.equals("POST") ? "<p style=\"color:#B00020\">Enter the account name.</p>" : "")
                        + "<form method=\"post\"><p><label>Your " + esc(display) + " account<br/><input name=\"account\" value=\""
                        + esc(account.isEmpty() ? s(user, "displayName") : account) + "\"/></label></p>"
                        + "<p><button type=\"submit\" name=\"action\" value=\"connect\">Connect</button> "
                        + "<button type=\"submit\" name=\"action\" value=\"cancel\">Cancel</button></p></form>"));
    }

    private static Reply callback(String returnUrl, String key, String value) {
        String v = key.equals("error") ? "{\"messages\":[\"" + value.replace("\"", "'") + "\"]}" : value;
        return Reply.redirect(returnUrl + "#VoiceStormSocialCallback&" + key + "=" + enc(v).replace("+", "%20"));
    }

    // ---- short links and pages ----

    Reply shortLink(String path) {
        JsonObject p = store.posts.get(path.substring(path.lastIndexOf('/') + 1));
        if (p == null) return Reply.html(404, page("Not found", "<p>This link is not known.</p>"));
        p.addProperty("_clicks", l(p, "_clicks") + 1);
        return Reply.redirect(s(p, "permaLink"));
    }

    Reply webPage(String path) {
        String[] segs = path.split("/");
        String id = segs[segs.length - 1];
        if (path.startsWith("/web/posts/") && store.posts.containsKey(id)) {
            JsonObject p = store.posts.get(id);
            JsonObject img = p.has("images") && p.get("images").isJsonObject() ? p.getAsJsonObject("images").getAsJsonObject("Original") : null;
            return Reply.html(200, page(s(p, "title"), (img == null ? "" : "<img src=\"" + s(img, "url") + "\" width=\"100%\"/>")
                    + "<p><i>" + esc(s(p, "description")) + "</i></p><div>" + s(p, "content") + "</div>"));
        }
        if (path.startsWith("/web/users/") && id.matches("\\d+") && store.user(Long.parseLong(id)) != null) {
            JsonObject u = store.user(Long.parseLong(id));
            return Reply.html(200, page(s(u, "displayName"), "<p>" + esc(s(u, "title")) + "</p><p>" + esc(s(u, "aboutMe")) + "</p>"));
        }
        if (path.startsWith("/web/download")) {
            return Reply.html(200, page("Get the app", "<p>Version " + esc(s(store.seed.getAsJsonObject("mobileCommunityInfo"), "androidAppMinimumVersion"))
                    + " or later of the app is available from your company's app store.</p>"));
        }
        return Reply.html(404, page("Not found", "<p>No page at " + esc(path) + ".</p>"));
    }

    // ---- bytes ----

    Reply media(String path) {
        String[] segs = path.split("/");
        String kind = segs.length > 2 ? segs[2] : "";
        if (kind.equals("img") && segs.length == 5 && segs[3].matches("\\d{1,4}x\\d{1,4}") && segs[4].matches("[0-9A-Fa-f]{6}\\.png")) {
            String[] wh = segs[3].split("x");
            int w = Math.max(1, Math.min(2000, Integer.parseInt(wh[0])));
            int h = Math.max(1, Math.min(2000, Integer.parseInt(wh[1])));
            return new Reply(200, "image/png", png(w, h, Integer.parseInt(segs[4].substring(0, 6), 16)), null);
        }
        if (kind.equals("blob") && segs.length == 4 && store.blobs.containsKey(segs[3])) {
            return new Reply(200, store.blobTypes.get(segs[3]), store.blobs.get(segs[3]), null);
        }
        if (kind.equals("doc") && segs.length >= 4 && store.documents.containsKey(segs[3])) {
            JsonObject d = store.documents.get(segs[3]);
            String text = s(d, "_text");
            byte[] bytes = s(d, "mimeType").equals("application/pdf") ? pdf(text) : text.getBytes(StandardCharsets.UTF_8);
            return new Reply(200, s(d, "mimeType"), bytes, null);
        }
        if (kind.equals("video") && segs.length == 4) {
            return new Reply(200, "video/mp4", mp4(segs[3]), null);
        }
        return Reply.html(404, page("Not found", "<p>No file at " + esc(path) + ".</p>"));
    }

    /** The raw video PUT to the URL that post/{id}/startvideo handed out. */
    Reply upload(String method, String path, byte[] body, String contentType) {
        JsonObject ticket = store.videoTickets.get(path.substring(path.lastIndexOf('/') + 1));
        if (!method.equals("PUT") || ticket == null || ticket.has("url")) return Reply.html(404, page("Not found", "<p>No upload here.</p>"));
        if (body.length == 0) return Reply.html(400, page("Empty upload", "<p>No bytes were sent.</p>"));
        ticket.addProperty("url", store.putBlob(body, contentType != null ? contentType : s(ticket, "contentType")));
        return new Reply(200, "text/plain", new byte[0], null);
    }

    /** A solid-colour RGB PNG, made with plain java.util.zip. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                    (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** A one-page PDF showing the text. */
    static byte[] pdf(String text) {
        String t = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 12 Tf 24 100 Td (" + t + ") Tj ET";
        return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 420 160]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>endobj\n"
                + "4 0 obj<</Length " + stream.length() + ">>stream\n" + stream + "\nendstream endobj\n"
                + "5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
                .getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small MP4 blob: an ftyp box and an mdat box naming the clip. */
    static byte[] mp4(String name) {
        byte[] payload = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'}, 0, 24);
        int n = 8 + payload.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 'm', 'd', 'a', 't'}, 0, 8);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }
}
