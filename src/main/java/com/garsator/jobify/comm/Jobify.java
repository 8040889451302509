/*
 * Builds one typed HTTP request for each server operation the app uses: sign-in and account links,
 * account migration, profile and images, skills and tasker search, favorites, chat, currencies and
 * purchases. Each factory method follows the same path. Where it has arguments, it wraps them in a
 * request bean (purchase takes a ready-made one). It then builds a Request for the base url plus
 * an endpoint path, attaches the bean, an empty string or no body, and attaches a Jackson
 * TypeReference for the Response wrapper to decode. Finally it hands the request to
 * Session.get().prepare and returns it. The shared state is the static base url, read at class
 * load, and the Session singleton, which also supplies stored coordinates to the tasker lookup;
 * two pure helpers build image links and format the distance between two points.
 */
package com.garsator.jobify.comm;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garsator.android.comm.Request;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.request.RequestAddNewUser;
import com.garsator.jobify.request.RequestBlock;
import com.garsator.jobify.request.RequestConversation;
import com.garsator.jobify.request.RequestCurrency;
import com.garsator.jobify.request.RequestFavorite;
import com.garsator.jobify.request.RequestFcm;
import com.garsator.jobify.request.RequestHome;
import com.garsator.jobify.request.RequestImage;
import com.garsator.jobify.request.RequestImageUpdate;
import com.garsator.jobify.request.RequestListWithUserId;
import com.garsator.jobify.request.RequestLocationUpdate;
import com.garsator.jobify.request.RequestMessageReadNew;
import com.garsator.jobify.request.RequestMessageSendNew;
import com.garsator.jobify.request.RequestMessages;
import com.garsator.jobify.request.RequestMigrationContinue;
import com.garsator.jobify.request.RequestMigrationFinalize;
import com.garsator.jobify.request.RequestMigrationStart;
import com.garsator.jobify.request.RequestNewChat;
import com.garsator.jobify.request.RequestNewRequestChat;
import com.garsator.jobify.request.RequestPage;
import com.garsator.jobify.request.RequestProfileSave;
import com.garsator.jobify.request.RequestPurchaseHistory;
import com.garsator.jobify.request.RequestPurchaseProduct;
import com.garsator.jobify.request.RequestRegisterEmail;
import com.garsator.jobify.request.RequestRegisterFacebook;
import com.garsator.jobify.request.RequestRegisterPhoneFireBase;
import com.garsator.jobify.request.RequestReport;
import com.garsator.jobify.request.RequestSearch;
import com.garsator.jobify.request.RequestSkillAdd;
import com.garsator.jobify.request.RequestSkillEdit;
import com.garsator.jobify.request.RequestSkillEditStatus;
import com.garsator.jobify.request.RequestSupport;
import com.garsator.jobify.request.RequestTaskers;
import com.garsator.jobify.request.RequestTaskersMap;
import com.garsator.jobify.request.RequestUpdateIntro;
import com.garsator.jobify.request.RequestVerifyEmail;
import com.garsator.jobify.request.RequestWithUserId;
import com.garsator.jobify.response.ResponseCategories;
import com.garsator.jobify.response.ResponseConversation;
import com.garsator.jobify.response.ResponseConversationsWithLastPage;
import com.garsator.jobify.response.ResponseCurrencies;
import com.garsator.jobify.response.ResponseCurrency;
import com.garsator.jobify.response.ResponseDialog;
import com.garsator.jobify.response.ResponseHome;
import com.garsator.jobify.response.ResponseImage;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.response.ResponseImages;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseJobWithCategoryInfo;
import com.garsator.jobify.response.ResponseJobs;
import com.garsator.jobify.response.ResponseJobsWithClusters;
import com.garsator.jobify.response.ResponseJobsWithLastPage;
import com.garsator.jobify.response.ResponseMessage;
import com.garsator.jobify.response.ResponseMessageBase;
import com.garsator.jobify.response.ResponseMessageUser;
import com.garsator.jobify.response.ResponseMessages;
import com.garsator.jobify.response.ResponseMigrationContinue;
import com.garsator.jobify.response.ResponseMigrationStart;
import com.garsator.jobify.response.ResponsePhoneConnection;
import com.garsator.jobify.response.ResponseProducts;
import com.garsator.jobify.response.ResponseProfileWithRating;
import com.garsator.jobify.response.ResponsePurchaseData;
import com.garsator.jobify.response.ResponsePurchaseHistory;
import com.garsator.jobify.response.ResponseRatings;
import com.garsator.jobify.response.ResponseRegisterEmail;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.session.Session;

