// Part of the stand-in that replaces the app's JSON HTTP server (see StubServer): sign-up and login by
// e-mail code, Facebook token and phone id token, phone connections, sessions and account migration.
package com.garsator.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garsator.stubs.server.StubServer.Call;
import com.garsator.stubs.server.StubServer.Fail;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class AccountApi {

    static final String PHONE_KEY = "stubs-phone-auth";
    static final long CODE_LIFETIME = 15 * 60 * 1000;
    static final int CODE_ATTEMPTS = 5;
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final Pattern PHONE = Pattern.compile("\\+[0-9]{6,15}");

    private AccountApi() {
    }

    static void register(StubServer s) {
        s.post("/auth/register/email", AccountApi::registerEmail);
        s.post("/auth/verify/email", AccountApi::verifyEmail);
        s.post("/auth/register/facebook", AccountApi::facebook);
        s.post("/auth/register/phone/firebase", AccountApi::phone);
        s.post("/user/connection/phone/add/firebase", AccountApi::addPhone);
        s.post("/migrate/start", AccountApi::migrationStart);
        s.post("/migrate/continue", AccountApi::migrationContinue);
        s.post("/migrate/finalize", AccountApi::migrationFinalize);
    }

    // RequestRegisterEmail {email} -> ResponseRegisterEmail {email, verificationId}
    static JsonNode registerEmail(Call c) throws Fail {
        String email = c.text("email");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw new Fail("verification.invalid_email", "Invalid e-mail", "Please enter a valid e-mail address.");
        }
        Store.Verification v = newCode(c, email, null);
        return Store.JSON.createObjectNode().put("email", v.target).put("verificationId", v.id);
    }

    // RequestVerifyEmail {email, verificationId, code} -> ResponseSession
    static JsonNode verifyEmail(Call c) throws Fail {
        String email = c.text("email");
        checkCode(c, c.number(0, "verificationId"), email, c.number(-1, "code"), null);
        Store.User u = c.store.userByEmail(email.trim());
        if (u == null) {
            u = c.store.newUser(c.now);
            c.store.addEmail(u, email.trim());
        }
        return login(c, u);
    }

    // RequestRegisterFacebook {token} -> ResponseSession; one user per access-token string
    static JsonNode facebook(Call c) throws Fail {
        String token = c.text("token");
        if (token == null || token.isBlank()) {
            throw new Fail("facebook.invalid_token", "Facebook login failed", "Facebook did not give an access token.");
        }
        // Unlike a real Facebook login, the token is never checked with Facebook here, so any
        // non-blank string is accepted as a valid access token.
        Store.User u = c.store.userByFacebook(token);
        if (u == null) {
            u = c.store.newUser(c.now);
            connectFacebook(c, u, token);
        }
        return login(c, u);
    }

    // RequestRegisterPhoneFireBase {idToken, phone} -> ResponseSession
    static JsonNode phone(Call c) throws Fail {
        String number = phoneFromToken(c.text("idToken"));
        Store.User u = c.store.userByPhone(number);
        if (u == null) {
            u = c.store.newUser(c.now);
            u.phones.put(c.store.next("connection"), number);
        }
        return login(c, u);
    }

    // RequestRegisterPhoneFireBase {idToken, phone} -> ResponsePhoneConnection {connectionId, phone}
    static JsonNode addPhone(Call c) throws Fail {
        Store.User me = c.requireUser();
        String number = phoneFromToken(c.text("idToken"));
        Store.User owner = c.store.userByPhone(number);
        if (owner != null && owner != me) {
            throw new Fail("phone.in_use", "Phone number in use", "This number is already connected to another account.");
        }
        long id = 0;
        for (var e : me.phones.entrySet()) {
            id = e.getValue().equals(number) ? e.getKey() : id;
        }
        if (id == 0) {
            id = c.store.next("connection");
            me.phones.put(id, number);
        }
        return Store.JSON.createObjectNode().put("connectionId", id).put("phone", number);
    }

    // MIGRATION -----------------------------------------------------------------------------------------------------

    /**
     * RequestMigrationStart {user} -> ResponseMigrationStart. "user" is the account number the old app kept on
     * this device. If this device is already logged in to it, the answer carries the session and needs no
     * login. Otherwise a migration is opened for the device: for a known account it must be confirmed with that
     * account's Facebook login (allowFacebook only when it has one) or a code sent to its e-mail/phone (value is
     * a masked hint of it); for an unknown number any login creates or opens an account.
     */
    static JsonNode migrationStart(Call c) throws Fail {
        String legacy = c.text("user");
        Store.User target = null;
        try {
            target = legacy == null ? null : c.store.users.get(Long.parseLong(legacy.trim()));
        } catch (NumberFormatException ignored) {
            // not an account number
        }
        ObjectNode o = Store.JSON.createObjectNode();
        if (target != null && c.user == target) {
            o.put("migrationId", 0).putNull("value").putNull("message").putNull("button");
            o.set("sessionResponse", c.store.session(c.session, c.user, c.now));
            return o.put("allowFacebook", false).put("requiresLogin", false);
        }
        Store.Migration m = new Store.Migration();
        m.id = c.store.next("migration");
        m.deviceId = c.device.id;
        m.legacyUser = legacy;
        m.targetUserId = target == null ? null : target.id;
        c.store.migrations.put(m.id, m);
        o.put("migrationId", m.id);
        if (target == null) {
            o.putNull("value").put("message", "Log in to keep using Jobify.").put("button", "Log in");
        } else {
            String name = target.firstName.isEmpty() ? "" : ", " + target.firstName;
            o.put("value", hint(target)).put("message", "Welcome back" + name + "! Confirm your account to continue.")
                    .put("button", "Continue");
        }
        o.putNull("sessionResponse");
        return o.put("allowFacebook", target == null || target.facebookToken != null).put("requiresLogin", true);
    }

    /**
     * RequestMigrationContinue {migrationId, value, type} -> ResponseMigrationContinue. type "facebook": value is an
     * access token, answered with a session. type "input": value is an e-mail address or phone number that gets
     * a code; the answer has verificationId, value, message and button for the code screen.
     */
    static JsonNode migrationContinue(Call c) throws Fail {
        Store.Migration m = migration(c);
        Store.User target = m.targetUserId == null ? null : c.store.users.get(m.targetUserId);
        String value = c.text("value");
        String type = c.text("type");
        ObjectNode o = Store.JSON.createObjectNode();
        if ("facebook".equals(type)) {
            if (value == null || value.isBlank()) {
                throw new Fail("facebook.invalid_token", "Facebook login failed", "Facebook did not give an access token.");
            }
            Store.User u = c.store.userByFacebook(value);
            if (target != null && u != target) {
                throw mismatch();
            }
            if (u == null) {
                u = c.store.newUser(c.now);
                connectFacebook(c, u, value);
            }
            m.done = true;
            o.put("verificationId", 0).put("value", value).putNull("message").putNull("button");
            return o.set("sessionResponse", login(c, u));
        } else if ("input".equals(type)) {
            String v = value == null ? "" : value.trim().replace(" ", "");
            if (!EMAIL.matcher(v).matches() && !PHONE.matcher(v).matches()) {
                throw new Fail("migration.invalid_value", "Check your entry", "Enter your e-mail address or your phone number with its country code.");
            }
            Store.User owner = v.contains("@") ? c.store.userByEmail(v) : c.store.userByPhone(v);
            if (target != null && owner != target) {
                throw mismatch();
            }
            Store.Verification code = newCode(c, v, m.id);
            o.put("verificationId", code.id).put("value", code.target)
                    .put("message", "We sent a code to " + code.target + ". Enter it below.").put("button", "Verify");
            return o.putNull("sessionResponse");
        }
        throw new Fail("migration.invalid_type");
    }

    // RequestMigrationFinalize {migrationId, value, verificationId, code} -> ResponseSession
    static JsonNode migrationFinalize(Call c) throws Fail {
        Store.Migration m = migration(c);
        String value = c.text("value");
        checkCode(c, c.number(0, "verificationId"), value, c.number(-1, "code"), m.id);
        Store.User u = m.targetUserId == null ? null : c.store.users.get(m.targetUserId);
        String v = value.trim().toLowerCase(Locale.ROOT);
        if (u == null) {
            u = v.contains("@") ? c.store.userByEmail(v) : c.store.userByPhone(v);
        }
        if (u == null) {
            u = c.store.newUser(c.now);
            if (v.contains("@")) {
                c.store.addEmail(u, v);
            } else {
                u.phones.put(c.store.next("connection"), v);
            }
        }
        m.done = true;
        return login(c, u);
    }

    private static Store.Migration migration(Call c) throws Fail {
        Store.Migration m = c.store.migrations.get(c.number(0, "migrationId"));
        if (m == null || m.deviceId != c.device.id || m.done) {
            throw new Fail("migration.not_found", "Migration", "This migration is no longer valid. Please restart the app.");
        }
        return m;
    }

    private static Fail mismatch() {
        return new Fail("migration.account_mismatch", "Different account", "This login belongs to another account than the one on this device.");
    }

    private static String hint(Store.User u) {
        if (u.email != null) {
            int at = u.email.indexOf('@');
            return u.email.charAt(0) + "***" + u.email.substring(at);
        }
        for (String phone : u.phones.values()) {
            return phone.substring(0, Math.min(4, phone.length())) + "****" + phone.substring(Math.max(4, phone.length() - 3));
        }
        return null;
    }

    // SESSIONS AND CODES --------------------------------------------------------------------------------------------

    /** Opens a session for u on the calling device (ending the device's other sessions) -> ResponseSession. */
    static ObjectNode login(Call c, Store.User u) {
        u.active = true;
        u.lastAccess = c.now;
        for (Store.Session old : c.store.sessions.values()) {
            if (old.deviceId == c.device.id) {
                old.ended = true;
            }
        }
        Store.Session s = new Store.Session();
        s.id = c.store.next("session");
        byte[] token = new byte[16];
        c.store.random.nextBytes(token);
        s.token = HexFormat.of().formatHex(token);
        s.userId = u.id;
        s.deviceId = c.device.id;
        s.expires = c.now + StubServer.SESSION_LIFETIME;
        c.store.sessions.put(s.id, s);
        return c.store.session(s, u, c.now);
    }

    static void connectFacebook(Call c, Store.User u, String token) {
        u.facebookToken = token;
        u.facebookConnectionId = c.store.next("connection");
        // Facebook assigns user ids itself, but here the id comes from a local counter offset by
        // 100000000000, so each new token string gets a new id.
        u.facebookId = 100000000000L + c.store.next("facebook");
    }

    /** A 4-digit code (no leading zero: the client sends it as an int) for an e-mail or phone, logged, not sent. */
    static Store.Verification newCode(Call c, String target, Long migrationId) {
        Store.Verification v = new Store.Verification();
        v.id = c.store.next("verification");
        v.target = target.trim().toLowerCase(Locale.ROOT);
        v.code = 1000 + c.store.random.nextInt(9000);
        v.expires = c.now + CODE_LIFETIME;
        v.migrationId = migrationId;
        c.store.verifications.put(v.id, v);
        c.store.lastCodes.put(v.target, v.code);
        System.out.println("[stub-server] verification code for " + v.target + ": " + v.code);
        return v;
    }

    static void checkCode(Call c, long verificationId, String target, long code, Long migrationId) throws Fail {
        Store.Verification v = c.store.verifications.get(verificationId);
        if (v == null || v.used || target == null || !v.target.equals(target.trim().toLowerCase(Locale.ROOT))
                || !Objects.equals(v.migrationId, migrationId)) {
            throw new Fail("verification.not_found", "Verification failed", "This code is no longer valid. Please ask for a new one.");
        }
        if (v.expires < c.now) {
            throw new Fail("verification.expired", "Code expired", "This code has expired. Please ask for a new one.");
        }
        if (v.attempts >= CODE_ATTEMPTS) {
            throw new Fail("verification.too_many_attempts", "Too many attempts", "Please ask for a new code.");
        }
        if (v.code != code) {
            v.attempts++;
            throw new Fail("verification.wrong_code", "Wrong code", "The code you entered is not correct.");
        }
        v.used = true;
    }

    /**
     * The phone number inside an id token made by the SMS stand-in: base64url(number) "." base64url(HMAC-SHA256
     * keyed with PHONE_KEY over the number), both without padding.
     */
    static String phoneFromToken(String idToken) throws Fail {
        Fail invalid = new Fail("phone.invalid_token", "Phone verification failed", "Please verify your phone number again.");
        // A real Firebase ID token is a three-part JWT signed by Google and checked against
        // Google's public keys, but this stub accepts only the two-part HMAC form keyed with
        // PHONE_KEY, so a token issued by Firebase always splits into three parts and fails here.
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length != 2) {
            throw invalid;
        }
        try {
            byte[] number = Base64.getUrlDecoder().decode(parts[0]);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(PHONE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(number));
            if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), parts[1].getBytes(StandardCharsets.US_ASCII))) {
                throw invalid;
            }
            return new String(number, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw invalid;
        }
    }
}
