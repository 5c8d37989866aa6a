/*
 * Stand-in for the marketplace backend, which can't be had here: the catalogue side (categories,
 * feeds with filters, sorting and paging, product cards, SKUs and attributes, offers, selections,
 * shops, uploads) and the seller's product and shop editing.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stub.backend.BackendServer.ApiError;
import static stub.backend.BackendServer.Ctx;
import static stub.backend.Store.b;
import static stub.backend.Store.s;

/** Catalogue, feed, product and shop endpoints. */
final class CatalogApi {

    private CatalogApi() {
    }

    static void register(BackendServer server) {
        Store st = server.store;
        server.on("GET", "/beta/categories/?", c -> categories(st));
        server.on(null, "/beta/search/(best|interested|nearby)/?", c -> feed(st, c, c.g(1)));
        server.on(null, "/beta/search/personal/?", c -> feed(st, c, "personal"));
        server.on(null, "/beta/search/promotions/?", c -> feed(st, c, "promotions"));
        server.on(null, "/beta/search/selection/?", c -> feed(st, c, "selection"));
        server.on(null, "/beta/search/shop/?", c -> feed(st, c, "shop"));
        server.on("GET", "/beta/favorites/?", c -> feed(st, c, "favorites"));
        server.on("GET", "/beta/customers/orders/delivered/products/?", c -> feed(st, c, "delivered"));
        server.on(null, "/beta/ware/(on_review_for_shop|rejected_for_shop)/([^/]+)/(\\d*)/?", c -> {
            // ModerationState codes: 0 on review, 1 approved, 2 rejected; oldest first from the cursor.
            int state = c.g(1).startsWith("on_review") ? 0 : 2;
            long from = c.g(3).isEmpty() ? 0 : Long.parseLong(c.g(3));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : st.products.values()) {
                if (c.g(2).equals(s(p, "shopId")) && !b(p, "deleted") && p.get("moderationState").getAsInt() == state
                        && p.get("lastUpdated").getAsLong() > from) {
                    list.add(p);
                }
            }
            list.sort((a, b) -> Long.compare(a.get("lastUpdated").getAsLong(), b.get("lastUpdated").getAsLong()));
            JsonArray answer = new JsonArray();
            for (JsonObject p : list.subList(0, Math.min(list.size(), (int) c.num("size", 20)))) {
                JsonObject item = new JsonObject();
                item.addProperty("advId", s(p, "id"));
                item.addProperty("added", p.get("lastUpdated").getAsLong());
                answer.add(item);
            }
            return answer;
        });
        server.on(null, "/beta/search/offers/?", c -> offers(st, c));
        server.on("GET", "/beta/selection/?", c -> selections(st));
        server.on("GET", "/beta/promotions/banner/?", c -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", "banner");
            o.add("urls", st.urls("banner"));
            return o;
        });
        server.on(null, "/beta/search/filters/actual/?", c -> filters(st, c));
        server.on(null, "/beta/ware-2/?", c -> card(st, product(st, c.need("id")), c.userId(), true, null));
        server.on(null, "/beta/ware/?", c -> card(st, product(st, c.need("id")), c.userId(), false, c.str("skuId")));
        server.on("GET", "/beta/ware/attributes/dictionary/category/(\\d+)/?", c -> categoryAttributes(st, Integer.parseInt(c.g(1))));
        server.on("GET", "/beta/ware/attributes/ware/([^/]+)/sku/?", c -> sku(st, product(st, c.g(1))));
        server.on("POST", "/beta/ware/attributes/ware/([^/]+)/sku/?", c -> setSku(st, c));
        server.on("POST", "/beta/ware/update/?", c -> updateProduct(st, c));
        server.on("DELETE", "/beta/ware/([^/]+)/?", c -> {
            JsonObject p = ownProduct(st, c, c.g(1));
            p.addProperty("deleted", true);
            return new JsonObject();
        });
        server.on(null, "/beta/shop/?", c -> shop(st, shopById(st, c.need("id")), c.userId()));
        server.on(null, "/beta/shop/update/?", c -> updateShop(st, c));
        server.on(null, "/beta/shop/(avatar|background)/?", c -> {
            JsonObject shop = ownShop(st, c, c.need("shopId"));
            shop.addProperty(c.g(1).equals("avatar") ? "avatar" : "cover", c.need("imageId"));
            return new JsonObject();
        });
        server.on("POST", "/beta/upload/?", c -> upload(st, c));
    }

    // ---- catalogue ----

    private static JsonElement categories(Store st) {
        JsonArray tree = st.categoryTree.deepCopy();
        for (JsonElement e : tree) {
            countCategory(st, e.getAsJsonObject());
        }
        return tree;
    }

    private static void countCategory(Store st, JsonObject c) {
        int id = c.get("id").getAsInt();
        int count = 0;
        for (JsonObject p : st.products.values()) {
            if (visible(p) && inCategory(st, p.get("categoryId").getAsInt(), id)) {
                count++;
            }
        }
        c.addProperty("advCount", count);
        c.remove("attributes");
        if (!c.has("child")) {
            c.add("child", new JsonArray());
        }
        if (c.has("child")) {
            for (JsonElement child : c.getAsJsonArray("child")) {
                countCategory(st, child.getAsJsonObject());
            }
        }
    }

    /** Whether the category is the given one or below it. */
    static boolean inCategory(Store st, int categoryId, int root) {
        for (Integer id = categoryId; id != null; ) {
            if (id == root) {
                return true;
            }
            JsonObject c = st.categories.get(id);
            id = c == null || s(c, "parentId") == null ? null : Integer.valueOf(s(c, "parentId"));
        }
        return false;
    }

    static boolean visible(JsonObject p) {
        return !b(p, "hidden") && !b(p, "deleted") && p.get("moderationState").getAsInt() == 1;
    }

    static JsonObject product(Store st, String id) {
        JsonObject p = st.products.get(id);
        if (p == null || b(p, "deleted")) {
            throw new ApiError(404, BackendServer.ADV_NOT_EXISTS, "No product " + id);
        }
        return p;
    }

    static JsonObject shopById(Store st, String id) {
        JsonObject shop = st.shops.get(id);
        if (shop == null) {
            throw new ApiError(404, BackendServer.INVALID_PARAMETER, "No shop " + id);
        }
        return shop;
    }

    /** The promotion running now for the product, or null. */
    static JsonObject currentPromotion(Store st, String productId) {
        long now = System.currentTimeMillis();
        for (JsonObject promo : st.promotions) {
            if (promo.get("advId").getAsString().equals(productId)
                    && promo.get("started").getAsLong() <= now && now < promo.get("finished").getAsLong()) {
                return promo;
            }
        }
        return null;
    }

    /** The price a buyer pays now: the running promotion's or the product's. */
    static double price(Store st, JsonObject p) {
        JsonObject promo = currentPromotion(st, p.get("id").getAsString());
        return (promo != null ? promo : p).get("price").getAsDouble();
    }

    static long likeAmount(Store st, JsonObject p) {
        long count = p.has("likes") ? p.get("likes").getAsLong() : 0;
        for (Set<String> liked : st.likes.values()) {
            if (liked.contains(p.get("id").getAsString())) {
                count++;
            }
        }
        return count;
    }

    // ---- feeds ----

    private static JsonElement feed(Store st, Ctx c, String kind) {
        List<JsonObject> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        Map<String, Long> added = new LinkedHashMap<>();
        switch (kind) {
            case "favorites":
                for (String id : st.set(st.favorites, c.userId())) {
                    JsonObject p = st.products.get(id);
                    if (p != null && !b(p, "deleted")) {
                        list.add(0, p);
                    }
                }
                break;
            case "delivered":
                for (JsonObject o : st.orders.values()) {
                    if (o.get("userId").getAsString().equals(c.userId()) && o.get("status").getAsInt() == 4) {
                        for (JsonElement item : o.getAsJsonArray("items")) {
                            JsonObject p = st.products.get(s(item.getAsJsonObject(), "advId"));
                            if (p != null && !list.contains(p)) {
                                list.add(p);
                                added.put(p.get("id").getAsString(), o.get("created").getAsLong());
                            }
                        }
                    }
                }
                break;
            case "shop": {
                String shopId = c.need("shopId");
                boolean hidden = "true".equals(c.str("showHidden"));
                Predicate<JsonObject> matchesQuery = query(st, c);
                for (JsonObject p : st.products.values()) {
                    if (shopId.equals(s(p, "shopId")) && !b(p, "deleted") && (hidden
                            ? b(p, "hidden") && p.get("moderationState").getAsInt() == 1 : visible(p)) && matchesQuery.test(p)) {
                        list.add(p);
                    }
                }
                break;
            }
            case "personal": {
                Map<String, Long> followed = st.follows.getOrDefault(c.userId(), new LinkedHashMap<>());
                for (JsonObject p : st.products.values()) {
                    if (visible(p) && followed.containsKey(s(p, "shopId"))) {
                        list.add(p);
                    }
                }
                break;
            }
            case "selection": {
                for (JsonObject sel : st.selections) {
                    if (sel.get("hashTag").getAsString().equalsIgnoreCase(String.valueOf(c.str("hashTag")))) {
                        for (String id : Store.strings(sel.get("advIds"))) {
                            JsonObject p = st.products.get(id);
                            if (p != null && visible(p)) {
                                list.add(p);
                            }
                        }
                    }
                }
                break;
            }
            case "promotions": {
                boolean soon = "SOON".equalsIgnoreCase(c.str("promotionType"));
                for (JsonObject promo : st.promotions) {
                    long from = promo.get("started").getAsLong();
                    long to = promo.get("finished").getAsLong();
                    boolean match = soon ? from > now : from <= now && now < to;
                    JsonObject p = st.products.get(s(promo, "advId"));
                    if (match && p != null && visible(p)) {
                        list.add(p);
                    }
                }
                break;
            }
            default:
                list = search(st, c, kind, true);
                break;
        }
        if (!kind.equals("promotions") && !kind.equals("selection") && !kind.equals("favorites")) {
            sort(st, c, list, kind);
        }
        int from = (int) Math.max(0, c.num("from", 0));
        int size = (int) c.num("size", c.num("limit", 20));
        JsonArray results = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            JsonObject p = list.get(i);
            String id = p.get("id").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("added", added.getOrDefault(id, p.get("created").getAsLong()));
            JsonObject promo = currentPromotion(st, id);
            if (kind.equals("promotions") && "SOON".equalsIgnoreCase(c.str("promotionType"))) {
                for (JsonObject pr : st.promotions) {
                    if (pr.get("advId").getAsString().equals(id) && pr.get("started").getAsLong() > now) {
                        promo = pr;
                    }
                }
            }
            if (promo != null) {
                item.addProperty("promoId", promo.get("id").getAsString());
            }
            Double distance = distance(st, c, p);
            if (distance != null) {
                item.addProperty("distance", distance);
            }
            results.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    /** Visible products matching the request's category, text, price and (if withAttributes) attributes. */
    private static List<JsonObject> search(Store st, Ctx c, String kind, boolean withAttributes) {
        Double costFrom = c.dbl("costFrom");
        Double costTo = c.dbl("costTo");
        JsonObject attrs = withAttributes ? c.obj("attributes") : null;
        Set<Integer> interestCategories = new LinkedHashSet<>();
        if (kind.equals("interested") && c.user != null) {
            for (String id : Store.strings(c.user.get("interests"))) {
                for (JsonObject interest : st.interests) {
                    if (interest.get("id").getAsString().equals(id)) {
                        for (JsonElement cat : interest.getAsJsonArray("categories")) {
                            interestCategories.add(cat.getAsInt());
                        }
                    }
                }
            }
        }
        Predicate<JsonObject> matchesQuery = query(st, c);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : st.products.values()) {
            int cat = p.get("categoryId").getAsInt();
            if (!visible(p) || !matchesQuery.test(p)
                    || costFrom != null && price(st, p) < costFrom
                    || costTo != null && price(st, p) > costTo
                    || !interestCategories.isEmpty() && !interestCategories.contains(cat)
                    || attrs != null && !matchesAttributes(p, attrs)) {
                continue;
            }
            list.add(p);
        }
        return list;
    }

    /**
     * Whether a product lies in the request's categoryId (or below it) and its title or description
     * holds its searchText; the request is read once.
     */
    private static Predicate<JsonObject> query(Store st, Ctx c) {
        Long categoryId = c.str("categoryId") == null ? null : c.num("categoryId", -1);
        String text = c.str("searchText") == null ? null : c.str("searchText").trim().toLowerCase();
        return p -> (categoryId == null || categoryId < 0 || inCategory(st, p.get("categoryId").getAsInt(), categoryId.intValue()))
                && (text == null || text.isEmpty() || (s(p, "title") + " " + s(p, "description")).toLowerCase().contains(text));
    }

    /** Some SKU of the product has, for every key asked, one of the values asked. */
    private static boolean matchesAttributes(JsonObject p, JsonObject attrs) {
        for (JsonElement e : p.getAsJsonArray("skus")) {
            JsonObject sku = e.getAsJsonObject();
            boolean all = true;
            for (Map.Entry<String, JsonElement> want : attrs.entrySet()) {
                List<String> values = Store.strings(want.getValue());
                if (!values.isEmpty() && !values.contains(s(sku, want.getKey()))) {
                    all = false;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static void sort(Store st, Ctx c, List<JsonObject> list, String kind) {
        String field = c.str("sortField");
        Comparator<JsonObject> by;
        if (kind.equals("nearby") || "NEARBY".equals(field)) {
            by = Comparator.comparingDouble(p -> {
                Double d = distance(st, c, p);
                return d == null ? Double.MAX_VALUE : d;
            });
        } else if ("COST".equals(field)) {
            by = Comparator.comparingDouble(p -> price(st, p));
        } else if ("POPULAR".equals(field)) {
            by = Comparator.comparingLong(p -> likeAmount(st, p));
        } else if ("ORDER_COUNT".equals(field)) {
            by = Comparator.comparingLong(p -> p.has("orders") ? p.get("orders").getAsLong() : 0);
        } else {
            by = Comparator.comparingLong((JsonObject p) -> p.get("created").getAsLong()).reversed();
            field = null;
        }
        if (field != null && "DESC".equalsIgnoreCase(c.str("sortOrder"))) {
            by = by.reversed();
        }
        list.sort(by.thenComparing(p -> p.get("id").getAsString()));
    }

    /** Distance in metres (as the app's FormatHelper reads it) from the request's location to the product's shop, if both are known. */
    private static Double distance(Store st, Ctx c, JsonObject p) {
        JsonObject loc = c.obj("location");
        String lat = loc != null ? s(loc, "lat") : c.str("lat");
        String lon = loc != null ? s(loc, "lon") : c.str("lon");
        JsonObject shop = st.shops.get(s(p, "shopId"));
        if (lat == null || lon == null || shop == null || shop.getAsJsonArray("addresses").size() == 0) {
            return null;
        }
        JsonObject a = shop.getAsJsonArray("addresses").get(0).getAsJsonObject();
        double la1 = Math.toRadians(Double.parseDouble(lat.replace(",", "")));
        double lo1 = Math.toRadians(Double.parseDouble(lon.replace(",", "")));
        double la2 = Math.toRadians(a.get("lat").getAsDouble());
        double lo2 = Math.toRadians(a.get("lon").getAsDouble());
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
        return (double) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    // ---- offers, selections, filters ----

    private static JsonElement offers(Store st, Ctx c) {
        Set<String> positions = new LinkedHashSet<>();
        JsonElement asked = c.body.get("positions");
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement e : asked.getAsJsonArray()) {
                positions.add(s(e.getAsJsonObject(), "positionType"));
            }
        }
        JsonArray results = new JsonArray();
        for (JsonObject offer : st.offers) {
            if (!positions.isEmpty() && !positions.contains(s(offer, "positionType"))) {
                continue;
            }
            JsonObject o = offer.deepCopy();
            o.remove("pic");
            o.add("pic", st.pic(s(offer, "pic")));
            o.addProperty("active", true);
            o.addProperty("carouselSupported", true);
            o.addProperty("activeFrom", System.currentTimeMillis() - 86400000L);
            o.addProperty("activeTo", System.currentTimeMillis() + 30 * 86400000L);
            results.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    private static JsonElement selections(Store st) {
        JsonArray result = new JsonArray();
        for (JsonObject sel : st.selections) {
            JsonObject o = new JsonObject();
            o.addProperty("hashTag", s(sel, "hashTag"));
            o.addProperty("title", s(sel, "title"));
            o.addProperty("description", s(sel, "description"));
            JsonObject typed = new JsonObject();
            typed.add("picture", st.pic(s(sel, "pic")));
            typed.addProperty("type", "COVER");
            JsonArray pics = new JsonArray();
            pics.add(typed);
            o.add("pics", pics);
            result.add(o);
        }
        return result;
    }

    /** SingleAttribute {key, name, description, value{value,type}, text} for a dictionary value. */
    static JsonObject single(Store st, String key, String value) {
        JsonObject attr = st.attributes.get(key);
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        JsonObject text = new JsonObject();
        text.addProperty("text", value);
        JsonObject v = new JsonObject();
        v.addProperty("value", value);
        v.addProperty("type", attr == null ? "ENUM" : s(attr, "type"));
        if (attr != null) {
            o.add("name", attr.get("name"));
            o.add("description", attr.get("description"));
            for (JsonElement e : attr.getAsJsonArray("values")) {
                if (value.equals(s(e.getAsJsonObject().getAsJsonObject("value"), "value"))) {
                    text = e.getAsJsonObject().getAsJsonObject("text");
                }
            }
        }
        o.add("value", v);
        o.add("text", text);
        return o;
    }

    private static JsonElement filters(Store st, Ctx c) {
        JsonObject selected = c.obj("attributes");
        Map<String, Set<String>> present = new LinkedHashMap<>();
        for (String key : st.attributes.keySet()) {
            present.put(key, new LinkedHashSet<>());
        }
        for (JsonObject p : search(st, c, "best", false)) {
            for (JsonElement e : p.getAsJsonArray("skus")) {
                for (Map.Entry<String, Set<String>> entry : present.entrySet()) {
                    String v = s(e.getAsJsonObject(), entry.getKey());
                    if (v != null) {
                        entry.getValue().add(v);
                    }
                }
            }
        }
        JsonArray filters = new JsonArray();
        for (Map.Entry<String, Set<String>> entry : present.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            List<String> chosen = selected == null ? new ArrayList<>() : Store.strings(selected.get(entry.getKey()));
            JsonArray values = new JsonArray();
            for (JsonElement dict : st.attributes.get(entry.getKey()).getAsJsonArray("values")) {
                String v = s(dict.getAsJsonObject().getAsJsonObject("value"), "value");
                if (entry.getValue().contains(v)) {
                    JsonObject a = single(st, entry.getKey(), v);
                    a.addProperty("active", chosen.contains(v));
                    values.add(a);
                }
            }
            JsonObject filter = new JsonObject();
            filter.addProperty("name", entry.getKey());
            filter.add("attributes", values);
            filters.add(filter);
        }
        JsonObject answer = new JsonObject();
        answer.add("filters", filters);
        return answer;
    }

    private static JsonElement categoryAttributes(Store st, int categoryId) {
        JsonObject cat = st.categories.get(categoryId);
        JsonArray result = new JsonArray();
        for (String key : Store.strings(cat == null ? null : cat.get("attributes"))) {
            result.add(st.attributes.get(key));
        }
        return result;
    }

    // ---- products ----

    /** ProductSkuFullResponse (full) or, for a cart item, ProductSkuResponse of the given SKU. */
    static JsonObject card(Store st, JsonObject p, String viewer, boolean full, String skuId) {
        String id = p.get("id").getAsString();
        JsonObject shop = st.shops.get(s(p, "shopId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("owner", s(p, "shopId"));
        o.addProperty("created", p.get("created").getAsLong());
        o.addProperty("lastUpdated", p.get("lastUpdated").getAsLong());
        o.addProperty("title", s(p, "title"));
        o.addProperty("description", s(p, "description"));
        o.add("cost", Store.money(p.get("price").getAsDouble()));
        JsonArray pics = new JsonArray();
        for (String pic : Store.strings(p.get("pics"))) {
            pics.add(st.pic(pic));
        }
        o.add("pics", pics);
        if (shop != null) {
            if (shop.getAsJsonArray("addresses").size() > 0) {
                JsonObject a = shop.getAsJsonArray("addresses").get(0).getAsJsonObject();
                o.add("lat", a.get("lat"));
                o.add("lon", a.get("lon"));
            }
            o.addProperty("shopName", s(shop, "name"));
            o.addProperty("shopPhone", s(shop, "phone"));
            o.add("shopAvatarUrls", st.urls(s(shop, "avatar")));
            if (shop.has("paymentProvider")) {
                o.add("paymentProvider", shop.get("paymentProvider"));
            }
        }
        o.addProperty("hidden", b(p, "hidden"));
        o.addProperty("deleted", b(p, "deleted"));
        boolean delivered = false;
        for (JsonObject order : st.orders.values()) {
            if (s(order, "userId").equals(viewer) && order.get("status").getAsInt() == 4
                    && order.toString().contains("\"advId\":\"" + id + "\"")) {
                delivered = true;
            }
        }
        o.addProperty("delivered", delivered);
        o.addProperty("liked", viewer != null && st.set(st.likes, viewer).contains(id));
        o.addProperty("favorite", viewer != null && st.set(st.favorites, viewer).contains(id));
        o.addProperty("likeAmount", likeAmount(st, p));
        o.addProperty("categoryId", p.get("categoryId").getAsInt());
        o.addProperty("moderationState", p.get("moderationState").getAsInt());
        o.addProperty("country", "RU");
        JsonArray promos = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject promo : st.promotions) {
            if (promo.get("advId").getAsString().equals(id) && promo.get("finished").getAsLong() > now) {
                JsonObject pr = new JsonObject();
                JsonObject promoId = new JsonObject();
                promoId.addProperty("id", s(promo, "id"));
                pr.add("promotionId", promoId);
                pr.add("cost", Store.money(promo.get("price").getAsDouble()));
                pr.add("started", promo.get("started"));
                pr.add("finished", promo.get("finished"));
                promos.add(pr);
            }
        }
        o.add("promotions", promos);
        if (full) {
            JsonObject sku = sku(st, p);
            o.add("sku", sku.get("sku"));
            o.add("skuVendorCode", sku.get("skuVendorCode"));
            o.add("attributes", sku.get("attributes"));
        } else {
            JsonObject found = null;
            for (JsonElement e : p.getAsJsonArray("skus")) {
                if (s(e.getAsJsonObject(), "id").equals(skuId)) {
                    found = e.getAsJsonObject();
                }
            }
            o.addProperty("sku", skuId);
            o.addProperty("skuLatest", found != null);
            JsonArray attrs = new JsonArray();
            if (found != null) {
                o.addProperty("vendorCode", found.has("vendorCode") ? s(found, "vendorCode") : skuId);
                for (String key : st.attributes.keySet()) {
                    if (found.has(key)) {
                        attrs.add(single(st, key, s(found, key)));
                    }
                }
            }
            o.add("attributes", attrs);
        }
        return o;
    }

    /** SkuResponse {sku:[ids], skuVendorCode:{id:code}, attributes:[{attribute, sku:[ids]}]}. */
    static JsonObject sku(Store st, JsonObject p) {
        JsonArray ids = new JsonArray();
        JsonObject codes = new JsonObject();
        Map<String, List<String>> byValue = new LinkedHashMap<>();
        for (JsonElement e : p.getAsJsonArray("skus")) {
            JsonObject sku = e.getAsJsonObject();
            String id = s(sku, "id");
            ids.add(new JsonPrimitive(id));
            codes.addProperty(id, sku.has("vendorCode") ? s(sku, "vendorCode") : id);
            for (String key : st.attributes.keySet()) {
                if (sku.has(key)) {
                    byValue.computeIfAbsent(key + "\u0000" + s(sku, key), k -> new ArrayList<>()).add(id);
                }
            }
        }
        JsonArray attrs = new JsonArray();
        for (Map.Entry<String, List<String>> entry : byValue.entrySet()) {
            String[] kv = entry.getKey().split("\u0000");
            JsonObject a = new JsonObject();
            a.add("attribute", single(st, kv[0], kv[1]));
            a.add("sku", Store.array(entry.getValue()));
            attrs.add(a);
        }
        JsonObject o = new JsonObject();
        o.add("sku", ids);
        o.add("skuVendorCode", codes);
        o.add("attributes", attrs);
        return o;
    }

    /** The signed-in user's shop, or 403. */
    static JsonObject ownShop(Store st, Ctx c, String shopId) {
        JsonObject shop = shopById(st, shopId);
        if (!Store.strings(c.account().get("shopIds")).contains(shopId)) {
            throw new ApiError(403, BackendServer.INVALID_PARAMETER, "Not your shop");
        }
        return shop;
    }

    private static JsonObject ownProduct(Store st, Ctx c, String id) {
        JsonObject p = product(st, id);
        ownShop(st, c, s(p, "shopId"));
        return p;
    }

    /** SetProductSku {sku:{name:{attributes:{key:{value,type}}}}}: replaces the product's SKUs. */
    private static JsonElement setSku(Store st, Ctx c) {
        JsonObject p = ownProduct(st, c, c.g(1));
        JsonObject skus = c.obj("sku");
        if (skus == null) {
            throw new ApiError(400, BackendServer.INVALID_PARAMETER, "sku is required");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : skus.entrySet()) {
            JsonObject sku = new JsonObject();
            sku.addProperty("id", p.get("id").getAsString() + "-" + entry.getKey());
            sku.addProperty("vendorCode", entry.getKey());
            JsonObject attrs = entry.getValue().getAsJsonObject().getAsJsonObject("attributes");
            if (attrs != null) {
                for (Map.Entry<String, JsonElement> a : attrs.entrySet()) {
                    JsonElement v = a.getValue();
                    sku.addProperty(a.getKey(), v.isJsonObject() ? s(v.getAsJsonObject(), "value") : v.getAsString());
                }
            }
            list.add(sku);
        }
        p.add("skus", list);
        p.addProperty("lastUpdated", System.currentTimeMillis());
        return new JsonObject();
    }

    /** AddUpdateProduct: a SimpleProduct {id?, pictures, categoryId, title, description, shopId, hidden} + cost. */
    private static JsonElement updateProduct(Store st, Ctx c) {
        String id = c.str("id");
        JsonObject p;
        if (id == null || id.isEmpty()) {
            ownShop(st, c, c.need("shopId"));
            p = new JsonObject();
            id = st.nextId("p-new-");
            p.addProperty("id", id);
            p.addProperty("shopId", c.need("shopId"));
            p.addProperty("created", System.currentTimeMillis());
            p.addProperty("moderationState", 1);
            p.addProperty("deleted", false);
            JsonArray skus = new JsonArray();
            JsonObject sku = new JsonObject();
            sku.addProperty("id", id + "-default");
            skus.add(sku);
            p.add("skus", skus);
            p.addProperty("categoryId", 4);
            p.addProperty("price", 0);
            p.add("pics", new JsonArray());
            st.products.put(id, p);
        } else {
            p = ownProduct(st, c, id);
        }
        if (c.str("title") != null) {
            p.addProperty("title", c.str("title"));
        }
        if (c.str("description") != null) {
            p.addProperty("description", c.str("description"));
        }
        if (c.str("categoryId") != null) {
            p.addProperty("categoryId", (int) c.num("categoryId", 4));
        }
        if (c.body.get("pictures") != null) {
            p.add("pics", c.body.get("pictures"));
        }
        JsonElement cost = c.body.get("cost");
        if (cost != null && !cost.isJsonNull()) {
            p.addProperty("price", cost.isJsonObject() ? cost.getAsJsonObject().get("value").getAsDouble() : cost.getAsDouble());
        }
        p.addProperty("hidden", "true".equals(c.str("hidden")));
        p.addProperty("lastUpdated", System.currentTimeMillis());
        return card(st, p, c.userId(), false, null);
    }

    // ---- shops ----

    static JsonObject shop(Store st, JsonObject shop, String viewer) {
        String shopId = s(shop, "shopId");
        JsonObject o = new JsonObject();
        for (String key : new String[]{"name", "shopId", "userId", "avatar", "cover", "description", "phone",
                "paymentTypes", "deliveryTypes", "addresses", "country", "currency", "paymentDescription",
                "deliveryDescription", "paymentProvider"}) {
            if (shop.has(key)) {
                o.add(key, shop.get(key));
            }
        }
        o.add("avatarUrls", st.urls(s(shop, "avatar")));
        o.add("coverUrls", st.urls(s(shop, "cover")));
        int followers = 0;
        for (Map<String, Long> followed : st.follows.values()) {
            followers += followed.containsKey(shopId) ? 1 : 0;
        }
        o.addProperty("followersCount", followers);
        o.addProperty("isFollow", viewer != null && st.follows.getOrDefault(viewer, new LinkedHashMap<>()).containsKey(shopId));
        int all = 0, active = 0, hidden = 0, onReview = 0, rejected = 0;
        for (JsonObject p : st.products.values()) {
            if (shopId.equals(s(p, "shopId")) && !b(p, "deleted")) {
                int state = p.get("moderationState").getAsInt();
                all++;
                active += visible(p) ? 1 : 0;
                hidden += b(p, "hidden") && state == 1 ? 1 : 0;
                onReview += state == 0 ? 1 : 0;
                rejected += state == 2 ? 1 : 0;
            }
        }
        o.addProperty("advCount", all);
        o.addProperty("activeAdvCount", active);
        o.addProperty("hiddenAdvCount", hidden);
        o.addProperty("onReviewAdvCount", onReview);
        o.addProperty("rejectedAdvCount", rejected);
        int orders = 0;
        for (JsonObject order : st.orders.values()) {
            orders += shopId.equals(s(order, "shopId")) ? 1 : 0;
        }
        o.addProperty("orderCount", orders);
        o.addProperty("deleted", false);
        return o;
    }

    private static JsonElement updateShop(Store st, Ctx c) {
        JsonObject in = c.obj("shop");
        if (in == null) {
            in = c.body;
        }
        JsonObject shop = ownShop(st, c, s(in, "shopId") != null ? s(in, "shopId") : Store.strings(c.account().get("shopIds")).get(0));
        for (String key : new String[]{"name", "avatar", "cover", "description", "phone", "paymentTypes",
                "deliveryTypes", "paymentDescription", "deliveryDescription", "paymentProvider"}) {
            if (in.has(key) && !in.get(key).isJsonNull()) {
                shop.add(key, in.get(key));
            }
        }
        if (c.body.has("paymentProvider")) {
            shop.add("paymentProvider", c.body.get("paymentProvider"));
        }
        if (in.has("addresses") && in.get("addresses").isJsonArray()) {
            JsonArray addresses = new JsonArray();
            for (JsonElement e : in.getAsJsonArray("addresses")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                if (!a.has("id") || a.get("id").isJsonNull()) {
                    JsonObject id = new JsonObject();
                    id.addProperty("addedTime", st.nextId(String.valueOf(System.currentTimeMillis())));
                    id.addProperty("shopId", s(shop, "shopId"));
                    a.add("id", id);
                }
                addresses.add(a);
            }
            shop.add("addresses", addresses);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("shopId", s(shop, "shopId"));
        return answer;
    }

    /** Multipart upload: keeps the "file" part's bytes, answers ImageIdResponse{imageId, urls}. */
    private static JsonElement upload(Store st, Ctx c) {
        byte[] raw = c.raw == null ? new byte[0] : c.raw;
        byte[] file = raw;
        String text = new String(raw, java.nio.charset.StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        if (start >= 0) {
            int end = text.indexOf("\r\n--", start + 4);
            file = java.util.Arrays.copyOfRange(raw, start + 4, end > 0 ? end : raw.length);
        }
        if (file.length == 0) {
            throw new ApiError(400, BackendServer.INVALID_PARAMETER, "file is required");
        }
        String id = st.putImage(file);
        JsonObject o = new JsonObject();
        o.addProperty("imageId", id);
        o.add("urls", st.urls(id));
        return o;
    }
}