import java.util.List;

/**
 * A facade application service to simplify communication logic.
 * Provides methods for each type of request.
 *
 */
public class Jobify {

    /**
     * Alternative base addresses; of the three, only live is read in this class, as the default
     * for url.
     */
    public static String local = "http://192.168.3.77:8080/jobify-service";
    protected static String live = "https://api.service.example/app";
    protected static String sandbox = "http://192.168.2.130:8080/hobify/";
    /**
     * Read once when the class initialises, so the jobify.url system property must be set before
     * Jobify is first touched, otherwise live is used. Every endpoint path below starts with a
     * slash and is appended directly, so a base ending in a slash would put a double slash into
     * each request address.
     */
    protected static String url = System.getProperty("jobify.url", live);
    private static final String URL_GPS = "data";
    private static final String URL_GCM = "gcmService";
    private static final String URL_ANNOUNCEMENT = "announcement";
    public static final String URL_CONVERSATION = "/conversations/";
    /**
     * Static initialisers run in textual order, so this concatenation sees the url chosen above.
     * Because it is fixed at that moment, assigning a new value to url later redirects the
     * endpoint requests built afterwards but leaves both image prefixes on the old base.
     */
    public static final String IMAGE_URL_LARGE = url + "/image/large?image=";
    public static final String IMAGE_URL_THUMB = url + "/image/thumbnail?image=";

    public static boolean isTesting() {
        return true;
    }

    /**
     * The name is appended without URL encoding, so spaces or & reach the server as written;
     * "abc.jpg" gives the thumbnail prefix followed by abc.jpg, and a null argument turns into the
     * text "null" through string concatenation.
     */
    public static String getThumbnail(String image) {
        return IMAGE_URL_THUMB + image;
    }

    /**
     * Same as getThumbnail but with the large-image prefix.
     */
    public static String getLarge(String image) {
        return IMAGE_URL_LARGE + image;
    }

    // ACCOUNT

