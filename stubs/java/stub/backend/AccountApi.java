/*
 * Stand-in for the marketplace backend, which can't be had here: sessions (anonymous and real, by
 * the toboxkey cookie), accounts with passwords, the SMS/e-mail code service (codes kept for tests),
 * social sign-in, profiles, addresses, interests, likes, favourites, follows, push registration
 * and the address-suggestion service.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.backend.BackendServer.ApiError;
import static stub.backend.BackendServer.Ctx;
import static stub.backend.Store.b;
import static stub.backend.Store.s;

/** Auth, profile and social endpoints. */
final class AccountApi {

    private AccountApi() {
    }

    static void register(BackendServer server) {
        Store st = server.store;
        server.open("POST", "/beta/auth/anonymous/?", c -> {
            JsonObject u = c.user != null ? c.user : st.newUser("ANONYMOUS");
            signIn(st, c, u);
            return new JsonObject();
        });
        server.on("POST", "/beta/auth/session/?", c -> userId(c.user));
        server.on("POST", "/beta/auth/(phone|email)/login/?", c -> login(st, c));
        server.on("POST", "/beta/auth/email/register/?", c -> register(st, c, false));
        server.on("POST", "/beta/auth/phone/register/?", c -> register(st, c, true));
        server.on("POST", "/beta/auth/phone/code/?", c -> sendCode(st, digits(c.need("phoneNumber")), c.str("action")));
        server.on("POST", "/beta/auth/email/code/?", c -> {
            if (st.findAccount(c.need("email")) == null) {
                throw new ApiError(404, BackendServer.ACCOUNT_NOT_EXIST, "No account");
            }
            return sendCode(st, c.need("email"), c.str("action"));
        });
        server.on("POST", "/beta/auth/(phone/confirm|code/check)/?", c -> {
            checkCode(st, c, digits(c.need("phoneNumber")));
            st.verified.add(digits(c.need("phoneNumber")));
            return new JsonObject();
        });
        server.on("POST", "/beta/auth/password/new/?", c -> {
            String phone = digits(c.need("phoneNumber"));
            checkCode(st, c, phone);
            JsonObject u = st.findAccount(phone);
            if (u == null) {
                throw new ApiError(404, BackendServer.ACCOUNT_NOT_EXIST, "No account");
            }
            u.addProperty("password", c.need("password"));
            signIn(st, c, u);
            return userId(u);
        });
        server.on("POST", "/beta/auth/password/change/?", c -> {
            JsonObject u = c.account();
            if (!c.need("password").equals(s(u, "password"))) {
                throw new ApiError(400, BackendServer.WRONG_PASSWORD, "Wrong password");
            }
            if (c.need("newPassword").equals(s(u, "password"))) {
                throw new ApiError(400, BackendServer.IDENTICAL_PASSWORDS, "Same password");
            }
            u.addProperty("password", c.need("newPassword"));
            return new JsonObject();
        });
        server.on("POST", "/beta/auth/email/change/?", c -> {
            JsonObject u = c.account();
            String email = c.need("email").trim().toLowerCase();
            if (email.equals(s(u, "email"))) {
                throw new ApiError(400, BackendServer.IDENTICAL_EMAIL, "Same e-mail");
            }
            if (!email.contains("@")) {
                throw new ApiError(400, BackendServer.INVALID_PARAMETER, "Bad e-mail");
            }
            JsonObject other = st.findAccount(email);
            if (other != null && other != u) {
                throw new ApiError(409, BackendServer.USER_ALREADY_REGISTERED, "E-mail taken");
            }
            u.addProperty("email", email);
            u.addProperty("confirmedEmail", false);
            sendCode(st, email, "CONFIRM_EMAIL");
            return new JsonObject();
        });
        server.on("POST", "/beta/auth/email/confirmation/resend/?", c -> {
            String email = s(c.account(), "email");
            if (email == null) {
                throw new ApiError(400, BackendServer.INVALID_PARAMETER, "No e-mail");
            }
            return sendCode(st, email, "CONFIRM_EMAIL");
        });
        server.on("POST", "/beta/auth/phone/(set|change)/?", c -> changePhone(st, c));
        server.on("GET", "/beta/auth/social/urls/code/?", c -> {
            JsonObject o = new JsonObject();
            o.addProperty("FACEBOOK", st.baseUrl() + "/social/fb");
            o.addProperty("VKONTAKTE", st.baseUrl() + "/social/vk");
            o.addProperty("ODNOKLASNIKI", st.baseUrl() + "/social/ok");
            return o;
        });
        server.on("GET", "/beta/auth/(vk|fb|ok)/login/code/?", c -> social(st, c));

        server.on("POST", "/beta/profile/?", c -> profile(st, c.account()));
        server.on("GET", "/beta/profile/anon/?", c -> {
            JsonObject o = new JsonObject();
            o.add("birthday", c.user.get("birthday"));
            o.add("sex", c.user.get("sex"));
            o.add("interests", c.user.get("interests"));
            return o;
        });
        server.on("POST", "/beta/profile/update/?", c -> {
            JsonObject u = c.account();
            JsonObject in = c.obj("userProfile");
            if (in != null && s(in, "name") != null) {
                u.addProperty("name", s(in, "name"));
            }
            return new JsonObject();
        });
        server.on("POST", "/beta/profile/update_avatar/?", c -> {
            c.account().addProperty("avatar", c.need("imageId"));
            return new JsonObject();
        });
        server.on("POST", "/beta/profile/address/?", c -> saveAddress(st, c));
        server.on("DELETE", "/beta/profile/address/([^/]+)/?", c -> {
            JsonArray addresses = c.account().getAsJsonArray("addresses");
            for (int i = 0; i < addresses.size(); i++) {
                if (c.g(1).equals(s(addresses.get(i).getAsJsonObject().getAsJsonObject("id"), "added"))) {
                    addresses.remove(i);
                    return new JsonObject();
                }
            }
            throw new ApiError(404, BackendServer.USER_ADDRESS_NOT_FOUND, "No address");
        });
        server.on("PUT", "/beta/profile/birthday/?", c -> {
            c.user.addProperty("birthday", c.need("birthday"));
            return new JsonObject();
        });
        server.on("PUT", "/beta/profile/sex/?", c -> {
            c.user.addProperty("sex", c.need("sex"));
            return new JsonObject();
        });
        server.on("PUT", "/beta/profile/interests/?", c -> {
            JsonElement list = c.body.has("interests") ? c.body.get("interests") : c.body.get("_array");
            c.user.add("interests", Store.array(Store.strings(list)));
            return new JsonObject();
        });
        server.on("POST", "/beta/profile/([^/]+)/?", c -> smallProfile(st, c.g(1)));
        server.on("GET", "/beta/interests(/self)?/?", c -> {
            List<String> mine = Store.strings(c.user.get("interests"));
            JsonArray result = new JsonArray();
            for (JsonObject interest : st.interests) {
                if (c.g(1) == null || mine.contains(s(interest, "id"))) {
                    JsonObject o = interest.deepCopy();
                    o.add("imageUrls", st.urls(s(interest, "image")));
                    result.add(o);
                }
            }
            return result;
        });
        server.on(null, "/beta/likes/([^/]+)/?", c -> toggle(st, c, st.likes));
        server.on(null, "/beta/favorites/([^/]+)/?", c -> toggle(st, c, st.favorites));
        server.on(null, "/beta/follow/following/?", c -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Long> e : st.follows.getOrDefault(c.account().get("userId").getAsString(), new LinkedHashMap<>()).entrySet()) {
                list.add(subscription(e.getKey(), c.userId(), e.getValue()));
            }
            JsonObject o = new JsonObject();
            o.add("following", list);
            return o;
        });
        server.on(null, "/beta/follow/followers/?", c -> {
            String shopId = c.need("shopId");
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Map<String, Long>> e : st.follows.entrySet()) {
                if (e.getValue().containsKey(shopId)) {
                    list.add(subscription(shopId, e.getKey(), e.getValue().get(shopId)));
                }
            }
            JsonObject o = new JsonObject();
            o.add("followers", list);
            return o;
        });
        server.on(null, "/beta/follow/([^/]+)/?", c -> {
            CatalogApi.shopById(st, c.g(1));
            Map<String, Long> followed = st.follows.computeIfAbsent(c.account().get("userId").getAsString(), k -> new LinkedHashMap<>());
            if ("DELETE".equals(c.method)) {
                followed.remove(c.g(1));
            } else {
                followed.putIfAbsent(c.g(1), System.currentTimeMillis());
            }
            return new JsonObject();
        });
        server.on("POST", "/beta/msg/(register|unregister)/?", c -> {
            String token = c.str("device_id");
            if (token != null) {
                if (c.g(1).equals("register")) {
                    st.set(st.pushes, c.userId()).add(token);
                } else {
                    st.set(st.pushes, c.userId()).remove(token);
                }
            }
            return new JsonObject();
        });
    }

    static String digits(String phone) {
        return phone.replaceAll("\\D", "");
    }

    private static JsonObject userId(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(u, "userId"));
        o.addProperty("role", s(u, "role"));
        return o;
    }

    /** Binds the session (a new toboxkey when there is none) to the user; an anonymous cart moves over. */
    private static void signIn(Store st, Ctx c, JsonObject u) {
        if (c.user != null && c.user != u && "ANONYMOUS".equals(s(c.user, "role"))) {
            Map<String, JsonObject> anonCart = st.carts.remove(s(c.user, "userId"));
            if (anonCart != null) {
                Map<String, JsonObject> cart = st.carts.computeIfAbsent(s(u, "userId"), k -> new LinkedHashMap<>());
                for (Map.Entry<String, JsonObject> e : anonCart.entrySet()) {
                    cart.putIfAbsent(e.getKey(), e.getValue());
                }
            }
        }
        if (c.token == null || !st.sessions.containsKey(c.token)) {
            c.token = st.randomToken();
        }
        st.sessions.put(c.token, s(u, "userId"));
        c.setCookies.put(BackendServer.COOKIE, c.token);
        c.user = u;
    }

    private static JsonElement login(Store st, Ctx c) {
        String login = c.g(1).equals("phone") ? digits(c.need("phoneNumber")) : c.need("email");
        JsonObject u = st.findAccount(login);
        if (u == null || "ANONYMOUS".equals(s(u, "role"))) {
            throw new ApiError(404, BackendServer.ACCOUNT_NOT_EXIST, "No account " + login);
        }
        if (!c.need("password").equals(s(u, "password"))) {
            throw new ApiError(400, BackendServer.WRONG_PASSWORD, "Wrong password");
        }
        signIn(st, c, u);
        return userId(u);
    }

    private static JsonElement register(Store st, Ctx c, boolean byPhone) {
        String name = c.need("name");
        String password = c.need("password");
        String phone = byPhone ? digits(c.need("phoneNumber")) : null;
        String email = c.str("email") == null || c.str("email").isEmpty() ? null : c.str("email").trim().toLowerCase();
        if (!byPhone) {
            email = c.need("email").trim().toLowerCase();
        }
        if (phone != null && st.findAccount(phone) != null || email != null && st.findAccount(email) != null) {
            throw new ApiError(409, BackendServer.USER_ALREADY_REGISTERED, "Already registered");
        }
        if (phone != null && !st.verified.contains(phone)) {
            throw new ApiError(400, BackendServer.INVALID_SMS_CODE, "Phone not confirmed");
        }
        JsonObject u = c.user != null && "ANONYMOUS".equals(s(c.user, "role")) ? c.user : st.newUser("CUSTOMER");
        u.addProperty("role", "CUSTOMER");
        u.addProperty("name", name);
        u.addProperty("password", password);
        if (phone != null) {
            u.addProperty("phone", phone);
            u.addProperty("confirmedPhone", true);
            st.verified.remove(phone);
        }
        if (email != null) {
            u.addProperty("email", email);
            sendCode(st, email, "CONFIRM_EMAIL");
        }
        signIn(st, c, u);
        return userId(u);
    }

    /** The code service stand-in: keeps a new code for the phone or e-mail; the token is the key to send back. */
    static JsonElement sendCode(Store st, String to, String action) {
        if (!to.contains("@") && to.length() < 10) {
            throw new ApiError(400, BackendServer.INVALID_MSISDN, "Bad phone");
        }
        if ("REGISTER".equals(action) && st.findAccount(to) != null) {
            throw new ApiError(409, BackendServer.USER_ALREADY_REGISTERED, "Already registered");
        }
        if ("RESET_PASS".equals(action) && st.findAccount(to) == null) {
            throw new ApiError(404, BackendServer.ACCOUNT_NOT_EXIST, "No account");
        }
        JsonObject code = new JsonObject();
        code.addProperty("code", st.randomCode());
        code.addProperty("key", st.randomToken());
        code.addProperty("action", action);
        st.codes.put(Store.contactKey(to), code);
        JsonObject o = new JsonObject();
        o.addProperty("token", s(code, "key"));
        return o;
    }

    private static void checkCode(Store st, Ctx c, String to) {
        JsonObject code = st.codes.get(Store.contactKey(to));
        if (code == null) {
            throw new ApiError(400, BackendServer.EXPIRED_SMS_TOKEN, "No code sent");
        }
        String key = c.str("key");
        if (key != null && !key.isEmpty() && !key.equals(s(code, "key"))) {
            throw new ApiError(400, BackendServer.EXPIRED_SMS_TOKEN, "Old token");
        }
        if (!s(code, "code").equals(c.str("code"))) {
            throw new ApiError(400, BackendServer.INVALID_SMS_CODE, "Wrong code");
        }
    }

    private static JsonElement changePhone(Store st, Ctx c) {
        JsonObject u = c.account();
        String phone = digits(c.str("newPhoneNumber") != null ? c.str("newPhoneNumber") : c.need("phoneNumber"));
        if (phone.equals(s(u, "phone"))) {
            throw new ApiError(400, BackendServer.IDENTICAL_PHONE, "Same phone");
        }
        JsonObject other = st.findAccount(phone);
        if (other != null && other != u) {
            throw new ApiError(409, BackendServer.USER_ALREADY_REGISTERED, "Phone taken");
        }
        checkCode(st, c, st.codes.containsKey(phone) ? phone : digits(c.need("phoneNumber")));
        u.addProperty("phone", phone);
        u.addProperty("confirmedPhone", true);
        return new JsonObject();
    }

    private static JsonElement social(Store st, Ctx c) {
        String network = st.socialCodes.remove(String.valueOf(c.str("code")));
        if (network == null || !network.equals(c.g(1))) {
            throw new ApiError(400, BackendServer.INVALID_PARAMETER, "Bad social code");
        }
        JsonObject u = null;
        for (JsonObject candidate : st.users.values()) {
            if (("social-" + network).equals(s(candidate, "social"))) {
                u = candidate;
            }
        }
        if (u == null) {
            u = c.user != null && "ANONYMOUS".equals(s(c.user, "role")) ? c.user : st.newUser("CUSTOMER");
            u.addProperty("role", "CUSTOMER");
            u.addProperty("social", "social-" + network);
            u.addProperty("name", network.toUpperCase() + " user");
        }
        signIn(st, c, u);
        return userId(u);
    }

    // ---- profile ----

    static JsonObject profile(Store st, JsonObject u) {
        String userId = s(u, "userId");
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("phone", s(u, "phone"));
        o.addProperty("email", s(u, "email"));
        o.addProperty("name", s(u, "name"));
        o.addProperty("avatar", s(u, "avatar"));
        o.add("avatarUrls", st.urls(s(u, "avatar")));
        o.add("addresses", u.get("addresses"));
        JsonObject confirmed = new JsonObject();
        confirmed.addProperty("PHONE", b(u, "confirmedPhone"));
        confirmed.addProperty("EMAIL", b(u, "confirmedEmail"));
        o.add("confirmedAccounts", confirmed);
        o.add("shopIds", u.get("shopIds"));
        java.util.Set<String> shops = new java.util.LinkedHashSet<>();
        int orders = 0;
        for (JsonObject order : st.orders.values()) {
            if (userId.equals(s(order, "userId"))) {
                orders++;
                if (order.get("status").getAsInt() == 4) {
                    shops.add(s(order, "shopId"));
                }
            }
        }
        o.add("myOrderedShopIds", Store.array(shops));
        o.addProperty("ordersCount", orders);
        o.addProperty("subscriptionsCount", st.follows.getOrDefault(userId, new LinkedHashMap<>()).size());
        o.addProperty("favoritesCount", st.set(st.favorites, userId).size());
        return o;
    }

    /** SmallProfile {name, avatar, avatarUrls} of a user, or of a shop by its id. */
    private static JsonElement smallProfile(Store st, String id) {
        JsonObject o = new JsonObject();
        JsonObject u = st.users.get(id);
        JsonObject shop = st.shops.get(id);
        if (u != null) {
            o.addProperty("name", s(u, "name"));
            o.addProperty("avatar", s(u, "avatar"));
            o.add("avatarUrls", st.urls(s(u, "avatar")));
        } else if (shop != null) {
            o.addProperty("name", s(shop, "name"));
            o.addProperty("avatar", s(shop, "avatar"));
            o.add("avatarUrls", st.urls(s(shop, "avatar")));
        } else {
            throw new ApiError(404, BackendServer.INVALID_PARAMETER, "No user " + id);
        }
        return o;
    }

    /** UpdateProfileAddress {userProfileAddress: Address}: edits the address with the id, else adds one. */
    private static JsonElement saveAddress(Store st, Ctx c) {
        JsonObject u = c.user;
        JsonObject in = c.obj("userProfileAddress");
        if (in == null) {
            throw new ApiError(400, BackendServer.INVALID_PARAMETER, "userProfileAddress is required");
        }
        JsonArray addresses = u.getAsJsonArray("addresses");
        JsonObject inId = in.has("id") && in.get("id").isJsonObject() ? in.getAsJsonObject("id") : null;
        JsonObject saved = null;
        if (inId != null && s(inId, "added") != null) {
            for (int i = 0; i < addresses.size(); i++) {
                JsonObject id = addresses.get(i).getAsJsonObject().getAsJsonObject("id");
                if (s(inId, "added").equals(s(id, "added"))) {
                    saved = in.deepCopy();
                    saved.add("id", id);
                    addresses.set(i, saved);
                }
            }
        }
        if (saved == null) {
            in.remove("id");
            saved = st.address(s(u, "userId"), in);
            addresses.add(saved);
        }
        JsonObject o = new JsonObject();
        o.add("id", saved.get("id"));
        return o;
    }

    private static JsonObject subscription(String shopId, String userId, Long added) {
        JsonObject o = new JsonObject();
        o.addProperty("shopId", shopId);
        o.addProperty("userId", userId);
        o.addProperty("added", String.valueOf(added));
        return o;
    }

    /** POST adds, DELETE removes the product in the user's set (likes or favourites). */
    private static JsonElement toggle(Store st, Ctx c, Map<String, java.util.Set<String>> sets) {
        String id = c.g(1);
        CatalogApi.product(st, id);
        java.util.Set<String> set = st.set(sets, c.account().get("userId").getAsString());
        if ("DELETE".equals(c.method)) {
            set.remove(id);
        } else {
            set.add(id);
        }
        return new JsonObject();
    }

    /** DaData-like suggestions built from the query: a few Moscow house numbers of the street typed. */
    static JsonElement suggestions(String query, int count) {
        JsonArray list = new JsonArray();
        String street = query == null ? "" : query.trim();
        // Unlike the DaData address service, which matches the query against its address data,
        // this stub makes up every suggestion. The whole trimmed query becomes the street name,
        // and the count is held between 1 and 10. A null or blank query gives an empty list.
        for (int i = 1; i <= Math.max(1, Math.min(count, 10)) && !street.isEmpty(); i++) {
            JsonObject data = new JsonObject();
            data.addProperty("postal_code", "1010" + (10 + i));
            data.addProperty("country", "Россия");
            data.addProperty("fias_level", 8);
            data.addProperty("city_with_type", "г Москва");
            data.addProperty("street_with_type", street);
            data.addProperty("house_type", "д");
            data.addProperty("house", String.valueOf(i));
            data.addProperty("geo_lat", String.valueOf(55.75 + i / 1000.0));
            data.addProperty("geo_lon", String.valueOf(37.61 + i / 1000.0));
            JsonObject s = new JsonObject();
            s.addProperty("value", "г Москва, " + street + ", д " + i);
            s.addProperty("unrestricted_value", data.get("postal_code").getAsString() + ", г Москва, " + street + ", д " + i);
            s.add("data", data);
            list.add(s);
        }
        JsonObject o = new JsonObject();
        o.add("suggestions", list);
        return o;
    }
}
