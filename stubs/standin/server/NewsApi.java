// Stand-in for the community platform's REST API (none can be had here): what reaches the member.
// Notifications (list, counts, summary, read and read-confirmation), broadcasts (sending, viewing,
// manager reports), surveys and their answers, newsletters, and conversations.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static standin.server.Api.error;
import static standin.server.Api.success;
import static standin.server.Store.a;
import static standin.server.Store.b;
import static standin.server.Store.clean;
import static standin.server.Store.has;
import static standin.server.Store.l;
import static standin.server.Store.longs;
import static standin.server.Store.m;
import static standin.server.Store.matches;
import static standin.server.Store.o;
import static standin.server.Store.s;

final class NewsApi {

    private static final List<String> STATES = Arrays.asList("New", "Acknowledged", "Read", "Hidden");
    private final Store store;

    NewsApi(Api api, Store store) {
        this.store = store;
        api.on("GET", "user/notifications", 0, r -> {
            List<JsonObject> list = mine(r, states(r.q("states"), Arrays.asList("New", "Acknowledged", "Read")));
            JsonObject pg = Store.page(list, "_id", true, r.ql("before"), r.ql("after"), r.qi("limit", 50), "notifications");
            JsonArray out = new JsonArray();
            for (JsonElement e : pg.getAsJsonArray("notifications")) out.add(notificationOut(e.getAsJsonObject()));
            pg.add("notifications", out);
            JsonObject totals = new JsonObject();
            for (String st : STATES) totals.addProperty(st, mine(r, Arrays.asList(st)).size());
            pg.add("totals", totals);
            return pg;
        });
        api.on("GET", "user/notifications/count", 0, r -> {
            List<String> wanted = states(r.q("states"), STATES);
            JsonObject totals = new JsonObject();
            for (String st : STATES) totals.addProperty(st, wanted.contains(st) ? mine(r, Arrays.asList(st)).size() : 0);
            return o("totals", totals);
        });
        api.on("GET", "user/notifications/summary", 0, r -> {
            JsonObject byPriority = new JsonObject();
            for (JsonObject n : mine(r, STATES)) {
                boolean unconfirmed = b(n, "readConfirmationRequested") && !n.has("_confirmDate") && "Urgent".equals(s(n, "priority"));
                if ("New".equals(s(n, "_state")) || unconfirmed) a(byPriority, s(n, "priority")).add(l(n, "_id"));
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonElement> e : byPriority.entrySet()) out.add(o("priority", e.getKey(), "ids", e.getValue()));
            return o("notifications", out);
        });
        api.on("GET", "user/notifications/*", 0, r -> notificationOut(notification(r, r.pl(0))));
        api.on("POST", "user/notifications/read", 0, r -> {
            List<Long> ids = longs(r.b().get("ids"));
            long max = 0;
            for (long id : ids) max = Math.max(max, l(notification(r, id), "_id"));
            for (JsonObject n : mine(r, STATES)) {
                if (ids.contains(l(n, "_id")) || (b(r.b(), "includePrevious") && l(n, "_id") <= max)) setState(n, "Read");
            }
            return success();
        });
        api.on("POST", "user/notifications/readconfirmation", 0, r -> {
            for (long id : longs(r.b().get("ids"))) confirm(notification(r, id), r.meId);
            return success();
        });

        api.on("GET", "broadcast/*", 0, r -> broadcastInfo(broadcast(r), r.meId));
        api.on("POST", "broadcast/*/view", 0, r -> {
            JsonObject b = broadcast(r);
            JsonObject status = m(m(b, "_recipients"), String.valueOf(r.meId));
            if (!status.has("viewed")) status.addProperty("viewed", Store.now());
            for (JsonObject n : store.notifications.values()) {
                if (l(n, "_broadcastId") == l(b, "id") && l(n, "_userId") == r.meId && "New".equals(s(n, "_state"))) setState(n, "Acknowledged");
            }
            return success();
        });
        api.on("POST", "broadcast/*/readconfirmation", 0, r -> {
            JsonObject b = broadcast(r);
            for (JsonObject n : store.notifications.values()) {
                if (l(n, "_broadcastId") == l(b, "id") && l(n, "_userId") == r.meId) confirm(n, r.meId);
            }
            return success();
        });
        api.on("PUT", "manage/broadcast/image", 0, r -> {
            manager(r);
            if (r.raw == null || r.raw.length == 0) throw error(400, "invalid_request", "No image was sent.");
            String url = store.putBlob(r.raw, r.contentType);
            return o("imageIdentifier", url.substring(url.lastIndexOf('/') + 1));
        });
        api.on("POST", "manage/broadcast", 0, this::createBroadcast);
        api.on("GET", "manage/broadcasts", 0, r -> {
            manager(r);
            List<JsonObject> list = new ArrayList<>(store.broadcasts.values());
            list.sort((x, y) -> s(y, "sentDate").compareTo(s(x, "sentDate")));
            int skip = r.qi("skip", 0);
            int take = r.qi("take", 50);
            JsonArray out = new JsonArray();
            for (int i = skip; i < list.size() && i < skip + take; i++) out.add(broadcastInfo(list.get(i), r.meId));
            return o("broadcasts", out);
        });
        api.on("GET", "manage/broadcast/*", 0, r -> broadcastDetails(managed(r)));
        api.on("GET", "manage/broadcast/*/recipients", 0, r -> {
            JsonObject b = managed(r);
            List<JsonObject> rows = new ArrayList<>();
            for (long userId : longs(b.get("_recipientIds"))) {
                JsonObject row = recipientRow(b, userId);
                if (keep(r.qb("hasViewed"), row, "hasViewed") && keep(r.qb("hasReadConfirmed"), row, "hasReadConfirmed")
                        && keep(r.qb("hasViewedPost"), row, "hasViewedPost") && keep(r.qb("hasSharedPost"), row, "hasSharedPost")) rows.add(row);
            }
            int skip = r.qi("skip", 0);
            int take = r.qi("take", 50);
            JsonArray out = new JsonArray();
            for (int i = skip; i < rows.size() && i < skip + take; i++) out.add(rows.get(i));
            return o("recipients", out, "total", rows.size(), "next", skip + take < rows.size() ? skip + take : 0);
        });

        api.on("GET", "surveys/*", 0, r -> {
            JsonObject out = surveyOut(survey(r), r.meId);
            if (Boolean.FALSE.equals(r.qb("includeAnswers"))) out.remove("answers");
            return out;
        });
        api.on("POST", "surveys/*/answers", 0, this::answer);
        api.on("POST", "surveys/*/complete", 0, r -> {
            JsonObject sv = survey(r);
            String uid = String.valueOf(r.meId);
            JsonObject mine = m(m(sv, "_answers"), uid);
            for (JsonElement q : a(sv, "questions")) {
                JsonObject question = q.getAsJsonObject();
                if (!b(question, "isOptional") && !mine.has(String.valueOf(l(question, "id")))) {
                    throw error(400, "survey_incomplete", "Please answer: " + s(question, "text"));
                }
            }
            if (!m(sv, "_completed").has(uid)) {
                m(sv, "_completed").addProperty(uid, Store.now());
                long points = l(sv.getAsJsonObject("settings"), "pointsAwarded");
                r.me.addProperty("_earned", l(r.me, "_earned") + points);
                r.me.addProperty("pointBalance", l(r.me, "pointBalance") + points);
            }
            return success();
        });
        api.on("GET", "newsletters/*", 0, r -> newsletter(r));

        api.on("GET", "conversations", 0, r -> {
            boolean archived = Boolean.TRUE.equals(r.qb("archived"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : store.conversations.values()) {
                if (!has(a(c, "_participantIds"), r.meId) || has(a(c, "_archivedBy"), r.meId) != archived) continue;
                if (r.q("query") == null || matches(String.valueOf(c.get("_messages")), r.q("query"))) list.add(c);
            }
            list.sort((x, y) -> lastDate(y).compareTo(lastDate(x)));
            int skip = r.qi("skip", 0);
            int take = r.qi("take", 10);
            JsonArray out = new JsonArray();
            for (int i = skip; i < list.size() && i < skip + take; i++) out.add(summary(list.get(i), r.meId));
            return o("conversations", out);
        });
        api.on("GET", "conversations/*", 0, this::conversation);
        api.on("POST", "conversations/*/reply", 0, r -> {
            JsonObject c = participating(r);
            String text = s(r.b(), "messageText");
            String postId = s(r.b(), "postId");
            if (text.trim().isEmpty() && postId.isEmpty()) throw error(400, "invalid_request", "The message is empty.");
            if (!postId.isEmpty() && !store.posts.containsKey(postId)) throw error(404, "not_found", "No such post " + postId);
            JsonObject msg = o("conversationMessageId", "m" + store.id(), "userId", r.meId, "messageText", text,
                    "createdDate", Store.now(), "postId", postId.isEmpty() ? null : postId);
            a(c, "_messages").add(msg);
            m(c, "_read").addProperty(String.valueOf(r.meId), a(c, "_messages").size());
            Store.remove(a(c, "_archivedBy"), r.meId);
            return messageOut(c, msg, r.meId);
        });
    }

    // ---- notifications ----

    private static List<String> states(String csv, List<String> def) {
        return csv == null ? def : Arrays.asList(csv.split(","));
    }

    /** The caller's notifications in the given states that are due, newest first. */
    private List<JsonObject> mine(Api.Req r, List<String> states) {
        String now = Store.now();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : store.notifications.values()) {
            if (l(n, "_userId") == r.meId && states.contains(s(n, "_state")) && s(n, "groupedCreatedDate").compareTo(now) <= 0) out.add(n);
        }
        out.sort((x, y) -> Long.compare(l(y, "_id"), l(x, "_id")));
        return out;
    }

