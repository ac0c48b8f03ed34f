// Stand-in for the community platform's REST API (none can be had here): the router that checks
// access tokens and compliance, and the handlers for the director, sign-in sessions, community
// settings, the user's profile, channels, subscriptions, leaderboards and mobile devices. Posts
// live in PostApi, notifications, broadcasts, surveys and messages in NewsApi.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.server.Store.a;
import static standin.server.Store.b;
import static standin.server.Store.clean;
import static standin.server.Store.has;
import static standin.server.Store.l;
import static standin.server.Store.longs;
import static standin.server.Store.o;
import static standin.server.Store.s;

final class Api {

    /** A failure sent back as a DsApiError body {code, messages, stack, data}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;
        final JsonObject data;

        ApiError(int status, String code, String message, JsonObject data) {
            super(message);
            this.status = status;
            this.code = code;
            this.data = data;
        }

        JsonObject body() {
            JsonArray messages = new JsonArray();
            messages.add(getMessage());
            return o("code", code, "messages", messages, "stack", null, "data", data != null ? data : new JsonObject());
        }
    }

    static ApiError error(int status, String code, String message) {
        return new ApiError(status, code, message, null);
    }

    /** One API call: endpoint, path captures, query, JSON body or raw bytes, and the caller. */
    static final class Req {
        String method;
        String endpoint;
        List<String> params = new ArrayList<>();
        Map<String, String> query;
        JsonObject body;
        byte[] raw;
        String contentType;
        String authorization;
        JsonObject me;
        long meId;

        String p(int i) {
            return params.get(i);
        }

        long pl(int i) {
            try {
                return Long.parseLong(params.get(i));
            } catch (NumberFormatException e) {
                throw error(404, "not_found", "Unknown id " + params.get(i));
            }
        }

