/*
 * Checks how the app's Firebase messaging service handles pushes under Robolectric: the
 * notifications it shows, how a chat message reaches an open or hidden chat, what tapping a
 * notification starts, and what is broadcast for review pushes. A Peer from MessageJobsTest first
 * really sends each chat message, and the push is then built locally from the server's answer.
 * That way its messageIndex and date match what the server stored, and it is handed straight to
 * onMessageReceived. Results are read from the shadow NotificationManager, the app's DBHandler
 * store, the activities started and a local broadcast receiver.
 */
package com.garsator.jobify.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.garsator.jobify.TestJobifyApplication;
import com.garsator.jobify.activity.ConversationActivity;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.activity.ProfileActivity;
import com.garsator.jobify.activity.SplashActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.firebase.messaging.FirebaseMessagingServices;
import com.garsator.jobify.jobs.MessageJobsTest.Peer;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseMessage;
import com.garsator.jobify.response.ResponseProfileWithRating;
import com.garsator.jobify.session.Session;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.garsator.jobify.TestJobifyApplication.call;
import static com.garsator.jobify.TestJobifyApplication.texts;
import static com.garsator.jobify.TestJobifyApplication.waitFor;
import static com.garsator.jobify.jobs.MessageJobsTest.openChat;
import static com.garsator.jobify.jobs.MessageJobsTest.startChat;
import static com.garsator.jobify.jobs.MessageJobsTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagePushJobsTest {

    /**
     * LocalBroadcastManager keeps one instance, and with it the receivers of earlier tests' screens, for the whole
     * JVM; a fresh process starts without it.
     */
    @Before
    public void forgetEarlierTestsBroadcastReceivers() throws ReflectiveOperationException {
        // Nulling the static field makes the next getInstance call build a manager with no
        // receivers registered.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Sends a message as the peer and builds the chat push the server's push service would deliver for it. */
    private static RemoteMessage messagePush(Peer from, long chatId, String text) {
        // Sends first, so the push carries the messageIndex and date the server assigned.
        return chatPush(from, chatId, from.send(chatId, text), text);
    }

    /** The chat push for a message the server took ({messageIndex, date}). */
    private static RemoteMessage chatPush(Peer from, long chatId, JsonNode sent, String text) {
        // Passes key and value pairs to push; type "1" is what these tests send for chat pushes
        // and type "9" for review ones, and the message text is also the notification body.
        return push(text, "type", "1", "messageIndex", sent.get("messageIndex").asText(), "userId", String.valueOf(from.userId),
                "date", sent.get("date").asText(), "chatId", String.valueOf(chatId), "text", text);
    }

    /**
     * The open chat asks for new messages 100 ms after it shows and then every 10 s; this lets the first ask go
     * and be answered, so that a message pushed now reaches the chat by its push and not by the poll.
     */
    private static void letTheChatsFirstPollAnswer() {
        // 200 ms of simulated time passes the 100 ms first poll. The ten rounds of a 50 ms real
        // sleep followed by an idle let its network answer come back and be handled on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (int i = 0; i < 10; i++) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A push with a notification payload and the given data pairs. */
    private static RemoteMessage push(String body, String... data) {
        // Every push from here has the title "Jobify" and the given body; only the last test
        // builds one without this payload.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app").setNotification("Jobify", body);
        // data is read as key, value pairs, so callers must pass an even count or the last key
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            builder.addData(data[i], data[i + 1]);
        }
        return builder.build();
    }

    /** What tapping the shown notification with this text starts. */
    private static Intent tap(String text) {
        // Matches notifications by content text and returns the intent saved in the notification's
        // PendingIntent; the tests then start the target screen with it by hand.
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            if (text.equals(shadowOf(notification).getContentText().toString())) {
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + text);
    }

    /** The texts of the chat's messages in the app's database. */
    private static List<String> stored(long chatId) {
        List<String> texts = new ArrayList<>();
        // Kept in the order getMessages returns, which the tests compare with the send order.
        for (ResponseMessage message : DBHandler.getInstance().getMessages(chatId)) {
            texts.add(message.getText());
        }
        return texts;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * With the chat open and in front, a pushed message is notified, appended and stored after the
     * opening message. It is then marked read on the server, and its notification is removed.
     */
    @Test
    public void aPushedMessageIsNotifiedAndTheOpenChatAppendsItAndMarksItRead() {
        TestJobifyApplication.logIn(unique("listener"), "Lia");
        Peer peer = new Peer(unique("pusher"), "Pat");
        long chatId = startChat(peer, Session.get().getProfile().getUserId(), "Hello there");
        ConversationActivity chat = openChat(chatId);
        RecyclerView list = chat.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("Hello there"));
        // setupService creates the service and runs onCreate; the tests then call
        // onMessageReceived directly with the pushes they built.
        FirebaseMessagingServices service = Robolectric.setupService(FirebaseMessagingServices.class);
        letTheChatsFirstPollAnswer();

        service.onMessageReceived(messagePush(peer, chatId, "Still there?"));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Still there?", shadowOf(shown.get(0)).getContentText().toString());

        waitFor(() -> texts(list).contains("Still there?"));
        assertEquals(List.of("Hello there", "Still there?"), stored(chatId));
        // Polls the server until it reports no unread message, which shows that the open chat
        // marked the pushed message read.
        waitFor(() -> call(Jobify.getConversation(chatId)).getUnreadMessagesCount() == 0);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /**
     * A chat paused and stopped behind other screens leaves the push's notification in place and
     * stores nothing; on returning, it fetches the message.
     */
    @Test
    public void aChatLeftOpenBehindKeepsThePushsNotificationAndShowsTheMessageOnReturn() {
        TestJobifyApplication.logIn(unique("away"), "Ada");
        Peer peer = new Peer(unique("pusher"), "Pia");
        long chatId = startChat(peer, Session.get().getProfile().getUserId(), "Hello there");
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
                ConversationActivity.getIntent(RuntimeEnvironment.getApplication(), call(Jobify.getConversation(chatId)), false)).setup();
        RecyclerView list = chat.get().findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("Hello there"));
        FirebaseMessagingServices service = Robolectric.setupService(FirebaseMessagingServices.class);
        letTheChatsFirstPollAnswer();
        // Pausing and stopping puts the chat in the background before the push arrives.
        chat.pause().stop();

        service.onMessageReceived(messagePush(peer, chatId, "Still there?"));
        letTheChatsFirstPollAnswer();
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(List.of("Hello there"), stored(chatId));

        // Back in front, and with poll time allowed to pass, the chat is expected to show the
        // message and store it second.
        chat.start().resume();
        letTheChatsFirstPollAnswer();
        waitFor(() -> texts(list).contains("Still there?"));
        assertEquals(List.of("Hello there", "Still there?"), stored(chatId));
    }

    /**
     * Two peers each leave messages, and only some of them come with a push. Tapping a
     * notification makes MainActivity open that notification's chat. What ends up stored differs
     * between the two chats.
     */
    @Test
    public void tappingAMessageNotificationStoresOrFetchesTheMessagesAndOpensItsChat() {
        TestJobifyApplication.logIn(unique("busy"), "Ben");
        long me = Session.get().getProfile().getUserId();
        Peer eve = new Peer(unique("eager"), "Eve");
        Peer gus = new Peer(unique("other"), "Gus");
        FirebaseMessagingServices service = Robolectric.setupService(FirebaseMessagingServices.class);
        long evesChat = startChat(eve, me, "Are you free?");
        // Sent with no push, so at first only the server holds this message.
        eve.send(evesChat, "I need a plumber");
        service.onMessageReceived(messagePush(eve, evesChat, "Today if possible"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next push comes later
        JsonNode first = gus.post("/conversations/message/send/user", Peer.JSON.createObjectNode()
                .put("userId", me).put("message", "Hello from Gus").put("skillId", -1));
        long gusChat = first.get("chatId").asLong();
        service.onMessageReceived(chatPush(gus, gusChat, first, "Hello from Gus"));
        // Sent after the push, with none of its own; after the tap only the pushed message is
        // stored for this chat, as asserted below.
        gus.send(gusChat, "Are you there?");
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());

        // The tap intent starts MainActivity, which then starts the chat; the second tap reaches
        // the same activity through newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap("Hello from Gus")).setup();
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertEquals(gusChat, shadowOf(controller.get()).getNextStartedActivity().getLongExtra("chatId", 0));
        assertEquals(List.of("Hello from Gus"), stored(gusChat));

        controller.newIntent(tap("Today if possible"));
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent toChat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(evesChat, toChat.getLongExtra("chatId", 0));
        // All three messages of the first peer's chat end up stored in send order, including the
        // one sent without a push.
        assertEquals(List.of("Are you free?", "I need a plumber", "Today if possible"), stored(evesChat));
    }

    /**
     * A type "9" push naming a user leads, once tapped, to MainActivity starting that user's
     * profile.
     */
    @Test
    public void tappingAReviewNotificationOpensThatProfile() {
        TestJobifyApplication.logIn(unique("customer"), "Cara");
        Peer tasker = new Peer(unique("reviewed"), "Rex");
        Robolectric.setupService(FirebaseMessagingServices.class)
                .onMessageReceived(push("How was Rex?", "type", "9", "userId", String.valueOf(tasker.userId)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap("How was Rex?")).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent toProfile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        // The profile extra carries a ResponseProfileWithRating, so the first name can be checked.
        ResponseProfileWithRating profile = (ResponseProfileWithRating) ((ResponseJobWithCategoryIdProfile) toProfile.getSerializableExtra("profile")).getProfile();
        assertEquals("Rex", profile.getFirstName());
    }

    /**
     * Registers its own receiver for the review action and logs no user in, so it checks three
     * things: what a push with no notification payload does, what the session's notification
     * switch changes, and where a tap leads while nobody is logged in.
     */
    @Test
    public void aPushWithoutNotificationIsDroppedTheSwitchStopsItsBroadcastAndAGuestsTapOpensTheSplash() {
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(FirebaseMessagingServices.ACTION_PROFILE_REVIEW));
        FirebaseMessagingServices service = Robolectric.setupService(FirebaseMessagingServices.class);

        // A data-only push, without a notification payload, shows nothing and broadcasts nothing.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "9").addData("userId", "1").build());
        // Runs the main-looper work the service posted, such as delivering local broadcasts,
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(broadcasts.isEmpty());

        service.onMessageReceived(push("Rate your tasker", "type", "9", "userId", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
        Intent tap = tap("Rate your tasker");
        // With no user logged in, the tap intent targets SplashActivity and carries the review
        // action.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(FirebaseMessagingServices.ACTION_PROFILE_REVIEW, tap.getAction());

        // Turning notifications off in the session stops the broadcast but still shows the
        // notification: two notifications and still one broadcast.
        Session.get().setNotification(false);
        service.onMessageReceived(push("Rate them now", "type", "9", "userId", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(1, broadcasts.size());
    }
}
