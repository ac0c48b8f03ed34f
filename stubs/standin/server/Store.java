// Stand-in for the community platform's server (none can be had here): the in-memory store behind
// StandInServer. It is seeded from seed.json, holds users, sessions, posts, discussions, shares,
// broadcasts, notifications, surveys and conversations, and renders them in the JSON shapes of the
// app's dsapi types. Keys starting with "_" are the store's own and never leave it.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class Store {

    static final Gson GSON = new GsonBuilder().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One signed-in device: its access token, refresh token and device id. */
    public static final class Session {
        public final long userId;
        public final String deviceId;
        public final String refreshToken;
        public String token;
        public long expires;

        Session(long userId, String deviceId, String refreshToken) {
            this.userId = userId;
            this.deviceId = deviceId;
            this.refreshToken = refreshToken;
        }

        public String expiration() {
            return Store.fmt(expires);
        }
    }

    public final JsonObject seed;
    public final JsonObject community;
    public final Map<Long, JsonObject> users = new LinkedHashMap<>();
    public final Map<Long, JsonObject> divisions = new LinkedHashMap<>();
    public final Map<Long, JsonObject> categories = new LinkedHashMap<>();
    public final Map<String, JsonObject> streams = new LinkedHashMap<>();
    public final Map<String, JsonObject> providers = new LinkedHashMap<>();
    public final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    public final Map<Long, JsonObject> userTags = new LinkedHashMap<>();
    public final Map<String, JsonObject> posts = new LinkedHashMap<>();
    public final Map<String, JsonObject> documents = new LinkedHashMap<>();
    public final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    public final Map<Long, JsonObject> shares = new LinkedHashMap<>();
    public final Map<Long, JsonObject> scheduled = new LinkedHashMap<>();
    public final Map<Long, JsonObject> leaderboards = new LinkedHashMap<>();
    public final Map<Long, JsonObject> surveys = new LinkedHashMap<>();
    public final Map<Long, JsonObject> newsletters = new LinkedHashMap<>();
    public final Map<Long, JsonObject> broadcasts = new LinkedHashMap<>();
    public final Map<Long, JsonObject> notifications = new LinkedHashMap<>();
    public final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    public final Map<String, byte[]> blobs = new HashMap<>();
    public final Map<String, String> blobTypes = new HashMap<>();
    public final Map<String, JsonObject> videoTickets = new HashMap<>();
    public final List<String> invited = new ArrayList<>();
    final Map<String, Session> byToken = new HashMap<>();
    final Map<String, Session> byRefresh = new HashMap<>();
    final List<String> verifiers = new ArrayList<>();

    private long nextId = 100000;
    private long tokenLifetimeMs = Long.getLong("standin.tokenLifetimeSeconds", 3600L) * 1000L;

    public Store(JsonObject seed) {
        this.seed = seed;
        expandImages(seed);
        community = seed.getAsJsonObject("community");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            nameUser(u);
            users.put(l(u, "id"), u);
        }
        for (JsonElement e : a(seed.getAsJsonObject("divisions"), "divisions")) put(divisions, e, "divisionId");
        for (JsonElement e : a(seed.getAsJsonObject("categories"), "categories")) put(categories, e, "id");
        for (JsonElement e : seed.getAsJsonArray("groups")) put(groups, e, "id");
        for (JsonElement e : seed.getAsJsonArray("userTags")) put(userTags, e, "id");
        for (JsonElement e : seed.getAsJsonArray("leaderboards")) put(leaderboards, e, "leaderboardId");
        for (JsonElement e : seed.getAsJsonArray("surveys")) put(surveys, e, "id");
        for (JsonElement e : seed.getAsJsonArray("newsletters")) put(newsletters, e, "id");
        for (JsonElement e : seed.getAsJsonArray("comments")) put(comments, e, "commentId");
        for (JsonElement e : seed.getAsJsonArray("streams")) streams.put(s(e.getAsJsonObject(), "referenceName"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("providers")) providers.put(s(e.getAsJsonObject(), "canonicalName"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("documents")) documents.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("posts")) posts.put(s(e.getAsJsonObject(), "postId"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("conversations")) conversations.put(s(e.getAsJsonObject(), "conversationId"), e.getAsJsonObject());
        // Seeded broadcasts go out the same way as the ones a manager sends later.
        for (JsonElement e : seed.getAsJsonArray("broadcasts")) {
            JsonObject b = e.getAsJsonObject();
            broadcasts.put(l(b, "id"), b);
            deliverBroadcast(b);
        }
    }

    /** Loads seed.json from the class path, the file named by -Dstandin.seed, or stubs/standin/server/. */
    public static Store load() {
        try {
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in == null) {
                String path = System.getProperty("standin.seed");
                File f = path != null ? new File(path) : null;
                for (File dir = new File("").getAbsoluteFile(); f == null && dir != null; dir = dir.getParentFile()) {
                    File c = new File(dir, "stubs/standin/server/seed.json");
                    if (c.isFile()) f = c;
                }
                if (f == null) throw new IllegalStateException("seed.json not found");
                in = Files.newInputStream(f.toPath());
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Store(new JsonParser().parse(r).getAsJsonObject());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- sessions ----

    /** Signs a user in on a device, as the web sign-in page does. */
    public synchronized Session login(long userId, String deviceId) {
        Session s = new Session(userId, deviceId != null ? deviceId : "device-" + token(8), token(24));
        byRefresh.put(s.refreshToken, s);
        refresh(s);
        return s;
    }

    synchronized void refresh(Session s) {
        if (s.token != null) byToken.remove(s.token);
        s.token = token(24);
        s.expires = System.currentTimeMillis() + tokenLifetimeMs;
        byToken.put(s.token, s);
    }

    /** The session of a valid, unexpired access token, or null. */
    public synchronized Session session(String token) {
        Session s = token != null ? byToken.get(token) : null;
        return s != null && s.expires > System.currentTimeMillis() ? s : null;
    }

    public synchronized void setTokenLifetimeMillis(long ms) {
        tokenLifetimeMs = ms;
    }

    /** Makes an issued access token expire at once (its refresh token stays usable). */
    public synchronized void expire(String token) {
        Session s = byToken.get(token);
        if (s != null) s.expires = System.currentTimeMillis() - 1000;
    }

    public JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (s(u, "email").equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        }
        return null;
    }

    // ---- ids, dates, helpers ----

    synchronized long id() {
        return ++nextId;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String fmt(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(ms));
    }

    static String now() {
        return fmt(System.currentTimeMillis());
    }

    /** Parses the UTC dates the app sends ("yyyy-MM-ddTHH:mm:ss" with optional millis and Z); -1 if none. */
    static long parse(String date) {
        if (date == null || date.length() < 19) return -1;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(date.replace(' ', 'T').substring(0, 19)).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], j(kv[i + 1]));
        return o;
    }

    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(j(x));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    /** The array under k, created (and stored) when absent. */
    static JsonArray a(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(k, e);
        }
        return e.getAsJsonArray();
    }

    /** The object under k, created (and stored) when absent. */
    static JsonObject m(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            o.add(k, e);
        }
        return e.getAsJsonObject();
    }

    static List<Long> longs(JsonElement arr) {
        List<Long> out = new ArrayList<>();
        if (arr != null && arr.isJsonArray()) {
            for (JsonElement e : arr.getAsJsonArray()) if (e.isJsonPrimitive()) out.add(e.getAsLong());
        }
        return out;
    }

    static boolean has(JsonArray arr, long v) {
        for (JsonElement e : arr) if (e.isJsonPrimitive() && e.getAsLong() == v) return true;
        return false;
    }

    static void remove(JsonArray arr, long v) {
        for (int i = arr.size() - 1; i >= 0; i--) if (arr.get(i).getAsLong() == v) arr.remove(i);
    }

    /** A deep copy without the store's own "_" keys. */
    static JsonObject clean(JsonObject src) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue().deepCopy());
        }
        return o;
    }

    private static void put(Map<Long, JsonObject> map, JsonElement e, String idKey) {
        map.put(l(e.getAsJsonObject(), idKey), e.getAsJsonObject());
    }

    static boolean matches(String text, String term) {
        return text != null && term != null && text.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
    }

    // ---- images ----

    static String imageUrl(int w, int h, String color) {
        return "{base}/media/img/" + w + "x" + h + "/" + color + ".png";
    }

    /** An image map keyed by size, as the app's DsApiImageInfo maps are. */
    static JsonObject imageMap(String url, int w, int h, String mimeType) {
        JsonObject m = new JsonObject();
        m.add("Original", o("url", url, "size", "Original", "width", w, "height", h, "mimeType", mimeType));
        if (url.contains("/media/img/") && w > 40) {
            String small = url.replaceFirst("/\\d+x\\d+/", "/" + (w / 2) + "x" + (h / 2) + "/");
            m.add("Small", o("url", small, "size", "Small", "width", w / 2, "height", h / 2, "mimeType", mimeType));
        }
        // avatars are drawn from the 80-pixel square (PicassoHelper.loadUserAvatar)
        String square = url.contains("/media/img/") ? url.replaceFirst("/\\d+x\\d+/", "/80x80/") : url;
        m.add("Square80", o("url", square, "size", "Square80", "width", 80, "height", 80, "mimeType", mimeType));
        return m;
    }

    private static final List<String> IMAGE_MAP_KEYS = java.util.Arrays.asList(
            "images", "profilePictureImages", "customProviderIcons", "mobileStyledLogoImage");

    /** Seed strings "img:WxH:RRGGBB" become image maps (under image-map keys) or image URLs. */
    private static void expandImages(JsonElement el) {
        if (el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) expandImages(e);
        } else if (el.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && v.getAsString().startsWith("img:")) {
                    String[] p = v.getAsString().split(":");
                    String[] wh = p[1].split("x");
                    int w = Integer.parseInt(wh[0]);
                    int h = Integer.parseInt(wh[1]);
                    String url = imageUrl(w, h, p[2]);
                    e.setValue(IMAGE_MAP_KEYS.contains(e.getKey()) ? imageMap(url, w, h, "image/png") : new JsonPrimitive(url));
                } else {
                    expandImages(v);
                }
            }
        }
    }

    /** Keeps uploaded bytes and returns the URL they are served at. */
    String putBlob(byte[] bytes, String contentType) {
        String key = "b" + id();
        blobs.put(key, bytes);
        blobTypes.put(key, contentType == null ? "application/octet-stream" : contentType);
        return "{base}/media/blob/" + key;
    }

    /** Width and height of PNG or JPEG bytes, {0, 0} when unknown. */
    static int[] imageSize(byte[] d) {
        if (d.length > 24 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
            return new int[]{be(d, 16), be(d, 20)};
        }
        int i = 2;
        while (d.length > 1 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8 && i + 9 < d.length) {
            int marker = d[i + 1] & 0xff;
            int len = ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
            if (marker >= 0xC0 && marker <= 0xC3) {
                return new int[]{((d[i + 7] & 0xff) << 8) | (d[i + 8] & 0xff), ((d[i + 5] & 0xff) << 8) | (d[i + 6] & 0xff)};
            }
            i += 2 + len;
        }
        return new int[]{0, 0};
    }

    private static int be(byte[] d, int i) {
        return ((d[i] & 0xff) << 24) | ((d[i + 1] & 0xff) << 16) | ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
    }

    // ---- rendering shared by the handlers ----

    static void nameUser(JsonObject u) {
        String name = (s(u, "firstName") + " " + s(u, "lastName")).trim();
        u.addProperty("displayName", name);
        u.addProperty("fullName", name);
        u.addProperty("userName", s(u, "email"));
    }

    JsonObject user(long id) {
        return users.get(id);
    }

    /** DsApiUser; include is the app's comma list ("images,channels"), null for everything. */
    JsonObject userOut(JsonObject u, String include) {
        JsonObject o = clean(u);
        JsonArray divs = new JsonArray();
        for (long d : longs(u.get("_divisionIds"))) {
            if (divisions.containsKey(d)) divs.add(clean(divisions.get(d)));
        }
        o.add("divisions", divs);
        o.addProperty("pointBalance", l(u, "pointBalance"));
        if (include != null && !include.contains("channels")) o.remove("channels");
        if (include != null && !include.contains("images")) o.remove("profilePictureImages");
        return o;
    }

    /** DsApiUserOverview. */
    JsonObject overview(long userId) {
        JsonObject u = users.get(userId);
        if (u == null) return o("userId", userId, "displayName", "", "isActive", false);
        return o("userId", userId, "displayName", s(u, "displayName"), "profilePictureImages", u.get("profilePictureImages"),
                "isActive", true, "createdDate", u.get("createdDate"));
    }

    /** The divisions with the given ids and all below them. */
    List<Long> divisionTree(List<Long> ids) {
        List<Long> out = new ArrayList<>(ids);
        for (int i = 0; i < out.size(); i++) {
            for (JsonObject d : divisions.values()) {
                long id = l(d, "divisionId");
                if (l(d, "parentDivisionId") == out.get(i) && !out.contains(id)) out.add(id);
            }
        }
        return out;
    }

    /** Whether the viewer may see the post: published and active, or their own, or they manage the community. */
    boolean visible(JsonObject p, long viewer) {
        if (l(p, "_creatorId") == viewer || b(user(viewer), "canBroadcast")) return true;
        return "Published".equals(s(p, "approvalState")) && !"Archived".equals(s(p, "status"));
    }

    /** DsApiPost as the viewer sees it; include is the app's comma list (null for everything). */
    JsonObject postOut(JsonObject p, long viewer, String include) {
        String postId = s(p, "postId");
        JsonObject o = clean(p);
        JsonObject viewerUser = user(viewer);
        int likes = a(p, "_likes").size();
        boolean liked = false;
        for (JsonElement e : a(p, "_likes")) liked |= l(e.getAsJsonObject(), "u") == viewer;
        int commentCount = 0;
        long commentLikes = 0;
        boolean commented = false;
        for (JsonObject c : comments.values()) {
            if (postId.equals(s(c, "postId"))) {
                commentCount++;
                commentLikes += a(c, "_likes").size();
                commented |= l(c, "_creatorId") == viewer;
            }
        }
        int shareCount = 0;
        int myShares = 0;
        long myPoints = 0;
        String lastShare = null;
        for (JsonObject sh : shares.values()) {
            if (!postId.equals(s(sh, "postId"))) continue;
            shareCount += a(sh, "channels").size();
            if (l(sh, "postUserId") == viewer) {
                myShares++;
                myPoints += l(sh, "totalPoints");
                lastShare = s(sh, "createdDate");
            }
        }
        o.addProperty("isLikedByUser", liked);
        o.addProperty("userHidden", has(a(p, "_hiddenBy"), viewer));
        o.addProperty("isViewedByUser", has(a(p, "_viewedBy"), viewer));
        o.addProperty("isDiscussionViewedByUser", has(a(p, "_discussionViewedBy"), viewer));
        o.addProperty("isCommentedByUser", commented);
        o.addProperty("isSharedByUser", myShares > 0);
        o.add("userShareInfo", o("shareCount", myShares, "pointsEarned", myPoints, "mostRecentShareDate", lastShare));
        o.addProperty("userShareable", b(p, "sharable") && b(viewerUser, "canSharePosts"));
        o.addProperty("userCommentable", b(p, "internalDiscussionsEnabled") && b(viewerUser, "canCommentPosts"));
        o.add("statistics", o("likeCount", likes, "commentCount", commentCount, "shareCount", shareCount,
                "totalInAppShareCount", shareCount, "viewedCount", a(p, "_viewedBy").size(),
                "impressionCount", a(p, "_viewedBy").size(), "clickCount", l(p, "_clicks"),
                "reactionCount", a(p, "_reactions").size(), "commentLikeCount", commentLikes, "trackingId", postId));
        if (p.has("_creatorId")) o.add("creatorInfo", overview(l(p, "_creatorId")));
        JsonArray cats = new JsonArray();
        for (long c : longs(p.get("_categoryIds"))) {
            if (categories.containsKey(c)) cats.add(o("id", c, "name", s(categories.get(c), "name")));
        }
        o.add("categories", cats);
        JsonArray docs = new JsonArray();
        for (JsonElement d : a(p, "_documentIds")) {
            if (documents.containsKey(d.getAsString())) docs.add(clean(documents.get(d.getAsString())));
        }
        o.add("documents", docs);
        JsonArray rules = new JsonArray();
        for (JsonObject pr : providers.values()) {
            if (b(pr, "canShare")) rules.add(o("provider", s(pr, "canonicalName"), "shareMaxCharacterLimit", l(pr, "shareMaxCharacterLimit")));
        }
        o.add("shareCommentRules", rules);
        JsonArray suggested = new JsonArray();
        if (p.has("suggestedShareText")) suggested.add(s(p, "suggestedShareText"));
        o.add("suggestedShareTextList", suggested);
        o.addProperty("currentTime", now());
        if (include != null && !include.isEmpty()) {
            if (!include.contains("content")) {
                o.remove("content");
                o.remove("rawContent");
            }
            if (!include.contains("images")) o.remove("images");
            if (!include.contains("documents")) o.remove("documents");
        }
        return o;
    }

    /** DsApiPostOverview. */
    JsonObject postOverview(JsonObject p) {
        return o("postId", s(p, "postId"), "title", s(p, "title"), "description", s(p, "description"),
                "provider", s(p, "provider"), "postType", s(p, "postType"), "providerId", s(p, "providerPostId"),
                "images", p.get("images"), "author", p.get("author"), "sharable", b(p, "sharable"),
                "isSocialPost", b(p, "isSocialPost"));
    }

    /** DsApiDiscussionComment. */
    JsonObject commentOut(JsonObject c, long viewer) {
        JsonObject o = clean(c);
        long id = l(c, "commentId");
        int replies = 0;
        for (JsonObject r : comments.values()) if (l(r, "parentCommentId") == id) replies++;
        boolean liked = false;
        for (JsonElement e : a(c, "_likes")) liked |= l(e.getAsJsonObject(), "u") == viewer;
        o.addProperty("numberOfLikes", a(c, "_likes").size());
        o.addProperty("numberOfReplies", replies);
        o.addProperty("isLikedByUser", liked);
        o.add("creatorInfo", overview(l(c, "_creatorId")));
        o.addProperty("currentTime", now());
        if (!o.has("visibilityStatus")) o.addProperty("visibilityStatus", "Visible");
        return o;
    }

    /**
     * One page of a list in display order with before/after id cursors (DsApiCursors): "before"
     * keeps ids below the cursor, "after" ids above it; beforeId/afterId are 0 when nothing lies
     * further in that direction.
     */
    static JsonObject page(List<JsonObject> items, String idKey, boolean descending, Long before, Long after,
                           int limit, String listKey) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject it : items) {
            long id = l(it, idKey);
            if ((before == null || id < before) && (after == null || id > after)) kept.add(it);
        }
        boolean fromEnd = (descending && after != null) || (!descending && before != null);
        List<JsonObject> pg = fromEnd ? kept.subList(Math.max(0, kept.size() - limit), kept.size())
                : kept.subList(0, Math.min(limit, kept.size()));
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (JsonObject it : pg) {
            min = Math.min(min, l(it, idKey));
            max = Math.max(max, l(it, idKey));
        }
        boolean older = false;
        boolean newer = false;
        for (JsonObject it : items) {
            older |= !pg.isEmpty() && l(it, idKey) < min;
            newer |= !pg.isEmpty() && l(it, idKey) > max;
        }
        JsonArray arr = new JsonArray();
        for (JsonObject it : pg) arr.add(it);
        return o(listKey, arr, "cursors", o("beforeId", older ? min : 0, "afterId", newer ? max : 0));
    }

    // ---- broadcasts reach their recipients as notifications ----

    /** Turns a broadcast into one ArticleBroadcast notification per recipient. */
    void deliverBroadcast(JsonObject b) {
        if (!b.has("_recipientIds")) b.add("_recipientIds", j(recipients(b)));
        JsonObject status = m(b, "_recipients");
        for (long userId : longs(b.get("_recipientIds"))) {
            if (!status.has(String.valueOf(userId))) status.add(String.valueOf(userId), new JsonObject());
            long id = id();
            notifications.put(id, o("_id", id, "_userId", userId, "_broadcastId", l(b, "id"), "_state", "New",
                    "notificationType", "ArticleBroadcast", "priority", s(b, "priority"),
                    "readConfirmationRequested", b(b, "readConfirmationRequested"), "isPinned", b(b, "_pinned"),
                    "groupedCreatedDate", s(b, "sentDate")));
        }
    }

    /**
     * The users a broadcast goes to: named users, groups and tags when any is given; only when none
     * is, divisions (and below) and a manager's reports.
     */
    List<Long> recipients(JsonObject b) {
        List<Long> out = new ArrayList<>(longs(b.get("_userIds")));
        List<Long> groupIds = longs(b.get("_groupIds"));
        List<Long> tagIds = longs(b.get("_tagIds"));
        boolean named = !out.isEmpty() || !groupIds.isEmpty() || !tagIds.isEmpty();
        List<Long> divs = named ? new ArrayList<>() : divisionTree(longs(b.get("_divisionIds")));
        JsonObject h = !named && b.has("_hierarchy") && b.get("_hierarchy").isJsonObject() ? b.getAsJsonObject("_hierarchy") : null;
        List<Long> reports = new ArrayList<>();
        if (h != null) {
            reports.add(l(h, "managerId"));
            for (int i = 0; i < reports.size(); i++) {
                for (JsonObject u : users.values()) {
                    boolean direct = l(u, "_managerId") == reports.get(i);
                    if (direct && !reports.contains(l(u, "id")) && (i == 0 || !"DirectReports".equals(s(h, "searchType")))) reports.add(l(u, "id"));
                }
            }
            reports.remove(0);
        }
        for (JsonObject u : users.values()) {
            long id = l(u, "id");
            boolean in = reports.contains(id);
            for (long d : longs(u.get("_divisionIds"))) in |= divs.contains(d);
            for (long g : groupIds) in |= groups.containsKey(g) && has(a(groups.get(g), "_memberIds"), id);
            for (long t : tagIds) in |= userTags.containsKey(t) && has(a(userTags.get(t), "_memberIds"), id);
            if (in && !out.contains(id)) out.add(id);
        }
        out.removeIf(id -> !users.containsKey(id));
        return out;
    }

    /** Adds a notification of another kind (comment reply, comment like) for one user. */
    void notify(long userId, String type, JsonObject extra) {
        long id = id();
        JsonObject n = o("_id", id, "_userId", userId, "_state", "New", "notificationType", type,
                "priority", "Normal", "readConfirmationRequested", false, "isPinned", false, "groupedCreatedDate", now());
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) n.add(e.getKey(), e.getValue());
        notifications.put(id, n);
    }
}
