// Part of the stand-in that replaces the app's JSON HTTP server (see StubServer): profiles, pictures,
// reviews, favourites, reports, blocks and the user's settings (currency, notifications, support,
// deactivation, FCM token, location).
package com.garsator.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garsator.stubs.server.StubServer.Call;
import com.garsator.stubs.server.StubServer.Fail;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

final class UserApi {

    static final int PAGE_SIZE = 10;
    static final int INTRO_LENGTH = 128;
    static final int IMAGE_LIMIT = 10 * 1024 * 1024;

    private UserApi() {
    }

    static void register(StubServer s) {
        s.post("/user/profile", UserApi::ownProfile);
        s.post("/user/profile/get", UserApi::profile);
        s.post("/user/profile/update", UserApi::update);
        s.post("/user/profile/signup", UserApi::signup);
        s.post("/user/profile/intro", UserApi::intro);
        s.post("/user/profile/picture/upload", UserApi::uploadProfilePicture);
        s.post("/user/profile/picture/set", UserApi::setProfilePicture);
        s.post("/user/image/upload", UserApi::uploadImage);
        s.post("/user/image/delete", UserApi::deleteImage);
        s.post("/user/images", UserApi::images);
        s.post("/user/reviews", UserApi::reviews);
        s.post("/user/favorite", UserApi::favorite);
        s.post("/user/report", UserApi::report);
        s.post("/user/block", UserApi::block);
        s.post("/user/currencies", UserApi::currencies);
        s.post("/user/currency/set", UserApi::setCurrency);
        s.post("/user/notification/enable", c -> notifications(c, true));
        s.post("/user/notification/disable", c -> notifications(c, false));
        s.post("/user/support", UserApi::support);
        s.post("/user/deactivate", UserApi::deactivate);
        s.post("/user/fcm", UserApi::fcm);
        s.post("/user/location/set", UserApi::location);
    }

