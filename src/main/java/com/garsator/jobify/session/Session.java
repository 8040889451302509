/*
 * Keeps the app's login session, device identity, counters and flags in one process-wide object
 * that mirrors a private SharedPreferences file named "session". The constructor loads every
 * stored value into fields, and each setter updates its field and commits the matching key, so the
 * fields and the file stay in step. init must run once before get, or get returns null. prepare
 * adds identity headers to outgoing requests, handle stores the deviceId the server sends back,
 * login records the session and profile, and invalidateSession clears them. The profile is kept in
 * the Cacher under "profile" and is written back there after each change.
 */
package com.garsator.jobify.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.garsator.android.cache.Cacher;
import com.garsator.android.cache.Policy;
import com.garsator.android.comm.Request;
import com.garsator.android.utils.PhoneUtils;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.response.ResponsePhoneConnection;
import com.garsator.jobify.response.ResponseProfileNewWithConnections;
import com.garsator.jobify.response.ResponseProfileWithConnections;
import com.garsator.jobify.response.ResponseSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class Session {
    public static final String OLD_APP_VERSION = "app.version.old";
    private static final String API_VERSION = "11";
    public static final String GCM_LAST_SERVER_UPDATE = "gcm.last.server.update";
    /**
     * Twelve hours in milliseconds: 1000 * 60 * 60 * 12 = 43,200,000.
     */
    public static final long GCM_REFRESH_TOKEN_TIME = 1000 * 60 * 60 * 12;
    private static Session instance;

    public String token;
    public boolean newUser;
    public boolean shouldUpdateHome;
    public boolean isFavorite;
    /**
     * -1 is both the default when nothing is stored and the value invalidateSession writes back.
     */
    public int allowedLocationAccess;
    public  boolean messagesRequiresRefresh;
    private Context context;
    private String device;
    private String session;
    private String currency;
    private boolean notification;
    private Double latitude;
    private Double longitude;
    private long dateLocation;
    private int requestRating;
    private int addedRequest;
    private int addedTalent;
    private int requestedLocation;
    private int requestedCamera;
    private ResponseProfileNewWithConnections profile;
    private String language;
    /**
     * Held only in memory and returned by reference, so callers change this map directly and it is
     * lost when the process ends.
     */
    private HashMap<Long, Boolean>mUpdatedFavorites =  new HashMap<Long, Boolean>();
    /**
     * Held only in memory; setmessagesRequiresRefresh adds to it or clears it, and nothing
     * persists it.
     */
    private List<Long>chatIds =  new ArrayList<Long>();

    public HashMap<Long, Boolean> getUpdatedFavorites(){
        return mUpdatedFavorites;
    }
    /**
     * Only the first call creates the instance; the context passed to later calls is ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new Session(context);
        }
    }

    private Session(Context context) {
        this.context = context;
        this.newUser = getSharedPreferences().getBoolean("newUser", false);
        this.device = getSharedPreferences().getString("device", null);
        this.session = getSharedPreferences().getString("session", null);
        this.token = getSharedPreferences().getString("token", null);
        this.currency = getSharedPreferences().getString("currency", null);
        this.notification = getSharedPreferences().getBoolean("notification", true);
        String latitude = getSharedPreferences().getString("latitude", null);
        this.requestedLocation = getSharedPreferences().getInt("requestedLocation", 0);
        this.requestedCamera = getSharedPreferences().getInt("requestedCamera", 0);
        this.shouldUpdateHome = getSharedPreferences().getBoolean("shouldUpdateHome", false);
        this.requestRating = getSharedPreferences().getInt("requestRating", 0);
        this.addedRequest = getSharedPreferences().getInt("addedRequest", 0);
        this.addedTalent = getSharedPreferences().getInt("addedTalent", 0);
        // Read from the system locale on each construction rather than from preferences, then sent
        // as the "language" header by prepare.
        this.language = Resources.getSystem().getConfiguration().locale.getLanguage();
        this.isFavorite = getSharedPreferences().getBoolean("isFavorite", false);
        this.allowedLocationAccess = getSharedPreferences().getInt("allowedLocationAccess", -1);
        this.messagesRequiresRefresh = getSharedPreferences().getBoolean("messagesRequiresRefresh", true);
        Log.v("tester", "language = " + this.language);
        // Coordinates are stored as strings because SharedPreferences has no double type; "12.5"
        // parses to 12.5, and a missing key leaves the field null.
        if (latitude == null)
            this.latitude = null;
        else
            this.latitude = Double.parseDouble(latitude);
        String longitude = getSharedPreferences().getString("longitude", null);
        if (longitude == null)
            this.longitude = null;
        else
            this.longitude = Double.parseDouble(longitude);
        this.dateLocation = getSharedPreferences().getLong("dateLocation", 0);
        // Reads the cached profile twice, once as the older type and once as the newer one, each
        // in its own try, so a failure on one read leaves only that variable null.
        ResponseProfileWithConnections old = null;
        try {
            old = Cacher.get().getSerializable("profile", Policy.Factory.AlwaysUseCache());
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            profile = Cacher.get().getSerializable("profile", Policy.Factory.AlwaysUseCache());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // a cached profile of the older type is converted to the new one
        if(profile == null && old!=null)
            profile = new ResponseProfileNewWithConnections(old);

    }

    public void setFavorite(boolean isFavorite){
        this.isFavorite = isFavorite;
        getSharedPreferences().edit().putBoolean("isFavorite", isFavorite).commit();
    }

    /**
     * Saves both the field and the stored key, so the value survives a restart.
     */
    public void setHasAllowedLocationAccessn(int allowedLocationAccess){
        this.allowedLocationAccess = allowedLocationAccess;
        getSharedPreferences().edit().putInt("allowedLocationAccess", allowedLocationAccess).commit();

    }

    public List<Long> getChatIds() {
        return chatIds;
    }

    /**
     * A chatId of -1 empties the list, and any other id is appended, even if already present; only
     * the boolean flag is persisted.
     */
    public void setmessagesRequiresRefresh(boolean messagesRequiresRefresh, long chatId){
        this.messagesRequiresRefresh = messagesRequiresRefresh;
        if(chatId == -1){
            chatIds.clear();
        }
        else {
            chatIds.add(chatId);
        }
        getSharedPreferences().edit().putBoolean("messagesRequiresRefresh", messagesRequiresRefresh).commit();
    }

    public String getLanguage(){
        return language;
    }

    public static Session get() {
        return instance;
    }

    public void shouldUpdateHome(boolean shouldupdate){
        this.shouldUpdateHome = shouldupdate;
        getSharedPreferences().edit().putBoolean("shouldUpdateHome", shouldupdate).commit();
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Returns true only when the token differs from the stored "FCMToken" and has just been saved;
     * token must not be null, because equals is called on it.
     */
    public boolean setPushToken(String token) {
        if (token.equals(getSharedPreferences().getString("FCMToken", null)))
            return false;
        getSharedPreferences().edit().putString("FCMToken", token).commit();
        return true;
    }

    public ResponseProfileNewWithConnections getProfile() {
        return profile;
    }

    public String getGcmToken() {
        return getSharedPreferences().getString("FCMToken", null);
    }

    public boolean setGcmLastServerUpdate(long time) {
        return getSharedPreferences().edit().putLong(GCM_LAST_SERVER_UPDATE, time).commit();
    }

    /**
     * -1 means no server update was ever recorded; for example, a last update 13 hours ago gives
     * 46,800,000 > 43,200,000, so this returns true.
     */
    public boolean shouldUpdateToken() {
        long time = getSharedPreferences().getLong(Session.GCM_LAST_SERVER_UPDATE, -1);
        return time == -1 || System.currentTimeMillis() - time > Session.GCM_REFRESH_TOKEN_TIME;
    }

    /**
     * True only when the counter is exactly 2, after the second onRequestRating call; a third call
     * makes it false for good.
     */
    public boolean shouldRequestRating(){
        return requestRating == 2;
    }
    public void onRequestRating(){
        requestRating ++;
        getSharedPreferences().edit().putInt("requestRating", requestRating).commit();
    }

    /**
     * True until the first onAddingRequest call, since the counter only grows from 0.
     */
    public boolean addedRequest(){
        return addedRequest == 0;
    }
    public void onAddingRequest(){
        addedRequest++;
        getSharedPreferences().edit().putInt("addedRequest", addedRequest).commit();

    }

    /**
     * Same rule as addedRequest: true only while onaddedTalent has never been called.
     */
    public boolean addedTalent(){
        return addedTalent == 0;
    }
    public void onaddedTalent(){
        addedTalent++;
        getSharedPreferences().edit().putInt("addedTalent", addedTalent).commit();

    }

    /**
     * Allows a single location prompt, since one onRequestLocationPermission call brings the
     * counter to 1.
     */
    public boolean shouldRequestLocationPermission(){
        if (requestedLocation >= 1) {
            return false;
        } else {
            return true;
        }
    }

    public void onRequestLocationPermission(){
        requestedLocation ++;
        getSharedPreferences().edit().putInt("requestedLocation", requestedLocation).commit();
    }

    /**
     * Allows two camera prompts before returning false, since the limit here is 2.
     */
    public boolean shouldRequestCameraPermission(){
        if (requestedCamera >= 2) {
            return false;
        } else {
            return true;
        }
    }

    public void onRequestCameraPermission(){
        requestedCamera ++;
        getSharedPreferences().edit().putInt("requestedCamera", requestedCamera).commit();
    }

    /**
     * Every read and write goes through this one private file, so all keys in this class share the
     * "session" namespace.
     */
    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public boolean setOldAppVersion(Integer version) {
        return getSharedPreferences().edit().putInt(OLD_APP_VERSION, version).commit();
    }

    public int getOldAppVersion() {
        return getSharedPreferences().getInt(OLD_APP_VERSION, -1);
    }

    /**
     * With a known device id it sends "deviceId", plus session id and token only when logged in;
     * without one it sends the hardware uid, brand, model and SDK level instead. The common
     * headers at the end are added in both cases.
     */
    public void prepare(Request request) {
        if (device != null) {
            request.addHeader("deviceId", String.valueOf(device));
            if(session != null) {
                request.addHeader("sessionId", String.valueOf(session));
                request.addHeader("token", token);
            }
        } else {
            String uid = PhoneUtils.getUID(context);
            request.addHeader("uid", uid);
            request.addHeader("brand", Build.BRAND);
            request.addHeader("model", Build.MODEL);
            request.addHeader("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            request.addHeader("operatingSystem", "1");
        }

        request.addHeader("itelVersion", String.valueOf(Utils.getVersionCode(context)));
        request.addHeader("api-version", API_VERSION);
        request.addHeader("language", language);
        request.addHeader("sessionCounter", "0");
    }

    /**
     * Throws NumberFormatException while no device id is stored, since device is then null.
     */
    public int getDeviceId() {
        return Integer.parseInt(device);
    }

    public String getSession() {
        return session;
    }

    /**
     * Only the first "deviceId" response header counts, and it is saved and passed to Amplitude
     * only when it differs from the current value, which avoids a commit on every response.
     */
    public void handle(Request request, Response response, com.garsator.jobify.bean.Response res) {
        if (response == null)
            return;
        List<String> deviceId = response.headers().toMultimap().get("deviceId");
        if (deviceId != null && deviceId.size() > 0) {
            String value = deviceId.get(0);

            if (value != null && !value.equals(device)) {
                device = value;
                Amplitude.getInstance().setDeviceId(String.valueOf(device));
                getSharedPreferences().edit().putString("device", value).commit();
            }
        }
    }

    /**
     * After this call, prepare sends the hardware headers again until handle receives a new
     * deviceId. The stored notification flag is also removed.
     */
    public boolean invalidateDevice() {
        device = null;
        return getSharedPreferences().edit().remove("device").remove("notification").commit();
    }

    /**
     * Clears the session fields, the whole Cacher and a database table, then commits the key
     * changes. Writing null with putString removes the coordinate keys. Removing
     * GCM_LAST_SERVER_UPDATE makes shouldUpdateToken return true on its next call.
     */
    public boolean invalidateSession() {
        SharedPreferences prefs = getSharedPreferences();

        session = null;
        token = null;
        allowedLocationAccess = -1;
        longitude = null;
        latitude = null;
        Cacher.get().empty();
        DBHandler.getInstance().resetTable(DBHandler.getInstance().getWritableDatabase());
        return prefs.edit().remove("session").remove("token").putString("latitude", null)
                .putString("longitude", null).putInt("allowedLocationAccess", allowedLocationAccess).remove(GCM_LAST_SERVER_UPDATE).commit();
    }

    /**
     * response.getProfile() must not be null, because its user id is read first. The profile is
     * cached under "profile" so the next construction of this class can reload it.
     */
    public boolean login(ResponseSession response) {
        Amplitude.getInstance().setUserId(String.valueOf(response.getProfile().getUserId()));

        session = String.valueOf(response.getSessionId());
        token = response.getToken();
        newUser = response.isNewUser();
        currency = response.getCurrency();

        Cacher.get().setSerializable("profile", response.getProfile());
        profile = response.getProfile();

        // Commits the four session values in one edit and returns whether the commit succeeded.
        return getSharedPreferences().edit().putString("session", session).putString("token", token).putString("currency", currency).putBoolean("newUser", newUser).commit();
    }

    /**
     * profile must be non-null here. After the fields change, the whole profile is written back to
     * the cache.
     */
    public void insertProfileData(String firstName, String lastName, String briefIntro, String dob, boolean onlyYear) {
        this.profile.setFirstName(firstName);
        this.profile.setLastName(lastName);
        this.profile.setBriefIntro(briefIntro);
        this.profile.setDob(dob);
        this.profile.setOnlyYear(onlyYear);
        Cacher.get().setSerializable("profile", getProfile());
    }

    /**
     * Same as the other overload, but leaves the brief intro unchanged.
     */
    public void insertProfileData(String firstName, String lastName, String dob, boolean onlyYear) {
        this.profile.setFirstName(firstName);
        this.profile.setLastName(lastName);
        this.profile.setDob(dob);
        this.profile.setOnlyYear(onlyYear);
        Cacher.get().setSerializable("profile", getProfile());
    }

    /**
     * Changes only the intro, then writes the whole profile back to the cache.
     */
    public void updateIntro(String briefIntro) {
        this.profile.setBriefIntro(briefIntro);
        Cacher.get().setSerializable("profile", getProfile());
    }

    /**
     * Depends only on the session id, which login sets and invalidateSession clears.
     */
    public boolean isLoggedIn() {
        return session != null;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean setCurrency(String codeValue) {
        this.currency = codeValue;
        return getSharedPreferences().edit().putString("currency", codeValue).commit();
    }

    public boolean setNewUser(Boolean newUser) {
        this.newUser = newUser;
        return getSharedPreferences().edit().putBoolean("newUser", newUser).commit();
    }

    public boolean isNotification() {
        return notification;
    }

    /**
     * Returns the result of the commit, so false means the new value was not written to storage.
     */
    public boolean setNotification(boolean notification) {
        this.notification = notification;
        return getSharedPreferences().edit().putBoolean("notification", notification).commit();
    }

    /**
     * Needs a non-null profile; the new picture is written to the cache along with the rest of the
     * profile.
     */
    public void setProfilePicture(String picture) {
        this.profile.setProfilePicture(picture);
        Cacher.get().setSerializable("profile", getProfile());
    }

    /**
     * Stores the coordinates as strings and the time in epoch milliseconds, in one commit whose
     * result is returned.
     */
    public boolean setLocation(Location location, Date now) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.dateLocation = now.getTime();

        return getSharedPreferences().edit().putString("latitude", String.valueOf(latitude)).putString("longitude", String.valueOf(longitude)).putLong("dateLocation", dateLocation).commit();
    }

    /**
     * Appends to the profile's phone connections without checking for duplicates, then writes the
     * profile back to the cache.
     */
    public void addConnection(ResponsePhoneConnection connection) {
        profile.getConnections().getPhoneConnections().add(connection);
        Cacher.get().setSerializable("profile", getProfile());
    }
}