    private JsonObject notification(Api.Req r, long id) {
        JsonObject n = store.notifications.get(id);
        if (n == null || l(n, "_userId") != r.meId || s(n, "groupedCreatedDate").compareTo(Store.now()) > 0) {
            throw error(404, "not_found", "No such notification " + id);
        }
        return n;
    }

    private static void setState(JsonObject n, String state) {
        n.addProperty("_state", state);
        if (!n.has("groupedAcknowledgementDate")) n.addProperty("groupedAcknowledgementDate", Store.now());
        if (state.equals("Read") && !n.has("groupedReadDate")) n.addProperty("groupedReadDate", Store.now());
    }

    private void confirm(JsonObject n, long userId) {
        if (!n.has("readConfirmationDate")) n.addProperty("readConfirmationDate", Store.now());
        n.addProperty("_confirmDate", s(n, "readConfirmationDate"));
        setState(n, "Read");
        JsonObject b = store.broadcasts.get(l(n, "_broadcastId"));
        if (b != null) {
            JsonObject status = m(m(b, "_recipients"), String.valueOf(userId));
            if (!status.has("confirmed")) status.addProperty("confirmed", Store.now());
        }
    }

    /** DsApiUserNotification. */
    private JsonObject notificationOut(JsonObject n) {
        JsonObject o = clean(n);
        JsonArray ids = new JsonArray();
        ids.add(l(n, "_id"));
        o.add("notificationIds", ids);
        JsonObject b = store.broadcasts.get(l(n, "_broadcastId"));
        if (b != null) {
            long userId = l(n, "_userId");
            JsonObject nb = o("broadcastId", l(b, "id"), "headline", s(b, "headline"), "customMessage", s(b, "customMessage"),
                    "senderInfo", store.overview(l(b, "_senderId")), "images", b.get("images"),
                    "documents", documents(b), "applicationNotificationId", l(n, "_id"));
            List<String> postIds = strings(b.get("_postIds"));
            JsonObject p = postIds.isEmpty() ? null : store.posts.get(postIds.get(0));
            if (p != null) {
                nb.add("post", o("postId", s(p, "postId"), "provider", s(p, "provider"), "author", p.get("author"),
                        "title", s(p, "title"), "images", p.get("images")));
            }
            List<Long> surveyIds = longs(b.get("surveyIds"));
            JsonObject sv = surveyIds.isEmpty() ? null : store.surveys.get(surveyIds.get(0));
            if (sv != null) {
                JsonObject so = surveyOut(sv, userId);
                nb.add("survey", o("surveyId", l(sv, "id"), "title", s(so, "title"), "type", s(so, "type"), "status", s(so, "status"),
                        "images", so.get("images"), "questionCount", l(so, "questionCount"), "settings", so.get("settings"),
                        "userStartDate", so.get("userStartDate"), "userCompleteDate", so.get("userCompleteDate")));
            }
            List<Long> newsletterIds = longs(b.get("newsletterIds"));
            JsonObject nl = newsletterIds.isEmpty() ? null : store.newsletters.get(newsletterIds.get(0));
            if (nl != null) nb.add("newsletter", o("id", String.valueOf(l(nl, "id")), "newsletterId", String.valueOf(l(nl, "id")), "title", s(nl, "title")));
            o.add("broadcast", nb);
        }
        return o;
    }

