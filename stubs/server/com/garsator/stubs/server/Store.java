// Part of the stand-in that replaces the app's JSON HTTP server (see StubServer): the in-memory state,
// the seed data read from seed.json, and the JSON views of users, skills, categories and messages.
package com.garsator.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

final class Store {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String DEFAULT_PICTURE = "0:defaults/user.png";
    static final long DAY = 24L * 3600 * 1000;

    static class Device {
        long id;
        String uid, brand, model, osVersion, operatingSystem, fcmToken;
        Double latitude, longitude;
    }

    static class Session {
        long id, userId, deviceId, expires;
        String token;
        boolean ended;
    }

    static class User {
        long id;
        String firstName = "", middleName = "", lastName = "", briefIntro = "", dob = "";
        Long dateOfBirth;
        boolean onlyYear, complete, active = true, notifications = true;
        String picture = DEFAULT_PICTURE, currency;
        String email;
        long emailConnectionId;
        final Map<Long, String> phones = new LinkedHashMap<>();
        String facebookToken;
        long facebookConnectionId, facebookId;
        Double latitude, longitude;
        long lastAccess, featuredUntil;
        int views;
        final LinkedHashSet<Long> favorites = new LinkedHashSet<>();
        final Set<Long> blocked = new HashSet<>();
        final List<String> images = new ArrayList<>();

        String fullName() {
            return (firstName + " " + (middleName.isEmpty() ? "" : middleName + " ") + lastName).trim();
        }

        boolean featured(long now) {
            return featuredUntil > now;
        }
    }

    static class Skill {
        long id, userId, created;
        int categoryId, paymentType = 1, status = 1, views;
        String name = "", description = "", currency;
        double rawFees, latitude, longitude;
        boolean immediate;
    }

    static class Category {
        int id;
        Integer parent;
        String label, background;
        final List<Integer> children = new ArrayList<>();
    }

    static class Image {
        String id, contentType;
        Long userId;
        byte[] bytes, thumbnail;
        long date;
    }

    static class Verification {
        long id;
        String target;
        int code, attempts;
        long expires;
        boolean used;
        Long migrationId;
    }

    static class Migration {
        long id, deviceId;
        String legacyUser;
        Long targetUserId;
        boolean done;
    }

    static class Chat {
        long id, starterId, taskerId, skillId;
        final List<Message> messages = new ArrayList<>();
        final Map<Long, Long> readMarks = new HashMap<>();

        long other(long userId) {
            return userId == starterId ? taskerId : starterId;
        }

        boolean has(long userId) {
            return userId == starterId || userId == taskerId;
        }

        Message last() {
            return messages.get(messages.size() - 1);
        }
    }

    static class Message {
        long index, userId, date;
        String text;
    }

    static class Purchase {
        long id, deviceId, date;
        Long userId;
        String code, receiptData, packageName, purchaseToken;
        int status;
        boolean applied;
    }

    static class Flavor {
        int productId;
        String code, title;
        int days;
    }

    /** A recorded review; rating on the 0-10 scale the client halves for its 5-star bars. */
    record Review(long userId, long reviewerId, double rating, String review, long date) {
    }

    final SecureRandom random = new SecureRandom();
    private final Map<String, Long> counters = new HashMap<>();

    final Map<Long, Device> devices = new HashMap<>();
    final Map<String, Device> devicesByUid = new HashMap<>();
    final Map<Long, Session> sessions = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Skill> skills = new LinkedHashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<String, Image> images = new HashMap<>();
    final Map<Long, Verification> verifications = new HashMap<>();
    final Map<String, Integer> lastCodes = new HashMap<>();
    final Map<Long, Migration> migrations = new HashMap<>();
    final Map<Long, Chat> chats = new LinkedHashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final List<StubServer.Report> reports = new ArrayList<>();
    final List<StubServer.Block> blocks = new ArrayList<>();
    final List<StubServer.SupportMessage> supportMessages = new ArrayList<>();
    final List<Purchase> purchases = new ArrayList<>();
    final Map<String, Flavor> flavors = new HashMap<>();
    final List<String> currencies = new ArrayList<>();
    String defaultCurrency, emptyCategory;
    JsonNode products, experiences;

    long next(String kind) {
        return counters.merge(kind, 1L, Long::sum);
    }

    // SEED --------------------------------------------------------------------------------------------------------

