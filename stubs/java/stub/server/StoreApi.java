/*
 * Stand-in for the publisher's store API (api.publisher.example) and the kiosk search
 * (kiosk.magstore.example), part of the stand-in StoreServer. It reads stubs/data/store.json at
 * start and keeps users, sessions, entitlements, article reads, ad clicks, devices and downloads
 * in memory; every answer is computed from the data and that state. JSON names follow the app's
 * DTOs (com.ee.jaldatix.core.dto.*).
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request to answer first maps its SessionId cookie to a Session, creating one and a
 * Set-Cookie value when the cookie is absent or unknown, and records any non-empty device value
 * against it; route then picks a handler by lower-cased path. entitlements merges the device's
 * subscriptions with those of the session user. read grants a new article by subscription, then
 * the monthly quota, then a permanent credit, in that order. answer, kiosk, editionArticles and
 * pushId are synchronized on the instance. image reads only the map that the constructor fills.
 */
class StoreApi {

    private static final String COOKIE = "SessionId";
    private static final int PAGE_SIZE = 50;
    private static final int UNLIMITED = 1000;
    private static final int[] COLOURS = {0xC0392B, 0x2980B9, 0x27AE60, 0x8E44AD, 0xD35400, 0x16A085, 0x2C3E50, 0xF1C40F};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final String mainKey;
    /** content-host path of every image the data names -> {width, height, colour} */
    private final Map<String, int[]> images = new HashMap<String, int[]>();