    // ---- broadcasts ----

    private JsonObject broadcast(Api.Req r) {
        JsonObject b = store.broadcasts.get(r.pl(0));
        if (b == null || (!has(a(b, "_recipientIds"), r.meId) && !b(r.me, "canBroadcast")) || s(b, "sentDate").compareTo(Store.now()) > 0 && !b(r.me, "canBroadcast")) {
            throw error(404, "not_found", "No such broadcast");
        }
        return b;
    }

    private void manager(Api.Req r) {
        if (!b(r.me, "canBroadcast")) throw error(403, "forbidden", "Only managers can do this.");
    }

    private JsonObject managed(Api.Req r) {
        manager(r);
        JsonObject b = store.broadcasts.get(r.pl(0));
        if (b == null) throw error(404, "not_found", "No such broadcast");
        return b;
    }

    private JsonArray documents(JsonObject b) {
        JsonArray docs = new JsonArray();
        for (String id : strings(b.get("_documentIds"))) if (store.documents.containsKey(id)) docs.add(clean(store.documents.get(id)));
        return docs;
    }

    private static List<String> strings(JsonElement arr) {
        List<String> out = new ArrayList<>();
        if (arr != null && arr.isJsonArray()) for (JsonElement e : arr.getAsJsonArray()) out.add(e.getAsString());
        return out;
    }

