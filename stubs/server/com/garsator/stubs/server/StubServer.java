// Replaces the app's JSON HTTP server: a small in-memory stand-in for the backend that
// com.garsator.jobify.comm.Jobify talks to, for tests and local runs (JDK HTTP server + Jackson).
package com.garsator.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Every endpoint answers HTTP 200 with the envelope {successful, code, data, dialog}; failures carry a string
 * code (auth.* codes as comm/ErrorHandler knows them) and, for the user's own mistakes, a dialog. A request
 * without a deviceId header gets one assigned and returned in the deviceId response header. State lives in
 * memory and every API call runs under one lock.
 */
public class StubServer {

    static final String CONTEXT = "/app";
    static final long SESSION_LIFETIME = 60 * Store.DAY;
    static final int THUMBNAIL_SIZE = 256;

    interface Handler {
        JsonNode handle(Call call) throws Fail;
    }

    /** An unsuccessful envelope: a code, and a dialog when title is set. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code, title;

        Fail(String code) {
            this(code, null, null);
        }

        Fail(String code, String title, String message) {
            super(message);
            this.code = code;
            this.title = title;
        }
    }

    /** One API request: its body, the device and session it came with, and helpers to read the body. */
    static final class Call {
        final Store store;
        final long now = System.currentTimeMillis();
        String base;
        JsonNode body = NullNode.getInstance();
        Store.Device device;
        Store.Session session;
        Store.User user;
        ObjectNode dialog;

        Call(Store store) {
            this.store = store;
        }

        Store.User requireUser() throws Fail {
            if (user == null) {
                throw new Fail("auth.session_not_exist");
            }
            return user;
        }

        /** A body property, null when absent or JSON null (or the body is not an object). */
        private JsonNode field(String name) {
            JsonNode v = body.get(name);
            return v == null || v.isNull() ? null : v;
        }

        String text(String name) {
            JsonNode v = field(name);
            return v == null ? null : v.asText();
        }

        long number(long otherwise, String name) {
            JsonNode v = field(name);
            return v == null ? otherwise : v.asLong(otherwise);
        }

        Double decimal(String name) {
            JsonNode v = field(name);
            return v == null || !(v.isNumber() || v.isTextual()) ? null : v.asDouble();
        }

        boolean flag(String name) {
            JsonNode v = field(name);
            return v != null && v.asBoolean();
        }

        void dialog(String title, String message) {
            dialog = Store.JSON.createObjectNode().put("title", title).put("message", message);
        }
    }

    /** A recorded POST /user/report. */
    public record Report(long reporterId, long userId, long skillId, String message, long date) {
    }

    /** A recorded POST /user/block. */
    public record Block(long userId, long blockedUserId, long date) {
    }

    /** A recorded POST /user/support (userId 0 for a guest). */
    public record SupportMessage(long userId, String email, String title, String message, long date) {
    }

    /** A snapshot of a purchase record as the last report left it. */
    public record PurchaseRecord(long userId, String code, String receiptData, String purchaseToken, int status,
                                 boolean applied, long date) {
    }

    private final Store mStore = new Store();
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    /** The lowest app version (itelVersion header) still served; 0 serves every version. */
    private int mMinimumVersion;

