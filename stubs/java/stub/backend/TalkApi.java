/*
 * Stand-in for the marketplace backend, which can't be had here: messaging between customers and
 * shops (dialogs per companion or per order, messages, unread counts, mark-read) and reviews of
 * products and shops with ratings recomputed from them.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.backend.BackendServer.ApiError;
import static stub.backend.BackendServer.Ctx;
import static stub.backend.Store.b;
import static stub.backend.Store.s;

/** Message and review endpoints. */
final class TalkApi {

    private static long sLastCreated;

    private TalkApi() {
    }

    static void register(BackendServer server) {
        Store st = server.store;
        server.on("POST", "/beta/msg/dialogs/?", c -> dialogs(st, c, c.account().get("userId").getAsString()));
        server.on("POST", "/beta/msg/shop-dialogs/([^/]+)/?", c -> dialogs(st, c, ownShop(st, c, c.g(1))));
        server.on("POST", "/beta/msg/dialog/?", c -> {
            String viewer = c.str("shopId") != null ? ownShop(st, c, c.str("shopId")) : c.account().get("userId").getAsString();
            JsonObject dialog = dialogMap(st, viewer).get(c.need("subjectId"));
            if (dialog == null) {
                throw new ApiError(404, BackendServer.INVALID_PARAMETER, "No dialog " + c.str("subjectId"));
            }
            return dialog;
        });
        server.on("POST", "/beta/msg/get/?", c -> messages(st, c));
        server.on("POST", "/beta/msg/send/([^/]+)/?", c -> send(st, c, c.account().get("userId").getAsString(), c.g(1)));
        server.on("POST", "/beta/msg/shop-send/([^/]+)/([^/]+)/?", c -> send(st, c, ownShop(st, c, c.g(1)), c.g(2)));
        server.on("POST", "/beta/msg/dialogs/([^/]+)/mark-read/?", c -> markRead(st, c, c.account().get("userId").getAsString(), c.g(1)));
        server.on("POST", "/beta/msg/shop-dialogs/([^/]+)/([^/]+)/mark-read/?", c -> markRead(st, c, ownShop(st, c, c.g(1)), c.g(2)));
        server.on("POST", "/beta/msg/unread/count/?", c -> {
            String viewer = c.str("shopId") != null ? ownShop(st, c, c.str("shopId")) : c.userId();
            JsonObject orders = new JsonObject();
            JsonObject dialogs = new JsonObject();
            int totalOrder = 0;
            int totalDialog = 0;
            for (Map.Entry<String, JsonObject> e : dialogMap(st, viewer).entrySet()) {
                int unread = unread(st, viewer, e.getKey());
                if (unread == 0) {
                    continue;
                }
                if (s(e.getValue(), "delivery") != null) {
                    orders.addProperty(e.getKey(), unread);
                    totalOrder += unread;
                } else {
                    dialogs.addProperty(e.getKey(), unread);
                    totalDialog += unread;
                }
            }
            JsonObject o = new JsonObject();
            o.add("orderCounts", orders);
            o.add("dialogCounts", dialogs);
            o.addProperty("totalOrder", totalOrder);
            o.addProperty("totalDialog", totalDialog);
            return o;
        });

        server.on("POST", "/totalk/TotalkService:getReviews", c -> {
            String entityId = c.need("entityId");
            String type = c.need("entityType");
            JsonObject query = c.obj("reviewsQuery");
            int offset = query == null ? 0 : query.has("offset") ? query.get("offset").getAsInt() : 0;
            int limit = query == null ? 20 : query.has("limit") ? query.get("limit").getAsInt() : 20;
            List<JsonObject> list = reviewsOf(st, entityId, type);
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(list.size(), offset + limit); i++) {
                page.add(reviewJson(list.get(i), c.userId()));
            }
            JsonObject o = new JsonObject();
            o.addProperty("offset", offset);
            o.addProperty("limit", limit);
            o.addProperty("total", list.size());
            o.add("page", page);
            return o;
        });
        server.on("POST", "/totalk/TotalkService:getReview", c -> {
            JsonObject review = st.reviews.get(c.need("id"));
            if (review == null) {
                throw new ApiError(404, BackendServer.INVALID_PARAMETER, "No review");
            }
            return reviewJson(review, c.userId());
        });
        server.on("POST", "/totalk/TotalkService:getEntity", c -> entity(st, c.need("id"), c.need("entityType"), c.userId()));
        server.on("POST", "/totalk/TotalkService:getReviewed", c -> {
            Set<String> done = new LinkedHashSet<>();
            JsonArray results = new JsonArray();
            for (JsonObject review : st.reviews.values()) {
                String key = s(review, "entityType") + ":" + s(review, "entityId");
                if (s(review, "creatorId").equals(c.userId()) && done.add(key)) {
                    results.add(entity(st, s(review, "entityId"), s(review, "entityType"), c.userId()));
                }
            }
            JsonObject o = new JsonObject();
            o.add("results", results);
            return o;
        });
        server.on("POST", "/totalk/TotalkService:(addReview|updateReview)", c -> saveReview(st, c));
        server.on("POST", "/totalk/TotalkService:deleteReview", c -> {
            JsonObject review = st.reviews.get(c.need("id"));
            if (review == null || !s(review, "creatorId").equals(c.userId())) {
                throw new ApiError(404, BackendServer.INVALID_PARAMETER, "No review of yours");
            }
            st.reviews.remove(c.str("id"));
            return new JsonObject();
        });
    }

    private static String ownShop(Store st, Ctx c, String shopId) {
        CatalogApi.ownShop(st, c, shopId);
        return shopId;
    }

    // ---- messages ----

    /** The viewer's side of a message: the subject (order id, else companion) it belongs to. */
    private static String subject(JsonObject msg, String viewer) {
        String delivery = s(msg, "delivery");
        return delivery != null && !delivery.isEmpty() ? delivery
                : viewer.equals(s(msg, "sender")) ? s(msg, "receiver") : s(msg, "sender");
    }

    private static boolean involves(JsonObject msg, String viewer) {
        return viewer.equals(s(msg, "sender")) || viewer.equals(s(msg, "receiver"));
    }

    /** DialogResponse per subject of the viewer. */
    private static Map<String, JsonObject> dialogMap(Store st, String viewer) {
        Map<String, JsonObject> dialogs = new LinkedHashMap<>();
        for (JsonObject msg : st.messages) {
            if (!involves(msg, viewer)) {
                continue;
            }
            String subject = subject(msg, viewer);
            JsonObject d = dialogs.computeIfAbsent(subject, k -> {
                JsonObject n = new JsonObject();
                n.addProperty("subject", k);
                n.addProperty("last_message_read", 0L);
                return n;
            });
            d.addProperty("companion", viewer.equals(s(msg, "sender")) ? s(msg, "receiver") : s(msg, "sender"));
            if (s(msg, "delivery") != null) {
                d.addProperty("delivery", s(msg, "delivery"));
            }
            long created = msg.get("created").getAsLong();
            d.addProperty("last_message", created);
            d.addProperty("updated", created);
            if (viewer.equals(s(msg, "receiver")) && b(msg, "read")) {
                d.addProperty("last_message_read", created);
            }
        }
        return dialogs;
    }

    static int unread(Store st, String viewer, String subject) {
        int count = 0;
        for (JsonObject msg : st.messages) {
            if (viewer.equals(s(msg, "receiver")) && !b(msg, "read") && subject.equals(subject(msg, viewer))) {
                count++;
            }
        }
        return count;
    }

    static long lastMessage(Store st, String viewer, String subject) {
        JsonObject d = dialogMap(st, viewer).get(subject);
        return d == null ? 0 : d.get("last_message").getAsLong();
    }

    private static JsonElement dialogs(Store st, Ctx c, String viewer) {
        long since = c.num("since", 0);
        boolean older = "true".equals(c.str("reverse"));
        boolean withoutOrders = "true".equals(c.str("withoutOrders"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : dialogMap(st, viewer).values()) {
            long updated = d.get("updated").getAsLong();
            if (withoutOrders && d.has("delivery") || since > 0 && (older ? updated >= since : updated <= since)) {
                continue;
            }
            list.add(d);
        }
        list.sort((a, b) -> Long.compare(b.get("updated").getAsLong(), a.get("updated").getAsLong()));
        JsonArray result = new JsonArray();
        for (int i = 0; i < Math.min(list.size(), (int) c.num("limit", 100)); i++) {
            result.add(list.get(i));
        }
        return result;
    }

    private static JsonElement messages(Store st, Ctx c) {
        String viewer = c.str("shop") != null ? ownShop(st, c, c.str("shop")) : c.account().get("userId").getAsString();
        String subject = c.need("subject");
        String folder = c.str("folder");
        long from = c.num("from", 0);
        boolean older = "true".equals(c.str("reverse"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject msg : st.messages) {
            long created = msg.get("created").getAsLong();
            if (!involves(msg, viewer) || !subject.equals(subject(msg, viewer))
                    || "inbox".equals(folder) && !viewer.equals(s(msg, "receiver"))
                    || "outbox".equals(folder) && !viewer.equals(s(msg, "sender"))
                    || from > 0 && (older ? created >= from : created <= from)) {
                continue;
            }
            list.add(msg);
        }
        if (older) {
            java.util.Collections.reverse(list);
        }
        JsonArray result = new JsonArray();
        for (int i = 0; i < Math.min(list.size(), (int) c.num("limit", 20)); i++) {
            JsonObject msg = list.get(i);
            JsonObject m = new JsonObject();
            for (String key : new String[]{"adv", "img_urls", "delivery", "created", "receiver", "sender", "text", "img"}) {
                if (msg.has(key)) {
                    m.add(key, msg.get(key));
                }
            }
            m.addProperty("status", viewer.equals(s(msg, "sender")) ? 2 : b(msg, "read") ? 5 : 4);
            result.add(m);
        }
        return result;
    }

    private static JsonElement send(Store st, Ctx c, String from, String to) {
        if (!st.users.containsKey(to) && !st.shops.containsKey(to)) {
            throw new ApiError(404, BackendServer.INVALID_PARAMETER, "No receiver " + to);
        }
        String text = c.str("text");
        String img = c.str("img");
        if ((text == null || text.isEmpty()) && (img == null || img.isEmpty())) {
            throw new ApiError(400, BackendServer.INVALID_PARAMETER, "Empty message");
        }
        long created = Math.max(System.currentTimeMillis(), sLastCreated + 1);
        sLastCreated = created;
        JsonObject msg = new JsonObject();
        msg.addProperty("id", st.nextId("msg-"));
        msg.addProperty("sender", from);
        msg.addProperty("receiver", to);
        msg.addProperty("text", text);
        msg.addProperty("created", created);
        msg.addProperty("read", false);
        if (img != null && !img.isEmpty()) {
            msg.addProperty("img", img);
            msg.add("img_urls", st.urls(img));
        }
        if (c.str("delivery") != null && !c.str("delivery").isEmpty()) {
            msg.addProperty("delivery", c.str("delivery"));
        }
        if (c.str("adv") != null && !c.str("adv").isEmpty()) {
            msg.addProperty("adv", c.str("adv"));
        }
        st.messages.add(msg);
        JsonObject o = new JsonObject();
        o.addProperty("created", created);
        o.add("img_urls", msg.has("img_urls") ? msg.get("img_urls") : new JsonArray());
        return o;
    }

    /** Marks the viewer's received messages of the subject up to the date read; answers an empty body. */
    private static JsonElement markRead(Store st, Ctx c, String viewer, String subject) {
        long upTo = c.num("last_message_date", Long.MAX_VALUE);
        for (JsonObject msg : st.messages) {
            if (viewer.equals(s(msg, "receiver")) && subject.equals(subject(msg, viewer))
                    && msg.get("created").getAsLong() <= upTo) {
                msg.addProperty("read", true);
            }
        }
        return JsonNull.INSTANCE;
    }

    // ---- reviews ----

    private static List<JsonObject> reviewsOf(Store st, String entityId, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject review : st.reviews.values()) {
            if (entityId.equals(s(review, "entityId")) && type.equals(s(review, "entityType"))) {
                list.add(0, review);
            }
        }
        return list;
    }

    private static JsonObject reviewJson(JsonObject review, String viewer) {
        JsonObject o = review.deepCopy();
        o.addProperty("myVote", false);
        return o;
    }

    /** ObjectOfReview with the rating averaged over its reviews. */
    private static JsonObject entity(Store st, String id, String type, String viewer) {
        if ("ADV".equals(type)) {
            CatalogApi.product(st, id);
        } else {
            CatalogApi.shopById(st, id);
        }
        List<JsonObject> list = reviewsOf(st, id, type);
        double sum = 0;
        JsonArray mine = new JsonArray();
        for (JsonObject review : list) {
            sum += review.get("rating").getAsDouble();
            if (s(review, "creatorId").equals(viewer)) {
                mine.add(reviewJson(review, viewer));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("entityType", type);
        o.addProperty("rating", list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0);
        JsonObject count = new JsonObject();
        count.addProperty("total", list.size());
        o.add("reviews", count);
        o.add("opinions", new JsonObject());
        o.add("myReviews", mine);
        return o;
    }

    private static JsonElement saveReview(Store st, Ctx c) {
        JsonObject user = c.account();
        JsonObject in = c.obj("review");
        if (in == null) {
            throw new ApiError(400, BackendServer.INVALID_PARAMETER, "review is required");
        }
        String entityId = s(in, "entityId");
        String type = s(in, "entityType");
        double rating = in.has("rating") ? in.get("rating").getAsDouble() : 0;
        if (entityId == null || type == null || rating < 1 || rating > 5) {
            throw new ApiError(400, BackendServer.INVALID_PARAMETER, "entityId, entityType and rating 1-5 are required");
        }
        entity(st, entityId, type, null);
        String id = s(in, "id");
        JsonObject review = id == null ? null : st.reviews.get(id);
        if (review == null) {
            for (JsonObject r : reviewsOf(st, entityId, type)) {
                if (s(r, "creatorId").equals(s(user, "userId"))) {
                    review = r;
                }
            }
        } else if (!s(review, "creatorId").equals(s(user, "userId"))) {
            throw new ApiError(403, BackendServer.INVALID_PARAMETER, "Not your review");
        }
        long now = System.currentTimeMillis();
        if (review == null) {
            review = new JsonObject();
            review.addProperty("id", st.nextId("review-"));
            review.addProperty("entityId", entityId);
            review.addProperty("entityType", type);
            review.addProperty("type", "REVIEW");
            review.addProperty("creatorId", s(user, "userId"));
            review.addProperty("creatorType", "USER");
            review.addProperty("createdAt", now);
            review.addProperty("votesYes", 0);
            review.addProperty("votesNo", 0);
            review.add("comments", new JsonObject());
            st.reviews.put(s(review, "id"), review);
        }
        review.addProperty("rating", rating);
        review.addProperty("title", s(in, "title"));
        review.addProperty("body", s(in, "body"));
        review.addProperty("updatedAt", now);
        JsonArray pics = new JsonArray();
        if (in.has("pics") && in.get("pics").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("pics")) {
                String imageId = e.isJsonObject() ? s(e.getAsJsonObject(), "imageId") : e.getAsString();
                if (imageId != null) {
                    pics.add(st.pic(imageId));
                }
            }
        }
        review.add("pics", pics);
        return entity(st, entityId, type, s(user, "userId"));
    }
}