    /** DsApiBroadcastInfo as the viewer sees it. */
    private JsonObject broadcastInfo(JsonObject b, long viewer) {
        JsonObject o = clean(b);
        o.add("senderInfo", store.overview(l(b, "_senderId")));
        o.add("documents", documents(b));
        JsonArray posts = new JsonArray();
        for (String id : strings(b.get("_postIds"))) if (store.posts.containsKey(id)) posts.add(store.postOverview(store.posts.get(id)));
        o.add("posts", posts);
        JsonObject status = m(b, "_recipients").has(String.valueOf(viewer)) ? m(b, "_recipients").getAsJsonObject(String.valueOf(viewer)) : null;
        o.add("readConfirmationDate", status == null ? null : status.get("confirmed"));
        o.addProperty("currentTime", Store.now());
        return o;
    }

    private JsonObject recipientRow(JsonObject b, long userId) {
        JsonObject status = m(m(b, "_recipients"), String.valueOf(userId));
        boolean viewedPost = false;
        boolean sharedPost = false;
        for (String postId : strings(b.get("_postIds"))) {
            JsonObject p = store.posts.get(postId);
            viewedPost |= p != null && has(a(p, "_viewedBy"), userId);
            for (JsonObject sh : store.shares.values()) sharedPost |= postId.equals(s(sh, "postId")) && l(sh, "postUserId") == userId;
        }
        return o("user", store.overview(userId), "hasViewed", status.has("viewed"), "hasReadConfirmed", status.has("confirmed"),
                "hasViewedPost", viewedPost, "hasSharedPost", sharedPost, "viewedDate", status.get("viewed"),
                "readConfirmationDate", status.get("confirmed"));
    }

    private static boolean keep(Boolean filter, JsonObject row, String key) {
        return filter == null || filter == b(row, key);
    }

    /** DsApiBroadcastDetails: the info plus counts and recipients. */
    private JsonObject broadcastDetails(JsonObject b) {
        JsonObject o = broadcastInfo(b, -1);
        long views = 0, confirmations = 0, postViews = 0, postShares = 0;
        for (long userId : longs(b.get("_recipientIds"))) {
            JsonObject row = recipientRow(b, userId);
            views += b(row, "hasViewed") ? 1 : 0;
            confirmations += b(row, "hasReadConfirmed") ? 1 : 0;
            postViews += b(row, "hasViewedPost") ? 1 : 0;
            postShares += b(row, "hasSharedPost") ? 1 : 0;
        }
        o.add("stats", o("views", views, "readConfirmations", confirmations, "uniquePostViews", postViews, "uniquePostShares", postShares));
        o.add("recipients", o("total", a(b, "_recipientIds").size(), "userIds", b.get("_userIds"), "groupIds", b.get("_groupIds"),
                "tagIds", b.get("_tagIds"), "orgHierarchyType", b.has("_hierarchy") ? s(b.getAsJsonObject("_hierarchy"), "searchType") : null,
                "orgHierarchyManager", b.has("_hierarchy") ? store.overview(l(b.getAsJsonObject("_hierarchy"), "managerId")) : null));
        JsonArray divisions = new JsonArray();
        for (long d : longs(b.get("_divisionIds"))) if (store.divisions.containsKey(d)) divisions.add(clean(store.divisions.get(d)));
        o.add("divisions", divisions);
        return o;
    }