    /** One 1-based page of a list. */
    static <T> List<T> page(List<T> all, long page) {
        int from = (int) Math.min(all.size(), (Math.max(page, 1) - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    static boolean lastPage(List<?> all, long page) {
        return Math.max(page, 1) * PAGE_SIZE >= all.size();
    }

    /** The user a body's userId names (0 or absent = the caller), or null when unknown, inactive or blocked. */
    static Store.User subject(Call c) throws Fail {
        long id = c.number(0, "userId");
        Store.User u = id == 0 ? c.requireUser() : c.store.users.get(id);
        return u == null || !u.active || c.store.blockedBetween(c.user, u) ? null : u;
    }

    static Store.User other(Call c) throws Fail {
        Store.User me = c.requireUser();
        Store.User u = c.store.users.get(c.number(0, "userId"));
        if (u == null || !u.active) {
            throw new Fail("user.not_found", "Not found", "This user does not exist any more.");
        }
        if (u == me) {
            throw new Fail("user.self", "Not allowed", "You cannot do this to your own profile.");
        }
        return u;
    }

    // PROFILE -------------------------------------------------------------------------------------------------------

    // "" -> ResponseProfileWithRating (own)
    static JsonNode ownProfile(Call c) throws Fail {
        return c.store.profileWithRating(c.requireUser(), null, c.now);
    }

    // RequestWithUserId {userId} -> ResponseProfileWithRating, or null when there is no such (visible) user
    static JsonNode profile(Call c) throws Fail {
        Store.User u = subject(c);
        if (u == null) {
            return null;
        }
        if (u != c.user) {
            u.views++;
        }
        return c.store.profileWithRating(u, c.user, c.now);
    }

    // RequestProfileSave {firstName, lastName, dob, briefIntro, onlyYear}; completes a new account
    static JsonNode update(Call c) throws Fail {
        Store.User me = c.requireUser();
        String intro = checkIntro(c.text("briefIntro"));
        saveProfile(me, c.text("firstName"), c.text("lastName"), c.text("dob"), c.flag("onlyYear"));
        me.briefIntro = intro;
        return null;
    }

    // RequestAddNewUser {firstName, lastName, dob, onlyYear}: completes a new account that has a picture
    static JsonNode signup(Call c) throws Fail {
        Store.User me = c.requireUser();
        if (me.picture.equals(Store.DEFAULT_PICTURE)) {
            throw new Fail("profile.picture_required", "Add a picture", "Please add a profile picture first.");
        }
        saveProfile(me, c.text("firstName"), c.text("lastName"), c.text("dob"), c.flag("onlyYear"));
        return null;
    }

    private static void saveProfile(Store.User me, String first, String last, String dob, boolean onlyYear) throws Fail {
        if (first == null || first.isBlank() || last == null || last.isBlank() || dob == null || dob.isBlank()) {
            throw new Fail("profile.missing_data", "Missing data", "Please fill in your first name, last name and birthday.");
        }
        me.firstName = first.trim();
        me.lastName = last.trim();
        me.dob = dob.trim();
        me.dateOfBirth = Store.parseDob(me.dob);
        me.onlyYear = onlyYear;
        me.complete = true;
    }

    private static String checkIntro(String intro) throws Fail {
        String text = intro == null ? "" : intro.trim();
        if (text.length() > INTRO_LENGTH) {
            throw new Fail("profile.intro_too_long", "Too long", "Your intro can have at most " + INTRO_LENGTH + " characters.");
        }
        return text;
    }

    // RequestUpdateIntro {briefIntro}
    static JsonNode intro(Call c) throws Fail {
        Store.User me = c.requireUser();
        me.briefIntro = checkIntro(c.text("briefIntro"));
        return null;
    }

    // PICTURES ------------------------------------------------------------------------------------------------------

    /** Stores the Base64 image of a RequestImage body {image} in the caller's gallery. */
    private static Store.Image store(Call c) throws Fail {
        Store.User me = c.requireUser();
        Fail invalid = new Fail("image.invalid", "Invalid picture", "This file is not a picture we can use.");
        String b64 = c.text("image");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(b64 == null ? "" : b64);
        } catch (IllegalArgumentException e) {
            throw invalid;
        }
        if (bytes.length > IMAGE_LIMIT) {
            throw new Fail("image.too_large", "Picture too large", "Please choose a smaller picture.");
        }
        String type = contentType(bytes);
        if (type == null) {
            throw invalid;
        }
        Store.Image img = c.store.putImage("img" + c.store.next("image"), me.id, bytes, type, c.now);
        me.images.add(img.id);
        return img;
    }

    private static String contentType(byte[] b) {
        if (b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        } else if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 && (b[2] & 0xFF) == 0xFF) {
            return "image/jpeg";
        } else if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        } else if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "image/webp";
        }
        return null;
    }

    // RequestImage {image} -> ResponseImage {image}; the upload becomes the profile picture
    static JsonNode uploadProfilePicture(Call c) throws Fail {
        Store.Image img = store(c);
        c.user.picture = img.id;
        return Store.JSON.createObjectNode().put("image", img.id);
    }

    // RequestImage {image} -> ResponseImageWithDetails {image, date}
    static JsonNode uploadImage(Call c) throws Fail {
        Store.Image img = store(c);
        return Store.JSON.createObjectNode().put("image", img.id).put("date", img.date);
    }

    private static String ownImage(Call c) throws Fail {
        Store.User me = c.requireUser();
        String id = c.text("image");
        if (id == null || !me.images.contains(id)) {
            throw new Fail("image.not_found", "Not found", "This picture does not exist any more.");
        }
        return id;
    }

    // RequestImageUpdate {image} -> ResponseImage {image}
    static JsonNode setProfilePicture(Call c) throws Fail {
        String id = ownImage(c);
        c.user.picture = id;
        return Store.JSON.createObjectNode().put("image", id);
    }

    // RequestImageUpdate {image}; deleting the profile picture brings back the default one
    static JsonNode deleteImage(Call c) throws Fail {
        String id = ownImage(c);
        c.user.images.remove(id);
        c.store.images.remove(id);
        if (c.user.picture.equals(id)) {
            c.user.picture = Store.DEFAULT_PICTURE;
        }
        return null;
    }

    // RequestListWithUserId {page, userId} -> ResponseImages {images: [{image, date}], lastPage}; newest first,
    // the profile picture leading
    static JsonNode images(Call c) throws Fail {
        Store.User u = subject(c);
        List<String> ids = new ArrayList<>();
        if (u != null) {
            for (int i = u.images.size() - 1; i >= 0; i--) {
                ids.add(u.images.get(i));
            }
            if (ids.remove(u.picture)) {
                ids.add(0, u.picture);
            }
        }
        long page = c.number(1, "page");
        ObjectNode o = Store.JSON.createObjectNode();
        ArrayNode arr = o.putArray("images");
        for (String id : page(ids, page)) {
            arr.addObject().put("image", id).put("date", c.store.images.get(id).date);
        }
        return o.put("lastPage", lastPage(ids, page));
    }

    /**
     * RequestListWithUserId {page, userId} -> ResponseRatings: newest first, each review as one task entry
     * {users: [{profile: reviewer, ratings: [{review, date, rating}]}]}.
     */
    static JsonNode reviews(Call c) throws Fail {
        Store.User u = subject(c);
        List<Store.Review> list = new ArrayList<>();
        for (Store.Review r : c.store.reviews) {
            if (u != null && r.userId() == u.id && c.store.users.get(r.reviewerId()).active) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(b.date(), a.date()));
        long page = c.number(1, "page");
        ObjectNode o = Store.JSON.createObjectNode().put("lastPage", lastPage(list, page));
        ArrayNode tasks = o.putArray("tasks");
        for (Store.Review r : page(list, page)) {
            ObjectNode user = tasks.addObject().putArray("users").addObject();
            user.set("profile", c.store.profileFinal(c.store.users.get(r.reviewerId()), c.user));
            user.putArray("ratings").addObject().put("review", r.review()).put("date", r.date()).put("rating", r.rating());
        }
        return o;
    }

    // FAVOURITES, REPORTS, BLOCKS -----------------------------------------------------------------------------------

    // RequestFavorite {userId, favorite}
    static JsonNode favorite(Call c) throws Fail {
        Store.User u = other(c);
        c.user.favorites.remove(u.id);
        if (c.flag("favorite")) {
            c.user.favorites.add(u.id);
        }
        return null;
    }

    // RequestReport {skillId, userId, message}
    static JsonNode report(Call c) throws Fail {
        Store.User u = other(c);
        long skillId = c.number(0, "skillId");
        Store.Skill s = c.store.skills.get(skillId);
        if (skillId != 0 && (s == null || s.userId != u.id)) {
            throw new Fail("report.invalid_skill");
        }
        String message = c.text("message");
        c.store.reports.add(new StubServer.Report(c.user.id, u.id, skillId, message == null ? "" : message, c.now));
        return null;
    }

    // RequestBlock {userId}; hides both users from each other and drops the favourite
    static JsonNode block(Call c) throws Fail {
        Store.User u = other(c);
        c.user.favorites.remove(u.id);
        u.favorites.remove(c.user.id);
        if (c.user.blocked.add(u.id)) {
            c.store.blocks.add(new StubServer.Block(c.user.id, u.id, c.now));
        }
        return null;
    }

    // SETTINGS ------------------------------------------------------------------------------------------------------

    // "" -> ResponseCurrencies {currencies: [{code}]}
    static JsonNode currencies(Call c) {
        ObjectNode o = Store.JSON.createObjectNode();
        ArrayNode arr = o.putArray("currencies");
        for (String code : c.store.currencies) {
            arr.addObject().put("code", code);
        }
        return o;
    }

    // RequestCurrency {currencyCode} -> ResponseCurrency {code}
    static JsonNode setCurrency(Call c) throws Fail {
        Store.User me = c.requireUser();
        String code = c.text("currencyCode");
        code = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        if (!c.store.currencies.contains(code)) {
            throw new Fail("currency.not_supported", "Currency", "This currency is not supported.");
        }
        me.currency = code;
        return Store.JSON.createObjectNode().put("code", code);
    }

    static JsonNode notifications(Call c, boolean on) throws Fail {
        c.requireUser().notifications = on;
        return null;
    }

    // RequestSupport {email, title, message}; guests too
    static JsonNode support(Call c) throws Fail {
        String message = c.text("message");
        if (message == null || message.isBlank()) {
            throw new Fail("support.empty_message", "Support", "Please write your message.");
        }
        String email = c.text("email");
        if ((email == null || email.isBlank()) && c.user != null) {
            email = c.user.email;
        }
        String title = c.text("title");
        c.store.supportMessages.add(new StubServer.SupportMessage(c.user == null ? 0 : c.user.id, email == null ? "" : email.trim(),
                title == null ? "" : title.trim(), message.trim(), c.now));
        return null;
    }

    // "" -> the account is deactivated and all its sessions end
    static JsonNode deactivate(Call c) throws Fail {
        Store.User me = c.requireUser();
        me.active = false;
        for (Store.Session s : c.store.sessions.values()) {
            if (s.userId == me.id) {
                s.ended = true;
            }
        }
        return null;
    }

    // RequestFcm {token}; kept per device, guests too
    static JsonNode fcm(Call c) throws Fail {
        String token = c.text("token");
        if (token == null || token.isBlank()) {
            throw new Fail("fcm.invalid_token");
        }
        c.device.fcmToken = token;
        return null;
    }

    // RequestLocationUpdate {latitude, longitude}; kept per device and for the user if logged in
    static JsonNode location(Call c) throws Fail {
        Double lat = c.decimal("latitude"), lng = c.decimal("longitude");
        if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            throw new Fail("location.invalid");
        }
        c.device.latitude = lat;
        c.device.longitude = lng;
        if (c.user != null) {
            c.user.latitude = lat;
            c.user.longitude = lng;
        }
        return null;
    }
}