    void seed() throws IOException {
        JsonNode seed;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            seed = JSON.readTree(in);
        }
        long now = System.currentTimeMillis();
        for (JsonNode c : seed.get("currencies")) {
            currencies.add(c.asText());
        }
        defaultCurrency = seed.get("defaultCurrency").asText();
        emptyCategory = seed.get("emptyCategory").asText();
        addImage(DEFAULT_PICTURE, null, "BDBDBD", 64, now);
        for (JsonNode root : seed.get("categories")) {
            Category r = addCategory(root, null);
            for (JsonNode sub : root.path("children")) {
                r.children.add(addCategory(sub, r.id).id);
            }
        }
        for (JsonNode u : seed.get("users")) {
            User user = newUser(now - u.path("joinedDaysAgo").asLong(30) * DAY);
            user.firstName = u.get("firstName").asText();
            user.lastName = u.get("lastName").asText();
            user.briefIntro = u.path("briefIntro").asText("");
            user.dob = u.get("dob").asText();
            user.dateOfBirth = parseDob(user.dob);
            user.complete = true;
            user.currency = u.path("currency").asText(defaultCurrency);
            user.latitude = u.get("latitude").asDouble();
            user.longitude = u.get("longitude").asDouble();
            user.lastAccess = now - u.path("lastSeenHoursAgo").asLong(1) * 3600 * 1000;
            user.views = u.path("views").asInt();
            user.featuredUntil = u.path("featuredDays").asLong() > 0 ? now + u.get("featuredDays").asLong() * DAY : 0;
            if (u.hasNonNull("email")) {
                addEmail(user, u.get("email").asText());
            }
            if (u.hasNonNull("phone")) {
                user.phones.put(next("connection"), u.get("phone").asText());
            }
            int n = 0;
            for (JsonNode colour : u.path("photos")) {
                Image img = addImage("u" + user.id + "p" + (++n), user.id, colour.asText(), 96, now - n * DAY);
                user.images.add(img.id);
            }
            if (!user.images.isEmpty()) {
                user.picture = user.images.get(0);
            }
            for (JsonNode s : u.path("skills")) {
                Skill skill = new Skill();
                skill.id = next("skill");
                skill.userId = user.id;
                skill.categoryId = s.get("categoryId").asInt();
                skill.description = s.path("description").asText("");
                skill.rawFees = s.get("price").asDouble();
                skill.paymentType = s.path("paymentType").asInt(1);
                skill.immediate = s.path("immediate").asBoolean();
                skill.currency = user.currency;
                skill.latitude = user.latitude;
                skill.longitude = user.longitude;
                skill.created = now - 10 * DAY;
                skills.put(skill.id, skill);
            }
        }
        for (JsonNode r : seed.get("reviews")) {
            reviews.add(new Review(r.get("userId").asLong(), r.get("reviewerId").asLong(), r.get("rating").asDouble(),
                    r.get("review").asText(), now - r.get("daysAgo").asLong() * DAY));
        }
        for (JsonNode e : seed.get("experiences")) {
            addImage("exp" + e.get("categoryId").asInt(), null, e.get("imageColor").asText(), 128, now);
        }
        experiences = seed.get("experiences");
        for (JsonNode p : seed.get("products")) {
            addImage("prod" + p.get("id").asInt(), null, p.get("color").asText(), 128, now);
            addImage("prodx" + p.get("id").asInt(), null, p.get("textColor").asText(), 128, now);
            for (JsonNode f : p.get("flavors")) {
                Flavor flavor = new Flavor();
                flavor.productId = p.get("id").asInt();
                flavor.code = f.get("code").asText();
                flavor.title = p.get("title").asText() + " - " + f.get("flavorTitle").asText();
                flavor.days = f.get("days").asInt();
                flavors.put(flavor.code, flavor);
            }
        }
        products = seed.get("products");
    }

    private Category addCategory(JsonNode node, Integer parent) {
        Category c = new Category();
        c.id = node.get("id").asInt();
        c.parent = parent;
        c.label = node.get("label").asText();
        c.background = node.get("background").asText();
        categories.put(c.id, c);
        addImage("cat" + c.id, null, c.background, 48, 0);
        return c;
    }

    Image addImage(String id, Long userId, String hexColour, int size, long date) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(hexColour, 16)).getRGB();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return putImage(id, userId, out.toByteArray(), "image/png", date);
    }

    Image putImage(String id, Long userId, byte[] bytes, String contentType, long date) {
        Image image = new Image();
        image.id = id;
        image.userId = userId;
        image.bytes = bytes;
        image.contentType = contentType;
        image.date = date;
        images.put(id, image);
        return image;
    }

    User newUser(long now) {
        User u = new User();
        u.id = next("user");
        u.currency = defaultCurrency;
        u.lastAccess = now;
        users.put(u.id, u);
        return u;
    }

    void addEmail(User u, String email) {
        u.email = email.toLowerCase(Locale.ROOT);
        u.emailConnectionId = next("connection");
    }

    /** The birthday text as epoch ms when it has one of the usual date forms, else null. */
    static Long parseDob(String text) {
        String[] patterns = {"dd/MM/yyyy", "yyyy-MM-dd", "dd-MM-yyyy", "dd.MM.yyyy", "d MMM yyyy", "MMM d, yyyy",
                "MMMM d, yyyy", "d MMMM yyyy", "yyyy"};
        for (String p : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text.trim(), pos);
            if (d != null && pos.getIndex() == text.trim().length()) {
                return d.getTime();
            }
        }
        return null;
    }

    // QUERIES -----------------------------------------------------------------------------------------------------

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phones.containsValue(phone)) {
                return u;
            }
        }
        return null;
    }

    User userByFacebook(String token) {
        for (User u : users.values()) {
            if (token.equals(u.facebookToken)) {
                return u;
            }
        }
        return null;
    }

    /** True when either user blocked the other. */
    boolean blockedBetween(User viewer, User other) {
        return viewer != null && other != null && (viewer.blocked.contains(other.id) || other.blocked.contains(viewer.id));
    }

    boolean inCategory(Skill s, int categoryId) {
        Category c = categories.get(s.categoryId);
        while (c != null) {
            if (c.id == categoryId) {
                return true;
            }
            c = c.parent == null ? null : categories.get(c.parent);
        }
        return false;
    }

    List<Skill> activeSkills(User u) {
        List<Skill> list = new ArrayList<>();
        for (Skill s : skills.values()) {
            if (s.userId == u.id && s.status == 1) {
                list.add(s);
            }
        }
        return list;
    }

    /** Average review rating of a user on the 0-10 scale, 0 without reviews. */
    double rating(long userId) {
        double sum = 0;
        int n = 0;
        for (Review r : reviews) {
            if (r.userId() == userId) {
                sum += r.rating();
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    int reviewCount(long userId) {
        int n = 0;
        for (Review r : reviews) {
            if (r.userId() == userId) {
                n++;
            }
        }
        return n;
    }

    int likes(long userId) {
        int n = 0;
        for (User u : users.values()) {
            if (u.active && u.favorites.contains(userId)) {
                n++;
            }
        }
        return n;
    }

    static String money(double amount, String currency) {
        String number = amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.US, "%.2f", amount);
        String symbol = currency;
        try {
            symbol = Currency.getInstance(currency).getSymbol(Locale.US);
        } catch (IllegalArgumentException ignored) {
            // unknown code: show it as is
        }
        return symbol.equals(currency) ? number + " " + currency : symbol + number;
    }

    static String lastSeen(long lastAccess, long now) {
        long hours = (now - lastAccess) / (3600 * 1000);
        if (hours < 1) {
            return "Active now";
        } else if (hours < 24) {
            return "Active " + hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        long days = hours / 24;
        return "Active " + days + (days == 1 ? " day ago" : " days ago");
    }

    // JSON VIEWS --------------------------------------------------------------------------------------------------

    /** ResponseProfileFinal: another user as shown in chats and reviews. */
    ObjectNode profileFinal(User u, User viewer) {
        ObjectNode o = JSON.createObjectNode();
        o.put("userId", u.id);
        o.put("firstName", u.firstName);
        o.put("middleName", u.middleName);
        o.put("lastName", u.lastName);
        o.put("fullName", u.fullName());
        if (u.dateOfBirth == null) {
            o.putNull("dateOfBirth");
        } else {
            o.put("dateOfBirth", u.dateOfBirth);
        }
        o.put("profilePicture", u.picture);
        o.put("briefIntro", u.briefIntro);
        o.put("favorite", viewer != null && viewer.favorites.contains(u.id));
        return o;
    }

    /** ResponseProfileWithRating: a tasker on cards and profile pages. */
    ObjectNode profileWithRating(User u, User viewer, long now) {
        ObjectNode o = profileFinal(u, viewer);
        o.put("likes", likes(u.id));
        o.put("views", u.views);
        o.put("dateLastAccess", lastSeen(u.lastAccess, now));
        o.put("count", reviewCount(u.id));
        o.put("rating", rating(u.id));
        return o;
    }

    /** ResponseProfileNewWithConnections: the signed-in user's own profile. */
    ObjectNode ownProfile(User u, long now) {
        ObjectNode o = profileWithRating(u, null, now);
        o.put("dob", u.dob);
        o.put("onlyYear", u.onlyYear);
        int taskCount = 0, askCount = 0;
        for (Chat c : chats.values()) {
            taskCount += c.taskerId == u.id ? 1 : 0;
            askCount += c.starterId == u.id ? 1 : 0;
        }
        o.put("taskCount", taskCount);
        o.put("taskerRating", rating(u.id));
        o.put("askCount", askCount);
        o.put("askerRating", 0.0);
        ObjectNode con = o.putObject("connections");
        ArrayNode phones = con.putArray("phoneConnections");
        u.phones.forEach((id, phone) -> phones.addObject().put("connectionId", id).put("phone", phone));
        ArrayNode fb = con.putArray("facebookConnections");
        if (u.facebookToken != null) {
            fb.addObject().put("connectionId", u.facebookConnectionId).put("facebookId", u.facebookId).putNull("pictureUrl");
        }
        ArrayNode mails = con.putArray("emailConnections");
        if (u.email != null) {
            mails.addObject().put("connectionId", u.emailConnectionId).put("email", u.email);
        }
        return o;
    }

    /** ResponseSession. */
    ObjectNode session(Session s, User u, long now) {
        ObjectNode o = JSON.createObjectNode();
        o.put("sessionId", s.id);
        o.put("token", s.token);
        o.put("counter", 0);
        o.put("deviceId", s.deviceId);
        o.put("onlyYear", u.onlyYear);
        o.put("newUser", !u.complete);
        o.put("currency", u.currency);
        o.set("profile", ownProfile(u, now));
        return o;
    }

    /** ResponseCategoryInfo. */
    ObjectNode categoryInfo(Category c, String base) {
        ObjectNode o = JSON.createObjectNode();
        o.put("id", c.id);
        o.put("label", c.label);
        o.put("background", c.background);
        o.put("icon", base + "/image/thumbnail?image=cat" + c.id);
        o.put("root", c.parent == null);
        return o;
    }

    /**
     * ResponseCategories for the given nodes, each with the sub-category ids that are also in the list. The
     * version is a checksum of the ids and labels, so it changes exactly when the list does.
     */
    ObjectNode categories(Collection<Category> list, String base) {
        Set<Integer> ids = new HashSet<>();
        for (Category c : list) {
            ids.add(c.id);
        }
        ObjectNode o = JSON.createObjectNode();
        ArrayNode arr = o.putArray("categories");
        CRC32 crc = new CRC32();
        for (Category c : list) {
            ObjectNode entry = arr.addObject();
            entry.set("categoryInfo", categoryInfo(c, base));
            ArrayNode subs = entry.putArray("subCategoriesIds");
            for (Integer child : c.children) {
                if (ids.contains(child)) {
                    subs.add(child);
                }
            }
            crc.update((c.id + ":" + c.label + ":" + subs + ";").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        o.put("version", crc.getValue());
        o.put("emptyCategory", emptyCategory);
        return o;
    }

    /**
     * One skill with its category id and category info (ResponseJobWithCategoryInfo /
     * ResponseJobWithCategoryId), plus the owner's profile when withProfile (ResponseJobWithCategoryIdProfile).
     */
    ObjectNode skill(Skill s, User viewer, String base, boolean withProfile, long now) {
        User owner = users.get(s.userId);
        Category c = categories.get(s.categoryId);
        ObjectNode o = JSON.createObjectNode();
        o.put("skillId", s.id);
        o.put("categoryId", s.categoryId);
        o.put("title", s.name.isEmpty() ? c.label : s.name);
        o.put("description", s.description.isEmpty() ? owner.briefIntro : s.description);
        o.put("image", owner.picture);
        o.put("fees", money(s.rawFees, s.currency));
        o.put("rawFees", s.rawFees);
        o.put("paymentType", s.paymentType);
        o.put("status", s.status);
        o.put("paid", owner.featured(now));
        o.put("immediate", s.immediate);
        o.put("rating", rating(owner.id) / 2);
        o.put("count", reviewCount(owner.id));
        o.put("likes", likes(owner.id));
        o.put("views", s.views);
        o.put("latitude", s.latitude);
        o.put("longitude", s.longitude);
        o.put("availableIn", "");
        o.put("responseTime", "");
        o.set("category", categoryInfo(c, base));
        if (withProfile) {
            o.set("profile", profileWithRating(owner, viewer, now));
        }
        return o;
    }

    /** ResponseMessage. */
    static ObjectNode message(Message m) {
        ObjectNode o = JSON.createObjectNode();
        o.put("messageIndex", m.index);
        o.put("date", m.date);
        o.put("userId", m.userId);
        o.put("text", m.text);
        o.put("status", 0);
        return o;
    }

    /** ResponseConversation as seen by viewer: the other party first in profiles. */
    ObjectNode conversation(Chat c, User viewer) {
        ObjectNode o = JSON.createObjectNode();
        o.put("chatId", c.id);
        o.putArray("profiles").add(profileFinal(users.get(c.other(viewer.id)), viewer));
        o.set("lastMessage", message(c.last()));
        long read = c.readMarks.getOrDefault(viewer.id, 0L);
        long unread = 0;
        for (Message m : c.messages) {
            if (m.index > read && m.userId != viewer.id) {
                unread++;
            }
        }
        o.put("unreadMessagesCount", unread);
        return o;
    }
}