    private StubServer(int port) throws IOException {
        mStore.seed();
        AccountApi.register(this);
        UserApi.register(this);
        TaskApi.register(this);
        ChatApi.register(this);
        ShopApi.register(this);
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mExecutor = Executors.newFixedThreadPool(8);
        mHttp.setExecutor(mExecutor);
        mHttp.createContext(CONTEXT, this::serve);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.mHttp.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server", e);
        }
    }

    /** The base url for the jobify.url system property; Jobify appends "/user/...", "/task/..." to it. */
    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + CONTEXT;
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    /** The last verification code made for an e-mail address or phone number, or null. */
    public String lastCode(String emailOrPhone) {
        synchronized (mStore) {
            Integer code = mStore.lastCodes.get(emailOrPhone.trim().toLowerCase(Locale.ROOT));
            return code == null ? null : String.valueOf(code);
        }
    }

    /**
     * From now on, requests of an app whose version (the itelVersion header) is below version are told to
     * update (app.update_required); 0 serves every version again.
     */
    public void setMinimumVersion(int version) {
        synchronized (mStore) {
            mMinimumVersion = version;
        }
    }

    /** The push token a device last registered with POST /user/fcm, or null. */
    public String pushToken(long deviceId) {
        synchronized (mStore) {
            Store.Device device = mStore.devices.get(deviceId);
            return device == null ? null : device.fcmToken;
        }
    }

    public List<Report> reports() {
        synchronized (mStore) {
            return Collections.unmodifiableList(new ArrayList<>(mStore.reports));
        }
    }

    public List<Block> blocks() {
        synchronized (mStore) {
            return Collections.unmodifiableList(new ArrayList<>(mStore.blocks));
        }
    }

    public List<SupportMessage> supportMessages() {
        synchronized (mStore) {
            return Collections.unmodifiableList(new ArrayList<>(mStore.supportMessages));
        }
    }

    /** Whether a user's notifications are on (POST /user/notification/enable|disable). */
    public boolean notificationsOn(long userId) {
        synchronized (mStore) {
            return mStore.users.get(userId).notifications;
        }
    }

    /** A user's currency code (POST /user/currency/set). */
    public String currency(long userId) {
        synchronized (mStore) {
            return mStore.users.get(userId).currency;
        }
    }

    public List<PurchaseRecord> purchases() {
        synchronized (mStore) {
            List<PurchaseRecord> list = new ArrayList<>();
            for (Store.Purchase p : mStore.purchases) {
                list.add(new PurchaseRecord(p.userId == null ? 0 : p.userId, p.code, p.receiptData, p.purchaseToken,
                        p.status, p.applied, p.date));
            }
            return Collections.unmodifiableList(list);
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    void post(String path, Handler handler) {
        mRoutes.put("POST " + path, handler);
    }

    void get(String path, Handler handler) {
        mRoutes.put("GET " + path, handler);
    }

    // TRANSPORT ---------------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
            if (path.startsWith("/image/") && "GET".equals(ex.getRequestMethod())) {
                serveImage(ex, path);
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            Call call = new Call(mStore);
            String host = ex.getRequestHeaders().getFirst("Host");
            call.base = host == null ? url() : "http://" + host + CONTEXT;
            ObjectNode envelope = Store.JSON.createObjectNode();
            boolean assignDevice = ex.getRequestHeaders().getFirst("deviceId") == null;
            synchronized (mStore) {
                try {
                    Handler handler = mRoutes.get(ex.getRequestMethod() + " " + path);
                    if (handler == null) {
                        throw new Fail("error.not_found");
                    }
                    log(ex.getRequestMethod() + " " + path + " " + abbreviate(new String(raw, StandardCharsets.UTF_8)));
                    checkVersion(ex.getRequestHeaders());
                    authenticate(call, ex.getRequestHeaders());
                    call.body = raw.length == 0 ? NullNode.getInstance() : Store.JSON.readTree(raw);
                    JsonNode data = handler.handle(call);
                    envelope.put("successful", true).putNull("code");
                    envelope.set("data", data == null ? NullNode.getInstance() : data);
                    envelope.set("dialog", call.dialog == null ? NullNode.getInstance() : call.dialog);
                } catch (Fail f) {
                    envelope.put("successful", false).put("code", f.code).putNull("data");
                    if (f.title == null) {
                        envelope.putNull("dialog");
                    } else {
                        envelope.putObject("dialog").put("title", f.title).put("message", f.getMessage());
                    }
                    log("  -> " + f.code);
                } catch (IOException e) {
                    envelope.put("successful", false).put("code", "error.bad_request").putNull("data").putNull("dialog");
                }
            }
            if (assignDevice && call.device != null) {
                ex.getResponseHeaders().add("deviceId", String.valueOf(call.device.id));
            }
            byte[] out = Store.JSON.writeValueAsBytes(envelope);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void checkVersion(Headers h) throws Fail {
        if (mMinimumVersion <= 0) {
            return;
        }
        int version;
        try {
            version = Integer.parseInt(h.getFirst("itelVersion").trim());
        } catch (RuntimeException e) {
            version = 0;
        }
        if (version < mMinimumVersion) {
            throw new Fail("app.update_required", "Update required", "Please update Jobify to keep using it.");
        }
    }

    /**
     * Device first: a known deviceId header, or a new device for a request without one (reused for the same uid).
     * Then the session headers, if any, must name a live session of this device whose user is active.
     */
    private void authenticate(Call call, Headers h) throws Fail {
        String deviceHeader = h.getFirst("deviceId");
        String sessionHeader = h.getFirst("sessionId");
        String token = h.getFirst("token");
        if (deviceHeader != null) {
            try {
                call.device = mStore.devices.get(Long.parseLong(deviceHeader.trim()));
            } catch (NumberFormatException ignored) {
                call.device = null;
            }
            if (call.device == null) {
                throw new Fail("auth.device_not_active");
            }
        } else if (sessionHeader != null) {
            throw new Fail("auth.device_not_exists");
        } else {
            String uid = h.getFirst("uid");
            call.device = uid == null ? null : mStore.devicesByUid.get(uid);
            if (call.device == null) {
                Store.Device d = new Store.Device();
                d.id = mStore.next("device");
                d.uid = uid;
                d.brand = h.getFirst("brand");
                d.model = h.getFirst("model");
                d.osVersion = h.getFirst("osVersion");
                d.operatingSystem = h.getFirst("operatingSystem");
                mStore.devices.put(d.id, d);
                if (uid != null) {
                    mStore.devicesByUid.put(uid, d);
                }
                call.device = d;
            }
        }
        if (sessionHeader == null && token == null) {
            return;
        }
        Store.Session s;
        try {
            s = mStore.sessions.get(Long.parseLong(sessionHeader == null ? "" : sessionHeader.trim()));
        } catch (NumberFormatException e) {
            throw new Fail("error.session_invalid");
        }
        if (s == null) {
            throw new Fail("auth.session_not_exist");
        }
        if (!s.token.equals(token)) {
            throw new Fail("auth.wrong_token");
        }
        if (s.deviceId != call.device.id) {
            throw new Fail("auth.device_session_mismatch");
        }
        Store.User u = mStore.users.get(s.userId);
        if (!u.active) {
            throw new Fail("auth.user_not_active");
        }
        if (s.ended || s.expires < call.now) {
            throw new Fail("auth.session_expired");
        }
        s.expires = call.now + SESSION_LIFETIME;
        u.lastAccess = call.now;
        call.session = s;
        call.user = u;
    }

    private void serveImage(HttpExchange ex, String path) throws IOException {
        String id = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (part.startsWith("image=")) {
                id = URLDecoder.decode(part.substring(6), StandardCharsets.UTF_8);
            }
        }
        byte[] bytes = null;
        String type = null;
        synchronized (mStore) {
            Store.Image image = id == null ? null : mStore.images.get(id);
            if (image != null && (path.equals("/image/large") || path.equals("/image/thumbnail"))) {
                type = image.contentType;
                bytes = image.bytes;
                if (path.equals("/image/thumbnail")) {
                    if (image.thumbnail == null) {
                        image.thumbnail = thumbnail(image.bytes);
                    }
                    bytes = image.thumbnail;
                    type = bytes == image.bytes ? type : "image/png";
                }
            }
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A PNG scaled down to THUMBNAIL_SIZE on its longer side, or the bytes themselves when small or unreadable. */
    private static byte[] thumbnail(byte[] bytes) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            if (src == null || Math.max(src.getWidth(), src.getHeight()) <= THUMBNAIL_SIZE) {
                return bytes;
            }
            double scale = (double) THUMBNAIL_SIZE / Math.max(src.getWidth(), src.getHeight());
            int w = Math.max(1, (int) (src.getWidth() * scale)), hgt = Math.max(1, (int) (src.getHeight() * scale));
            BufferedImage dst = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
            dst.getGraphics().drawImage(src.getScaledInstance(w, hgt, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return bytes;
        }
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }
}
