// Stand-in for the community platform's REST API (none can be had here): posts. Streams and
// category feeds, post search and type-ahead, likes, hiding, view events, discussions (comments,
// replies, comment likes), shares and scheduled shares, reactions, and submitting posts with
// their images and videos.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static standin.server.Api.error;
import static standin.server.Api.success;
import static standin.server.Store.a;
import static standin.server.Store.b;
import static standin.server.Store.clean;
import static standin.server.Store.has;
import static standin.server.Store.l;
import static standin.server.Store.longs;
import static standin.server.Store.matches;
import static standin.server.Store.o;
import static standin.server.Store.s;

final class PostApi {

    private final Store store;

    PostApi(Api api, Store store) {
        this.store = store;
        api.on("GET", "streams/definitions", 0, r -> {
            JsonObject map = new JsonObject();
            for (JsonObject d : store.streams.values()) map.add(s(d, "referenceName"), clean(d));
            return o("streams", map);
        });
        api.on("GET", "stream/*", 0, r -> {
            JsonObject def = store.streams.get(r.p(0));
            if (def == null) throw error(404, "not_found", "No such stream " + r.p(0));
            List<Long> cats = longs(def.get("_categoryIds"));
            return stream(r, feed(r.meId, cats.isEmpty() ? null : cats));
        });
        api.on("GET", "posts/categories/*", 0, r -> {
            if (!store.categories.containsKey(r.pl(0))) throw error(404, "not_found", "No such category");
            return stream(r, feed(r.meId, Collections.singletonList(r.pl(0))));
        });
        api.on("GET", "user/*/posts", 0, r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject p : store.posts.values()) {
                if (l(p, "_creatorId") == r.pl(0) && store.visible(p, r.meId)) mine.add(p);
            }
            return stream(r, newestFirst(mine));
        });
        api.on("GET", "posts", 0, r -> {
            JsonArray out = new JsonArray();
            for (String id : (r.q("ids") == null ? "" : r.q("ids")).split(",")) {
                JsonObject p = store.posts.get(id.trim());
                if (p != null && store.visible(p, r.meId)) out.add(store.postOut(p, r.meId, r.include()));
            }
            return o("posts", out);
        });
        api.on("GET", "post/*", 0, r -> store.postOut(post(r), r.meId, r.include()));
        api.on("GET", "posttags", 0, r -> {
            JsonObject map = new JsonObject();
            for (JsonElement e : store.seed.getAsJsonArray("postTags")) map.add(s(e.getAsJsonObject(), "urlSafeName"), e);
            return o("tags", map);
        });
        api.on("GET", "documents/*", 0, r -> {
            JsonObject d = store.documents.get(r.p(0));
            if (d == null) throw error(404, "not_found", "No such document");
            String url = "{base}/media/doc/" + s(d, "id") + "/" + s(d, "fileName");
            return o("id", s(d, "id"), "url", url, "shortUrl", url, "fileName", s(d, "fileName"), "mimeType", s(d, "mimeType"));
        });
        api.on("POST", "search", 0, this::search);
        api.on("POST", "typeahead", 0, r -> typeAhead(r, null));
        api.on("POST", "manage/typeahead", 0, r -> typeAhead(r, longs(r.b().get("limitToDivisionIds"))));

        api.on("POST", "post/*/like", 0, r -> {
            JsonObject p = post(r);
            if (likeIndex(p, r.meId) < 0) a(p, "_likes").add(o("u", r.meId, "s", store.id()));
            return success();
        });
        api.on("DELETE", "post/*/like", 0, r -> {
            JsonObject p = post(r);
            int i = likeIndex(p, r.meId);
            if (i >= 0) a(p, "_likes").remove(i);
            return success();
        });
        api.on("GET", "post/*/like/list", 0, r -> likes(r, post(r)));
        api.on("POST", "post/*/hide", 0, r -> mark(post(r), "_hiddenBy", r.meId));
        api.on("POST", "event/post/*/postview", 0, r -> mark(post(r), "_viewedBy", r.meId));
        api.on("POST", "event/post/*/discussionview", 0, r -> mark(post(r), "_discussionViewedBy", r.meId));
        api.on("POST", "event/post/*/mediaview", 0, r -> {
            JsonObject p = post(r);
            a(p, "_mediaViews").add(o("u", r.meId, "eventType", s(r.b(), "eventType"), "date", Store.now()));
            return mark(p, "_viewedBy", r.meId);
        });
        api.on("POST", "post/*/shorten", 0, r -> {
            JsonObject p = post(r);
            return o("shortUrl", "{base}/p/" + s(p, "postId") + "?u=" + r.meId);
        });

        api.on("GET", "post/*/discussion", 0, this::discussion);
        api.on("GET", "post/*/discussion/*", 0, r -> {
            JsonObject c = comment(r);
            JsonObject parent = store.comments.get(l(c, "parentCommentId"));
            return o("comment", store.commentOut(c, r.meId), "parentComment", parent == null ? null : store.commentOut(parent, r.meId));
        });
        api.on("POST", "post/*/discussion", 0, this::addComment);
        api.on("PUT", "post/*/discussion/*", 0, r -> {
            JsonObject c = comment(r);
            if (l(c, "_creatorId") != r.meId) throw error(403, "forbidden", "Only the author can edit a comment.");
            if (s(r.b(), "commentText").trim().isEmpty()) throw error(400, "invalid_request", "The comment is empty.");
            c.addProperty("commentText", s(r.b(), "commentText"));
            c.addProperty("commentTextWithEntities", r.b().has("commentTextWithEntities") ? s(r.b(), "commentTextWithEntities") : s(r.b(), "commentText"));
            c.addProperty("modifiedDate", Store.now());
            return store.commentOut(c, r.meId);
        });
        api.on("DELETE", "post/*/discussion/*", 0, r -> {
            JsonObject c = comment(r);
            if (l(c, "_creatorId") != r.meId && !b(r.me, "canBroadcast")) throw error(403, "forbidden", "Only the author can delete a comment.");
            // the comment keeps its place in the thread (and its replies), shown as deleted
            c.addProperty("visibilityStatus", "MemberDeleted");
            c.addProperty("commentText", "");
            c.addProperty("commentTextWithEntities", "");
            return success();
        });
        api.on("POST", "post/*/discussion/*/like", 0, r -> {
            JsonObject c = comment(r);
            if (likeIndex(c, r.meId) < 0) {
                a(c, "_likes").add(o("u", r.meId, "s", store.id()));
                long author = l(c, "_creatorId");
                if (author != r.meId) {
                    JsonObject p = store.posts.get(s(c, "postId"));
                    JsonArray likers = new JsonArray();
                    likers.add(store.overview(r.meId));
                    store.notify(author, "ArticleCommentLike", o("likeOnComment", o("postId", s(p, "postId"), "title", s(p, "title"),
                            "description", s(p, "description"), "provider", s(p, "provider"), "images", p.get("images"),
                            "author", p.get("author"), "isSocialPost", b(p, "isSocialPost"), "userShareable", b(p, "sharable"),
                            "likes", likers, "originalComment", store.commentOut(c, author))));
                }
            }
            return success();
        });
        api.on("DELETE", "post/*/discussion/*/like", 0, r -> {
            JsonObject c = comment(r);
            int i = likeIndex(c, r.meId);
            if (i >= 0) a(c, "_likes").remove(i);
            return success();
        });
        api.on("GET", "post/*/discussion/*/like/list", 0, r -> likes(r, comment(r)));

        api.on("POST", "post/*/share", 0, this::share);
        api.on("POST", "post/*/reaction/*", 0, r -> {
            JsonObject p = post(r);
            String type = r.p(1);
            if (!type.equals("Comment") && !type.equals("Share") && !type.equals("Like")) throw error(400, "invalid_request", "Unknown reaction " + type);
            JsonArray channels = channels(r);
            a(p, "_reactions").add(o("u", r.meId, "type", type, "comment", type.equals("Like") ? null : s(r.b(), "comment"),
                    "channels", channels, "date", Store.now()));
            return success();
        });
        api.on("GET", "user/*/comments", 0, r -> {
            due();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject sh : store.shares.values()) if (l(sh, "postUserId") == r.pl(0)) list.add(sh);
            return comments(r, list);
        });
        api.on("GET", "post/*/comments", 0, r -> {
            due();
            String postId = s(post(r), "postId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject sh : store.shares.values()) if (postId.equals(s(sh, "postId"))) list.add(sh);
            return comments(r, list);
        });
        api.on("GET", "share/scheduled", 0, r -> {
            due();
            long userId = r.ql("userId") != null ? r.ql("userId") : r.meId;
            List<String> ids = r.q("ids") == null ? null : java.util.Arrays.asList(r.q("ids").split(","));
            JsonArray out = new JsonArray();
            for (JsonObject sc : store.scheduled.values()) {
                if (l(sc, "userId") == userId && (ids == null || ids.contains(String.valueOf(l(sc, "id"))))) out.add(clean(sc));
            }
            return o("shares", out);
        });
        api.on("POST", "share/scheduled/*", 0, r -> {
            due();
            JsonObject sc = store.scheduled.get(r.pl(0));
            if (sc == null || l(sc, "userId") != r.meId) throw error(404, "not_found", "No such scheduled share");
            List<Long> dates = dates(r.b().get("shareDates"));
            if (dates.isEmpty()) throw error(400, "invalid_request", "At least one share date is required.");
            setDates(sc, dates);
            sc.addProperty("sharesRequested", l(sc, "sharesCompleted") + dates.size());
            return clean(sc);
        });
        api.on("POST", "share/*/delete", 0, r -> {
            JsonObject sh = store.shares.get(r.pl(0));
            JsonObject sc = store.scheduled.get(r.pl(0));
            if (sh != null && l(sh, "postUserId") == r.meId) store.shares.remove(r.pl(0));
            else if (sc != null && l(sc, "userId") == r.meId) store.scheduled.remove(r.pl(0));
            else throw error(404, "not_found", "No such share");
            return success();
        });

        api.on("POST", "post/import", 0, this::importPost);
        api.on("POST", "post", 0, this::createPost);
        api.on("POST", "post/*/imageurl", 0, r -> {
            JsonObject p = own(r);
            String url = s(r.b(), "url");
            if (!url.startsWith("http")) throw error(400, "invalid_url", "Not an image address: " + url);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("/media/img/(\\d+)x(\\d+)/").matcher(url);
            boolean sized = m.find();
            p.add("images", Store.imageMap(url, sized ? Integer.parseInt(m.group(1)) : 0, sized ? Integer.parseInt(m.group(2)) : 0, "image/png"));
            return success();
        });
        api.on("PUT", "post/*/image", 0, r -> {
            JsonObject p = own(r);
            if (r.raw == null || r.raw.length == 0) throw error(400, "invalid_request", "No image was sent.");
            int[] wh = Store.imageSize(r.raw);
            p.add("images", Store.imageMap(store.putBlob(r.raw, r.contentType), wh[0], wh[1], r.contentType));
            return success();
        });
        api.on("POST", "post/*/startvideo", 0, r -> {
            JsonObject p = own(r);
            long max = l(store.seed.getAsJsonObject("mobileCommunityInfo"), "maximumVideoFileSize");
            if (max > 0 && l(r.b(), "contentLength") > max) throw error(400, "file_too_large", "The video is too large.");
            String ticket = Store.token(12);
            store.videoTickets.put(ticket, o("postId", s(p, "postId"), "contentType", s(r.b(), "contentType")));
            return o("ticket", ticket, "url", "{base}/upload/video/" + ticket);
        });
        api.on("POST", "post/*/completevideo", 0, r -> {
            JsonObject p = own(r);
            JsonObject t = store.videoTickets.get(s(r.b(), "ticket"));
            if (t == null || !s(t, "postId").equals(s(p, "postId")) || !t.has("url")) {
                throw error(400, "invalid_ticket", "The video upload was not completed.");
            }
            store.videoTickets.remove(s(r.b(), "ticket"));
            a(p, "media").add(o("url", s(t, "url"), "mimeType", r.b().has("mimeType") ? s(r.b(), "mimeType") : s(t, "contentType"),
                    "role", "video-advanced-hosted", "origin", "API", "provider", "InApp", "hasVideoUrl", true,
                    "width", l(r.b(), "width"), "height", l(r.b(), "height"), "duration", l(r.b(), "duration")));
            p.addProperty("postType", "Video");
            return success();
        });
    }

    // ---- lookups ----

    private JsonObject post(Api.Req r) {
        JsonObject p = store.posts.get(r.p(0));
        if (p == null || !store.visible(p, r.meId)) throw error(404, "not_found", "No such post " + r.p(0));
        return p;
    }

    /** The post of the path, which the caller submitted (or manages). */
    private JsonObject own(Api.Req r) {
        JsonObject p = post(r);
        if (l(p, "_creatorId") != r.meId && !b(r.me, "canBroadcast")) throw error(403, "forbidden", "Only the author can change this post.");
        return p;
    }

    private JsonObject comment(Api.Req r) {
        JsonObject p = post(r);
        JsonObject c = store.comments.get(r.pl(1));
        if (c == null || !s(c, "postId").equals(s(p, "postId"))) throw error(404, "not_found", "No such comment");
        return c;
    }

    private static int likeIndex(JsonObject o, long userId) {
        JsonArray likes = a(o, "_likes");
        for (int i = 0; i < likes.size(); i++) if (l(likes.get(i).getAsJsonObject(), "u") == userId) return i;
        return -1;
    }

    private static Object mark(JsonObject p, String key, long userId) {
        if (!has(a(p, key), userId)) a(p, key).add(userId);
        return success();
    }

    private List<JsonObject> newestFirst(List<JsonObject> posts) {
        posts.sort((x, y) -> s(y, "publishDate").compareTo(s(x, "publishDate")));
        return posts;
    }

    /** Published posts the viewer has not hidden, optionally only in some categories (or below them). */
    private List<JsonObject> feed(long viewer, List<Long> categoryIds) {
        List<Long> cats = null;
        if (categoryIds != null) {
            cats = new ArrayList<>(categoryIds);
            for (int i = 0; i < cats.size(); i++) {
                for (JsonObject c : store.categories.values()) {
                    if (l(c, "parentCategoryId") == cats.get(i) && !cats.contains(l(c, "id"))) cats.add(l(c, "id"));
                }
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : store.posts.values()) {
            if (!"Published".equals(s(p, "approvalState")) || "Archived".equals(s(p, "status")) || has(a(p, "_hiddenBy"), viewer)) continue;
            boolean inCategory = cats == null;
            for (long c : longs(p.get("_categoryIds"))) inCategory = inCategory || cats.contains(c);
            if (inCategory) out.add(p);
        }
        return newestFirst(out);
    }

    /** DsApiPostStream of a list, with skip/take and idsOnly. */
    private JsonObject stream(Api.Req r, List<JsonObject> list) {
        int skip = r.qi("skip", 0);
        int take = r.qi("take", 25);
        boolean idsOnly = Boolean.TRUE.equals(r.qb("idsOnly"));
        JsonArray out = new JsonArray();
        for (int i = skip; i < list.size() && i < skip + take; i++) {
            out.add(idsOnly ? o("postId", s(list.get(i), "postId")) : store.postOut(list.get(i), r.meId, r.include()));
        }
        return o("posts", out, "total", list.size(), "next", skip + take < list.size() ? skip + take : 0);
    }

    private JsonObject likes(Api.Req r, JsonObject target) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : a(target, "_likes")) entries.add(e.getAsJsonObject());
        JsonObject pg = Store.page(entries, "s", false, r.ql("before"), r.ql("after"), r.qi("limit", 10), "users");
        JsonArray users = new JsonArray();
        for (JsonElement e : pg.getAsJsonArray("users")) users.add(store.overview(l(e.getAsJsonObject(), "u")));
        pg.add("users", users);
        return pg;
    }

    // ---- search ----

    private Object search(Api.Req r) {
        JsonObject body = r.b();
        String term = s(body, "term").trim();
        String type = body.has("type") ? s(body, "type") : "Post";
        String include = body.has("include") ? s(body, "include") : null;
        List<JsonObject> results = new ArrayList<>();
        if (type.equals("Post") || type.equals("All")) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : feed(r.meId, null)) {
                int score = 0;
                boolean all = true;
                for (String word : term.split("\\s+")) {
                    int w = (matches(s(p, "title"), word) ? 3 : 0) + (matches(s(p, "description"), word) ? 2 : 0)
                            + (matches(s(p, "tagLine"), word) ? 1 : 0) + (matches(s(p, "content"), word) ? 1 : 0)
                            + (matches(String.valueOf(p.get("tags")), word) ? 1 : 0);
                    all &= w > 0;
                    score += w;
                }
                if (all) {
                    p.addProperty("_score", score);
                    found.add(p);
                }
            }
            String sort = s(body, "sortBy");
            if (sort.equals("DateOldest")) Collections.reverse(found);
            else if (!sort.equals("DateNewest")) found.sort(Comparator.comparingLong(p -> -l(p, "_score")));
            for (JsonObject p : found) results.add(o("type", "Post", "match", term, "post", store.postOut(p, r.meId, include)));
        }
        if (type.equals("User") || type.equals("All")) {
            for (JsonObject u : store.users.values()) {
                if (matches(s(u, "displayName"), term)) results.add(o("type", "User", "match", term, "user", store.userOut(u, "images")));
            }
        }
        int skip = body.has("skip") ? body.get("skip").getAsInt() : 0;
        int take = body.has("take") ? body.get("take").getAsInt() : 25;
        JsonArray out = new JsonArray();
        for (int i = skip; i < results.size() && i < skip + take; i++) out.add(results.get(i));
        return o("results", out, "total", results.size());
    }

    /** DsApiTypeAhead; managers may limit users to some divisions (and those below them). */
    private Object typeAhead(Api.Req r, List<Long> limitToDivisions) {
        JsonObject body = r.b();
        String term = s(body, "term").trim();
        String type = body.has("type") ? s(body, "type") : "All";
        int take = body.has("take") ? body.get("take").getAsInt() : 10;
        List<Long> divisions = limitToDivisions == null || limitToDivisions.isEmpty() ? null : store.divisionTree(limitToDivisions);
        JsonArray out = new JsonArray();
        if (type.equals("User") || type.equals("All") || type.equals("Email")) {
            for (JsonObject u : store.users.values()) {
                boolean manager = b(u, "canBroadcast");
                if ((manager && body.has("includeManagers") && !b(body, "includeManagers"))
                        || (!manager && body.has("includeMembers") && !b(body, "includeMembers"))) continue;
                if (divisions != null && Collections.disjoint(divisions, longs(u.get("_divisionIds")))) continue;
                if (!matches(s(u, "displayName"), term) && !(b(body, "includeEmails") && matches(s(u, "email"), term))) continue;
                out.add(o("type", "User", "id", String.valueOf(l(u, "id")), "name", s(u, "displayName"),
                        "images", u.get("profilePictureImages"), "email", b(body, "includeEmails") ? s(u, "email") : null));
            }
        }
        if (type.equals("Group") || type.equals("All")) {
            for (JsonObject g : store.groups.values()) {
                if (matches(s(g, "name"), term)) out.add(o("type", "Group", "id", String.valueOf(l(g, "id")), "name", s(g, "name")));
            }
        }
        if (type.equals("Tag") || type.equals("All")) {
            for (JsonObject t : store.userTags.values()) {
                if (matches(s(t, "name"), term)) out.add(o("type", "Tag", "id", String.valueOf(l(t, "id")), "name", s(t, "name")));
            }
        }
        if (type.equals("Post") || type.equals("All")) {
            for (JsonObject p : feed(r.meId, null)) {
                if (matches(s(p, "title"), term)) {
                    out.add(o("type", "Post", "id", s(p, "postId"), "name", s(p, "title"), "images", p.get("images"), "provider", s(p, "provider")));
                }
            }
        }
        JsonArray limited = new JsonArray();
        for (int i = 0; i < out.size() && i < take; i++) limited.add(out.get(i));
        return o("results", limited);
    }

    // ---- discussions ----

    private Object discussion(Api.Req r) {
        String postId = s(post(r), "postId");
        long parent = r.ql("parentCommentId") == null ? 0 : r.ql("parentCommentId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.comments.values()) {
            if (postId.equals(s(c, "postId")) && l(c, "parentCommentId") == parent) list.add(c);
        }
        list.sort((x, y) -> Long.compare(l(y, "commentId"), l(x, "commentId")));
        JsonObject pg = Store.page(list, "commentId", true, r.ql("before"), r.ql("after"), r.qi("limit", 10), "comments");
        JsonArray out = new JsonArray();
        for (JsonElement e : pg.getAsJsonArray("comments")) out.add(store.commentOut(e.getAsJsonObject(), r.meId));
        pg.add("comments", out);
        return pg;
    }

    private Object addComment(Api.Req r) {
        JsonObject p = post(r);
        JsonObject body = r.b();
        if (!b(p, "internalDiscussionsEnabled") || !b(r.me, "canCommentPosts")) throw error(403, "forbidden", "Comments are not allowed on this post.");
        String text = s(body, "commentText");
        if (text.trim().isEmpty()) throw error(400, "invalid_request", "The comment is empty.");
        long parentId = l(body, "parentCommentId");
        JsonObject parent = store.comments.get(parentId);
        if (parentId != 0 && (parent == null || !s(parent, "postId").equals(s(p, "postId")))) throw error(404, "not_found", "No such comment");
        long id = store.id();
        String now = Store.now();
        JsonObject c = o("commentId", id, "postId", s(p, "postId"), "parentCommentId", parentId, "_creatorId", r.meId,
                "commentText", text, "commentTextWithEntities", body.has("commentTextWithEntities") ? s(body, "commentTextWithEntities") : text,
                "createdDate", now, "modifiedDate", now, "visibilityStatus", "Visible");
        store.comments.put(id, c);
        if (parent != null && l(parent, "_creatorId") != r.meId) {
            long author = l(parent, "_creatorId");
            JsonArray replies = new JsonArray();
            replies.add(store.commentOut(c, author));
            store.notify(author, "ArticleCommentReply", o("replyToComment", o("postId", s(p, "postId"),
                    "originalComment", store.commentOut(parent, author), "replies", replies)));
        }
        return store.commentOut(c, r.meId);
    }

    // ---- shares ----

    /** The caller's channels named by userChannelIds, as DsApiPostCommentChannel entries. */
    private JsonArray channels(Api.Req r) {
        JsonArray out = new JsonArray();
        for (long id : longs(r.b().get("userChannelIds"))) {
            JsonObject found = null;
            for (JsonElement c : a(r.me, "channels")) if (l(c.getAsJsonObject(), "userChannelId") == id) found = c.getAsJsonObject();
            if (found == null) throw error(400, "invalid_channel", "Unknown channel " + id);
            out.add(o("userChannelId", id, "provider", s(found, "provider"), "displayName", s(found, "displayName"),
                    "statistics", o("shareCount", 1, "clickCount", 0, "reactionCount", 0, "impressionCount", 0)));
        }
        return out;
    }

    private static List<Long> dates(JsonElement arr) {
        List<Long> out = new ArrayList<>();
        if (arr != null && arr.isJsonArray()) {
            for (JsonElement e : arr.getAsJsonArray()) {
                long t = Store.parse(e.getAsString());
                if (t < 0) throw error(400, "invalid_date", "Not a date: " + e.getAsString());
                out.add(t);
            }
        }
        Collections.sort(out);
        return out;
    }

    private static void setDates(JsonObject sc, List<Long> dates) {
        JsonArray arr = new JsonArray();
        for (long d : dates) arr.add(Store.fmt(d));
        sc.add("shareDates", arr);
        sc.addProperty("nextShareDate", dates.isEmpty() ? null : Store.fmt(dates.get(0)));
    }

    private JsonObject newShare(JsonObject p, long userId, JsonArray channels, String comment, String visibility, long scheduledId, long when) {
        long id = store.id();
        long points = l(p, "sharePoints");
        JsonArray dates = new JsonArray();
        dates.add(Store.fmt(when));
        JsonObject sh = o("id", id, "postId", s(p, "postId"), "postUserId", userId, "comment", comment, "visibility", visibility,
                "createdDate", Store.fmt(when), "modifiedDate", Store.fmt(when), "shareDate", dates, "scheduledShareId", scheduledId,
                "scheduled", scheduledId != 0, "isBlocked", false, "totalPoints", points, "sharableItemType", "Article",
                "status", "Active", "channels", channels.deepCopy(),
                "sourceId", channels.size() > 0 ? l(channels.get(0).getAsJsonObject(), "userChannelId") : 0,
                "statistics", o("shareCount", channels.size(), "clickCount", 0, "likeCount", 0, "commentCount", 0,
                        "reactionCount", 0, "impressionCount", 0));
        store.shares.put(id, sh);
        JsonObject u = store.user(userId);
        u.addProperty("_earned", l(u, "_earned") + points);
        u.addProperty("pointBalance", l(u, "pointBalance") + points);
        return sh;
    }

    /** Carries out scheduled shares whose dates have come. */
    private void due() {
        long now = System.currentTimeMillis();
        for (JsonObject sc : new ArrayList<>(store.scheduled.values())) {
            List<Long> left = new ArrayList<>();
            for (long d : dates(sc.get("shareDates"))) {
                JsonObject p = store.posts.get(s(sc, "postId"));
                if (d > now || p == null) {
                    left.add(d);
                    continue;
                }
                JsonArray channels = new JsonArray();
                JsonObject u = store.user(l(sc, "userId"));
                for (JsonElement c : a(u, "channels")) {
                    JsonObject ch = c.getAsJsonObject();
                    if (has(a(sc, "userChannelIds"), l(ch, "userChannelId"))) {
                        channels.add(o("userChannelId", l(ch, "userChannelId"), "provider", s(ch, "provider"), "displayName", s(ch, "displayName"),
                                "statistics", o("shareCount", 1, "clickCount", 0, "reactionCount", 0, "impressionCount", 0)));
                    }
                }
                JsonObject sh = newShare(p, l(sc, "userId"), channels, s(sc, "comment"), s(sc, "visibility"), l(sc, "id"), d);
                a(sc, "postCommentIds").add(l(sh, "id"));
                sc.addProperty("lastPostCommentId", l(sh, "id"));
                sc.addProperty("sharesAttempted", l(sc, "sharesAttempted") + 1);
                sc.addProperty("sharesCompleted", l(sc, "sharesCompleted") + 1);
            }
            setDates(sc, left);
            if (left.isEmpty()) store.scheduled.remove(l(sc, "id"));
        }
    }

    private Object share(Api.Req r) {
        JsonObject p = post(r);
        JsonObject body = r.b();
        if (!b(p, "sharable") || !b(r.me, "canSharePosts")) throw error(403, "forbidden", "This post cannot be shared.");
        JsonArray channels = channels(r);
        if (channels.size() == 0) throw error(400, "invalid_request", "Choose at least one channel.");
        String type = body.has("shareType") ? s(body, "shareType") : "Now";
        String visibility = body.has("visibility") ? s(body, "visibility") : "Everywhere";
        long now = System.currentTimeMillis();
        List<Long> when = dates(body.get("requestedShareDates"));
        if (body.has("shareAfterDate")) when.add(Math.max(now, Store.parse(s(body, "shareAfterDate"))) + 1000L * l(body, "shareDelaySeconds"));
        else if (body.has("shareDelaySeconds") && l(body, "shareDelaySeconds") > 0) when.add(now + 1000L * l(body, "shareDelaySeconds"));
        if (type.equals("Auto") && when.isEmpty()) when.add(now + 3600_000L);
        if (type.equals("Now") && when.isEmpty()) {
            JsonObject sh = newShare(p, r.meId, channels, s(body, "comment"), visibility, 0, now);
            return shareOut(sh, null);
        }
        if (when.isEmpty()) throw error(400, "invalid_request", "A share date is required.");
        long max = l(store.seed.getAsJsonObject("mobileCommunityInfo"), "maxNumberOfScheduledShares");
        int count = 0;
        for (JsonObject sc : store.scheduled.values()) if (l(sc, "userId") == r.meId) count++;
        if (max > 0 && count >= max) throw error(400, "too_many_scheduled_shares", "You have too many scheduled shares.");
        Collections.sort(when);
        long id = store.id();
        JsonArray channelIds = new JsonArray();
        for (JsonElement c : channels) channelIds.add(l(c.getAsJsonObject(), "userChannelId"));
        JsonObject sc = o("id", id, "userId", r.meId, "postId", s(p, "postId"), "postCommentIds", new JsonArray(),
                "scheduleType", type.equals("Now") ? "Manual" : type, "comment", s(body, "comment"), "userChannelIds", channelIds,
                "visibility", visibility, "sharesRequested", when.size(), "sharesAttempted", 0, "sharesCompleted", 0,
                "priority", 0, "lastPostCommentId", 0);
        setDates(sc, when);
        store.scheduled.put(id, sc);
        return o("id", id, "postId", s(p, "postId"), "postUserId", r.meId, "comment", s(body, "comment"), "scheduled", true,
                "scheduledShareId", id, "shareDate", sc.get("shareDates"), "channels", channels, "status", "Scheduled",
                "sharableItemType", "Article", "createdDate", Store.now(), "modifiedDate", Store.now());
    }

    private JsonObject shareOut(JsonObject sh, String include) {
        JsonObject o = clean(sh);
        JsonObject u = store.userOut(store.user(l(sh, "postUserId")), "images");
        u.remove("channels");
        o.add("postUser", u);
        if (include != null && !include.isEmpty() && !include.contains("channels")) o.remove("channels");
        return o;
    }

    /** DsApiPostComments of shares, newest first, with skip/take. */
    private Object comments(Api.Req r, List<JsonObject> list) {
        list.sort((x, y) -> Long.compare(l(y, "id"), l(x, "id")));
        int skip = r.qi("skip", 0);
        int take = r.qi("take", 50);
        JsonArray out = new JsonArray();
        for (int i = skip; i < list.size() && i < skip + take; i++) out.add(shareOut(list.get(i), r.include()));
        return o("comments", out);
    }

    // ---- submitting ----

    private Object importPost(Api.Req r) {
        JsonObject body = r.b();
        String url = s(body, "url").trim();
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            uri = null;
        }
        if (uri == null || uri.getHost() == null || !url.matches("(?i)https?://.*")) throw error(400, "invalid_url", "Not a web address: " + url);
        String host = uri.getHost().toLowerCase(Locale.ROOT).replaceFirst("^www\\.", "");
        JsonObject source = null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/web/posts/([^/?#]+)").matcher(uri.getPath() == null ? "" : uri.getPath());
        if (m.find()) source = store.posts.get(m.group(1));
        String segment = uri.getPath() == null ? "" : uri.getPath().replaceAll("/+$", "");
        segment = segment.substring(segment.lastIndexOf('/') + 1).replaceAll("\\.[a-z0-9]+$", "").replaceAll("[-_+]+", " ").trim();
        String title = source != null ? s(source, "title") : segment.isEmpty() ? host
                : Character.toUpperCase(segment.charAt(0)) + segment.substring(1);
        if (!s(body, "title").isEmpty()) title = s(body, "title");
        String description = source != null ? s(source, "description") : "An article from " + host + ".";
        String color = String.format("%06X", (url.hashCode() & 0xFFFFFF));
        String image = s(body, "imageUrl").isEmpty() ? Store.imageUrl(600, 315, color) : s(body, "imageUrl");
        boolean duplicate = false;
        for (JsonObject p : store.posts.values()) duplicate |= url.equals(s(p, "permaLink")) || url.equals(s(p, "cleanPermaLink"));
        JsonArray candidates = new JsonArray();
        candidates.add(o("url", image, "sslUrl", image, "width", 600, "height", 315, "mimeType", "image/png"));
        JsonArray links = new JsonArray();
        links.add(o("url", url, "expandedUrl", url, "title", title, "caption", host, "description", description,
                "domain", host, "name", host, "createdDate", Store.now(), "modifiedDate", Store.now()));
        JsonObject post = o("postId", "", "title", title, "description", description, "permaLink", url, "cleanPermaLink", url,
                "provider", "GenericUrl", "postType", "Text", "links", links, "candidateImages", candidates,
                "images", Store.imageMap(image, 600, 315, "image/png"), "isPotentialDuplicate", duplicate,
                "sharable", true, "internalDiscussionsEnabled", true, "createdDate", Store.now());
        if (b(body, "persist")) {
            JsonObject saved = submit(r, post, b(body, "publish"));
            return store.postOut(saved, r.meId, null);
        }
        return post;
    }

    private static final String[] POST_FIELDS = {"description", "tagLine", "content", "creatorComments", "location",
            "permaLink", "internalDiscussionsEnabled", "title", "postType", "postBylineType", "provider", "displayMode",
            "sharable", "startDate", "endDate", "eventStartDate", "eventEndDate", "providerTimeStamp",
            "suggestedShareText", "shortSuggestedShareText", "sharePoints", "clickPoints", "providerPostId",
            "pageTemplateId", "classification", "shareWithImages", "shareImagesOnly", "links", "tags", "media",
            "largeImageAssetId", "language", "author"};

    private Object createPost(Api.Req r) {
        JsonObject body = r.b();
        if (!b(r.me, "canSubmitPosts")) throw error(403, "forbidden", "You cannot submit posts.");
        if (s(body, "title").trim().isEmpty()) throw error(400, "invalid_request", "A title is required.");
        JsonObject post = new JsonObject();
        for (String k : POST_FIELDS) if (body.has(k) && !body.get(k).isJsonNull()) post.add(k, body.get(k).deepCopy());
        if (body.has("memberVideoUrl") && !body.get("memberVideoUrl").isJsonNull()) {
            a(post, "links").add(o("url", s(body, "memberVideoUrl"), "expandedUrl", s(body, "memberVideoUrl"), "title", s(body, "title")));
        }
        for (long c : longs(body.get("categoryIds"))) {
            if (!store.categories.containsKey(c)) throw error(400, "invalid_category", "Unknown category " + c);
        }
        post.add("_categoryIds", body.has("categoryIds") ? body.get("categoryIds").deepCopy() : new JsonArray());
        post.add("_documentIds", body.has("documents") ? body.get("documents").deepCopy() : new JsonArray());
        boolean manager = b(r.me, "canBroadcast");
        JsonObject saved = submit(r, post, manager && "Published".equals(s(body, "approvalState")));
        return store.postOut(saved, r.meId, null);
    }

    /** Stores a submitted post: published at once unless the submitter's posts need approval. */
    private JsonObject submit(Api.Req r, JsonObject post, boolean publish) {
        String id = "p" + store.id();
        String now = Store.now();
        JsonObject me = r.me;
        post.addProperty("postId", id);
        post.addProperty("_creatorId", r.meId);
        String permaLink = s(post, "permaLink").isEmpty() ? "{base}/web/posts/" + id : s(post, "permaLink");
        post.addProperty("permaLink", permaLink);
        post.addProperty("cleanPermaLink", permaLink);
        post.addProperty("rawContent", s(post, "content"));
        post.addProperty("approvalState", publish || !b(me, "postsRequireApproval") ? "Published" : "Pending");
        post.addProperty("status", "Active");
        post.addProperty("postSourceType", b(me, "canBroadcast") ? "Manager" : "Member");
        post.addProperty("visible", true);
        post.addProperty("userEditable", true);
        for (String[] d : new String[][]{{"postType", "Text"}, {"postBylineType", "Author"}, {"provider", "InApp"},
                {"displayMode", "DisplayInApp"}, {"language", s(me, "primaryLanguage")}}) {
            if (s(post, d[0]).isEmpty()) post.addProperty(d[0], d[1]);
        }
        if (!post.has("sharable")) post.addProperty("sharable", true);
        if (!post.has("internalDiscussionsEnabled")) post.addProperty("internalDiscussionsEnabled", true);
        if (!post.has("sharePoints")) post.addProperty("sharePoints", l(store.seed.getAsJsonObject("community"), "_defaultSharePoints"));
        if (!post.has("author")) {
            post.add("author", o("userId", r.meId, "author", s(me, "displayName"), "providerUserName", s(me, "displayName"),
                    "profileUrl", "{base}/web/users/" + r.meId));
        }
        post.addProperty("publishDate", now);
        post.addProperty("createdDate", now);
        post.addProperty("modifiedDate", now);
        post.remove("candidateImages");
        post.remove("isPotentialDuplicate");
        // an image map on every post, empty until an image is set (PostTaskFragment.publishPost adds to it)
        if (!post.has("images")) post.add("images", new JsonObject());
        store.posts.put(id, post);
        return post;
    }
}
