/*
 * Stand-in for the marketplace backend, which can't be had here: carts (per user and shop, counts,
 * delivery/payment type, address, comment), checkout into orders, order statuses and counts, the
 * payment gateway (answers unpaid unless a test sets it paid) and the seller's wallet.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.backend.BackendServer.ApiError;
import static stub.backend.BackendServer.Ctx;
import static stub.backend.Store.b;
import static stub.backend.Store.s;

/** Cart, order, payment and wallet endpoints. */
final class OrderApi {

    /** Order status codes, as the app's OrderStatus enum numbers them. */
    static final List<String> STATUSES = Arrays.asList("", "NEW", "CONFIRMED", "IN_TRANSIT", "DELIVERED",
            "CANCELED", "PAYMENT_CHECK", "PAID", "SHIPPING");
    static final int PICKUP = 1, COURIER = 2, CASH = 1, BANK_CARD = 2;

    private OrderApi() {
    }

    static void register(BackendServer server) {
        Store st = server.store;
        server.on("POST", "/beta/cart/?", c -> cartJson(st, c.userId()));
        server.on("POST", "/beta/cart/add/?", c -> {
            JsonObject item = item(st, c, true);
            item.addProperty("amount", item.get("amount").getAsInt() + (int) Math.max(1, c.num("amount", 1)));
            return count(item);
        });
        server.on("POST", "/beta/cart/set_count/?", c -> {
            JsonObject item = item(st, c, true);
            int count = (int) c.num("count", 1);
            if (count <= 0) {
                remove(st, c);
                item.addProperty("amount", 0);
            } else {
                item.addProperty("amount", count);
            }
            return count(item);
        });
        server.on("POST", "/beta/cart/remove/?", c -> {
            remove(st, c);
            JsonObject o = new JsonObject();
            o.addProperty("count", 0);
            return o;
        });
        server.on("POST", "/beta/cart/address/?", c -> {
            String id = c.need("addressId");
            if (findAddress(c.user, id) == null) {
                throw new ApiError(404, BackendServer.USER_ADDRESS_NOT_FOUND, "No address " + id);
            }
            shopCart(st, c.userId(), c.need("shopId")).addProperty("profileAddressId", id);
            return new JsonObject();
        });
        server.on("POST", "/beta/cart/delivery_type/?", c -> {
            int type = type(c.need("deliveryType"), "PICKUP", "COURIER");
            shopCart(st, c.userId(), c.need("shopId")).addProperty("deliveryType", type);
            return new JsonObject();
        });
        server.on("POST", "/beta/cart/payment_type/?", c -> {
            int type = type(c.need("paymentType"), "CASH", "BANK_CARD");
            shopCart(st, c.userId(), c.need("shopId")).addProperty("paymentType", type);
            return new JsonObject();
        });
        server.on("POST", "/beta/cart/comment/?", c -> {
            shopCart(st, c.userId(), c.need("shopId")).addProperty("comment", c.str("comment"));
            return new JsonObject();
        });
        server.on("POST", "/beta/order/checkout/?", c -> checkout(st, c));
        server.on("POST", "/beta/order/checkout/now/?", c -> checkoutNow(st, c));
        server.on("POST", "/beta/order/([^/]+)/pay/?", c -> {
            JsonObject order = ownOrder(st, c, c.g(1));
            if (b(order, "paid")) {
                throw new ApiError(400, BackendServer.ORDER_ALREADY_PAID, "Already paid");
            }
            if (order.get("paymentType").getAsInt() != BANK_CARD || order.get("status").getAsInt() == 5
                    || !st.shops.get(s(order, "shopId")).has("paymentProvider")) {
                throw new ApiError(400, BackendServer.ORDER_NOT_PAYABLE, "Not payable online");
            }
            JsonObject o = new JsonObject();
            o.addProperty("location", st.baseUrl() + "/payment/page/" + s(order, "orderId"));
            return o;
        });
        server.on("POST", "/beta/order/([^/]+)/client_payment_success/?", c -> {
            ownOrder(st, c, c.g(1));
            gatewayPay(st, c.g(1));
            return new JsonObject();
        });
        server.on("POST", "/beta/customers/orders/([^/]+)/cancel/?", c -> {
            JsonObject order = ownOrder(st, c, c.g(1));
            setStatus(st, order, 5);
            order.addProperty("cancelReason", c.str("orderCancelReason"));
            return new JsonPrimitive("");
        });
        server.on("POST", "/beta/order/status/?", c -> {
            JsonObject order = ownOrder(st, c, c.need("orderId"));
            int status = STATUSES.indexOf(c.need("orderStatus"));
            boolean seller = Store.strings(c.user.get("shopIds")).contains(s(order, "shopId"));
            if (status <= 0 || !seller && status != 4 && status != 5) {
                throw new ApiError(400, BackendServer.NOT_AVAILABLE_TRANSITION, "Not allowed");
            }
            setStatus(st, order, status);
            return orderJson(st, order);
        });
        server.on("POST", "/beta/order/?", c -> orderJson(st, ownOrder(st, c, c.need("id"))));
        server.on("POST", "/beta/search/orders/?", c -> searchOrders(st, c));
        server.on("POST", "/beta/search/orders/count/?", c -> {
            JsonObject counts = new JsonObject();
            for (JsonObject order : visibleOrders(st, c)) {
                String key = order.get("status").getAsString();
                JsonObject count = counts.has(key) ? counts.getAsJsonObject(key) : new JsonObject();
                count.addProperty("count", (count.has("count") ? count.get("count").getAsInt() : 0) + 1);
                boolean unread = TalkApi.unread(st, viewer(c), s(order, "orderId")) > 0;
                count.addProperty("unread", (count.has("unread") && count.get("unread").getAsBoolean()) || unread);
                counts.add(key, count);
            }
            return counts;
        });
        server.on("GET", "/beta/wallet/?", c -> wallet(st, c));
        server.on("GET", "/beta/wallet/tx/?", c -> wallet(st, c).getAsJsonObject().remove("_tx"));
        server.on("GET", "/beta/wallet/withdraw/([^/]+)/?", c -> new JsonObject());
        server.on("POST", "/beta/wallet/withdraw_details/?", c -> {
            JsonObject w = ownWallet(st, c);
            JsonObject d = new JsonObject();
            d.addProperty("withdrawType", c.need("withdrawType"));
            d.addProperty("chinaBankAccount", c.str("chinaBankAccount"));
            d.addProperty("chinaBankName", c.str("chinaBankName"));
            d.addProperty("chinaBankHolderName", c.str("chinaBankHoldername"));
            d.addProperty("alipayAccount", c.str("alipayAccount"));
            d.addProperty("currency", "RUB");
            w.add("details", d);
            return new JsonObject();
        });
        server.on("PUT", "/beta/wallet/withdraw/?", c -> {
            JsonObject w = ownWallet(st, c);
            double amount = c.dbl("amount") == null ? 0 : c.dbl("amount");
            if (!w.has("details")) {
                throw new ApiError(400, BackendServer.NO_WITHDRAW_DETAILS, "No withdraw details");
            }
            // balance.withdraw is the amount available to withdraw (the app checks against it).
            if (amount <= 0 || amount > w.get("withdraw").getAsDouble()) {
                throw new ApiError(400, BackendServer.INVALID_PARAMETER, "Bad amount");
            }
            w.addProperty("withdraw", w.get("withdraw").getAsDouble() - amount);
            addTx(st, w, "WITHDRAW", -amount, null, "Вывод средств");
            return new JsonObject();
        });
    }

