/*
 * Stand-in for the marketplace backend, which can't be had here: its in-memory data, seeded from
 * the data file at start (categories, attributes, shops, accounts, products, promotions, offers,
 * selections, interests, wallets), and the state the requests build up (sessions, codes, carts,
 * orders, messages, reviews, likes, favourites, follows, uploaded images).
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/** All state of the stand-in; callers hold its monitor. */
class Store {

    private final BackendServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private long mNextId = 1;

    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    final JsonArray categoryTree = new JsonArray();
    final Map<String, JsonObject> attributes = new LinkedHashMap<>();
    final Map<String, JsonObject> shops = new LinkedHashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final List<JsonObject> promotions = new ArrayList<>();
    final List<JsonObject> offers = new ArrayList<>();
    final List<JsonObject> selections = new ArrayList<>();
    final List<JsonObject> interests = new ArrayList<>();
    final Map<String, JsonObject> wallets = new LinkedHashMap<>();

    final Map<String, String> sessions = new HashMap<>();
    final Map<String, JsonObject> codes = new HashMap<>();
    final Set<String> verified = new LinkedHashSet<>();
    final Map<String, String> socialCodes = new HashMap<>();
    final Map<String, Map<String, JsonObject>> carts = new HashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    final Map<String, JsonObject> reviews = new LinkedHashMap<>();
    final Map<String, Set<String>> likes = new HashMap<>();
    final Map<String, Set<String>> favorites = new HashMap<>();
    final Map<String, Map<String, Long>> follows = new HashMap<>();
    final Map<String, Set<String>> pushes = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<String> analytics = new ArrayList<>();
    boolean paid;

    Store(BackendServer server) {
        mServer = server;
    }