        String q(String k) {
            String v = query.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        Long ql(String k) {
            String v = q(k);
            return v == null ? null : Long.valueOf(v);
        }

        int qi(String k, int def) {
            String v = q(k);
            return v == null ? def : Integer.parseInt(v);
        }

        Boolean qb(String k) {
            String v = q(k);
            return v == null ? null : Boolean.valueOf(v);
        }

        String include() {
            String v = query.get("include");
            return v == null ? null : v;
        }

        JsonObject b() {
            return body != null ? body : new JsonObject();
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    static final int OPEN = 1;      // no access token needed
    static final int NO_MUC = 2;    // answered before the compliance terms are accepted

    private static final class Route {
        final String method;
        final String[] parts;
        final int flags;
        final Handler handler;

        Route(String method, String pattern, int flags, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.flags = flags;
            this.handler = handler;
        }
    }

    final Store store;
    private final List<Route> routes = new ArrayList<>();

    Api(Store store) {
        this.store = store;
        on("GET", "community/info", OPEN, r -> {
            JsonObject info = clean(store.seed.getAsJsonObject("communityInfo"));
            info.add("languages", store.seed.get("languages").deepCopy());
            info.addProperty("currentTime", Store.now());
            return info;
        });
        on("GET", "private/mobile/communityinfo", OPEN, r -> clean(store.seed.getAsJsonObject("mobileCommunityInfo")));
        on("GET", "utility/languages", NO_MUC, r -> o("languages", store.seed.get("languages").deepCopy()));
        on("GET", "providers", NO_MUC, r -> {
            JsonObject map = new JsonObject();
            for (JsonObject p : store.providers.values()) {
                if (r.q("type") == null || listed(p, "_lists", r.q("type"))) map.add(s(p, "canonicalName"), clean(p));
            }
            return o("providers", map);
        });
        on("GET", "login/verifier", OPEN, r -> {
            String token = Store.token(16);
            store.verifiers.add(token);
            return o("token", token);
        });
        on("POST", "login/token", OPEN, this::loginWithToken);
        on("POST", "login/compliance", NO_MUC, r -> {
            if (r.b().has("accept") && r.b().get("accept").getAsBoolean()) r.me.addProperty("_mucRequired", false);
            return success();
        });
        on("POST", "private/mobile/device", NO_MUC, r -> device(r, true));
        on("POST", "private/mobile/device/remove", NO_MUC, r -> device(r, false));
        on("POST", "private/mobile/contacts", 0, this::importContacts);
        on("POST", "private/mobile/invitecontacts", 0, r -> {
            for (JsonElement e : a(r.b(), "emails")) if (!store.invited.contains(e.getAsString())) store.invited.add(e.getAsString());
            return success();
        });
        on("GET", "divisions", NO_MUC, r -> {
            JsonObject d = clean(store.seed.getAsJsonObject("divisions"));
            JsonArray list = new JsonArray();
            for (JsonObject div : store.divisions.values()) list.add(clean(div));
            d.add("divisions", list);
            return d;
        });
        on("GET", "categories", 0, r -> categories(r.me, false));
        on("GET", "categories/*", 0, r -> category(r.pl(0), r.me));
        on("GET", "user", NO_MUC, r -> store.userOut(r.me, r.include()));
        on("POST", "user/*", 0, this::updateUser);
        on("PUT", "user/*/profileimage", 0, r -> {
            JsonObject u = self(r);
            int[] wh = Store.imageSize(r.raw);
            u.add("profilePictureImages", Store.imageMap(store.putBlob(r.raw, r.contentType), wh[0], wh[1], r.contentType));
            return success();
        });
        on("GET", "user/*/subscriptions", 0, r -> categories(self(r), true));
        on("PUT", "user/*/subscriptions", 0, r -> {
            JsonObject u = self(r);
            JsonArray ids = new JsonArray();
            for (long id : longs(r.b().get("categoryIds"))) {
                if (!store.categories.containsKey(id)) throw error(400, "invalid_category", "Unknown category " + id);
                ids.add(id);
            }
            u.add("_subscriptions", ids);
            return categories(u, true);
        });
        on("POST", "user/*/defaultsharingchannels", 0, r -> {
            JsonObject u = self(r);
            List<Long> ids = longs(r.b().get("userChannelIds"));
            for (JsonElement c : a(u, "channels")) {
                JsonObject ch = c.getAsJsonObject();
                ch.addProperty("sharingDefault", ids.contains(l(ch, "userChannelId")));
            }
            return success();
        });
        on("POST", "user/*/removechannel/*", 0, r -> {
            JsonArray channels = a(self(r), "channels");
            for (int i = 0; i < channels.size(); i++) {
                if (l(channels.get(i).getAsJsonObject(), "userChannelId") == r.pl(1)) {
                    channels.remove(i);
                    return success();
                }
            }
            throw error(404, "not_found", "No such channel");
        });
        on("GET", "user/*/rankings", 0, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject lb : store.leaderboards.values()) {
                for (JsonElement e : rankings(lb, "Rank")) {
                    JsonObject row = e.getAsJsonObject();
                    if (l(row, "_userId") == r.pl(0)) {
                        list.add(o("leaderboardId", l(lb, "leaderboardId"), "rank", l(row, "rank"),
                                "points", l(row, "points"), "title", s(lb, "title")));
                    }
                }
            }
            return o("leaderboards", list);
        });
        on("GET", "leaderboards", 0, r -> {
            JsonObject map = new JsonObject();
            for (JsonObject lb : store.leaderboards.values()) map.add(String.valueOf(l(lb, "leaderboardId")), clean(lb));
            return o("leaderboards", map);
        });
        on("GET", "leaderboard/*/rankings", 0, r -> {
            JsonObject lb = store.leaderboards.get(r.pl(0));
            if (lb == null) throw error(404, "not_found", "No such leaderboard");
            JsonArray all = rankings(lb, r.q("sortMode") != null ? r.q("sortMode") : "Rank");
            JsonArray out = new JsonArray();
            int skip = r.qi("skip", 0);
            int take = r.qi("take", 50);
            for (int i = skip; i < all.size() && i < skip + take; i++) {
                JsonObject row = all.get(i).getAsJsonObject();
                JsonObject user = store.userOut(store.user(l(row, "_userId")), r.include());
                user.remove("channels");
                out.add(o("leaderboardId", l(lb, "leaderboardId"), "rank", l(row, "rank"),
                        "points", l(row, "points"), "title", s(lb, "title"), "user", user));
            }
            return o("rankings", out);
        });
        on("GET", "user/*/notifications/preferences", 0, r -> preferences(self(r)));
        on("POST", "user/*/notifications/preferences", 0, r -> {
            JsonObject u = self(r);
            JsonObject prefs = Store.m(u, "_prefs");
            JsonObject given = r.b().has("preferences") ? r.b().getAsJsonObject("preferences") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : given.entrySet()) prefs.add(e.getKey(), e.getValue());
            for (String k : new String[]{"subscribeToSms", "smsPhoneNumber", "subscribeToEmails", "subscribeToDigests", "subscribeToShareFollowup"}) {
                if (r.b().has(k)) u.add("_" + k, r.b().get(k));
            }
            return preferences(u);
        });
        on("GET", "manage/user/*/permissions", 0, r -> {
            JsonObject u = store.user(r.pl(0));
            if (u == null) throw error(404, "not_found", "No such user");
            JsonObject managed = u.has("_manages") ? u.getAsJsonObject("_manages") : new JsonObject();
            return o("editBroadcast", managed.get("editBroadcast"), "viewBroadcast", managed.get("viewBroadcast"),
                    "viewBroadcastStats", managed.get("viewBroadcastStats"));
        });
        new PostApi(this, store);
        new NewsApi(this, store);
    }