    // ---- cart ----

    static JsonObject shopCart(Store st, String userId, String shopId) {
        CatalogApi.shopById(st, shopId);
        return st.carts.computeIfAbsent(userId, k -> new LinkedHashMap<>()).computeIfAbsent(shopId, k -> {
            JsonObject cart = new JsonObject();
            JsonObject id = new JsonObject();
            id.addProperty("userId", userId);
            id.addProperty("shopId", shopId);
            cart.add("id", id);
            cart.addProperty("deliveryType", 0);
            cart.addProperty("paymentType", 0);
            cart.add("skuItems", new JsonArray());
            cart.add("promotionIds", new JsonArray());
            return cart;
        });
    }

    /** The cart line of the request's advId/skuId (created with amount 0 if create). */
    private static JsonObject item(Store st, Ctx c, boolean create) {
        JsonObject p = CatalogApi.product(st, c.need("advId"));
        String skuId = c.need("skuId");
        if (!p.getAsJsonArray("skus").toString().contains("\"id\":\"" + skuId + "\"")) {
            throw new ApiError(400, BackendServer.SKU_TO_ADV_IS_INCONSISTENT, "SKU " + skuId + " is not of " + s(p, "id"));
        }
        JsonArray items = shopCart(st, c.userId(), s(p, "shopId")).getAsJsonArray("skuItems");
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (s(item, "advId").equals(s(p, "id")) && s(item, "skuId").equals(skuId)) {
                return item;
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("advId", s(p, "id"));
        item.addProperty("skuId", skuId);
        item.addProperty("amount", 0);
        if (create) {
            items.add(item);
            JsonObject promo = CatalogApi.currentPromotion(st, s(p, "id"));
            JsonArray promos = shopCart(st, c.userId(), s(p, "shopId")).getAsJsonArray("promotionIds");
            if (promo != null && !promos.contains(promo.get("id"))) {
                promos.add(promo.get("id"));
            }
        }
        return item;
    }

    private static void remove(Store st, Ctx c) {
        Map<String, JsonObject> carts = st.carts.getOrDefault(c.userId(), new LinkedHashMap<>());
        for (JsonObject cart : carts.values()) {
            JsonArray items = cart.getAsJsonArray("skuItems");
            for (int i = items.size() - 1; i >= 0; i--) {
                JsonObject item = items.get(i).getAsJsonObject();
                if (s(item, "advId").equals(c.need("advId")) && s(item, "skuId").equals(c.need("skuId"))) {
                    items.remove(i);
                }
            }
        }
        carts.values().removeIf(cart -> cart.getAsJsonArray("skuItems").size() == 0);
    }

    private static JsonObject count(JsonObject item) {
        JsonObject o = new JsonObject();
        o.addProperty("count", item.get("amount").getAsInt());
        return o;
    }

    static JsonObject cartJson(Store st, String userId) {
        JsonArray carts = new JsonArray();
        for (JsonObject cart : st.carts.getOrDefault(userId, new LinkedHashMap<>()).values()) {
            if (cart.getAsJsonArray("skuItems").size() > 0) {
                carts.add(cart);
            }
        }
        JsonObject o = new JsonObject();
        o.add("carts", carts);
        o.addProperty("timestamp", System.currentTimeMillis());
        return o;
    }

    private static int type(String value, String one, String two) {
        if (value.equals(one) || value.equals("1")) {
            return 1;
        }
        if (value.equals(two) || value.equals("2")) {
            return 2;
        }
        throw new ApiError(400, BackendServer.INVALID_PARAMETER, "Unknown type " + value);
    }

    static JsonObject findAddress(JsonObject user, String added) {
        for (JsonElement e : user.getAsJsonArray("addresses")) {
            if (added != null && added.equals(s(e.getAsJsonObject().getAsJsonObject("id"), "added"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- checkout ----

    /** An anonymous buyer's registerInfo turns the session's user into a customer with its address. */
    private static JsonObject register(Store st, Ctx c, JsonObject cart) {
        JsonObject info = c.obj("registerInfo");
        if (info == null || !"ANONYMOUS".equals(s(c.user, "role"))) {
            return null;
        }
        c.user.addProperty("role", "CUSTOMER");
        c.user.addProperty("name", s(info, "name"));
        for (String key : new String[]{"phoneNumber", "email"}) {
            String v = s(info, key);
            if (v != null && !v.isEmpty() && st.findAccount(v) == null) {
                c.user.addProperty(key.equals("email") ? "email" : "phone", Store.contactKey(v));
            }
        }
        JsonObject address = info.has("userProfileAddress") && info.get("userProfileAddress").isJsonObject()
                ? info.getAsJsonObject("userProfileAddress") : null;
        if (address != null) {
            address.remove("id");
            JsonObject saved = st.address(c.userId(), address);
            c.user.getAsJsonArray("addresses").add(saved);
            if (cart != null) {
                cart.addProperty("profileAddressId", s(saved.getAsJsonObject("id"), "added"));
            }
            return saved;
        }
        return null;
    }

    private static JsonElement checkout(Store st, Ctx c) {
        String shopId = c.need("shopId");
        JsonObject cart = st.carts.getOrDefault(c.userId(), new LinkedHashMap<>()).get(shopId);
        if (cart == null || cart.getAsJsonArray("skuItems").size() == 0) {
            throw new ApiError(400, BackendServer.INVALID_PARAMETER, "Cart of shop " + shopId + " is empty");
        }
        register(st, c, cart);
        JsonObject order = makeOrder(st, c, shopId, cart.getAsJsonArray("skuItems"), cart.get("deliveryType").getAsInt(),
                cart.get("paymentType").getAsInt(), s(cart, "profileAddressId"), s(cart, "comment"));
        st.carts.get(c.userId()).remove(shopId);
        return orderJson(st, order);
    }

    private static JsonElement checkoutNow(Store st, Ctx c) {
        JsonObject p = CatalogApi.product(st, c.need("advId"));
        JsonObject item = new JsonObject();
        item.addProperty("advId", s(p, "id"));
        item.addProperty("skuId", c.need("skuId"));
        item.addProperty("amount", (int) Math.max(1, c.num("amount", 1)));
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject saved = register(st, c, null);
        JsonObject address = c.obj("deliveryAddress");
        String addressId = saved != null ? s(saved.getAsJsonObject("id"), "added") : s(address, "added");
        int delivery = c.str("deliveryType") == null ? 0 : type(c.str("deliveryType"), "PICKUP", "COURIER");
        int payment = c.str("paymentType") == null ? 0 : type(c.str("paymentType"), "CASH", "BANK_CARD");
        return orderJson(st, makeOrder(st, c, s(p, "shopId"), items, delivery, payment, addressId, c.str("comment")));
    }

    private static JsonObject makeOrder(Store st, Ctx c, String shopId, JsonArray items, int delivery, int payment,
                                        String addressId, String comment) {
        JsonObject shop = CatalogApi.shopById(st, shopId);
        if (delivery == 0 || !Store.strings(shop.get("deliveryTypes")).contains(String.valueOf(delivery))) {
            throw new ApiError(400, BackendServer.DELIVERY_TYPE_MISSING, "Choose a delivery type");
        }
        if (payment == 0 || !Store.strings(shop.get("paymentTypes")).contains(String.valueOf(payment))) {
            throw new ApiError(400, BackendServer.PAYMENT_TYPE_MISSING, "Choose a payment type");
        }
        JsonObject address = null;
        if (delivery == COURIER) {
            if (addressId == null || addressId.isEmpty()) {
                throw new ApiError(400, BackendServer.ADDRESS_MISSING, "Choose an address");
            }
            address = findAddress(c.user, addressId);
            if (address == null) {
                throw new ApiError(400, BackendServer.USER_ADDRESS_NOT_FOUND, "No address " + addressId);
            }
        }
        JsonArray lines = new JsonArray();
        double total = 0;
        int count = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = st.products.get(s(item, "advId"));
            if (p == null || b(p, "deleted") || b(p, "hidden")) {
                throw new ApiError(400, BackendServer.DELETED_ADV_IN_CART, "Product " + s(item, "advId") + " is gone");
            }
            if (!p.getAsJsonArray("skus").toString().contains("\"id\":\"" + s(item, "skuId") + "\"")) {
                throw new ApiError(400, BackendServer.SKU_TO_ADV_IS_INCONSISTENT, "SKU " + s(item, "skuId") + " is gone");
            }
            JsonObject line = item.deepCopy();
            line.addProperty("price", CatalogApi.price(st, p));
            lines.add(line);
            total += CatalogApi.price(st, p) * item.get("amount").getAsInt();
            count += item.get("amount").getAsInt();
            if (p.has("orders")) {
                p.addProperty("orders", p.get("orders").getAsLong() + item.get("amount").getAsInt());
            }
        }
        JsonObject order = new JsonObject();
        String orderId = st.nextId("order-");
        order.addProperty("orderId", orderId);
        order.addProperty("orderNum", String.valueOf(100000 + st.orders.size() + 1));
        order.addProperty("userId", c.userId());
        order.addProperty("shopId", shopId);
        order.addProperty("created", System.currentTimeMillis());
        order.addProperty("updated", System.currentTimeMillis());
        order.addProperty("status", 1);
        order.addProperty("deliveryType", delivery);
        order.addProperty("paymentType", payment);
        order.add("items", lines);
        order.addProperty("total", total);
        order.addProperty("totalItems", count);
        order.addProperty("comment", comment);
        order.addProperty("paid", false);
        if (address != null) {
            order.add("address", address.deepCopy());
        }
        st.orders.put(orderId, order);
        return order;
    }

    // ---- orders ----

    /** The order, if the user bought it or owns its shop. */
    static JsonObject ownOrder(Store st, Ctx c, String orderId) {
        JsonObject order = st.orders.get(orderId);
        if (order == null || !s(order, "userId").equals(c.userId())
                && !Store.strings(c.user.get("shopIds")).contains(s(order, "shopId"))) {
            throw new ApiError(404, BackendServer.INVALID_PARAMETER, "No order " + orderId);
        }
        return order;
    }

    private static void setStatus(Store st, JsonObject order, int status) {
        int current = order.get("status").getAsInt();
        if (current == 4 || current == 5) {
            throw new ApiError(400, BackendServer.IS_FINAL_STATUS, "Order is " + STATUSES.get(current));
        }
        order.addProperty("status", status);
        order.addProperty("updated", System.currentTimeMillis());
        if (status == 4) {
            JsonObject w = st.wallets.computeIfAbsent(s(order, "shopId"), k -> {
                JsonObject n = new JsonObject();
                n.addProperty("shopId", k);
                n.addProperty("deposit", 0);
                n.addProperty("withdraw", 0);
                n.addProperty("awaiting", 0);
                n.addProperty("pending", 0);
                n.addProperty("paid", 0);
                n.add("tx", new JsonArray());
                return n;
            });
            double total = order.get("total").getAsDouble();
            w.addProperty("deposit", w.get("deposit").getAsDouble() + total);
            w.addProperty("paid", w.get("paid").getAsDouble() + total);
            addTx(st, w, "RELEASE", total, order, "Заказ " + s(order, "orderNum"));
        }
    }

    /** The gateway stand-in: pays the order only when a test has set it paid. */
    static boolean gatewayPay(Store st, String orderId) {
        JsonObject order = st.orders.get(orderId);
        if (order == null || !st.paid) {
            return false;
        }
        if (!b(order, "paid")) {
            order.addProperty("paid", true);
            int status = order.get("status").getAsInt();
            if (status == 1 || status == 6) {
                order.addProperty("status", 7);
            }
        }
        return true;
    }

    private static String viewer(Ctx c) {
        String shopId = c.str("shopId");
        return shopId != null ? shopId : c.userId();
    }

    private static List<JsonObject> visibleOrders(Store st, Ctx c) {
        String shopId = c.str("shopId");
        if (shopId != null) {
            CatalogApi.ownShop(st, c, shopId);
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject order : st.orders.values()) {
            if (shopId != null ? shopId.equals(s(order, "shopId")) : c.userId().equals(s(order, "userId"))) {
                result.add(order);
            }
        }
        return result;
    }

    private static JsonElement searchOrders(Store st, Ctx c) {
        List<String> statuses = Store.strings(c.body.get("statuses"));
        String query = c.str("query") == null ? "" : c.str("query").toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : visibleOrders(st, c)) {
            String status = STATUSES.get(order.get("status").getAsInt());
            if ((statuses.isEmpty() || statuses.contains(status))
                    && (query.isEmpty() || orderJson(st, order).toString().toLowerCase().contains(query))) {
                list.add(order);
            }
        }
        String viewer = viewer(c);
        Comparator<JsonObject> by = "LAST_MESSAGE_DATE".equals(c.str("sortField"))
                ? Comparator.comparingLong(o -> TalkApi.lastMessage(st, viewer, s(o, "orderId")))
                : Comparator.comparingLong(o -> o.get("created").getAsLong());
        if (!"ASC".equals(c.str("sortType"))) {
            by = by.reversed();
        }
        list.sort(by);
        int from = (int) c.num("from", 0);
        int size = (int) c.num("size", 20);
        JsonArray results = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            JsonObject id = new JsonObject();
            id.addProperty("id", s(list.get(i), "orderId"));
            results.add(id);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        return o;
    }

    /** OrderResponse: the delivery address fields plus the order. */
    static JsonObject orderJson(Store st, JsonObject order) {
        JsonObject o = order.has("address") ? order.getAsJsonObject("address").deepCopy() : new JsonObject();
        JsonObject shop = st.shops.get(s(order, "shopId"));
        JsonObject user = st.users.get(s(order, "userId"));
        o.addProperty("created", order.get("created").getAsLong());
        o.addProperty("orderId", s(order, "orderId"));
        o.addProperty("orderNum", s(order, "orderNum"));
        o.addProperty("shopId", s(order, "shopId"));
        o.addProperty("shopName", s(shop, "name"));
        o.addProperty("shopAvatar", s(shop, "avatar"));
        o.add("shopAvatarUrls", st.urls(s(shop, "avatar")));
        o.addProperty("userId", s(order, "userId"));
        o.addProperty("userName", s(user, "name"));
        o.addProperty("userAvatar", s(user, "avatar"));
        o.add("userAvatarUrls", st.urls(s(user, "avatar")));
        o.addProperty("deliveryType", order.get("deliveryType").getAsInt());
        o.addProperty("paymentType", order.get("paymentType").getAsInt());
        o.addProperty("status", order.get("status").getAsInt());
        o.addProperty("totalItems", order.get("totalItems").getAsInt());
        o.add("sellerTotalPrice", Store.money(order.get("total").getAsDouble()));
        o.add("buyerTotalPrice", Store.money(order.get("total").getAsDouble()));
        o.addProperty("mHasShopOnlinePayment", shop != null && shop.has("paymentProvider"));
        o.addProperty("workflowType", 1);
        o.addProperty("onlinePayment", order.get("paymentType").getAsInt() == BANK_CARD);
        o.addProperty("paid", b(order, "paid"));
        o.addProperty("sellerComment", s(order, "comment"));
        o.addProperty("deliveryPhone", user == null ? null : s(user, "phone"));
        o.addProperty("deliveryOptionTitle", order.get("deliveryType").getAsInt() == COURIER ? "Курьер" : "Самовывоз");
        JsonArray items = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject p = st.products.get(s(line, "advId"));
            JsonObject card = CatalogApi.card(st, p, null, false, s(line, "skuId"));
            JsonObject item = new JsonObject();
            JsonObject id = new JsonObject();
            id.addProperty("orderId", s(order, "orderId"));
            id.addProperty("advId", s(line, "advId"));
            id.addProperty("skuId", s(line, "skuId"));
            item.add("id", id);
            item.addProperty("title", s(p, "title"));
            item.add("pics", card.get("pics"));
            item.addProperty("count", line.get("amount").getAsInt());
            item.add("buyerPrice", Store.money(line.get("price").getAsDouble()));
            item.add("sellerPrice", Store.money(line.get("price").getAsDouble()));
            item.add("vendorCode", card.get("vendorCode"));
            item.add("skuLatest", card.get("skuLatest"));
            item.add("attributes", card.get("attributes"));
            items.add(item);
        }
        o.add("items", items);
        return o;
    }

    // ---- wallet ----

    private static JsonObject ownWallet(Store st, Ctx c) {
        List<String> shopIds = Store.strings(c.account().get("shopIds"));
        if (shopIds.isEmpty()) {
            throw new ApiError(403, BackendServer.INVALID_PARAMETER, "No shop");
        }
        JsonObject w = st.wallets.get(shopIds.get(0));
        if (w == null) {
            w = new JsonObject();
            w.addProperty("shopId", shopIds.get(0));
            for (String key : new String[]{"deposit", "withdraw", "awaiting", "pending", "paid"}) {
                w.addProperty(key, 0);
            }
            w.add("tx", new JsonArray());
            st.wallets.put(shopIds.get(0), w);
        }
        return w;
    }

    /** WalletResponse (with the transaction list under "_tx" for the tx endpoint). */
    private static JsonElement wallet(Store st, Ctx c) {
        JsonObject w = ownWallet(st, c);
        JsonObject o = new JsonObject();
        o.addProperty("shopId", s(w, "shopId"));
        JsonObject balance = new JsonObject();
        balance.add("deposit", Store.money(w.get("deposit").getAsDouble()));
        balance.add("withdraw", Store.money(w.get("withdraw").getAsDouble()));
        o.add("balance", balance);
        JsonObject info = new JsonObject();
        info.add("awaiting", Store.money(w.get("awaiting").getAsDouble()));
        info.add("pending", Store.money(w.get("pending").getAsDouble()));
        info.add("paid", Store.money(w.get("paid").getAsDouble()));
        o.add("paymentInformation", info);
        if (w.has("details")) {
            o.add("walletWithdrawDetail", w.get("details"));
        }
        o.add("_tx", w.get("tx"));
        return o;
    }

    private static void addTx(Store st, JsonObject w, String type, double amount, JsonObject order, String text) {
        JsonObject tx = new JsonObject();
        tx.addProperty("txId", st.nextId("tx-"));
        tx.addProperty("txType", type);
        tx.add("amount", Store.money(amount));
        tx.addProperty("date", System.currentTimeMillis());
        tx.addProperty("description", text);
        if (order != null) {
            tx.addProperty("refId", s(order, "orderId"));
            tx.addProperty("orderNum", s(order, "orderNum"));
        }
        if (w.has("details") && "WITHDRAW".equals(type)) {
            tx.add("withdraw", w.get("details"));
        }
        w.getAsJsonArray("tx").add(tx);
    }
}