    /** A login session, found by its cookie; it remembers the device that used it last. */
    static class Session {
        String device;
        JsonObject user;
    }

    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** device -> the session that last named it (the device's login, for Device/Subscription.ashx) */
    private final Map<String, Session> deviceSessions = new HashMap<String, Session>();
    private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
    private final Map<String, String> pushIds = new HashMap<String, String>();
    private final Map<String, Set<Long>> deviceSubscriptions = new HashMap<String, Set<Long>>();
    private final Map<String, Integer> credits = new HashMap<String, Integer>();
    /** device -> article id -> month (yyyy-MM) of the read */
    private final Map<String, Map<Integer, String>> reads = new HashMap<String, Map<Integer, String>>();
    private final Map<Integer, Integer> adClicks = new HashMap<Integer, Integer>();
    private final Set<String> transactions = new LinkedHashSet<String>();
    private final List<String> downloads = new ArrayList<String>();

    StoreApi(File dataDir) throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, "store.json").toPath()), StoreServer.UTF8);
        data = JsonParser.parseString(json).getAsJsonObject();
        mainKey = data.get("mainKey").getAsString();
        StringBuilder named = new StringBuilder(json);
        File[] magazines = new File(dataDir, "content/Magazines").listFiles();
        if (magazines != null) {
            for (File m : magazines) {
                File index = new File(m, "index.xml");
                if (index.isFile()) {
                    named.append(new String(Files.readAllBytes(index.toPath()), StoreServer.UTF8));
                }
            }
        }
        Matcher m = Pattern.compile("http://" + Pattern.quote(StoreServer.CONTENT_HOST)
                + "(/[^\"<>\\s]+?\\.(?:png|jpe?g|gif))").matcher(named);
        while (m.find()) {
            String path = m.group(1);
            addImage(path);
            addImage(path.replace("thumb", "background"));
            addImage(path + "_thumb.jpg");
        }
        // the preview picture of each YouTube video that a reader's video module names
        m = Pattern.compile("(?:watch\\?v=|/videos/|/v/|embed/)([^#&?\"<>\\s]+)").matcher(named);
        while (m.find()) {
            addImage("/vi/" + m.group(1) + "/0.jpg");
        }
    }

    private void addImage(String path) {
        int w = 160, h = 100;
        if (path.contains("/Ads/")) {
            w = 320;
            h = 50;
        } else if (path.contains("/Covers/")) {
            w = 120;
            h = 160;
        } else if (path.contains("/Thumbs/")) {
            w = 75;
            h = 100;
        }
        images.put(path, new int[] {w, h, COLOURS[Math.abs(path.hashCode() % COLOURS.length)]});
    }

    /** The placeholder picture of a content-host path, or null when the data names no such image. */
    int[] image(String path) {
        return images.get(path);
    }

    /** articles.txt of an edition: its articles as the reader reads them (ID, Title, Text), or null. */
    synchronized String editionArticles(String path) {
        Matcher m = Pattern.compile("/Magazines/(\\d+)/articles\\.txt").matcher(path);
        if (!m.matches() || storeOf(Long.parseLong(m.group(1))) == null) {
            return null;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("edition") && a.get("edition").getAsString().equals(m.group(1))) {
                JsonObject o = new JsonObject();
                o.addProperty("ID", a.get("articleId").getAsLong());
                o.addProperty("Title", a.get("articleTitle").getAsString());
                o.addProperty("Text", content(a, 2));
                out.add(o);
            }
        }
        return gson.toJson(out);
    }

    // ---------------------------------------------------------------- api host

    synchronized StoreServer.Reply answer(String path, Map<String, String> q, String cookieHeader) {
        String cookie = null;
        if (cookieHeader != null) {
            for (String part : cookieHeader.split(";")) {
                String p = part.trim();
                if (p.startsWith(COOKIE + "=")) {
                    cookie = p.substring(COOKIE.length() + 1);
                }
            }
        }
        Session session = cookie == null ? null : sessions.get(cookie);
        String newCookie = null;
        if (session == null) {
            cookie = UUID.randomUUID().toString();
            session = new Session();
            sessions.put(cookie, session);
            newCookie = COOKIE + "=" + cookie + "; Path=/";
        }
        String device = q.containsKey("device") ? q.get("device") : null;
        if (device != null && !device.isEmpty()) {
            session.device = device;
            deviceSessions.put(device, session);
        }
        StoreServer.Reply reply = route(path.toLowerCase(), q, session, device);
        reply.cookie = newCookie;
        return reply;
    }

    private StoreServer.Reply route(String path, Map<String, String> q, Session session, String device) {
        if (path.equals("/register.ashx")) {
            return register(q, device);
        } else if (path.equals("/stores.ashx")) {
            return json(isMainKey(q.get("Store")) ? strip(data.getAsJsonArray("stores")) : new JsonArray());
        } else if (path.equals("/2.0/store/generate.ashx")) {
            return json(editions(q.get("Store"), false));
        } else if (path.equals("/categories.ashx")) {
            return categories(q);
        } else if (path.equals("/feedfilter.ashx")) {
            return feed(q);
        } else if (path.equals("/articles.ashx")) {
            return call(q, session, device);
        } else if (path.equals("/code.ashx")) {
            return memberCode(q, device);
        } else if (path.equals("/2.0/device/subscription.ashx")) {
            return deviceSubscription(device);
        } else if (path.equals("/download.aspx")) {
            downloads.add(device + " " + q.get("Magazine") + " " + q.get("Title") + " " + new Date());
            return text(String.valueOf(downloads.size()));
        } else if (path.equals("/2.0/store/news.ashx")) {
            return news(q.get("Store"));
        }
        return StoreServer.Reply.notFound();
    }

    private boolean isMainKey(String key) {
        return mainKey.equals(key);
    }

    private StoreServer.Reply register(Map<String, String> q, String device) {
        if (device == null || device.isEmpty()) {
            return text("0");
        }
        devices.put(device, new HashMap<String, String>(q));
        // ServerUtilities adds the push id as PushId, and Unregister=1 to remove it.
        if (q.containsKey("PushId")) {
            if ("1".equals(q.get("Unregister"))) {
                pushIds.remove(device);
            } else {
                pushIds.put(device, q.get("PushId"));
            }
        }
        return text("1");
    }

    synchronized String pushId(String device) {
        return pushIds.get(device);
    }

    /** Editions of a store key (or of every store of the main key when all is set), newest first. */
    private JsonArray editions(String key, boolean all) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("editions")) {
            JsonObject ed = e.getAsJsonObject();
            if (ed.get("Store").getAsString().equals(key) || (all && isMainKey(key))) {
                list.add(ed);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = b.get("Date").getAsString().compareTo(a.get("Date").getAsString());
                return c != 0 ? c : Long.compare(b.get("ID").getAsLong(), a.get("ID").getAsLong());
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject ed : list) {
            out.add(strip(ed));
        }
        return out;
    }

    private StoreServer.Reply categories(Map<String, String> q) {
        JsonArray out = new JsonArray();
        if (isMainKey(q.get("StoreKey"))) {
            for (JsonElement e : data.getAsJsonArray("categories")) {
                if (e.getAsJsonObject().get("Type").getAsString().equals(q.get("Type"))) {
                    out.add(e);
                }
            }
        }
        return json(out);
    }

    // ---------------------------------------------------------------- articles

    private StoreServer.Reply feed(Map<String, String> q) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (isMainKey(q.get("StoreKey"))) {
            String search = q.containsKey("search") ? q.get("search").trim().toLowerCase() : "";
            int gt = q.containsKey("gt") ? parseInt(q.get("gt"), 0) : 0;
            String filterKey = q.get("filterKey");
            String filterContent = q.get("filterContent");
            int filterValue = q.containsKey("filterValue") ? parseInt(q.get("filterValue"), -1) : -1;
            boolean newer = false;
            for (JsonElement e : data.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                if ("type".equalsIgnoreCase(filterKey) && filterContent != null
                        && !filterContent.equalsIgnoreCase(content(a, filterValue))) {
                    continue;
                }
                if (!search.isEmpty() && !contentText(a).contains(search)) {
                    continue;
                }
                newer |= a.get("articleId").getAsInt() > gt;
                list.add(a);
            }
            // gt (a pull to refresh): the whole list when anything is newer than the app's newest
            // article, else nothing, which tells the app to keep what it has
            if (!newer) {
                list.clear();
            }
            final String sort = q.containsKey("sort") ? q.get("sort") : "90";
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    if (sort.equalsIgnoreCase("az") || sort.equalsIgnoreCase("za")) {
                        int c = a.get("articleTitle").getAsString().compareToIgnoreCase(b.get("articleTitle").getAsString());
                        return sort.equalsIgnoreCase("az") ? c : -c;
                    }
                    int c = content(a, 4).compareTo(content(b, 4));
                    return sort.equals("09") ? c : -c;
                }
            });
        }
        int page = Math.max(1, parseInt(q.get("page"), 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
            out.add(strip(list.get(i)));
        }
        return json(out);
    }

    /** The first content of the given type (CoreConstant.ArticlesView_TypeNumber_*), or "". */
    private static String content(JsonObject article, int type) {
        for (JsonElement c : article.getAsJsonArray("contentList")) {
            if (c.getAsJsonObject().get("isType").getAsInt() == type) {
                return c.getAsJsonObject().get("content").getAsString();
            }
        }
        return "";
    }

    private static String contentText(JsonObject article) {
        StringBuilder sb = new StringBuilder(article.get("articleTitle").getAsString());
        for (JsonElement c : article.getAsJsonArray("contentList")) {
            sb.append('\n').append(c.getAsJsonObject().get("content").getAsString().replaceAll("<[^>]*>", ""));
        }
        return sb.toString().toLowerCase();
    }

    private JsonObject article(int id) {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (e.getAsJsonObject().get("articleId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- Articles.ashx?Call=

    private StoreServer.Reply call(Map<String, String> q, Session session, String device) {
        String call = String.valueOf(q.get("Call")).toLowerCase();
        if (call.equals("login")) {
            JsonObject user = user(q.get("Email"));
            boolean ok = user != null && user.get("password").getAsString().equals(q.get("Pass"));
            if (ok) {
                session.user = user;
            }
            return login(ok ? "1" : "0", ok);
        } else if (call.equals("isloggedin")) {
            return login(session.user != null ? "1" : "0", session.user != null);
        } else if (call.equals("getloggedin")) {
            return json(session.user == null ? JsonNull.INSTANCE : userDetail(session.user));
        } else if (call.equals("changepassword")) {
            JsonObject user = user(q.get("Email"));
            String newPass = q.get("Newpass");
            if (user == null || !user.get("password").getAsString().equals(q.get("Pass"))
                    || newPass == null || newPass.isEmpty()) {
                return login("invalid call", false);
            }
            user.addProperty("password", newPass);
            return login("1", true);
        } else if (call.equals("restorepassword")) {
            boolean known = user(q.get("Email")) != null;
            return login(known ? "1" : "0", known);
        } else if (call.equals("contact") || call.equals("faq") || call.equals("text")) {
            JsonElement html = data.getAsJsonObject("texts").get(call.equals("text") ? q.get("text") : call);
            JsonObject o = new JsonObject();
            o.addProperty("contactOutput", html == null ? "" : html.getAsString());
            return json(o);
        } else if (call.equals("subscriptions") || call.equals("products")) {
            Set<Long> owned = entitlements(session, session.device);
            JsonArray out = new JsonArray();
            for (JsonElement e : data.getAsJsonArray(call)) {
                JsonObject s = strip(e.getAsJsonObject());
                s.addProperty("isInUse", owned.contains(s.get("subscriptionId").getAsLong()));
                out.add(s);
            }
            return json(out);
        } else if (call.equals("subscribe")) {
            return subscribe(q, session, device);
        } else if (call.equals("get")) {
            return json(remaining(session, device));
        } else if (call.equals("read")) {
            return read(q, session, device);
        } else if (call.equals("ads")) {
            JsonArray out = new JsonArray();
            String kind = "1".equals(q.get("phone")) ? "phone" : "tablet";
            if (isMainKey(q.get("StoreKey"))) {
                for (JsonElement e : data.getAsJsonArray("ads")) {
                    String devices = e.getAsJsonObject().get("Devices").getAsString();
                    if (devices.equals("all") || devices.equals(kind)) {
                        out.add(strip(e.getAsJsonObject()));
                    }
                }
            }
            return json(out);
        } else if (call.equals("adview")) {
            int id = parseInt(q.get("adid"), -1);
            for (JsonElement e : data.getAsJsonArray("ads")) {
                if (e.getAsJsonObject().get("ID").getAsInt() == id) {
                    adClicks.put(id, adClicks.containsKey(id) ? adClicks.get(id) + 1 : 1);
                    JsonObject o = new JsonObject();
                    o.addProperty("ID", id);
                    o.addProperty("Clicks", adClicks.get(id));
                    return json(o);
                }
            }
            return StoreServer.Reply.notFound();
        } else if (call.equals("price")) {
            return price(q, session, device);
        }
        return login("invalid call", false);
    }

    private JsonObject user(String email) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(String.valueOf(email).trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private StoreServer.Reply login(String output, boolean status) {
        JsonObject o = new JsonObject();
        o.addProperty("output", output);
        o.addProperty("status", status);
        return json(o);
    }

    private JsonObject userDetail(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.get("userId").getAsInt());
        o.addProperty("email", user.get("email").getAsString());
        StringBuilder titles = new StringBuilder();
        for (JsonElement id : user.getAsJsonArray("subscriptions")) {
            JsonObject s = subscription(id.getAsLong());
            if (s != null) {
                titles.append(titles.length() > 0 ? ";" : "").append(s.get("subscriptionTitle").getAsString());
            }
        }
        if (titles.length() > 0) {
            JsonObject s = new JsonObject();
            s.addProperty("subscriptionTitle", titles.toString());
            s.addProperty("isInUse", true);
            o.add("subscription", s);
        }
        return o;
    }

    /** A subscription or product of the catalogue by its id, or null. */
    private JsonObject subscription(long id) {
        for (String kind : new String[] {"subscriptions", "products"}) {
            for (JsonElement e : data.getAsJsonArray(kind)) {
                if (e.getAsJsonObject().get("subscriptionId").getAsLong() == id) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Subscription ids the device holds (bought, member codes) plus those of the session's user. */
    private Set<Long> entitlements(Session session, String device) {
        Set<Long> ids = new LinkedHashSet<Long>();
        if (device != null && deviceSubscriptions.containsKey(device)) {
            ids.addAll(deviceSubscriptions.get(device));
        }
        if (session != null && session.user != null) {
            for (JsonElement id : session.user.getAsJsonArray("subscriptions")) {
                ids.add(id.getAsLong());
            }
        }
        return ids;
    }

    private boolean unlimitedArticles(Session session, String device) {
        for (long id : entitlements(session, device)) {
            JsonObject s = subscription(id);
            if (s != null && s.has("articles") && s.get("articles").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private StoreServer.Reply subscribe(Map<String, String> q, Session session, String device) {
        long id = parseLong(q.get("subscribeid"));
        long option = parseLong(q.get("options"));
        JsonObject s = subscription(id);
        boolean validOption = option == id;
        if (s != null && s.has("options")) {
            for (JsonElement o : s.getAsJsonArray("options")) {
                validOption |= o.getAsJsonObject().get("id").getAsLong() == option;
            }
        }
        if (s == null || !validOption || device == null || device.isEmpty()) {
            return login("0", false);
        }
        String tx = q.get("transactionid");
        boolean counted = tx != null && !tx.isEmpty() && !tx.equals("null");
        if (counted && !transactions.add(id + ":" + tx)) {
            return login("1", true);
        }
        if (s.has("credits")) {
            credits.put(device, credits(device) + s.get("credits").getAsInt());
        } else {
            deviceSubscription(device, id);
            if (session.user != null && !contains(session.user.getAsJsonArray("subscriptions"), id)) {
                session.user.getAsJsonArray("subscriptions").add(id);
            }
        }
        return login("1", true);
    }

    private void deviceSubscription(String device, long id) {
        if (!deviceSubscriptions.containsKey(device)) {
            deviceSubscriptions.put(device, new LinkedHashSet<Long>());
        }
        deviceSubscriptions.get(device).add(id);
    }

    private static boolean contains(JsonArray array, long id) {
        for (JsonElement e : array) {
            if (e.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private int credits(String device) {
        return credits.containsKey(device) ? credits.get(device) : 0;
    }

    private static String month() {
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    private int readsThisMonth(String device) {
        int n = 0;
        if (reads.containsKey(device)) {
            for (String m : reads.get(device).values()) {
                n += m.equals(month()) ? 1 : 0;
            }
        }
        return n;
    }

    private JsonObject remaining(Session session, String device) {
        JsonObject o = new JsonObject();
        if (unlimitedArticles(session, device)) {
            o.addProperty("availableMonth", UNLIMITED);
            o.addProperty("totalMonth", UNLIMITED);
        } else {
            int quota = data.get("monthlyQuota").getAsInt();
            o.addProperty("availableMonth", Math.max(0, quota - readsThisMonth(device)));
            o.addProperty("totalMonth", quota);
        }
        o.addProperty("availablePermanent", credits(device));
        return o;
    }

    /** Grants a read: free again for an article this device read before, else from the quota. */
    private StoreServer.Reply read(Map<String, String> q, Session session, String device) {
        int id = parseInt(q.get("article"), -1);
        if (article(id) == null || device == null || device.isEmpty()) {
            return text("");
        }
        if (!reads.containsKey(device)) {
            reads.put(device, new HashMap<Integer, String>());
        }
        Map<Integer, String> read = reads.get(device);
        String how = "again";
        if (!read.containsKey(id)) {
            if (unlimitedArticles(session, device)) {
                how = "subscription";
            } else if (readsThisMonth(device) < data.get("monthlyQuota").getAsInt()) {
                how = "month";
            } else if (credits(device) > 0) {
                credits.put(device, credits(device) - 1);
                how = "permanent";
            } else {
                return text("");
            }
            read.put(id, month());
        }
        JsonObject o = remaining(session, device);
        o.addProperty("articleId", id);
        o.addProperty("grantedBy", how);
        return json(o);
    }

    private StoreServer.Reply price(Map<String, String> q, Session session, String device) {
        long id = parseLong(q.get("ID"));
        for (JsonElement e : data.getAsJsonArray("editions")) {
            JsonObject ed = e.getAsJsonObject();
            if (ed.get("ID").getAsLong() == id) {
                String store = ed.get("Store").getAsString();
                for (long s : entitlements(session, device)) {
                    JsonObject sub = subscription(s);
                    if (sub != null && sub.has("stores") && contains(sub.getAsJsonArray("stores"), store)) {
                        return text("0");
                    }
                }
                return text(ed.get("Price").getAsString());
            }
        }
        return StoreServer.Reply.notFound();
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private StoreServer.Reply memberCode(Map<String, String> q, String device) {
        String code = String.valueOf(q.get("Code")).trim();
        for (JsonElement e : data.getAsJsonArray("memberCodes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("code").getAsString().equalsIgnoreCase(code) && device != null && !device.isEmpty()) {
                deviceSubscription(device, c.get("subscriptionId").getAsLong());
                return text("1");
            }
        }
        return text("0");
    }

    private StoreServer.Reply deviceSubscription(String device) {
        JsonObject o = new JsonObject();
        o.addProperty("device", device);
        JsonArray list = new JsonArray();
        for (long id : entitlements(deviceSessions.get(device), device)) {
            JsonObject s = subscription(id);
            if (s != null) {
                JsonObject dto = strip(s);
                dto.addProperty("isInUse", true);
                list.add(dto);
            }
        }
        o.add("subscriptions", list);
        o.addProperty("credits", credits(device));
        return json(o);
    }

    private StoreServer.Reply news(String key) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        if (isMainKey(key)) {
            for (JsonElement e : data.getAsJsonArray("news")) {
                items.add(e.getAsJsonObject());
            }
        }
        final SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US);
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = a.get("category").getAsString().compareTo(b.get("category").getAsString());
                return c != 0 ? c : b.get("date").getAsString().compareTo(a.get("date").getAsString());
            }
        });
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
        sb.append("<title>").append(xml(data.get("newsTitle").getAsString())).append("</title>\n");
        for (JsonObject item : items) {
            Date date;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(item.get("date").getAsString());
            } catch (java.text.ParseException ex) {
                date = new Date(0);
            }
            sb.append("<item><title>").append(xml(item.get("title").getAsString()))
                    .append("</title><link>").append(xml(item.get("link").getAsString()))
                    .append("</link><guid>").append(xml(item.get("guid").getAsString()))
                    .append("</guid><description>").append(xml(item.get("description").getAsString()))
                    .append("</description><category>").append(xml(item.get("category").getAsString()))
                    .append("</category><pubDate>").append(rfc.format(date)).append("</pubDate>");
            if (item.has("image")) {
                sb.append("<enclosure url=\"").append(xml(item.get("image").getAsString()))
                        .append("\" type=\"image/png\" length=\"0\"/>");
            }
            sb.append("</item>\n");
        }
        return StoreServer.Reply.text("application/rss+xml", sb.append("</channel></rss>\n").toString());
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- kiosk host

    /** Search.ashx: Term lists the hits, itemByID one edition. Always 2xx, as the app needs. */
    synchronized StoreServer.Reply kiosk(String path, Map<String, String> q) {
        if (!path.equalsIgnoreCase("/Search.ashx")) {
            return StoreServer.Reply.notFound();
        }
        String store = q.get("Store");
        JsonArray editions = isMainKey(store) ? editions(store, true) : editions(store, false);
        if (q.containsKey("itemByID")) {
            long id = parseLong(q.get("itemByID"));
            for (JsonElement e : editions) {
                if (e.getAsJsonObject().get("ID").getAsLong() == id) {
                    return json(e);
                }
            }
            return json(new JsonObject());
        }
        String term = q.containsKey("Term") ? q.get("Term").trim().toLowerCase() : "";
        JsonArray out = new JsonArray();
        if (term.isEmpty()) {
            return json(out);
        }
        for (JsonElement e : editions) {
            JsonObject ed = e.getAsJsonObject();
            long id = ed.get("ID").getAsLong();
            if ((ed.get("Title").getAsString() + "\n" + ed.get("Description").getAsString().replaceAll("<[^>]*>", ""))
                    .toLowerCase().contains(term)) {
                out.add(hit(ed, 0));
            }
            for (JsonElement a : data.getAsJsonArray("articles")) {
                JsonObject art = a.getAsJsonObject();
                if (art.has("edition") && art.get("edition").getAsLong() == id && contentText(art).contains(term)) {
                    out.add(hit(ed, art.get("page").getAsInt()));
                }
            }
        }
        return json(out);
    }

    private JsonObject hit(JsonObject edition, int page) {
        JsonObject o = new JsonObject();
        o.addProperty("EditionID", edition.get("ID").getAsLong());
        o.addProperty("PageNumber", page);
        String storeName = "";
        for (JsonElement s : data.getAsJsonArray("stores")) {
            if (s.getAsJsonObject().get("storeKey").getAsString().equals(storeOf(edition.get("ID").getAsLong()))) {
                storeName = s.getAsJsonObject().get("storeTitle").getAsString();
            }
        }
        o.addProperty("StoreName", storeName);
        o.addProperty("Title", edition.get("Title").getAsString());
        return o;
    }

    private String storeOf(long editionId) {
        for (JsonElement e : data.getAsJsonArray("editions")) {
            if (e.getAsJsonObject().get("ID").getAsLong() == editionId) {
                return e.getAsJsonObject().get("Store").getAsString();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** A copy without the data's own bookkeeping keys, which no DTO reads. */
    private static JsonObject strip(JsonObject o) {
        JsonObject copy = o.deepCopy();
        for (String internal : new String[] {"Store", "Date", "Devices", "edition", "page", "stores", "articles", "credits"}) {
            copy.remove(internal);
        }
        return copy;
    }

    private static JsonArray strip(JsonArray a) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) {
            out.add(strip(e.getAsJsonObject()));
        }
        return out;
    }

    private StoreServer.Reply json(JsonElement e) {
        return StoreServer.Reply.text("application/json", gson.toJson(e));
    }

    private static StoreServer.Reply text(String s) {
        return StoreServer.Reply.text("text/plain", s);
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