    private Object createBroadcast(Api.Req r) {
        manager(r);
        JsonObject body = r.b();
        String subject = s(body, "subject").trim();
        String heading = s(body, "heading").trim();
        if (subject.isEmpty() && heading.isEmpty()) throw error(400, "invalid_request", "A subject is required.");
        long id = store.id();
        long sendDate = body.has("sendDate") ? Store.parse(s(body, "sendDate")) : -1;
        JsonObject b = o("id", id, "subject", subject.isEmpty() ? heading : subject, "headline", heading.isEmpty() ? subject : heading,
                "customMessage", s(body, "message"), "mobileMessage", s(body, "mobileMessage"),
                "priority", body.has("priority") ? s(body, "priority") : "Normal",
                "readConfirmationRequested", b(body, "readConfirmationRequested"),
                "sentDate", Store.fmt(Math.max(sendDate, System.currentTimeMillis())), "_senderId", r.meId,
                "surveyIds", new JsonArray(), "newsletterIds", new JsonArray());
        for (String[] k : new String[][]{{"userIds", "_userIds"}, {"groupIds", "_groupIds"}, {"divisionIds", "_divisionIds"},
                {"tagIds", "_tagIds"}, {"organizationalHierarchyRecipients", "_hierarchy"},
                {"sendEmailNotification", "_sendEmail"}, {"sendMobileNotification", "_sendMobile"}, {"sendSmsNotification", "_sendSms"}}) {
            if (body.has(k[0])) b.add(k[1], body.get(k[0]).deepCopy());
        }
        if (!s(body, "postId").isEmpty()) {
            if (!store.posts.containsKey(s(body, "postId"))) throw error(404, "not_found", "No such post " + s(body, "postId"));
            a(b, "_postIds").add(s(body, "postId"));
        }
        for (String doc : strings(body.get("documents"))) {
            if (!store.documents.containsKey(doc)) throw error(404, "not_found", "No such document " + doc);
            a(b, "_documentIds").add(doc);
        }
        String image = s(body, "imageIdentifier");
        if (!image.isEmpty()) {
            byte[] bytes = store.blobs.get(image);
            if (bytes == null) throw error(400, "invalid_image", "Unknown image " + image);
            int[] wh = Store.imageSize(bytes);
            b.add("images", Store.imageMap("{base}/media/blob/" + image, wh[0], wh[1], store.blobTypes.get(image)));
        }
        List<Long> recipients = store.recipients(b);
        if (recipients.isEmpty()) throw error(400, "no_recipients", "The broadcast has no recipients.");
        b.add("_recipientIds", Store.j(recipients));
        store.broadcasts.put(id, b);
        store.deliverBroadcast(b);
        return broadcastInfo(b, r.meId);
    }

    // ---- surveys ----

    private JsonObject survey(Api.Req r) {
        JsonObject sv = store.surveys.get(r.pl(0));
        if (sv == null) throw error(404, "not_found", "No such survey");
        return sv;
    }

    /** DsApiSurveyWithAnswers for one user. */
    private JsonObject surveyOut(JsonObject sv, long userId) {
        JsonObject o = clean(sv);
        String uid = String.valueOf(userId);
        o.addProperty("questionCount", a(sv, "questions").size());
        o.add("userStartDate", m(sv, "_started").get(uid));
        o.add("userCompleteDate", m(sv, "_completed").get(uid));
        JsonArray answers = new JsonArray();
        for (Map.Entry<String, JsonElement> e : m(m(sv, "_answers"), uid).entrySet()) answers.addAll(e.getValue().getAsJsonArray());
        o.add("answers", answers);
        return o;
    }