    public static Request<ResponsePhoneConnection> addPhoneConnectionFireBase(String phone, String token) {
        // Same phone and ID-token body as verifyPhoneFireBase, but posted to the user connection
        // endpoint and decoded as ResponsePhoneConnection rather than a session.
        RequestRegisterPhoneFireBase registerPhoneFireBase = new RequestRegisterPhoneFireBase();
        registerPhoneFireBase.setIdToken(token);
        registerPhoneFireBase.setPhone(phone);
        // The anonymous TypeReference subclass, with its trailing braces, is what keeps the full
        // generic type Response<ResponsePhoneConnection> available to Jackson at runtime despite
        // erasure; every method below repeats this with its own payload type.
        Request<ResponsePhoneConnection> request = Request.build(url + "/user/connection/phone/add/firebase", true)
                .setBody(registerPhoneFireBase).setType(new TypeReference<Response<ResponsePhoneConnection>>() {
                });
        // Each method calls prepare as its last step, after address, body and type are in place,
        // and returns that same request object.
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseSession> verifyPhoneFireBase(String phone, String token) {
        RequestRegisterPhoneFireBase registerPhoneFireBase = new RequestRegisterPhoneFireBase();
        registerPhoneFireBase.setIdToken(token);
        registerPhoneFireBase.setPhone(phone);
        Log.v("JobifyAuth", "verifyPhoneFireBase = " + phone);
        Request<ResponseSession> request = Request.build(url + "/auth/register/phone/firebase", true).setBody(registerPhoneFireBase)
                .setType(new TypeReference<Response<ResponseSession>>() {
                });
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseSession> fbLogin(String token) {
        // The Facebook token is the only field of the body; like the phone and email verification
        // calls, the reply is decoded as a ResponseSession.
        RequestRegisterFacebook res = new RequestRegisterFacebook(token);
        Request<ResponseSession> request = Request.build(url + "/auth/register/facebook", true).setBody(res)
                .setType(new TypeReference<Response<ResponseSession>>() {});
        Session.get().prepare(request);

        return request;
    }

    public static Request<Response> support(String email, String subject, String message) {
        RequestSupport res = new RequestSupport();
        res.setEmail(email);
        res.setTitle(subject);
        // The subject argument is stored as the bean's title, not under a subject field.
        res.setMessage(message);
        // The raw Response type binds no payload type, so callers get only the wrapper.
        Request<Response> request = Request.build(url + "/user/support", true).setBody(res).setType(new TypeReference<Response>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Response> insertUserProfile(String firstName, String lastName, String dob, String briefIntro, boolean onlyYear) {
        // dob travels as a string together with the onlyYear flag; its format is not checked here.
        RequestProfileSave profileSave = new RequestProfileSave(firstName, lastName, dob, briefIntro, onlyYear);
        Request<Response> request = Request.build(url + "/user/profile/update", true)
                .setBody(profileSave).setType(new TypeReference<Response>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Response> addnewUser(String firstName, String lastName, String dob, boolean onlyYear) {
        // Same profile fields as insertUserProfile without the brief intro, posted to the signup
        // endpoint instead of update.
        RequestAddNewUser newUserbean = new RequestAddNewUser(firstName, lastName, dob, onlyYear);
        Request<Response> request = Request.build(url + "/user/profile/signup", true)
                .setBody(newUserbean).setType(new TypeReference<Response>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Response> updateIntro(String intro) {
        RequestUpdateIntro res = new RequestUpdateIntro(intro);
        Request<Response> request = Request.build(url + "/user/profile/intro", true).setBody(res).setType(new TypeReference<Response>() {});
        Session.get().prepare(request);
        return request;
    }

    // account migration
    
    public static Request<ResponseMigrationStart> migrationStart(int user) {
        RequestMigrationStart migrationStart = new RequestMigrationStart();
        // The numeric user id is sent as text, so 42 becomes "42".
        migrationStart.setUser(String.valueOf(user));
        Request<ResponseMigrationStart> migrationStartRequest = Request.build(url + "/migrate/start", true).setBody(migrationStart)
                .setType(new TypeReference<Response<ResponseMigrationStart>>() {});
        Session.get().prepare(migrationStartRequest);
        return migrationStartRequest;
    }

    public static Request<ResponseMigrationContinue> migrationContinue(long id, String value, String integration) {
        RequestMigrationContinue migrationContinue = new RequestMigrationContinue();
        migrationContinue.setMigrationId(id);
        migrationContinue.setValue(value);
        // The integration argument is stored in the bean's type field; id is the migration id and
        // value is sent unchanged.
        migrationContinue.setType(integration);
        Request<ResponseMigrationContinue> migrationContinueRequest = Request.build(url + "/migrate/continue", true).setBody(migrationContinue)
                .setType(new TypeReference<Response<ResponseMigrationContinue>>() {});
        Session.get().prepare(migrationContinueRequest);
        return migrationContinueRequest;
    }

    /**
     * Carries the migration id and value again together with a verification id and numeric code,
     * and unlike the start and continue calls its reply is a ResponseSession.
     */
    public static Request<ResponseSession> migrationFinalize(long migrationId, String value, long verificationId, int code) {
        RequestMigrationFinalize migrationFinalize = new RequestMigrationFinalize();
        migrationFinalize.setMigrationId(migrationId);
        migrationFinalize.setValue(value);
        migrationFinalize.setVerificationId(verificationId);
        migrationFinalize.setCode(code);
        Request<ResponseSession> migrationFinalizeRequest = Request.build(url + "/migrate/finalize", true).setBody(migrationFinalize)
                .setType(new TypeReference<Response<ResponseSession>>() {});
        Session.get().prepare(migrationFinalizeRequest);
        return migrationFinalizeRequest;
    }

    // PICTURES ---------------------------------------------------------------------------------------------------------
    public static Request<ResponseImage> uploadProfilePicture(byte[] image) {
        // The bytes go into RequestImage as given; uploadMyPicture sends the same kind of bean to
        // the gallery endpoint and decodes ResponseImageWithDetails instead of ResponseImage.
        RequestImage req = new RequestImage(image);
        Request<ResponseImage> request = Request.build(url + "/user/profile/picture/upload", true)
                .setBody(req).setType(new TypeReference<Response<ResponseImage>>() {});
        Session.get().prepare(request);
        return request;
    }

    // JOBS ------------------------------------------------------------------------------------------------------------------
    public static Request<ResponseCategories> getTasksCategories() {
        // Parameterless requests here still pass true and send an empty string body, unlike
        // unfeature and getProducts, which pass false and set no body.
        Request<ResponseCategories> request = Request.build(url + "/task/categories", true)
                .setBody("").setType(new TypeReference<Response<ResponseCategories>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseCategories> getTasksCategoriesForNewSkill() {
        // Same as getTasksCategories but against the new-skill variant of the categories endpoint.
        Request<ResponseCategories> request = Request.build(url + "/task/categories/newskill", true)
                .setBody("").setType(new TypeReference<Response<ResponseCategories>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseProfileWithRating> getProfile() {
        // Without an id the own-profile endpoint is called with an empty body; the overload below
        // wraps the id in RequestWithUserId and uses the get endpoint instead.
        Request<ResponseProfileWithRating> request = Request.build(url + "/user/profile", true)
                .setBody("").setType(new TypeReference<Response<ResponseProfileWithRating>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseProfileWithRating> getProfile(long id) {
        RequestWithUserId req = new RequestWithUserId(id);
        Request<ResponseProfileWithRating> request = Request.build(url + "/user/profile/get", true).setBody(req)
                .setType(new TypeReference<Response<ResponseProfileWithRating>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>> getTaskersForCategory(int categoryId, int page, String query) {
        RequestTaskers res = new RequestTaskers(categoryId, page, query);
        // The session coordinates are boxed and can be null; a missing one is sent as 0.0, so with
        // no stored location the request carries (0.0, 0.0) rather than leaving the position out.
        // Each coordinate is read from the session twice, once for the check and once for the
        // value.
        if (Session.get().getLatitude() != null) {
            res.setLatitude(Session.get().getLatitude());
        } else {
            res.setLatitude(0.0D);
        }
        if (Session.get().getLongitude() != null) {
            res.setLongitude(Session.get().getLongitude());
        } else {
            res.setLongitude(0.0D);
        }
        Request<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>> request = Request.build(url + "/task/taskers", true).setBody(res)
                .setType(new TypeReference<Response<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Void> report(long taskerId, long skillId) {
        RequestReport res = new RequestReport();
        res.setSkillId(skillId);
        res.setUserId(taskerId);
        // The report message is always empty; only the tasker and skill ids describe the report.
        res.setMessage("");
        Request<Void> request = Request.build(url + "/user/report", true).setBody(res)
                .setType(new TypeReference<Response<Void>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Void> block(long taskerId) {
        RequestBlock res = new RequestBlock();
        res.setUserId(taskerId);
        Request<Void> request = Request.build(url + "/user/block", true).setBody(res)
                .setType(new TypeReference<Response<Void>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Void> setFavorite(long taskerId, boolean isFav) {
        // One endpoint serves both directions: isFav true sets the tasker as favorite, false sends
        // the same body with favorite false.
        RequestFavorite res = new RequestFavorite();
        res.setUserId(taskerId);
        res.setFavorite(isFav);
        Request<Void> request = Request.build(url + "/user/favorite", true).setBody(res)
                .setType(new TypeReference<Response<Void>>() {});
        Session.get().prepare(request);
        return request;
    }

    // Categories  / Skills
    public static Request<Response> addNewSkill(int id, String name, String description, double price, int paymentType, int negPrice, boolean
            negotiable, Double latitude, Double longitude) {
        // The arguments are forwarded positionally. price (double), paymentType (int) and negPrice
        // (int) must stay in this order, because swapping the two ints still compiles.
        RequestSkillAdd res = new RequestSkillAdd(id, name, description, price, paymentType, negPrice, negotiable, latitude, longitude);
        Request<Response> request = Request.build(url + "/task/skill/add", true).setBody(res)
                .setType(new TypeReference<Response<Void>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Response> editSkill(long id, String name, String description, double price, int paymentType, int negPrice, boolean negotiable,
                                              Double latitude, Double longitude) {
        // Same argument order as addNewSkill, except that the id here is a long.
        RequestSkillEdit res = new RequestSkillEdit(id, name, description, price, paymentType, negPrice, negotiable, latitude, longitude);
        Request<Response> request = Request.build(url + "/task/skill/edit", true).setBody(res).setType(new TypeReference<Response>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseJobs<ResponseJobWithCategoryInfo>> getMySkills(long userId) {
        RequestWithUserId res = new RequestWithUserId(userId);
        Request<ResponseJobs<ResponseJobWithCategoryInfo>> request = Request.build(url + "/task/skills", true).setBody(res)
                .setType(new TypeReference<Response<ResponseJobs<ResponseJobWithCategoryInfo>>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseDialog> checkIfCanDeleteTalent(long id) {
        // Uses the same RequestSkillEditStatus body as deleteSkill; the two differ only in
        // endpoint and in reply type, ResponseDialog here.
        Request<ResponseDialog> request = Request.build(url + "/task/skill/pre/delete", true).setBody(new RequestSkillEditStatus(id)
        ).setType(new TypeReference<Response<ResponseDialog>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Response> deleteSkill(long id) {
        Request<Response> request = Request.build(url + "/task/skill/delete", true).setBody(new RequestSkillEditStatus(id)
        ).setType(new TypeReference<Response>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Void> registerGcm(String token) {
        // The token goes into RequestFcm and the reply carries no payload.
        String url_final = url + "/user/fcm";
        RequestFcm rfcm = new RequestFcm(token);
        Request<Void> request = Request.build(url_final, true).setBody(rfcm).setType(new
                TypeReference<Response<Void>>() {});
        Session.get().prepare(request);
        return request;
    }

    /** Upload the current user geolocation coordinates to the server */
    public static Request<Void> uploadCoordinates(double latitude, double longitude) {
        RequestLocationUpdate res = new RequestLocationUpdate();
        res.setLatitude(latitude);
        res.setLongitude(longitude);
        Request<Void> request = Request.build(url + "/user/location/set", true).setBody(res)
                .setType(new TypeReference<Response<Void>>() {});
        Session.get().prepare(request);
        return request;
    }

    /**
     * The bounds are forwarded in the order top latitude, right longitude, bottom latitude, left
     * longitude. All four are doubles, so a swapped pair compiles and only shows up as a wrong map
     * region.
     */
    public static Request<ResponseJobsWithClusters<ResponseJobWithCategoryIdProfile>> requestMap(int categoryId, double topLat, double rightLong,
                                                                                                 double botLat, double leftLong, int zoom) {
        // zoom is forwarded beside the four bounds, and the reply type holds taskers grouped with
        // clusters.
        RequestTaskersMap res = new RequestTaskersMap(categoryId, topLat, rightLong, botLat, leftLong, zoom);
        Request<ResponseJobsWithClusters<ResponseJobWithCategoryIdProfile>> request = Request.build(url + "/task/taskers/map", true)
                .setBody(res).setType(new TypeReference<Response<ResponseJobsWithClusters<ResponseJobWithCategoryIdProfile>>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseRegisterEmail> registerEmail(String email) {
        // The email is sent alone; verifyEmail below takes it again together with a numeric id and
        // code and returns a session.
        RequestRegisterEmail registerEmail = new RequestRegisterEmail(email);
        Request<ResponseRegisterEmail> request = Request.build(url + "/auth/register/email", true).setBody(registerEmail)
                .setType(new TypeReference<Response<ResponseRegisterEmail>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseCurrency> setCurrency(String currencyCode) {
        // The currency code is forwarded without any check of its format.
        RequestCurrency requestCurrency = new RequestCurrency(currencyCode);
        Request<ResponseCurrency> request = Request.build(url + "/user/currency/set", true).setBody(requestCurrency)
                .setType(new TypeReference<Response<ResponseCurrency>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseCurrencies> getCurrencies() {
        Request<ResponseCurrencies> request = Request.build(url + "/user/currencies", true)
                .setBody("").setType(new TypeReference<Response<ResponseCurrencies>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseSession> verifyEmail(String email, long id, int verificationCode) {
        RequestVerifyEmail verifyEmail = new RequestVerifyEmail(email, id, verificationCode);
        Request<ResponseSession> request = Request.build(url + "/auth/verify/email", true).setBody(verifyEmail)
                .setType(new TypeReference<Response<ResponseSession>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>> getSearchResults(int categoryId, int page,
                                                                                                       String currencyCode, Double latitude, Double longitude, String query) {
        // Unlike getTaskersForCategory, the coordinates come from the arguments as boxed Doubles
        // and are forwarded as given, so a null is not replaced by 0.0 here.
        RequestSearch searchRequest = new RequestSearch(categoryId, page, currencyCode, latitude, longitude, query);
        Request<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>> request = Request.build(url + "/task/taskers/search", true)
                .setBody(searchRequest).setType(new TypeReference<Response<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>> getFavorites(int page) {
        // Only the page number is sent; the favorites belong to whatever user the prepared request
        // identifies.
        RequestPage requestFavorites = new RequestPage();
        requestFavorites.setPage(page);
        Request<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>> request = Request.build(url + "/user/favorites", true)
                .setBody(requestFavorites).setType(new TypeReference<Response<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Response> deactivate() {
        Request<Response> request = Request.build(url + "/user/deactivate", true)
                .setBody("").setType(new TypeReference<Response>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Response> notification_enable_disable(boolean isCheck) {
        // isCheck picks the last path segment: true gives /user/notification/enable, false gives
        // /user/notification/disable, and both send an empty body.
        String url_final = url + "/user/notification/";
        if (isCheck) {
            url_final += "enable";
        } else {
            url_final += "disable";
        }
        Request<Response> request = Request.build(url_final, true).setBody("").setType(new TypeReference<Response>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseImages> getMyPhotos(int page, long userId) {
        // The bean takes page first and userId second; getUserReviews builds the same bean in the
        // same order for a different endpoint.
        RequestListWithUserId requestListWithUserId = new RequestListWithUserId(page, userId);
        Request<ResponseImages> request = Request.build(url + "/user/images", true).setBody(requestListWithUserId).setType(new
                TypeReference<Response<ResponseImages>>() {
        });
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseImageWithDetails> uploadMyPicture(byte[] image) {
        RequestImage req = new RequestImage(image);
        Request<ResponseImageWithDetails> request = Request.build(url + "/user/image/upload", true)
                .setBody(req).setType(new TypeReference<Response<ResponseImageWithDetails>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Response> deleteImage(String image) {
        // deleteImage and makeProfileImage both wrap a single string in RequestImageUpdate; only
        // the endpoint and reply type differ, with makeProfileImage decoding a ResponseImage.
        RequestImageUpdate req = new RequestImageUpdate(image);
        Request<Response> request = Request.build(url + "/user/image/delete", true).setBody(req).setType(new TypeReference<Response>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseImage> makeProfileImage(String id) {
        RequestImageUpdate requestSetProfile = new RequestImageUpdate(id);
        Request<ResponseImage> request = Request.build(url + "/user/profile/picture/set", true).setBody(requestSetProfile)
                .setType(new TypeReference<Response<ResponseImage>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseRatings> getUserReviews(int page, long userId) {
        RequestListWithUserId requestGetReviews = new RequestListWithUserId(page, userId);
        Request<ResponseRatings> request = Request.build(url + "/user/reviews", true).setBody(requestGetReviews)
                .setType(new TypeReference<Response<ResponseRatings>>() {});
        Session.get().prepare(request);
        return request;
    }

    /**
     * Applies the spherical law of cosines to coordinates in degrees: the cosine of the central
     * angle is computed, clamped, turned back into degrees and scaled to kilometres. Tracing (0,
     * 0) to (1, 0): theta is 0, the sum reduces to cos 1°, acos gives 1° in radians, rad2deg gives
     * 1, times 69.09 is 69.09, times 1.609344 is 111.19, so the text is "111.19 km"; two equal
     * points give acos(1) = 0 and "0.00 km".
     */
    public static String calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // acos returns the central angle in radians, within 0 to π. Rounding can push the cosine
        // of two equal points just past 1, where acos gives NaN.
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);
        // 60 times 1.1515 turns degrees of arc into statute miles.
        dist = dist * 60 * 1.1515;
        // 1.609344 turns miles into kilometres; String.format without a Locale uses the device
        // default, so some locales print a comma, as in "111,19 km".
        dist = dist * 1.609344;
        // Round to two decimal values
        return String.format("%.2f km", dist);
    }

//======================== Chat Apis ============================================
    public static Request<ResponseConversationsWithLastPage> getNewChat(long timeStamp, int page) {
        RequestNewChat requestNewChat = new RequestNewChat();
        // The timestamp is stored in the bean's date field and sent with the page number.
        requestNewChat.setDate(timeStamp);
        requestNewChat.setPage(page);
        Request<ResponseConversationsWithLastPage> chat = Request.build(url + "/conversations/new", true).setBody(requestNewChat)
                .setType(new TypeReference<Response<ResponseConversationsWithLastPage>>() {});
        Session.get().prepare(chat);
        return chat;
    }

    public static Request<ResponseMessages<ResponseMessage>> getConversationMessagesNew(long chatId, long messageIndex, boolean desc) {
        Log.v ("JobifyChat", "ChatId in getMessages " + chatId + " messageindex = " + messageIndex );
        // chatId, messageIndex and desc go to RequestMessages in that order; the reply lists
        // ResponseMessage items.
        RequestMessages res = new RequestMessages(chatId, messageIndex, desc);
        Request<ResponseMessages<ResponseMessage>> request = Request.build(url + "/conversations/messages", true).setBody(res).setType(new
                TypeReference<Response<ResponseMessages<ResponseMessage>>>() {
                });
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseMessageUser> sendNewConversation(long id, String message, long skillId) {
        // The id, first message and skill id go into RequestNewRequestChat, while sendMessageNew
        // below posts to a conversation id that already exists.
        RequestNewRequestChat res = new RequestNewRequestChat(id, message, skillId);
        Request<ResponseMessageUser> messageRequest = Request.build(url + "/conversations/message/send/user", true)
                .setBody(res).setType(new TypeReference<Response<ResponseMessageUser>>() {});
        Session.get().prepare(messageRequest);
        return messageRequest;
    }

    public static Request<Response> markMessagesAsReadNew(long chatID, long messageIndex) {

        // Only the chat id and a message index are sent.
        RequestMessageReadNew res = new RequestMessageReadNew(chatID, messageIndex);
        Request<Response> request = Request.build(url + "/conversations/message/read", true).setBody(res).setType(new TypeReference<Response<Response>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseMessageBase> sendMessageNew(long conversationId, String message) {
        Log.v ("JobifyChat", "Sending \"" + message + "\" to chat " + conversationId);
        // The text goes out as given beside the conversation id, and the reply is a
        // ResponseMessageBase.
        RequestMessageSendNew res = new RequestMessageSendNew(conversationId, message);
        Request<ResponseMessageBase> request = Request.build(url + "/conversations/message/send", true)
                .setBody(res).setType(new TypeReference<Response<ResponseMessageBase>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseConversation> getConversation(long id) {
        RequestConversation req = new RequestConversation(id);
        Request<ResponseConversation> request = Request.build(url + "/conversations/get", true).setBody(req).setType(new
                TypeReference<Response<ResponseConversation>>() {
                });
        Session.get().prepare(request);
        return request;
    }

    /**
     * Longitude comes before latitude here, the reverse of uploadCoordinates; both are doubles, so
     * swapped arguments still compile.
     */
    public static Request<ResponseHome> getHome(double longitude, double latitude) {
        RequestHome requestHome = new RequestHome(longitude, latitude);
        Request<ResponseHome> request = Request.build(url + "/task/home", true).setBody(requestHome)
                .setType(new TypeReference<Response<ResponseHome>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<List<ResponsePurchaseHistory>> getPurchasesHistory(int historyType) {
        RequestPurchaseHistory requestPurchaseHistory = new RequestPurchaseHistory();
        // The history type is forwarded as a plain int, and the reply is decoded as a list rather
        // than a wrapper bean.
        requestPurchaseHistory.setHistoryType(historyType);
        Request<List<ResponsePurchaseHistory>> request = Request.build(url + "/user/products/purchase/history", true).setBody
                (requestPurchaseHistory).setType(new TypeReference<Response<List<ResponsePurchaseHistory>>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<Void> unfeature() {
        // Built with false and no body, like getProducts; the reply carries no payload.
        Request<Void> request = Request.build(url + "/user/unfeature", false).setType(new TypeReference<Response<Void>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponsePurchaseData> purchase(RequestPurchaseProduct requestPurchaseProduct) {
        // The only method here whose caller builds the request bean; it is sent unchanged.
        Request<ResponsePurchaseData> request = Request.build(url + "/user/products/purchase", true).setBody
                (requestPurchaseProduct).setType(new TypeReference<Response<ResponsePurchaseData>>() {});
        Session.get().prepare(request);
        return request;
    }

    public static Request<ResponseProducts> getProducts() {
        Request<ResponseProducts> request = Request.build(url + "/user/products/get", false)
                .setType(new TypeReference<Response<ResponseProducts>>() {});
        Session.get().prepare(request);
        return request;
    }

    /**
     * Converts degrees to radians, so 180 gives π.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Inverse of deg2rad, so π gives 180.
     */
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