    /** Loads the data file, relative times becoming absolute from now. */
    void seed(String file) throws IOException {
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            categoryTree.add(e);
            addCategory(e.getAsJsonObject(), null);
        }
        for (JsonElement e : data.getAsJsonArray("attributes")) {
            attributes.put(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("confirmedPhone", u.has("phone"));
            u.addProperty("confirmedEmail", u.has("email"));
            JsonArray addresses = new JsonArray();
            if (u.has("addresses")) {
                for (JsonElement a : u.getAsJsonArray("addresses")) {
                    addresses.add(address(u.get("userId").getAsString(), a.getAsJsonObject()));
                }
            }
            u.add("addresses", addresses);
            if (!u.has("interests")) {
                u.add("interests", new JsonArray());
            }
            users.put(u.get("userId").getAsString(), u);
        }
        for (JsonElement e : data.getAsJsonArray("shops")) {
            JsonObject s = e.getAsJsonObject();
            int i = 0;
            for (JsonElement a : s.getAsJsonArray("addresses")) {
                JsonObject id = new JsonObject();
                id.addProperty("addedTime", String.valueOf(now - 100000 + i++));
                id.addProperty("shopId", s.get("shopId").getAsString());
                a.getAsJsonObject().add("id", id);
            }
            shops.put(s.get("shopId").getAsString(), s);
        }
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            long created = now - p.get("createdDaysAgo").getAsLong() * 86400000L;
            p.addProperty("created", created);
            p.addProperty("lastUpdated", created);
            p.addProperty("hidden", false);
            p.addProperty("deleted", false);
            p.addProperty("moderationState", 1);
            products.put(p.get("id").getAsString(), p);
            // "copies": the catalogue holds that many listings of the item in all, each its own ad.
            int copies = data.has("copies") ? data.get("copies").getAsInt() : 1;
            for (int k = 2; k <= copies; k++) {
                JsonObject copy = p.deepCopy();
                copy.addProperty("id", p.get("id").getAsString() + "-" + k);
                copy.addProperty("title", p.get("title").getAsString() + " " + k);
                copy.addProperty("created", created - k * 3600000L);
                copy.addProperty("lastUpdated", created - k * 3600000L);
                products.put(copy.get("id").getAsString(), copy);
            }
        }
        for (JsonElement e : data.getAsJsonArray("promotions")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("started", now + p.get("fromHours").getAsLong() * 3600000L);
            p.addProperty("finished", now + p.get("toHours").getAsLong() * 3600000L);
            promotions.add(p);
        }
        for (JsonElement e : data.getAsJsonArray("offers")) {
            offers.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("selections")) {
            selections.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("interests")) {
            interests.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("wallets")) {
            JsonObject w = e.getAsJsonObject();
            w.add("tx", new JsonArray());
            wallets.put(w.get("shopId").getAsString(), w);
        }
    }

    private void addCategory(JsonObject c, Integer parent) {
        if (parent != null) {
            c.addProperty("parentId", String.valueOf(parent));
        }
        categories.put(c.get("id").getAsInt(), c);
        if (c.has("child")) {
            for (JsonElement child : c.getAsJsonArray("child")) {
                addCategory(child.getAsJsonObject(), c.get("id").getAsInt());
            }
        }
    }

    // ---- ids, sessions, accounts ----

    String nextId(String prefix) {
        return prefix + (mNextId++);
    }

    String randomToken() {
        return Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
    }

    String randomCode() {
        return String.valueOf(1000 + mRandom.nextInt(9000));
    }

    JsonObject sessionUser(String token) {
        String userId = sessions.get(token);
        return userId == null ? null : users.get(userId);
    }

    /** A new user with the role; anonymous ones hold carts and onboarding answers. */
    JsonObject newUser(String role) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", nextId(role.equals("ANONYMOUS") ? "anon-" : "u-"));
        u.addProperty("role", role);
        u.add("shopIds", new JsonArray());
        u.add("addresses", new JsonArray());
        u.add("interests", new JsonArray());
        u.addProperty("confirmedPhone", false);
        u.addProperty("confirmedEmail", false);
        users.put(u.get("userId").getAsString(), u);
        return u;
    }

    /** Phones compare by digits, e-mails case-insensitively. */
    static String contactKey(String phoneOrEmail) {
        if (phoneOrEmail == null) {
            return null;
        }
        return phoneOrEmail.contains("@") ? phoneOrEmail.trim().toLowerCase() : phoneOrEmail.replaceAll("\\D", "");
    }

    JsonObject findAccount(String phoneOrEmail) {
        String key = contactKey(phoneOrEmail);
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (key.equals(contactKey(Store.s(u, "phone"))) || key.equals(contactKey(Store.s(u, "email")))) {
                return u;
            }
        }
        return null;
    }

    String newSocialCode(String network) {
        String code = randomToken();
        socialCodes.put(code, network);
        return code;
    }

    /** A profile address with its id {userId, added}. */
    JsonObject address(String userId, JsonObject a) {
        JsonObject copy = a.deepCopy();
        JsonObject id = new JsonObject();
        id.addProperty("userId", userId);
        id.addProperty("added", String.valueOf(System.currentTimeMillis() * 1000 + (mNextId++ % 1000)));
        copy.add("id", id);
        return copy;
    }

    // ---- JSON helpers ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static List<String> strings(JsonElement array) {
        List<String> result = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                result.add(e.getAsString());
            }
        }
        return result;
    }

    static JsonArray array(Iterable<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(new JsonPrimitive(v));
        }
        return a;
    }

    <T> Set<T> set(Map<String, Set<T>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    static JsonObject money(double value) {
        JsonObject m = new JsonObject();
        m.addProperty("value", value);
        m.addProperty("currency", "RUB");
        m.addProperty("charCode", "₽");
        return m;
    }

    JsonArray urls(String imageId) {
        return mServer.urls(imageId).getAsJsonArray();
    }

    /** PictureInfo {imageId, urls}. */
    JsonObject pic(String imageId) {
        JsonObject p = new JsonObject();
        p.addProperty("imageId", imageId);
        p.add("urls", urls(imageId));
        return p;
    }

    String baseUrl() {
        return mServer.baseUrl();
    }

    // ---- images ----

    /** Keeps an uploaded image and returns its id. */
    String putImage(byte[] jpeg) {
        String id = "img-" + randomToken().substring(0, 12);
        images.put(id, jpeg);
        return id;
    }

    /** An uploaded image as sent, or a plain picture drawn for a seeded id (in the asked size, capped). */
    byte[] image(String id, int size) throws IOException {
        byte[] uploaded = images.get(id);
        if (uploaded != null) {
            return uploaded;
        }
        String key = id + "@" + size;
        byte[] drawn = images.get(key);
        if (drawn == null) {
            int side = Math.min(size, 640);
            BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((id.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f));
            g.fillRect(0, 0, side, side);
            g.setColor(Color.WHITE);
            g.drawString(id, side / 10, side / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            drawn = out.toByteArray();
            images.put(key, drawn);
        }
        return drawn;
    }
}
