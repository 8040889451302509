/*
 * Tests the message store held by DBHandler's shared instance. The first chat's messages are kept
 * once per index, a second chat's messages stay apart, and a chat's last index is the highest
 * index stored for it.
 */
package com.garsator.jobify.database;

import com.garsator.jobify.response.ResponseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    /**
     * Builds a message whose date is its index in seconds since the epoch, so index 7 gets 7000
     * ms, all from user 2.
     */
    private static ResponseMessage message(long index, String text) {
        ResponseMessage message = new ResponseMessage();
        message.setMessageIndex(index);
        message.setDate(new Date(1000 * index));
        message.setUserId(2);
        message.setText(text);
        return message;
    }

    @Test
    public void storesEachChatsMessagesOnceAndKnowsItsLastIndex() {
        DBHandler db = DBHandler.getInstance();
        // Indexes arrive out of order (3, 7, 5), so the later check of 7 shows the last index is
        // the highest one, not the last one added.
        db.addMessageList(Arrays.asList(message(3, "c"), message(7, "g"), message(5, "e")), 1);
        // Index 7 is already stored for chat 1; the size check of 3 below shows this second copy
        // does not add a row.
        db.addSingleMessage(message(7, "again"), 1);
        db.addSingleMessage(message(2, "other chat"), 2);

        assertEquals(7, db.getLastMessageIndex(1));
        assertEquals(2, db.getLastMessageIndex(2));
        // A chat with no stored messages reports 0.
        assertEquals(0, db.getLastMessageIndex(9));
        assertEquals(3, db.getMessages(1).size());
        assertEquals("other chat", db.getMessages(2).get(0).getText());
    }
}
