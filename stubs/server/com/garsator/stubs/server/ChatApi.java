// Part of the stand-in that replaces the app's JSON HTTP server (see StubServer): conversations between
// two users, messages numbered 1, 2, 3... per chat, newer/older pages and read marks.
package com.garsator.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garsator.stubs.server.StubServer.Call;
import com.garsator.stubs.server.StubServer.Fail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChatApi {

    static final int MESSAGES_PAGE = 20;
    static final int CONVERSATIONS_PAGE = 20;
    static final int MESSAGE_LENGTH = 2000;

    private ChatApi() {
    }

    static void register(StubServer s) {
        s.post("/conversations/message/send/user", ChatApi::sendToUser);
        s.post("/conversations/message/send", ChatApi::send);
        s.post("/conversations/messages", ChatApi::messages);
        s.post("/conversations/message/read", ChatApi::read);
        s.post("/conversations/new", ChatApi::conversations);
        s.post("/conversations/get", ChatApi::conversation);
    }

    private static Store.Chat chat(Call c) throws Fail {
        Store.User me = c.requireUser();
        Store.Chat chat = c.store.chats.get(c.number(0, "chatId"));
        if (chat == null || !chat.has(me.id)) {
            throw new Fail("chat.not_found", "Not found", "This conversation does not exist.");
        }
        return chat;
    }

    private static Store.Message append(Call c, Store.Chat chat) throws Fail {
        String text = c.text("message");
        if (text == null || text.isBlank()) {
            throw new Fail("chat.empty_message");
        }
        if (text.length() > MESSAGE_LENGTH) {
            throw new Fail("chat.message_too_long", "Message too long", "Please write a shorter message.");
        }
        Store.User other = c.store.users.get(chat.other(c.user.id));
        if (!other.active || c.store.blockedBetween(c.user, other)) {
            throw new Fail("chat.unavailable", "Cannot send", "This user cannot receive messages.");
        }
        Store.Message m = new Store.Message();
        m.index = chat.messages.size() + 1;
        m.userId = c.user.id;
        m.text = text;
        m.date = chat.messages.isEmpty() ? c.now : Math.max(c.now, chat.last().date);
        chat.messages.add(m);
        chat.readMarks.put(c.user.id, m.index);
        return m;
    }

    /**
     * RequestNewRequestChat {userId, message, skillId} -> ResponseMessageUser {chatId, messageIndex, date}: the
     * first message to a tasker about a skill; two users share one chat, which is reused when it exists.
     */
    static JsonNode sendToUser(Call c) throws Fail {
        Store.User me = c.requireUser();
        Store.User to = UserApi.other(c);
        Store.Chat chat = null;
        for (Store.Chat existing : c.store.chats.values()) {
            chat = existing.has(me.id) && existing.has(to.id) ? existing : chat;
        }
        boolean created = chat == null;
        if (created) {
            long skillId = c.number(-1, "skillId");
            Store.Skill skill = c.store.skills.get(skillId);
            chat = new Store.Chat();
            chat.id = c.store.next("chat");
            chat.starterId = me.id;
            chat.taskerId = to.id;
            chat.skillId = skill != null && skill.userId == to.id ? skillId : -1;
        }
        Store.Message m = append(c, chat);
        if (created) {
            c.store.chats.put(chat.id, chat);
        }
        return Store.JSON.createObjectNode().put("chatId", chat.id).put("messageIndex", m.index).put("date", m.date);
    }

    // RequestMessageSendNew {chatId, message} -> ResponseMessageBase {messageIndex, date}
    static JsonNode send(Call c) throws Fail {
        Store.Message m = append(c, chat(c));
        return Store.JSON.createObjectNode().put("messageIndex", m.index).put("date", m.date);
    }

    /**
     * RequestMessages {chatId, messageIndex, after} -> ResponseMessages<ResponseMessage>, ascending: after = the
     * messages above messageIndex; otherwise the page just below messageIndex (-1 = the latest page).
     * firstMessage: the page reaches message 1; lastMessage: it reaches the newest message.
     */
    static JsonNode messages(Call c) throws Fail {
        Store.Chat chat = chat(c);
        long index = c.number(-1, "messageIndex");
        List<Store.Message> list = new ArrayList<>();
        if (c.flag("after")) {
            for (Store.Message m : chat.messages) {
                if (m.index > index) {
                    list.add(m);
                }
            }
        } else {
            long below = index < 0 ? chat.messages.size() + 1 : index;
            for (Store.Message m : chat.messages) {
                if (m.index < below && m.index >= below - MESSAGES_PAGE) {
                    list.add(m);
                }
            }
        }
        ObjectNode o = Store.JSON.createObjectNode();
        ArrayNode arr = o.putArray("messages");
        for (Store.Message m : list) {
            arr.add(Store.message(m));
        }
        boolean first = list.isEmpty() ? !c.flag("after") : list.get(0).index == 1;
        boolean last = list.isEmpty() ? c.flag("after") : list.get(list.size() - 1).index == chat.messages.size();
        return o.put("firstMessage", first).put("lastMessage", last);
    }

    // RequestMessageReadNew {chatId, messageIndex}: the caller has read the chat up to messageIndex
    static JsonNode read(Call c) throws Fail {
        Store.Chat chat = chat(c);
        long index = Math.min(c.number(0, "messageIndex"), chat.messages.size());
        chat.readMarks.merge(c.user.id, index, Math::max);
        return null;
    }

    /**
     * RequestNewChat {date, page} -> ResponseConversationsWithLastPage {conversations, lastPage}: the caller's
     * chats, most recent message first. Page 1 shows them as they are now; later pages as they stood at date
     * (epoch ms, the time of the first page), so that a chat moving to the top does not shift the pages.
     */
    static JsonNode conversations(Call c) throws Fail {
        Store.User me = c.requireUser();
        long page = Math.max(1, c.number(1, "page"));
        long at = page == 1 || c.number(0, "date") <= 0 ? Long.MAX_VALUE : c.number(0, "date");
        List<Store.Chat> list = new ArrayList<>();
        Map<Long, Long> latest = new HashMap<>();
        for (Store.Chat chat : c.store.chats.values()) {
            Store.User other = chat.has(me.id) ? c.store.users.get(chat.other(me.id)) : null;
            if (other != null && other.active && !c.store.blockedBetween(me, other) && chat.messages.get(0).date <= at) {
                long last = 0;
                for (Store.Message m : chat.messages) {
                    last = m.date <= at ? m.date : last;
                }
                latest.put(chat.id, last);
                list.add(chat);
            }
        }
        list.sort(Comparator.comparingLong((Store.Chat x) -> latest.get(x.id)).thenComparingLong(x -> x.id).reversed());
        int from = (int) Math.min(list.size(), (page - 1) * CONVERSATIONS_PAGE);
        ObjectNode o = Store.JSON.createObjectNode();
        ArrayNode arr = o.putArray("conversations");
        for (Store.Chat chat : list.subList(from, Math.min(list.size(), from + CONVERSATIONS_PAGE))) {
            arr.add(c.store.conversation(chat, me));
        }
        return o.put("lastPage", page * CONVERSATIONS_PAGE >= list.size());
    }

    // RequestConversation {chatId} -> ResponseConversation
    static JsonNode conversation(Call c) throws Fail {
        return c.store.conversation(chat(c), c.user);
    }
}