    void on(String method, String pattern, int flags, Handler h) {
        routes.add(new Route(method, pattern, flags, h));
    }

    static JsonObject success() {
        return o("success", true);
    }

    /** Answers one API call; the result is serialized as JSON by the server. */
    Object handle(Req r) {
        if (r.endpoint.startsWith("director/")) return director(r);
        String[] segs = r.endpoint.split("/");
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || rt.parts.length != segs.length) continue;
            List<String> params = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                if (rt.parts[i].equals("*")) params.add(segs[i]);
                else ok = rt.parts[i].equalsIgnoreCase(segs[i]);
            }
            if (!ok) continue;
            r.params = params;
            if ((rt.flags & OPEN) == 0) {
                authenticate(r);
                if ((rt.flags & NO_MUC) == 0 && b(r.me, "_mucRequired")) {
                    throw new ApiError(403, "usage_compliance_required", "The usage terms must be accepted first.",
                            store.seed.getAsJsonObject("mucTexts").deepCopy());
                }
            } else if (r.authorization != null) {
                Store.Session s = store.session(token(r.authorization));
                if (s != null) {
                    r.meId = s.userId;
                    r.me = store.user(s.userId);
                }
            }
            return rt.handler.handle(r);
        }
        throw error(404, "not_found", "No such endpoint: " + r.method + " " + r.endpoint);
    }

    private static String token(String authorization) {
        String prefix = "AccessToken ";
        return authorization.regionMatches(true, 0, prefix, 0, prefix.length())
                ? authorization.substring(prefix.length()).trim() : authorization.trim();
    }

    private void authenticate(Req r) {
        Store.Session s = r.authorization == null ? null : store.session(token(r.authorization));
        if (s == null || store.user(s.userId) == null) {
            throw error(401, "unauthorized", r.authorization == null ? "An access token is required." : "The access token is invalid or has expired.");
        }
        r.meId = s.userId;
        r.me = store.user(s.userId);
    }

    /** The user named in the path, who must be the caller. */
    JsonObject self(Req r) {
        if (r.pl(0) != r.meId) throw error(403, "forbidden", "Only your own account can be changed here.");
        return r.me;
    }

    // ---- director and sessions ----

    private Object director(Req r) {
        String[] segs = r.endpoint.split("/", 3);
        JsonObject c = store.community;
        String v = segs.length > 2 ? segs[2] : "";
        boolean found;
        switch (segs.length > 1 ? segs[1].toLowerCase(Locale.ROOT) : "") {
            case "getbyemaildomain":
                String domain = v.contains("@") ? v.substring(v.indexOf('@') + 1) : v;
                found = false;
                for (JsonElement d : a(c, "_emailDomains")) found |= d.getAsString().equalsIgnoreCase(domain);
                break;
            case "getbyid":
                found = v.equals(String.valueOf(l(c, "id")));
                break;
            case "match":
                found = false;
                for (JsonElement t : a(c, "_matchTokens")) found |= t.getAsString().equalsIgnoreCase(v);
                break;
            default:
                throw error(404, "not_found", "No such endpoint: " + r.endpoint);
        }
        if (!found) throw error(404, "not_found", "No community found for " + v);
        return clean(c);
    }

    /** DsApiLogin of a session. */
    JsonObject loginOut(Store.Session s) {
        JsonObject u = store.userOut(store.user(s.userId), "images,channels");
        return o("token", s.token, "expiration", s.expiration(), "refreshToken", s.refreshToken, "deviceId", s.deviceId, "user", u);
    }

    private Object loginWithToken(Req r) {
        JsonObject body = r.b();
        Store.Session s = store.byRefresh.get(s(body, "token"));
        // The verifier is a client-side hash of a token from login/verifier; it is not recomputed
        // here, only checked to be present while a verifier is outstanding.
        if (s == null || !s.deviceId.equals(s(body, "deviceId")) || s(body, "verifier").isEmpty() || store.verifiers.isEmpty()) {
            throw error(401, "login_failed", "The sign-in could not be renewed. Please sign in again.");
        }
        store.verifiers.remove(0);
        store.refresh(s);
        return loginOut(s);
    }

    // ---- community lists ----

    private boolean subscribed(JsonObject user, JsonObject cat) {
        return b(cat, "isForced") || has(a(user, "_subscriptions"), l(cat, "id"));
    }

    private JsonObject categoryOut(JsonObject cat, JsonObject user, boolean onlySubscribed) {
        JsonObject o = clean(cat);
        o.addProperty("isSubscribed", subscribed(user, cat));
        JsonArray children = new JsonArray();
        for (JsonObject child : store.categories.values()) {
            if (l(child, "parentCategoryId") == l(cat, "id") && (!onlySubscribed || subscribed(user, child))) {
                children.add(categoryOut(child, user, onlySubscribed));
            }
        }
        o.add("childCategories", children);
        return o;
    }

    /** DsApiCategories: the category tree, or only the user's subscriptions. */
    private JsonObject categories(JsonObject user, boolean onlySubscribed) {
        JsonObject out = clean(store.seed.getAsJsonObject("categories"));
        JsonArray list = new JsonArray();
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject c : store.categories.values()) if (l(c, "parentCategoryId") == 0) top.add(c);
        top.sort(Comparator.comparingLong(c -> l(c, "displayOrder")));
        for (JsonObject c : top) {
            JsonObject co = categoryOut(c, user, onlySubscribed);
            if (!onlySubscribed || b(co, "isSubscribed") || co.getAsJsonArray("childCategories").size() > 0) list.add(co);
        }
        out.add("categories", list);
        return out;
    }

    private JsonObject category(long id, JsonObject user) {
        JsonObject c = store.categories.get(id);
        if (c == null) throw error(404, "not_found", "No such category");
        return categoryOut(c, user, false);
    }

    // ---- the user ----

    private static final String[] USER_FIELDS = {"email", "firstName", "lastName", "organizationName", "title",
            "location", "aboutMe", "gender", "birthday", "externalApiUserId", "managerUserId", "timeZone",
            "selectedTimeZone", "apiInfo", "profileUrls", "tags", "badges", "address", "affiliations", "languages",
            "primaryLanguage", "scheduleSettings", "identifiers", "targets"};

    private Object updateUser(Req r) {
        JsonObject u = self(r);
        JsonObject body = r.b();
        if (body.has("primaryLanguage")) {
            boolean known = false;
            for (JsonElement e : store.seed.getAsJsonArray("languages")) {
                JsonObject lang = e.getAsJsonObject();
                known |= s(lang, "isoCode").equalsIgnoreCase(s(body, "primaryLanguage")) && b(lang, "interfaceSupport");
            }
            if (!known) throw error(400, "invalid_language", "Unsupported language " + s(body, "primaryLanguage"));
        }
        if (body.has("email") && !s(body, "email").equalsIgnoreCase(s(u, "email"))) {
            JsonObject other = store.userByEmail(s(body, "email"));
            if (other != null) throw error(400, "email_in_use", "That e-mail address is already in use.");
        }
        for (String k : USER_FIELDS) if (body.has(k) && !body.get(k).isJsonNull()) u.add(k, body.get(k).deepCopy());
        if (body.has("divisions")) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("divisions")) {
                long id = l(e.getAsJsonObject(), "divisionId");
                if (!store.divisions.containsKey(id)) throw error(400, "invalid_division", "Unknown division " + id);
                if (!has(ids, id)) ids.add(id);
            }
            // Memberships in hidden divisions cannot be chosen by the member and stay.
            for (long old : longs(u.get("_divisionIds"))) {
                if (b(store.divisions.get(old), "memberHidden") && !has(ids, old)) ids.add(old);
            }
            u.add("_divisionIds", ids);
        }
        Store.nameUser(u);
        u.addProperty("modifiedDate", Store.now());
        return store.userOut(u, null);
    }

    private JsonObject preferences(JsonObject u) {
        JsonObject prefs = Store.m(u, "_prefs");
        JsonArray list = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonArray("notificationPreferences")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (prefs.has(s(p, "id"))) p.add("enabled", prefs.get(s(p, "id")));
            list.add(p);
        }
        return o("preferences", list, "subscribeToSms", u.get("_subscribeToSms"), "smsPhoneNumber", u.get("_smsPhoneNumber"),
                "subscribeToEmails", u.get("_subscribeToEmails"), "subscribeToDigests", u.get("_subscribeToDigests"),
                "subscribeToShareFollowup", u.get("_subscribeToShareFollowup"));
    }

    /** A leaderboard's rows, ranked by points: seeded points plus points earned here. */
    JsonArray rankings(JsonObject lb, String sortMode) {
        JsonObject base = lb.has("_points") ? lb.getAsJsonObject("_points") : new JsonObject();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : store.users.values()) {
            String key = String.valueOf(l(u, "id"));
            if (!base.has(key)) continue;
            rows.add(o("_userId", l(u, "id"), "points", base.get(key).getAsLong() + l(u, "_earned"), "_name", s(u, "displayName"),
                    "_joined", s(u, "createdDate")));
        }
        rows.sort((x, y) -> Long.compare(l(y, "points"), l(x, "points")));
        for (int i = 0; i < rows.size(); i++) {
            boolean tie = i > 0 && l(rows.get(i), "points") == l(rows.get(i - 1), "points");
            rows.get(i).addProperty("rank", tie ? l(rows.get(i - 1), "rank") : i + 1);
        }
        if ("AlphabeticalByUserName".equals(sortMode)) rows.sort(Comparator.comparing(x -> s(x, "_name")));
        if ("JoinDateDescending".equals(sortMode)) rows.sort((x, y) -> s(y, "_joined").compareTo(s(x, "_joined")));
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(row);
        return out;
    }

    // ---- mobile ----

    private Object device(Req r, boolean register) {
        JsonArray devices = a(r.me, "_devices");
        String token = s(r.b(), "token");
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (s(devices.get(i).getAsJsonObject(), "token").equals(token)) devices.remove(i);
        }
        if (register) {
            if (token.isEmpty()) throw error(400, "invalid_request", "A device token is required.");
            devices.add(o("deviceType", s(r.b(), "deviceType"), "token", token, "appId", s(r.b(), "appId")));
        }
        return success();
    }

    private Object importContacts(Req r) {
        JsonArray out = new JsonArray();
        JsonArray domains = a(store.community, "_emailDomains");
        for (JsonElement e : a(r.b(), "contacts")) {
            JsonObject c = e.getAsJsonObject();
            String email = s(c, "email");
            String domain = email.contains("@") ? email.substring(email.indexOf('@') + 1) : "";
            boolean inDomain = false;
            for (JsonElement d : domains) inDomain |= d.getAsString().equalsIgnoreCase(domain);
            String result = store.userByEmail(email) != null ? "AlreadyExists"
                    : store.invited.contains(email) ? "AlreadyInvited" : inDomain ? "Ok" : "NotInDomain";
            out.add(o("firstName", s(c, "firstName"), "lastName", s(c, "lastName"), "email", email, "result", result));
        }
        return o("contacts", out);
    }

    private static boolean listed(JsonObject o, String key, String value) {
        for (JsonElement e : a(o, key)) if (e.getAsString().equalsIgnoreCase(value)) return true;
        return false;
    }
}
