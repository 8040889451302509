/*
 * Drives the app's contact and chat screens end to end under Robolectric against the test server
 * that TestJobifyApplication runs. Each test logs in a fresh app user, and one or more Peer
 * objects play the other side by posting JSON straight to the server. The screens are built from
 * the intents the previous screen started, clicked, and checked in three places: their shown
 * texts, the app's DBHandler store and the server's own view as a peer reads it back. Helpers lay
 * out a RecyclerView on demand so its rows can be found, and let simulated main-looper time pass
 * so timers such as the chat's poll fire.
 */
package com.garsator.jobify.jobs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garsator.jobify.TestJobifyApplication;
import com.garsator.jobify.activity.ConversationActivity;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.activity.NewPhoneActivity;
import com.garsator.jobify.activity.ProfileActivity;
import com.garsator.jobify.activity.RequestActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.fragment.FragmentMessagesNew;
import com.garsator.jobify.response.ResponseConversation;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.session.Session;
import com.garsator.stubs.phone.PhoneAuthService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import static com.garsator.jobify.TestJobifyApplication.call;
import static com.garsator.jobify.TestJobifyApplication.texts;
import static com.garsator.jobify.TestJobifyApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, so activities, dialogs, toasts and drawables can be read through their
 * shadows on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * LocalBroadcastManager keeps one instance, and with it the receivers of earlier tests' screens, for the whole
     * JVM; a fresh process starts without it.
     */
    @Before
    public void forgetEarlierTestsBroadcastReceivers() throws ReflectiveOperationException {
        // Nulling the static field makes the next getInstance call build a new manager with no
        // receivers registered.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The other user of a conversation, on a device of its own, driven straight over HTTP. */
    static final class Peer {
        /**
         * Shared by every peer and by the tests, both to build request bodies and to parse the
         * server's answers.
         */
        static final ObjectMapper JSON = new ObjectMapper();
        /**
         * One client serves all peers; each response is closed by the try-with-resources in post.
         */
        private static final OkHttpClient HTTP = new OkHttpClient();
        /**
         * The server's id for this peer, read from the profile in the verify answer; tests pass it
         * as the recipient of a new chat or compare it with the profile a screen opens.
         */
        final long userId;
        /**
         * deviceId is taken from the first response's header, while sessionId and token are set
         * once verification succeeds; all three are null until then, and post decides its headers
         * by that.
         */
        private String deviceId, sessionId, token;

        /**
         * Registers by email, reads the code the test server recorded for that email, and verifies
         * it to get a session. Only then does it set the name, because post adds the session
         * headers only once sessionId is set. The code must be numeric, since Integer.parseInt
         * throws otherwise.
         */
        Peer(String email, String firstName) {
            JsonNode registration = post("/auth/register/email", JSON.createObjectNode().put("email", email));
            String code = TestJobifyApplication.server().lastCode(email);
            JsonNode session = post("/auth/verify/email", JSON.createObjectNode().put("email", email)
                    .put("verificationId", registration.get("verificationId").asLong()).put("code", Integer.parseInt(code)));
            sessionId = session.get("sessionId").asText();
            token = session.get("token").asText();
            userId = session.get("profile").get("userId").asLong();
            // The last name is always "Peer", so a peer built with first name Tara shows in the
            // app as "Tara Peer"; the tests look for that text.
            post("/user/profile/update", JSON.createObjectNode().put("firstName", firstName).put("lastName", "Peer").put("dob", "01/02/1985"));
        }

        /**
         * Posts body as JSON to the test server and returns the envelope's data node. An
         * unsuccessful envelope or an I/O error becomes an AssertionError that names the path, so
         * the test fails at the call that went wrong.
         */
        JsonNode post(String path, ObjectNode body) {
            okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(TestJobifyApplication.server().url() + path)
                    .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
            // Until the server has given this peer a device id, each request carries a new random
            // uid header instead.
            if (deviceId == null) {
                request.header("uid", UUID.randomUUID().toString());
            } else {
                request.header("deviceId", deviceId);
            }
            // Registration and verification go without session headers; every later call carries
            // both sessionId and token.
            if (sessionId != null) {
                request.header("sessionId", sessionId).header("token", token);
            }
            try (okhttp3.Response http = HTTP.newCall(request.build()).execute()) {
                // Keeps the first deviceId the server returns, and later responses don't replace
                // it; if the first answer has no such header, the next call sends another random
                // uid.
                deviceId = deviceId == null ? http.header("deviceId") : deviceId;
                // Reads the whole body; a body that isn't JSON throws a Jackson exception, which
                // is an IOException and so is caught below.
                JsonNode envelope = JSON.readTree(http.body().string());
                if (!envelope.get("successful").asBoolean()) {
                    throw new AssertionError(path + " failed: " + envelope);
                }
                return envelope.get("data");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        /** Sends a message into a chat; returns the server's answer {messageIndex, date}. */
        JsonNode send(long chatId, String text) {
            return post("/conversations/message/send", JSON.createObjectNode().put("chatId", chatId).put("message", text));
        }
    }

    /**
     * Appends a random UUID so each call yields a new address, e.g. unique("tasker") gives
     * "tasker." followed by a UUID and the fixed domain. Accounts from different tests on the
     * shared server therefore never clash.
     */
    static String unique(String name) {
        return name + "." + UUID.randomUUID() + "@example.com";
    }

    /** The peer starts a chat with the user and returns its id. */
    static long startChat(Peer from, long toUserId, String text) {
        // Unlike Peer.send, this endpoint takes the recipient's userId instead of a chatId and
        // passes skillId -1; the new chat's id is read from the answer's data.
        return from.post("/conversations/message/send/user", Peer.JSON.createObjectNode()
                .put("userId", toUserId).put("message", text).put("skillId", -1)).get("chatId").asLong();
    }

    /**
     * Returns the first fragment of the given type held by the activity's support fragment
     * manager, or fails the test if none is attached; used after switching a MainActivity tab.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets simulated time pass a second at a time (timers such as the chat's poll fire) until the condition holds. */
    private static void passTimeUntil(BooleanSupplier condition) {
        // At most 60 rounds, so a condition that never holds fails after about a minute of
        // simulated time and about three seconds of real sleep, instead of hanging.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            // Runs the main-looper tasks due within the next simulated second, so delayed posts
            // such as the chat's poll timer fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> true);
            try {
                // The short real sleep gives network calls running off the main thread time to
                // answer between rounds.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop so the test fails here when the rounds ran out.
        assertTrue(condition.getAsBoolean());
    }

    /** Lays the list out now, as the next frame would. */
    private static void layout(View list) {
        // Measures the list with its current size as exact specs and lays it out at its current
        // bounds. This makes a RecyclerView create rows for adapter changes or scrolls made since
        // the last pass, without waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The drawable resource of the delivery mark on the shown message with this text. */
    private static int deliveryMark(RecyclerView list, String text) {
        // Finds the row's status ImageView and asks the drawable's shadow which resource it was
        // created from; tests compare that with R.drawable.ic_sending, ic_delivered or ic_fail.
        return shadowOf(((ImageView) row(list, text).findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }

    /** The shown row of the message with this text. */
    private static View row(RecyclerView list, String text) {
        // Lays out first so the children reflect the latest data and scroll position; only
        // attached child views are searched, so the message must be inside the visible window.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView shown = row.findViewById(R.id.text);
            // The null check skips rows whose layout has no R.id.text view.
            if (shown != null && text.equals(shown.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    /**
     * Fetches the conversation from the server with the logged-in app user's session, then builds
     * and fully starts a ConversationActivity through its own getIntent, with the flag false.
     */
    static ConversationActivity openChat(long chatId) {
        ResponseConversation conversation = call(Jobify.getConversation(chatId));
        return Robolectric.buildActivity(ConversationActivity.class,
                ConversationActivity.getIntent(RuntimeEnvironment.getApplication(), conversation, false)).setup().get();
    }

    /**
     * A client opens a tasker's profile and asks for a request. Before sending, the client must
     * add and verify a Lebanese phone number. The request then starts a chat that both the app and
     * the tasker's server view show.
     */
    @Test
    public void contactATaskerAddingAPhoneFirst() {
        Peer tasker = new Peer(unique("tasker"), "Tara");
        // The request form is later expected to show this talent as Plumbing at $20/Session.
        tasker.post("/task/skill/add", Peer.JSON.createObjectNode().put("categoryId", 101).put("price", 20).put("paymentType", 1));
        TestJobifyApplication.logIn(unique("client"), "Cleo");
        ResponseJobWithCategoryIdProfile job = new ResponseJobWithCategoryIdProfile();
        // The profile screen takes a job wrapper; only its profile is set here, fetched with the
        // client's session.
        job.setProfile(call(Jobify.getProfile(tasker.userId)));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.getIntent(RuntimeEnvironment.getApplication(), job, null, 0, 0, null, true)).setup().get();
        waitFor(() -> texts(profile.getWindow().getDecorView()).contains("Tara Peer"));
        profile.findViewById(R.id.buttonrequest).performClick();

        // Robolectric does not start activities, so each next screen is built by hand from the
        // intent the previous one started, and its result is handed back with receiveResult.
        Intent toRequest = shadowOf(profile).getNextStartedActivity();
        RequestActivity request = Robolectric.buildActivity(RequestActivity.class, toRequest).setup().get();
        waitFor(() -> texts(request.getWindow().getDecorView()).contains("Plumbing"));
        assertTrue(texts(request.getWindow().getDecorView()).contains("$20/Session"));
        Spinner phones = request.findViewById(R.id.spinnerphone);
        // With no phone stored yet, choosing the first spinner entry makes the form start
        // NewPhoneActivity, as asserted next.
        phones.setSelection(0);
        waitFor(() -> shadowOf(request).peekNextStartedActivity() != null);
        Intent toPhone = shadowOf(request).getNextStartedActivity();
        assertEquals(NewPhoneActivity.class.getName(), toPhone.getComponent().getClassName());
        // Network country "lb" makes the phone form preset the +961 prefix asserted below, so the
        // local number typed next becomes +96170123456.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("lb");
        NewPhoneActivity add = Robolectric.buildActivity(NewPhoneActivity.class, toPhone).setup().get();
        assertTrue(texts(add.getWindow().getDecorView()).contains("+961"));
        ((EditText) add.findViewById(R.id.inputphone)).setText("70123456");
        add.findViewById(R.id.buttoncontinue).performClick();
        waitFor(() -> add.findViewById(R.id.buttonverify) != null);
        ((EditText) add.findViewById(R.id.inputverificationcode)).setText(PhoneAuthService.lastCode("+96170123456"));
        add.findViewById(R.id.buttonverify).performClick();
        waitFor(add::isFinishing);
        // Passes the phone screen's result back to the request form as if it had returned; the
        // form's spinner then holds two entries, with the new number at position 1.
        shadowOf(request).receiveResult(toPhone, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> true);
        assertEquals(2, phones.getAdapter().getCount());
        phones.setSelection(1);
        waitFor(() -> true);
        assertTrue(texts(request.getWindow().getDecorView()).contains("+96170123456"));

        ((EditText) request.findViewById(R.id.inputmessage)).setText("Can you fix a leaking tap on Friday?");
        request.findViewById(R.id.buttonsend).performClick();
        waitFor(request::isFinishing);
        // The request form's result, handed to the profile, turns the request button into a
        // disabled "Already requested".
        shadowOf(profile).receiveResult(toRequest, shadowOf(request).getResultCode(), shadowOf(request).getResultIntent());
        TextView requestButton = profile.findViewById(R.id.buttonrequest);
        assertEquals("Already requested", requestButton.getText().toString());
        assertFalse(requestButton.isEnabled());
        // Before finishing, the request form also started the conversation screen; that chatId
        // must match the chat the tasker sees on the server.
        Intent toChat = shadowOf(request).getNextStartedActivity();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, toChat).setup().get();
        assertTrue(texts(chat.getWindow().getDecorView()).containsAll(List.of("Tara Peer", "Can you fix a leaking tap on Friday?")));
        // The tasker's first conversation page should hold this chat, with the request as its last
        // message, the client shown as "Cleo Tester" and one unread message.
        JsonNode taskersChat = tasker.post("/conversations/new", Peer.JSON.createObjectNode().put("page", 1)).get("conversations").get(0);
        assertEquals(taskersChat.get("chatId").asLong(), toChat.getLongExtra("chatId", 0));
        assertEquals("Can you fix a leaking tap on Friday?", taskersChat.get("lastMessage").get("text").asText());
        assertEquals("Cleo Tester", taskersChat.get("profiles").get(0).get("fullName").asText());
        assertEquals(1, taskersChat.get("unreadMessagesCount").asInt());
    }

    /**
     * Recreating the request form, as on a rotation, must keep the talent list it loaded.
     */
    @Test
    public void aTurnedRequestFormStillShowsTheTalents() {
        Peer tasker = new Peer(unique("tasker"), "Tia");
        tasker.post("/task/skill/add", Peer.JSON.createObjectNode().put("categoryId", 101).put("price", 20).put("paymentType", 1));
        TestJobifyApplication.logIn(unique("client"), "Cal");
        ActivityController<RequestActivity> form = Robolectric.buildActivity(RequestActivity.class,
                RequestActivity.getIntent(RuntimeEnvironment.getApplication(), call(Jobify.getProfile(tasker.userId)))).setup();
        waitFor(() -> texts(form.get().getWindow().getDecorView()).contains("Plumbing"));
        // recreate destroys the activity and builds a new one, which is why form.get() is called
        // again afterwards to reach the new instance.
        form.recreate();
        waitFor(() -> true);
        assertTrue(texts(form.get().getWindow().getDecorView()).containsAll(List.of("Plumbing", "$20/Session")));
    }

    /**
     * Each empty or wrong input must raise its toast and change nothing: no phone is added to the
     * profile and no chat reaches the server.
     */
    @Test
    public void theRequestAndPhoneFormsRefuseEmptyOrWrongInputWithTheirMessages() {
        Peer tasker = new Peer(unique("tasker"), "Ted");
        TestJobifyApplication.logIn(unique("client"), "Cy");
        RequestActivity request = Robolectric.buildActivity(RequestActivity.class,
                RequestActivity.getIntent(RuntimeEnvironment.getApplication(), call(Jobify.getProfile(tasker.userId)))).setup().get();
        waitFor(() -> texts(request.getWindow().getDecorView()).contains("Choose one of Ted Peer's talent "));
        request.findViewById(R.id.buttonsend).performClick();
        // The empty message is refused first; once text is typed, the missing phone is refused
        // next.
        assertEquals("Please type a message.", ShadowToast.getTextOfLatestToast());
        ((EditText) request.findViewById(R.id.inputmessage)).setText("Hello");
        request.findViewById(R.id.buttonsend).performClick();
        assertEquals("Choose a phone number", ShadowToast.getTextOfLatestToast());
        assertFalse(request.isFinishing());

        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("lb");
        // The phone form is started directly, through its own getIntent, with the request form as
        // caller.
        NewPhoneActivity add = Robolectric.buildActivity(NewPhoneActivity.class, NewPhoneActivity.getIntent(request)).setup().get();
        add.findViewById(R.id.buttoncontinue).performClick();
        assertEquals("Please fill in the missing information.", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.inputphone)).setText("70999888");
        add.findViewById(R.id.buttoncontinue).performClick();
        waitFor(() -> add.findViewById(R.id.buttonverify) != null);
        add.findViewById(R.id.buttonverify).performClick();
        assertEquals("Please fill in the missing information.", ShadowToast.getTextOfLatestToast());
        String right = PhoneAuthService.lastCode("+96170999888");
        ((EditText) add.findViewById(R.id.inputverificationcode)).setText(right.equals("000000") ? "111111" : "000000");
        add.findViewById(R.id.buttonverify).performClick();
        assertEquals("The verification code is invalid.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertFalse(add.isFinishing());
        // The refused code leaves the session's profile with no phone connection, and the tasker's
        // conversation list stays empty because nothing was sent.
        assertTrue(Session.get().getProfile().getConnections().getPhoneConnections().isEmpty());
        assertEquals(0, tasker.post("/conversations/new", Peer.JSON.createObjectNode().put("page", 1)).get("conversations").size());
    }

    /**
     * Twenty-one peers each start a chat with the user, numbered 0 to 20 in creation order. The
     * messages tab must list the newest first, load the rest when scrolled to the end, reload only
     * when the session asks for it, and open a chat on a tap.
     */
    @Test
    public void theMessagesTabListsPagesRefreshesAndOpensConversations() {
        TestJobifyApplication.logIn(unique("lister"), "Lena");
        long me = Session.get().getProfile().getUserId();
        for (int i = 0; i < 21; i++) {
            startChat(new Peer(unique("writer"), "Writer" + i), me, "Hello " + i);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        LinearLayout navigation = main.findViewById(R.id.llnavigation);
        // The fourth navigation item opens the messages tab; its badge is then expected to be
        // visible.
        navigation.getChildAt(3).performClick();
        RecyclerView list = fragment(main, FragmentMessagesNew.class).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("Writer20 Peer"));
        // The newest chat, Writer20, comes first: its name, then its last message.
        assertEquals(List.of("Writer20 Peer", "Hello 20"), texts(list).subList(0, 2));
        assertTrue(texts(list).contains("1"));
        assertEquals(View.VISIBLE, navigation.getChildAt(3).findViewById(R.id.badge).getVisibility());

        // Scrolling to the last row loaded so far brings in the remaining chats, until Writer0,
        // the oldest, shows and the adapter holds all 21.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> texts(list).contains("Writer0 Peer"));
        assertEquals(21, list.getAdapter().getItemCount());

        long newChat = startChat(new Peer(unique("newcomer"), "Newcomer"), me, "Are you free tomorrow?");
        // A plain pause and resume does not reload the list, so the newcomer's chat stays hidden
        // until the session is flagged for refresh with that chat id.
        controller.pause().resume();
        waitFor(() -> true);
        assertFalse(texts(list).contains("Newcomer Peer"));
        Session.get().setmessagesRequiresRefresh(true, newChat);
        controller.pause().resume();
        RecyclerView reloaded = fragment(main, FragmentMessagesNew.class).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(reloaded).contains("Newcomer Peer"));
        reloaded.scrollToPosition(0);
        waitFor(() -> reloaded.getChildCount() > 0);
        // Tapping the top row, the newest chat, starts ConversationActivity with that chat's id.
        reloaded.getChildAt(0).performClick();
        Intent toChat = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(newChat, toChat.getLongExtra("chatId", 0));
    }

    /**
     * Checks that a chat loads its latest page first and older pages on scrolling up, and that it
     * stores what it fetched so a second opening shows it at once. Also checks that a chat with
     * only its latest page stored pages back from there.
     */
    @Test
    public void aChatShowsTheLatestPageThenOlderOnesAndLaterTheStoredHistory() {
        TestJobifyApplication.logIn(unique("reader"), "Rita");
        Peer peer = new Peer(unique("talker"), "Tom");
        long chatId = startChat(peer, Session.get().getProfile().getUserId(), "Message 1");
        // Together with the opening message this makes 25 messages, numbered 1 to 25 in send
        // order.
        for (int i = 2; i <= 25; i++) {
            peer.send(chatId, "Message " + i);
        }
        ConversationActivity chat = openChat(chatId);
        RecyclerView list = chat.findViewById(R.id.recycler);
        // The chat opens on its latest page, so Message 25 shows without scrolling; scrolling to
        // the top loads older pages down to Message 1, and all 25 end up in the store.
        waitFor(() -> texts(list).contains("Message 25"));
        assertTrue(texts(chat.getWindow().getDecorView()).contains("Tom Peer"));
        list.scrollToPosition(0);
        waitFor(() -> texts(list).contains("Message 1"));
        assertEquals(25, DBHandler.getInstance().getMessages(chatId).size());

        // The second opening shows the stored history without waiting; at the top, the first rows
        // are the "Today" date row and Message 1.
        ConversationActivity again = openChat(chatId);
        RecyclerView history = again.findViewById(R.id.recycler);
        assertTrue(texts(history).containsAll(List.of("Message 24", "Message 25")));
        history.scrollToPosition(0);
        layout(history);
        assertEquals(List.of("Today", "Message 1"), texts(history).subList(0, 2));

        // A chat of which only the latest page was read opens from it and pages back from its oldest stored message.
        Peer other = new Peer(unique("talker"), "Tia");
        long otherChat = startChat(other, Session.get().getProfile().getUserId(), "Older 1");
        for (int i = 2; i <= 25; i++) {
            other.send(otherChat, "Older " + i);
        }
        // Stores only the page this call returns, so the app holds the chat's newest messages but
        // none of the older ones.
        DBHandler.getInstance().addMessageList(call(Jobify.getConversationMessagesNew(otherChat, -1, false)).getMessages(), otherChat);
        ConversationActivity storedChat = openChat(otherChat);
        RecyclerView stored = storedChat.findViewById(R.id.recycler);
        // The older page comes back before the reply to a message sent meanwhile.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        stored.scrollToPosition(0);
        layout(stored);
        ((EditText) storedChat.findViewById(R.id.message_content)).setText("Sent while paging");
        storedChat.findViewById(R.id.send_button).performClick();
        // Restores the default AsyncTask executor, so the inline one does not leak into later
        // steps or tests.
        ShadowPausedAsyncTask.reset();
        // 26 means the peer's 25 messages and the one sent are all stored, so neither the paging
        // nor the send lost the other.
        waitFor(() -> DBHandler.getInstance().getMessages(otherChat).size() == 26);
        assertEquals(R.drawable.ic_delivered, deliveryMark(stored, "Sent while paging"));
        stored.scrollToPosition(0);
        waitFor(() -> texts(stored).contains("Older 1"));
    }

    /**
     * Covers sending (blank text ignored, sending then delivered mark), receiving the peer's
     * messages by the chat's poll, keeping the store in server order, and opening the peer's
     * profile from the header.
     */
    @Test
    public void aChatSendsAMessageTakesTheOthersByPollAndOpensTheirProfile() {
        TestJobifyApplication.logIn(unique("sender"), "Sam");
        Peer peer = new Peer(unique("replier"), "Rob");
        long chatId = startChat(peer, Session.get().getProfile().getUserId(), "Hi, are you available?");
        ConversationActivity chat = openChat(chatId);
        RecyclerView list = chat.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("Hi, are you available?"));
        int shown = list.getAdapter().getItemCount();
        ((EditText) chat.findViewById(R.id.message_content)).setText("   ");
        chat.findViewById(R.id.send_button).performClick();
        assertEquals(shown, list.getAdapter().getItemCount());

        ((EditText) chat.findViewById(R.id.message_content)).setText("Yes, on Monday");
        chat.findViewById(R.id.send_button).performClick();
        // The sending mark shows at once; the delivered mark replaces it once the server has
        // answered.
        assertEquals(R.drawable.ic_sending, deliveryMark(list, "Yes, on Monday"));
        waitFor(() -> deliveryMark(list, "Yes, on Monday") == R.drawable.ic_delivered);
        // Read from the peer's side, the first message after index 1 must be this reply, so the
        // server stored it right after the opening message.
        JsonNode stored = peer.post("/conversations/messages", Peer.JSON.createObjectNode().put("chatId", chatId).put("messageIndex", 1).put("after", true));
        assertEquals("Yes, on Monday", stored.get("messages").get(0).get("text").asText());

        peer.send(chatId, "Great, see you then");
        // The peer's message arrives only through the chat's poll, so simulated time must pass; it
        // is stored third, at index 2.
        passTimeUntil(() -> texts(list).contains("Great, see you then"));
        assertEquals("Great, see you then", DBHandler.getInstance().getMessages(chatId).get(2).getText());
        // A message sent while one of theirs is not shown yet is stored with it.
        peer.send(chatId, "Or Tuesday?");
        ((EditText) chat.findViewById(R.id.message_content)).setText("Monday suits me");
        // Sent before the poll has shown "Or Tuesday?", so the store must hold it fifth, at index
        // 4, after the peer's message.
        chat.findViewById(R.id.send_button).performClick();
        waitFor(() -> texts(list).contains("Or Tuesday?") && deliveryMark(list, "Monday suits me") == R.drawable.ic_delivered);
        assertEquals("Monday suits me", DBHandler.getInstance().getMessages(chatId).get(4).getText());

        // Tapping the header starts ProfileActivity with the peer's profile wrapped in the
        // "profile" extra.
        chat.findViewById(R.id.header).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent toProfile = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        assertEquals(peer.userId, ((ResponseJobWithCategoryIdProfile) toProfile.getSerializableExtra("profile")).getProfile().getUserId());
    }

    /**
     * A send the server refuses shows a dialog and a fail mark; tapping the row offers to resend,
     * and a successful resend leaves a single stored copy.
     */
    @Test
    public void aMessageTheServerRefusesIsMarkedFailedAndCanBeSentAgain() {
        TestJobifyApplication.logIn(unique("persistent"), "Pia");
        String peerEmail = unique("away");
        Peer peer = new Peer(peerEmail, "Abe");
        long chatId = startChat(peer, Session.get().getProfile().getUserId(), "Call me later");
        ConversationActivity chat = openChat(chatId);
        RecyclerView list = chat.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("Call me later"));
        // After deactivation the server refuses the next message to this peer, which the chat
        // shows as the dialog awaited below.
        peer.post("/user/deactivate", Peer.JSON.createObjectNode());

        ((EditText) chat.findViewById(R.id.message_content)).setText("Are you still there?");
        chat.findViewById(R.id.send_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This user cannot receive messages."));
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> deliveryMark(list, "Are you still there?") == R.drawable.ic_fail);

        // Signing in with the same email again is expected to let the account receive messages, so
        // the resend can succeed.
        Peer back = new Peer(peerEmail, "Abe");
        row(list, "Are you still there?").performClick();
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(failed.getWindow().getDecorView()).contains("This message could not be sent."));
        // The dialog's positive button resends the failed message.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> deliveryMark(list, "Are you still there?") == R.drawable.ic_delivered);
        // once sent, the message is an ordinary row that offers nothing more on a tap
        row(list, "Are you still there?").performClick();
        // No new dialog appeared: the latest one is still the failed-message dialog from before.
        assertSame(failed, ShadowDialog.getLatestDialog());
        JsonNode stored = back.post("/conversations/messages", Peer.JSON.createObjectNode().put("chatId", chatId).put("messageIndex", 1).put("after", true));
        assertEquals("Are you still there?", stored.get("messages").get(0).get("text").asText());
        // Two stored messages: the opening one and the resent one, with no extra copy left by the
        // failed attempt.
        assertEquals(2, DBHandler.getInstance().getMessages(chatId).size());
    }
}
