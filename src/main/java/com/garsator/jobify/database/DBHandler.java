/*
 * Stores chat messages in a local SQLite table keyed by chat id and message index, and reads them
 * back one chat at a time. init creates the shared instance that getInstance returns, so init must
 * run first or getInstance returns null. addSingleMessage first queries for a row with the same
 * chat and index and skips the insert if one exists, and addMessageList repeats this for each
 * element of its list. getMessages rebuilds ResponseMessage objects from the stored rows, and
 * getLastMessageIndex reports the highest index stored for a chat.
 */
package com.garsator.jobify.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garsator.jobify.response.ResponseMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

    public final static String TABLE_MESSSAGE = "message";
    public final static String COLUMN_MESSAGE_MEDIA = "media";
    public static final String COLUMN_MESSAGE_INDEX = "messageIndex";
    public final static String COLUMN_MESSAGE_DATE = "date";
    public final static String COLUMN_MESSAGE_TYPE = "type";
    public final static String COLUMN_MESSAGE_USER_ID = "userId";
    public final static String COLUMN_MESSAGE_TEXT = "text";
    public final static String COLUMN_MESSAGE_ENCODED = "encoded";
    public static final String COLUMN_MESSAGE_STATUS = "status";
    public static final String COLUMN_MESSAGE_ISPLAYING = "isPlaying";
    public final static String COLUMN_CHAT_ID = "chatId";
    /**
     * Shared instance, replaced by a new helper on every init call.
     */
    private static DBHandler handler;
    private static final String DATABASE_NAME = "hobify.db";
    /**
     * When this is higher than the version of an existing database, SQLiteOpenHelper calls
     * onUpgrade the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 3;

    public static DBHandler init(Context context) {
        handler = new DBHandler(context);
        return handler;
    }

    public static DBHandler getInstance() {
        return handler;
    }

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // chatId and messageIndex together form the primary key, so an index can repeat across
        // chats but appears only once within a chat.
        String CREATE_MESSAGE_TABLE = "CREATE TABLE " + TABLE_MESSSAGE +
                " ( " +
                COLUMN_CHAT_ID + " BIGINT," +
                COLUMN_MESSAGE_INDEX + " BIGINT," +
                COLUMN_MESSAGE_DATE + " BIGINT ," +
                COLUMN_MESSAGE_TYPE + " INTEGER," +
                COLUMN_MESSAGE_USER_ID + " BIGINT," +
                COLUMN_MESSAGE_TEXT + " TEXT ," +
                COLUMN_MESSAGE_STATUS + " INTEGER , PRIMARY KEY(" + COLUMN_CHAT_ID + "," + COLUMN_MESSAGE_INDEX + ")" +
                ")";
        sqLiteDatabase.execSQL(CREATE_MESSAGE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only clears the stored messages; the table schema is left as it is
        resetTable(sqLiteDatabase);
    }

    public boolean hasAddedMessage(ResponseMessage message, long chatId) {
        // A message with index 0 is always reported as not stored; a second index-0 message in the
        // same chat then hits the primary key, and insert returns -1 instead of throwing.
        if (message == null || message.getMessageIndex() == 0) {
            return false;
        }

        try {
            // Both values are longs, so they enter the query text as plain digits.
            String query
                    = "Select * " +
                    " FROM " + TABLE_MESSSAGE +
                    " WHERE " + COLUMN_MESSAGE_INDEX + " = " + message.getMessageIndex()
                    + " AND " + COLUMN_CHAT_ID + " = " + chatId;

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{});
            // Any matching row counts as a duplicate; the cursor is closed on both branches.
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    public void addSingleMessage(ResponseMessage message, long chatId) {

        if (hasAddedMessage(message, chatId)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_CHAT_ID, chatId);
        values.put(COLUMN_MESSAGE_INDEX, message.getMessageIndex());
        // The date is stored as epoch milliseconds, and getMessages turns it back into a Date.
        values.put(COLUMN_MESSAGE_DATE, message.getDate().getTime());
        values.put(COLUMN_MESSAGE_USER_ID, message.getUserId());
        values.put(COLUMN_MESSAGE_TEXT, message.getText());
        values.put(COLUMN_MESSAGE_STATUS, message.getStatus());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_MESSSAGE, null, values);
    }

    public void addMessageList(List<ResponseMessage> responseMessageList, long chatId) {
        // Each element runs its own lookup and insert, with no transaction around the loop.
        for (int i = 0; i < responseMessageList.size(); i++) {
            addSingleMessage(responseMessageList.get(i), chatId);
        }
    }

    /**
     * Returns an empty list when the chat has no rows.
     */
    public ArrayList<ResponseMessage> getMessages(long chatId) {
        ArrayList<ResponseMessage> list = new ArrayList<>();

        String query
                = "Select *" +
                " FROM " + TABLE_MESSSAGE +
                " WHERE " + COLUMN_CHAT_ID + " = " + chatId;

        Log.v("MOH2", "q = " + query);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        Log.v("MOH2", "cursor = " + cursor.getCount());

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ResponseMessage message = new ResponseMessage();
                // Column positions are looked up by name on every row, so the order of columns in
                // the table does not matter here.
                message.setMessageIndex(cursor.getLong(cursor.getColumnIndex(COLUMN_MESSAGE_INDEX)));
                message.setDate(new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_MESSAGE_DATE))));
                message.setUserId(cursor.getLong(cursor.getColumnIndex(COLUMN_MESSAGE_USER_ID)));
                message.setText(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_TEXT)));
                message.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_MESSAGE_STATUS)));
                list.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Deletes the rows of every chat but keeps the table itself; onUpgrade passes in the database
     * being upgraded.
     */
    public void resetTable( SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("Delete FROM " + TABLE_MESSSAGE);
    }

    /**
     * Returns the highest messageIndex stored for the chat, or 0 if it has none; for example,
     * stored indexes 3, 7 and 5 give 7.
     */
    public long getLastMessageIndex(long chatId) {
        String query
                = "Select " + COLUMN_MESSAGE_INDEX +
                " FROM " + TABLE_MESSSAGE +
                " WHERE " + COLUMN_CHAT_ID + " = " + chatId +
                " ORDER BY " + COLUMN_MESSAGE_INDEX + " DESC" +
                " LIMIT 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        long lastIndex =0;
        if (cursor.moveToFirst()) {
            lastIndex = cursor.getLong(0);
        }
        Log.v("MOH2", "INDEX = " + lastIndex);
        cursor.close();
        return lastIndex;
    }
}