    private Object answer(Api.Req r) {
        JsonObject sv = survey(r);
        JsonObject body = r.b();
        String uid = String.valueOf(r.meId);
        if (!"Active".equals(s(sv, "status"))) throw error(400, "survey_closed", "This survey is closed.");
        if (m(sv, "_completed").has(uid) && !b(sv.getAsJsonObject("settings"), "isEditableAfterComplete")) {
            throw error(400, "survey_completed", "This survey is already complete.");
        }
        JsonObject question = null;
        for (JsonElement q : a(sv, "questions")) if (l(q.getAsJsonObject(), "id") == l(body, "questionId")) question = q.getAsJsonObject();
        if (question == null) throw error(404, "not_found", "No such question");
        boolean freeFormQuestion = "FreeForm".equals(s(question, "type"));
        JsonArray given = a(body, "answers");
        if ("MultipleChoice".equals(s(question, "type")) && given.size() > 1) throw error(400, "invalid_answer", "Choose one answer.");
        JsonArray answers = new JsonArray();
        int order = 0;
        for (JsonElement e : given) {
            JsonObject g = e.getAsJsonObject();
            String text = g.has("freeFormText") ? s(g, "freeFormText") : s(g, "text");
            JsonObject option = null;
            for (JsonElement op : a(question, "options")) if (l(op.getAsJsonObject(), "optionId") == l(g, "optionId")) option = op.getAsJsonObject();
            if (option == null && !freeFormQuestion) throw error(400, "invalid_answer", "Unknown option " + l(g, "optionId"));
            boolean freeForm = freeFormQuestion || b(option, "isFreeForm");
            answers.add(o("questionId", l(question, "id"), "optionId", option == null ? 0 : l(option, "optionId"),
                    "text", freeForm ? text : s(option, "text"), "isFreeForm", freeForm,
                    "displayOrder", g.has("displayOrder") ? l(g, "displayOrder") : order));
            order++;
        }
        m(sv, "_answers");
        m(sv.getAsJsonObject("_answers"), uid).add(String.valueOf(l(question, "id")), answers);
        if (!m(sv, "_started").has(uid)) m(sv, "_started").addProperty(uid, Store.now());
        return o("answers", surveyOut(sv, r.meId).get("answers"));
    }

    // ---- newsletters ----

