// A stand-in for the shop web service that the app calls under StaticVariable.URL_*
// (https://ws.shop.example/shopws/public/v1/...), written for this project. It works out each
// reply from its catalogue (catalogue.json on the class path) and its in-memory state.
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    private static final String API = "/shopws/public/v1/";
    private static final int PAGE_SIZE = 10;
    private static final String NO_ACCOUNT = "Akun tidak dikenal";
    private static final String NO_PRODUCT = "Produk tidak ditemukan";

    private static class Account {
        String name;
        String photo;
        String emailFlag = "1";
        boolean loggedIn;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject catalogue;
    private final Map<String, JsonObject> productsByLink = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, List<String>> wishlists = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;

    private ShopServer() throws IOException {
        try (Reader r = new InputStreamReader(ShopServer.class.getResourceAsStream("catalogue.json"), UTF_8)) {
            catalogue = gson.fromJson(r, JsonObject.class);
        }
        for (JsonObject p : list("products")) {
            productsByLink.put(s(p, "link"), p);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static ShopServer start() {
        System.setProperty("java.awt.headless", "true");
        try {
            return new ShopServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<String> wishlistLinks(String email) {
        return new ArrayList<>(wishlists.getOrDefault(email, Collections.emptyList()));
    }

    public synchronized int commentCount(String productLink) {
        return comments.getOrDefault(productLink, Collections.emptyList()).size();
    }

    public synchronized String emailFlag(String email) {
        Account a = accounts.get(email);
        return a == null ? null : a.emailFlag;
    }

    public synchronized boolean hasAccount(String email) {
        return accounts.containsKey(email);
    }

    public synchronized boolean isLoggedIn(String email) {
        Account a = accounts.get(email);
        return a != null && a.loggedIn;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(8, path.length() - 4)));
                return;
            }
            JsonObject reply = null;
            if (path.startsWith(API)) {
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                p.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
                reply = reply(path.substring(API.length()), p, account(ex));
            }
            JsonObject body = reply == null ? fail("Alamat tidak ditemukan") : reply;
            send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(fail("Kesalahan server")).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private String account(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authentication");
        try {
            JsonObject auth = gson.fromJson(header, JsonObject.class);
            String email = auth == null ? null : s(auth, "identifiers");
            return email == null || email.trim().isEmpty() ? null : email.trim();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private synchronized JsonObject reply(String name, Map<String, String> p, String email) {
        Account acc = email == null ? null : accounts.get(email);
        JsonObject product = productsByLink.get(p.get("product_link"));
        int page = Math.max(1, (int) num(p.get("page"), 1));
        JsonArray items = new JsonArray();
        switch (name) {
            case "login":
                return login(p);
            case "logout":
                if (acc == null) {
                    return fail(NO_ACCOUNT);
                }
                acc.loggedIn = false;
                return message("Berhasil keluar");
            case "parentcategories":
                for (JsonObject c : list("parentCategories")) {
                    items.add(obj("id", s(c, "id"), "name", s(c, "name"), "imagePath", image(s(c, "image"))));
                }
                return items(items);
            case "categories":
                for (JsonObject c : list("childCategories")) {
                    if (s(c, "parentId").equals(p.get("parent_id"))) {
                        items.add(obj("id", s(c, "id"), "name", s(c, "name")));
                    }
                }
                return items(items);
            case "featuredproducts":
                List<JsonObject> featured = new ArrayList<>();
                for (JsonObject x : list("products")) {
                    if (x.get("featured").getAsBoolean()) {
                        featured.add(productJson(x));
                    }
                }
                return paged(featured, page);
            case "products":
            case "searchproducts":
                return paged(search(p), page);
            case "relatedproducts":
                List<JsonObject> related = new ArrayList<>();
                Set<String> words = words(p.get("keyword"));
                for (JsonObject x : list("products")) {
                    if (s(x, "categoryId").equals(p.get("category_id")) && !Collections.disjoint(words, words(x))) {
                        related.add(productJson(x));
                    }
                }
                return paged(related, 1);
            case "detailproduct":
                if (product == null) {
                    return fail(NO_PRODUCT);
                }
                JsonObject detail = obj("id", s(product, "id"));
                detail.addProperty("wishlistStatus", acc != null && wishlistLinks(email).contains(s(product, "link")));
                items.add(detail);
                return items(items);
            case "getcomments":
                if (product == null) {
                    return fail(NO_PRODUCT);
                }
                return paged(comments.getOrDefault(s(product, "link"), Collections.emptyList()), page);
            case "addcomment":
                if (acc == null || product == null) {
                    return fail(acc == null ? NO_ACCOUNT : NO_PRODUCT);
                }
                String text = p.getOrDefault("comment", "").trim();
                if (text.isEmpty()) {
                    return fail("Komentar tidak boleh kosong");
                }
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                comments.computeIfAbsent(s(product, "link"), k -> new ArrayList<>())
                        .add(0, obj("comment", text, "userName", acc.name, "updatedAt", now, "imagePath", acc.photo));
                return message("Komentar berhasil ditambahkan");
            case "addtowishlist":
            case "deletewishlist":
                if (acc == null || product == null) {
                    return fail(acc == null ? NO_ACCOUNT : NO_PRODUCT);
                }
                List<String> wishlist = wishlists.computeIfAbsent(email, k -> new ArrayList<>());
                wishlist.remove(s(product, "link"));
                if (name.equals("deletewishlist")) {
                    return message("Produk dihapus dari wishlist");
                }
                wishlist.add(0, s(product, "link"));
                return message("Produk ditambahkan ke wishlist");
            case "wishlist":
                if (acc == null) {
                    return fail(NO_ACCOUNT);
                }
                List<JsonObject> wished = new ArrayList<>();
                for (String link : wishlistLinks(email)) {
                    wished.add(productJson(productsByLink.get(link)));
                }
                return paged(wished, page);
            case "getbanners":
                for (JsonObject b : list("banners")) {
                    items.add(obj("name", s(b, "name"), "imagePath", image(s(b, "image")), "link", s(b, "link")));
                }
                return items(items);
            case "getstores":
                for (JsonObject st : list("stores")) {
                    items.add(obj("id", s(st, "id"), "name", s(st, "name")));
                }
                return items(items);
            case "getnotifications":
                return paged(notifications(), page);
            case "getnotificationmethod":
                if (acc == null) {
                    return fail(NO_ACCOUNT);
                }
                items.add(obj("email", acc.emailFlag));
                return items(items);
            case "setnotificationmethod":
                if (acc == null) {
                    return fail(NO_ACCOUNT);
                }
                String flag = p.get("email");
                if (!"1".equals(flag) && !"0".equals(flag)) {
                    return fail("Nilai email harus 1 atau 0");
                }
                acc.emailFlag = flag;
                return message("Pengaturan disimpan");
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        if (email.isEmpty()) {
            return fail("Email wajib diisi");
        }
        Account acc = accounts.computeIfAbsent(email, k -> new Account());
        String name = p.get("name");
        if (name != null && !name.trim().isEmpty()) {
            acc.name = name.trim();
        } else if (acc.name == null) {
            acc.name = email;
        }
        String photo = p.get("photo");
        if (photo != null && !photo.trim().isEmpty()) {
            acc.photo = photo.startsWith("http") ? photo : image(photo.replaceAll("\\.png$", ""));
        } else if (acc.photo == null) {
            acc.photo = image("akun");
        }
        acc.loggedIn = true;
        return message("Berhasil masuk");
    }

    private List<JsonObject> search(Map<String, String> p) {
        Set<String> childIds = ids(p.get("categoryIds"));
        Set<String> childId = ids(p.get("category_id"));
        Set<String> parentIds = ids(p.get("parentCategoryIds"));
        Set<String> storeIds = ids(p.get("storeIds"));
        Set<String> words = words(p.get("keyword"));
        String rangeField = "diskon".equals(p.get("range")) ? "diskon" : "newPrice";
        long from = num(p.get("rangeFrom"), Long.MIN_VALUE);
        long to = num(p.get("rangeTo"), Long.MAX_VALUE);
        String rangeParam = p.get("rangeParam");
        long rangeValue = num(p.get("rangeValue"), -1);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : list("products")) {
            String cat = s(x, "categoryId");
            long v = num(s(x, rangeField), 0);
            boolean inRange = v >= from && v <= to && (rangeValue < 0
                    || !("<".equals(rangeParam) && v >= rangeValue || ">".equals(rangeParam) && v <= rangeValue));
            if (in(childIds, cat) && in(childId, cat) && in(parentIds, parentOf(cat)) && in(storeIds, s(x, "storeId"))
                    && words(x).containsAll(words) && inRange) {
                out.add(x);
            }
        }
        String by = p.get("orderBy");
        String field = "diskon".equals(by) ? "diskon" : "new_price".equals(by) ? "newPrice" : null;
        if (field != null) {
            Comparator<JsonObject> order = Comparator.comparingLong(x -> num(s(x, field), 0));
            out.sort("desc".equalsIgnoreCase(p.get("orderByCriteria")) ? order.reversed() : order);
        }
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject x : out) {
            replies.add(productJson(x));
        }
        return replies;
    }

    private List<JsonObject> notifications() {
        List<JsonObject> all = list("notifications");
        all.sort(Comparator.comparing((JsonObject n) -> s(n, "createdAt")).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : all) {
            JsonObject item;
            String img;
            if ("product".equals(s(n, "type"))) {
                JsonObject product = null;
                for (JsonObject x : list("products")) {
                    if (s(x, "id").equals(s(n, "productId"))) {
                        product = x;
                    }
                }
                item = productJson(product);
                img = image(s(product, "image"));
            } else {
                item = obj("id", s(n, "id"));
                img = null;
                for (JsonObject b : list("banners")) {
                    if (s(b, "name").equals(s(n, "banner"))) {
                        img = image(s(b, "image"));
                    }
                }
            }
            item.addProperty("notificationType", s(n, "type"));
            item.addProperty("notificationDescription", s(n, "description"));
            item.addProperty("notificationCreatedAt", s(n, "createdAt"));
            item.addProperty("notificationImagePath", img);
            out.add(item);
        }
        return out;
    }

    private JsonObject productJson(JsonObject x) {
        String store = null;
        for (JsonObject st : list("stores")) {
            if (s(st, "id").equals(s(x, "storeId"))) {
                store = s(st, "name");
            }
        }
        return obj("id", s(x, "id"), "name", s(x, "name"), "link", s(x, "link"), "newPrice", s(x, "newPrice"),
                "oldPrice", s(x, "oldPrice"), "diskon", s(x, "diskon"), "categoryId", s(x, "categoryId"),
                "keyword", s(x, "keyword"), "storeName", store, "description", s(x, "description"),
                "imagePath", image(s(x, "image")));
    }

    private String parentOf(String childId) {
        for (JsonObject c : list("childCategories")) {
            if (s(c, "id").equals(childId)) {
                return s(c, "parentId");
            }
        }
        return null;
    }

    private String image(String name) {
        return baseUrl() + "/images/" + name + ".png";
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static long num(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Set<String> ids(String s) {
        Set<String> out = new HashSet<>();
        for (String part : s == null ? new String[0] : s.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out.isEmpty() || out.contains("0") ? null : out;
    }

    private static boolean in(Set<String> set, String value) {
        return set == null || set.contains(value);
    }

    private static Set<String> words(String text) {
        Set<String> out = new HashSet<>(Arrays.asList((text == null ? "" : text).toLowerCase().split("[^\\p{L}\\p{N}]+")));
        out.remove("");
        return out;
    }

    private static Set<String> words(JsonObject product) {
        return words(s(product, "name") + " " + s(product, "keyword"));
    }

    private static JsonObject envelope(boolean success, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String message) {
        return envelope(false, obj("message", message));
    }

    private static JsonObject message(String message) {
        return envelope(true, obj("message", message));
    }

    private static JsonObject items(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("items", items);
        return envelope(true, data);
    }

    private static JsonObject paged(List<JsonObject> all, int page) {
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            items.add(all.get(i));
        }
        JsonObject o = items(items);
        o.getAsJsonObject("data").addProperty("page", page);
        o.getAsJsonObject("data").addProperty("total", all.size());
        return o;
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
        g.fillRect(0, 0, 200, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