    private Object newsletter(Api.Req r) {
        JsonObject nl = store.newsletters.get(r.pl(0));
        if (nl == null) throw error(404, "not_found", "No such newsletter");
        long id = l(nl, "id");
        String link = "https://link.standin.example/Link/" + id;
        StringBuilder html = new StringBuilder("<html><body><h1>").append(esc(s(nl, "title"))).append("</h1><p>")
                .append(esc(s(nl, "intro"))).append("</p>");
        for (String postId : strings(nl.get("_postIds"))) {
            JsonObject p = store.posts.get(postId);
            if (p == null || !store.visible(p, r.meId)) continue;
            JsonObject img = p.has("images") && p.get("images").isJsonObject() ? p.getAsJsonObject("images").getAsJsonObject("Original") : null;
            html.append("<div class=\"post\">");
            if (img != null) html.append("<img src=\"").append(s(img, "url")).append("\" width=\"100%\"/>");
            html.append("<h2><a href=\"").append(link).append("/Article/Redirect/").append(postId).append("?showDiscussions=False\">")
                    .append(esc(s(p, "title"))).append("</a></h2><p>").append(esc(s(p, "description"))).append("</p>")
                    .append("<a href=\"").append(link).append("/Article/Redirect/").append(postId).append("?showDiscussions=True\">Discuss</a> ")
                    .append("<a href=\"").append(link).append("/Widget/FullSharing/").append(postId).append("?source=newsletter\">Share</a></div>");
        }
        html.append("</body></html>");
        return o("id", String.valueOf(id), "title", s(nl, "title"), "content", html.toString());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- conversations ----

    private JsonObject participating(Api.Req r) {
        JsonObject c = store.conversations.get(r.p(0));
        if (c == null || !has(a(c, "_participantIds"), r.meId)) throw error(404, "not_found", "No such conversation");
        return c;
    }

    private static String lastDate(JsonObject c) {
        JsonArray msgs = a(c, "_messages");
        return msgs.size() == 0 ? "" : s(msgs.get(msgs.size() - 1).getAsJsonObject(), "createdDate");
    }

    private int unread(JsonObject c, long userId) {
        JsonArray msgs = a(c, "_messages");
        int read = (int) l(m(c, "_read"), String.valueOf(userId));
        int count = 0;
        for (int i = read; i < msgs.size(); i++) if (l(msgs.get(i).getAsJsonObject(), "userId") != userId) count++;
        return count;
    }

    private JsonArray participants(JsonObject c) {
        JsonArray out = new JsonArray();
        for (long id : longs(c.get("_participantIds"))) {
            JsonObject u = store.user(id);
            JsonObject img = u.has("profilePictureImages") ? u.getAsJsonObject("profilePictureImages").getAsJsonObject("Original") : null;
            out.add(o("userId", id, "fullName", s(u, "displayName"), "firstName", s(u, "firstName"),
                    "userProfilePictureSquare40Url", img == null ? null : s(img, "url"), "isActive", true));
        }
        return out;
    }

    private JsonObject summary(JsonObject c, long userId) {
        JsonArray msgs = a(c, "_messages");
        JsonObject last = msgs.size() == 0 ? null : msgs.get(msgs.size() - 1).getAsJsonObject();
        int unread = unread(c, userId);
        return o("conversationId", s(c, "conversationId"), "conversationType", s(c, "conversationType"),
                "isReply", last != null && l(last, "userId") != userId, "isNew", unread > 0, "unreadMessageCount", unread,
                "messageCount", msgs.size(), "participants", participants(c),
                "lastMessage", last == null ? null : o("messageTextPreview", s(last, "messageText"), "createdDate", s(last, "createdDate"),
                        "userId", l(last, "userId"), "userDisplayName", s(store.user(l(last, "userId")), "displayName")));
    }

    private JsonObject messageOut(JsonObject c, JsonObject msg, long viewer) {
        JsonObject o = clean(msg);
        JsonObject u = store.user(l(msg, "userId"));
        JsonObject img = u.has("profilePictureImages") ? u.getAsJsonObject("profilePictureImages").getAsJsonObject("Original") : null;
        o.addProperty("conversationId", s(c, "conversationId"));
        o.addProperty("userDisplayName", s(u, "displayName"));
        o.addProperty("userProfilePictureSquare40Url", img == null ? null : s(img, "url"));
        o.addProperty("currentTime", Store.now());
        JsonObject p = store.posts.get(s(msg, "postId"));
        if (p != null) o.add("post", store.postOut(p, viewer, null));
        return o;
    }

    private Object conversation(Api.Req r) {
        JsonObject c = participating(r);
        int unread = unread(c, r.meId);
        JsonArray msgs = a(c, "_messages");
        long before = r.q("beforeDate") == null ? Long.MAX_VALUE : Store.parse(r.q("beforeDate"));
        List<JsonObject> list = new ArrayList<>();
        int read = (int) l(m(c, "_read"), String.valueOf(r.meId));
        for (int i = msgs.size() - 1; i >= 0; i--) {
            JsonObject msg = msgs.get(i).getAsJsonObject();
            if (Store.parse(s(msg, "createdDate")) >= before) continue;
            if (Boolean.TRUE.equals(r.qb("onlyUnread")) && (i < read || l(msg, "userId") == r.meId)) continue;
            if (r.q("query") != null && !matches(s(msg, "messageText"), r.q("query"))) continue;
            list.add(msg);
        }
        int skip = r.qi("skip", 0);
        int take = r.qi("take", 20);
        JsonArray out = new JsonArray();
        for (int i = skip; i < list.size() && i < skip + take; i++) out.add(messageOut(c, list.get(i), r.meId));
        m(c, "_read").addProperty(String.valueOf(r.meId), msgs.size());
        JsonObject last = msgs.size() == 0 ? null : msgs.get(msgs.size() - 1).getAsJsonObject();
        return o("conversationId", s(c, "conversationId"), "conversationType", s(c, "conversationType"),
                "unreadMessageCount", unread, "currentTime", Store.now(), "lastMessageDate", last == null ? null : s(last, "createdDate"),
                "lastPostingUserId", last == null ? 0 : l(last, "userId"), "total", list.size(),
                "next", skip + take < list.size() ? skip + take : 0, "participants", participants(c), "messages", out);
    }
}
