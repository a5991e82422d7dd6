/*
 * Stores per-book reading state in one SQLite table, book_table, where rows are found by the
 * book's pack id. DBHelper creates the table on a fresh database and adds the note-date column
 * when upgrading from a version below 2. addEPub replaces any row for the pack id with a row of
 * defaults built from the EPubAgent's identity fields. updateBookByPackId later overwrites the
 * reading-position and PDF-view columns from the agent's current state, and setBookToPreviousState
 * reads them back into the agent. The uber-note methods read and write the note text and its date
 * apart from the rest of the row, all through the single helper released by close.
 */
package com.DormeDex.reader.classes.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.utils.Utils;

import java.util.Iterator;

public class XanEduDbAgent
{
    private static final String TAG = "XanEduDbAgent";
    /**
     * Each public method asks this helper for a readable or writable database; close releases it.
     */
    private DBHelper _dbHelper;
    private static final boolean DEBUG_LOCAL = true;

    /**
     * Columns read back by setBookToPreviousState; unlike the full list below it leaves out
     * book_pack_id, which appears only in the WHERE clause.
     */
    private static final String[] BOOK_COLUMNS_FOR_QUERY = { "xan_localuser_uuid", "book_uuid", "book_author_list", "book_uber_note", "book_uber_note_date", "book_current_chapter", "book_title", "book_href_history","book_current_column_xpath", "book_favorites", "book_current_chap_percent","book_font_size", "book_pdf_current_page", "book_pdf_left_scale", "book_pdf_right_scale", "book_pdf_left_x", "book_pdf_left_y","book_pdf_right_x", "book_pdf_right_y", "book_pdf_portrait_scale","book_pdf_portrait_x", "book_pdf_portrait_y" };

    /**
     * Same columns plus book_pack_id, used when querying a row by its _id.
     */
    private static final String[] ALL_BOOK_COLUMNS_FOR_TEST_QUERY = { "xan_localuser_uuid","book_uuid","book_pack_id", "book_author_list", "book_uber_note", "book_uber_note_date", "book_current_chapter", "book_title", "book_href_history","book_current_column_xpath", "book_favorites", "book_current_chap_percent","book_font_size", "book_pdf_current_page", "book_pdf_left_scale", "book_pdf_right_scale", "book_pdf_left_x", "book_pdf_left_y","book_pdf_right_x", "book_pdf_right_y", "book_pdf_portrait_scale","book_pdf_portrait_x", "book_pdf_portrait_y" };

    /**
     * Opens xanedu_reader.db at Constants.DATABASE_VERSION; SQLiteOpenHelper calls onCreate for a
     * new file and onUpgrade when the stored version is lower.
     */
    static class DBHelper extends SQLiteOpenHelper
    {
        public DBHelper(Context context)
        {
            super(context, "xanedu_reader.db", null, Constants.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Every column except _id is NOT NULL with no default, so each insert must supply all
            // of them, as generateInitialBookContentValues does. A failure is printed and not
            // rethrown.
            try
            {
                Log.d(TAG, "Book Records SQL: " + "CREATE TABLE book_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, xan_localuser_uuid TEXT NOT NULL,book_pack_id TEXT NOT NULL,book_uuid TEXT NOT NULL,book_title TEXT NOT NULL,book_uber_note TEXT NOT NULL,book_uber_note_date TEXT NOT NULL,book_author_list TEXT NOT NULL,book_current_chapter INTEGER NOT NULL,book_current_column_xpath TEXT NOT NULL,book_favorites TEXT NOT NULL,book_href_history TEXT NOT NULL,book_current_chap_percent INTEGER NOT NULL,book_font_size INTEGER NOT NULL,book_pdf_current_page INTEGER NOT NULL,book_pdf_left_scale TEXT NOT NULL,book_pdf_right_scale TEXT NOT NULL,book_pdf_portrait_scale TEXT NOT NULL,book_pdf_left_x INTEGER NOT NULL,book_pdf_left_y INTEGER NOT NULL,book_pdf_right_x INTEGER NOT NULL,book_pdf_right_y INTEGER NOT NULL,book_pdf_portrait_x INTEGER NOT NULL,book_pdf_portrait_y INTEGER NOT NULL);");
                db.execSQL("CREATE TABLE book_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, xan_localuser_uuid TEXT NOT NULL,book_pack_id TEXT NOT NULL,book_uuid TEXT NOT NULL,book_title TEXT NOT NULL,book_uber_note TEXT NOT NULL,book_uber_note_date TEXT NOT NULL,book_author_list TEXT NOT NULL,book_current_chapter INTEGER NOT NULL,book_current_column_xpath TEXT NOT NULL,book_favorites TEXT NOT NULL,book_href_history TEXT NOT NULL,book_current_chap_percent INTEGER NOT NULL,book_font_size INTEGER NOT NULL,book_pdf_current_page INTEGER NOT NULL,book_pdf_left_scale TEXT NOT NULL,book_pdf_right_scale TEXT NOT NULL,book_pdf_portrait_scale TEXT NOT NULL,book_pdf_left_x INTEGER NOT NULL,book_pdf_left_y INTEGER NOT NULL,book_pdf_right_x INTEGER NOT NULL,book_pdf_right_y INTEGER NOT NULL,book_pdf_portrait_x INTEGER NOT NULL,book_pdf_portrait_y INTEGER NOT NULL);");
            } 
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Databases older than version 2 lack book_uber_note_date; the empty-string default
            // lets rows already present satisfy NOT NULL.
            if (oldVersion < 2)
            {
                // we just change the schema 
                Utils.dateInMillisToXanDate(0L);
                db.execSQL("ALTER TABLE book_table ADD COLUMN book_uber_note_date TEXT NOT NULL DEFAULT '';");
            }
        }
    }

    public XanEduDbAgent(Context context)
    {
        _dbHelper = new DBHelper(context);
    }

    public void close()
    {
        _dbHelper.close();
    }

    /**
     * Returns the new row id cast to int, or -1 when the insert throws. Deleting first means
     * adding the same pack id twice leaves one row, with all saved reading state reset to
     * defaults.
     */
    public int addEPub(EPubAgent epub)
    {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        // get the existence of a book by PackId
        boolean exists = ePubExists(db, epub);
        if (exists)
        {
            if (Constants.DEBUG)
            {
                Log.d(TAG, "addEPub() , packId = " + epub.getPackID());
            }
            // Removes every row with this pack id, since the column is not declared unique.
            int rowsAffected = db.delete("book_table", "book_pack_id = ?", new String[] { String.valueOf(epub.getPackID()) });
            if (Constants.DEBUG)
            {
                Log.d(TAG, "db.delete rows affected : " + rowsAffected);
            }
        }

        ContentValues values = generateInitialBookContentValues(epub);

        // insert book
        long id = -1 ;
        try
        {
            // insertOrThrow raises SQLException on a constraint failure such as a NOT NULL column
            // left out; the catch leaves id at -1.
            id = db.insertOrThrow("book_table", null, values);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return (int) id;
    }

    /**
     * Runs a select 1 query and reports true when the cursor holds any row; the cursor is closed
     * before returning.
     */
    private boolean ePubExists(SQLiteDatabase db, EPubAgent epub)
    {
        boolean exists = true;

        Cursor cursor = db.rawQuery("select 1 from book_table where book_pack_id = ?", new String[] { String.valueOf(epub.getPackID()) });

        if (cursor.getCount() <= 0)
        {
            exists = false;
        }
        cursor.close();

        if (Constants.DEBUG)
        {
            Log.d(TAG, "ePubExists() , packId = " + epub.getPackID() + ", exists = " + exists);
        }

        return exists;
    }

    /**
     * Writes only the columns from generateBookContentValues, so identity, title, author and
     * uber-note columns stay as they were. Returns the number of rows changed, 0 when no row has
     * this pack id.
     */
    public int updateBookByPackId(EPubAgent agent)
    {
        if (Constants.DEBUG)
        {
            Log.d(TAG, "updateBookByPackId() , packId = " + agent.getPackID());
        }
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        ContentValues values = generateBookContentValues(agent);

        int rowsAffected = db.update("book_table", values, "book_pack_id = ?", new String[] { String.valueOf(agent.getPackID()) });
        return rowsAffected;
    }

    public int deleteBookByPackId(String packId)
    {
        if (Constants.DEBUG)
        {
            Log.d(TAG, "deleteBookByPackId() , packId = " + packId);
        }
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        // String.valueOf turns a null packId into the text "null", which is bound as a string
        // rather than SQL NULL.
        int rowsAffected = db.delete("book_table", "book_pack_id = ?", new String[] { String.valueOf(packId) });

        return rowsAffected;

    }

    /**
     * Writes the note and its date in one update so they stay paired; returns the number of rows
     * changed, 0 when the pack id has no row.
     */
    public int updateUberNote(String packId, String uberNote, String uberNoteDate)
    {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("book_uber_note", uberNote);
        values.put("book_uber_note_date", uberNoteDate);
        int rowsAffected = db.update("book_table", values, "book_pack_id = ?", new String[] { String.valueOf(packId) });
        return rowsAffected;
    }

    /**
     * Returns "" when the query throws or no row matches; with several matching rows the first one
     * returned is used.
     */
    public String getUberNoteByPackId(String packId)
    {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        String uberNote = "";

        Cursor cursor;
        String where = "book_pack_id = ?";

        try
        {
            cursor = db.query("book_table", new String[] { "book_uber_note" }, where, new String[] { String.valueOf(packId) }, null, null, null);
        } 
        catch (SQLException e)
        {
            e.printStackTrace();
            return "";
        }

        if (cursor.moveToFirst())
        {
            uberNote = cursor.getString(cursor.getColumnIndex("book_uber_note"));

            if (Constants.DEBUG)
            {
                // testCursor moves to the first row, which is already current, so the value read
                // above is unaffected.
                testCursor(cursor);
            }
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return uberNote;
    }

    /**
     * Same path as getUberNoteByPackId but for the date column; rows from a version 1 database
     * hold "" here until updateUberNote sets a date.
     */
    public String getUberNoteDateByPackId(String packId)
    {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        String uberNoteDate = "";

        Cursor cursor;
        String where = "book_pack_id = ?";

        try
        {
            cursor = db.query("book_table", new String[] { "book_uber_note_date" }, where, new String[] { String.valueOf(packId) }, null, null, null);
        } 
        catch (SQLException e)
        {
            e.printStackTrace();
            return "";
        }

        if (cursor.moveToFirst())
        {
            uberNoteDate = cursor.getString(cursor.getColumnIndex("book_uber_note_date"));

            if (Constants.DEBUG)
            {
                testCursor(cursor);
            }
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return uberNoteDate;
    }

    /**
     * Queries every column of the row with this _id and closes the cursor without reading it; the
     * id is concatenated into the WHERE text rather than bound.
     */
    private void testBookCommitWithRowId(SQLiteDatabase db, int rowId)
    {
        SQLiteDatabase dbR = _dbHelper.getReadableDatabase();
        String where = BaseColumns._ID + " = " + rowId;
        Cursor cursor2 = dbR.query("book_table", ALL_BOOK_COLUMNS_FOR_TEST_QUERY, where, null, null, null, null);

        cursor2.close();

    }

    /**
     * Queries the columns in BOOK_COLUMNS_FOR_QUERY for the agent's pack id and closes the cursor
     * without reading it.
     */
    private void testBookCommitWithPackId(SQLiteDatabase db, EPubAgent epub)
    {
        SQLiteDatabase dbR = _dbHelper.getReadableDatabase();
        String where = "book_pack_id = ?";
        Cursor cursor2 = dbR.query("book_table", BOOK_COLUMNS_FOR_QUERY, where, new String[] { String.valueOf(epub.getPackID()) }, null, null, null);

        cursor2.close();

    }

    /**
     * Supplies a value for every NOT NULL column, using "" for null identity fields so those
     * cannot fail the insert. Reading state starts at chapter 0, 0 percent, font size 2, PDF page
     * 0, scales "1.0" and offsets 0. History and favorites hold fixed placeholder text. An
     * exception is printed and the values gathered so far are returned.
     */
    private ContentValues generateInitialBookContentValues(EPubAgent epub)
    {
        ContentValues values = new ContentValues();
        try
        {
            // initialize xan reader user uuid
            values.put("xan_localuser_uuid", (epub.getUserUUID() != null) ? epub.getUserUUID() : "");
            values.put("book_uuid", (epub.getUUID() != null) ? epub.getUUID() : "");
            values.put("book_pack_id", (epub.getPackID() != null) ? epub.getPackID() : "");
            values.put("book_title", (epub.getEPubTitle() != null) ? epub.getEPubTitle() : "");
            values.put("book_uber_note", "");
            values.put("book_uber_note_date", "");
            // getAuthorPipedList is called twice here; it returns a StringBuffer's text and so is
            // never null, which leaves the "" branch unreached.
            values.put("book_author_list", (getAuthorPipedList(epub) != null) ? getAuthorPipedList(epub) : "");
            values.put("book_current_chapter", 0);
            values.put("book_href_history", "BOOK_HREF_HISTORY");
            // Default position is the first DIV inside the body.
            values.put("book_current_column_xpath", "/HTML[1]/BODY[1]/DIV[1]");
            values.put("book_favorites", "FAVORITES");
            values.put("book_href_history", "BOOK_HREF_HISTORY");
            values.put("book_current_chap_percent", 0);
            values.put("book_font_size", 2);
            values.put("book_pdf_current_page", 0);
            // Scales are TEXT columns, so they are written as strings and parsed back through the
            // agent's FromString setters.
            values.put("book_pdf_left_scale", "1.0");
            values.put("book_pdf_right_scale", "1.0");
            values.put("book_pdf_portrait_scale", "1.0");
            values.put("book_pdf_left_x", 0);
            values.put("book_pdf_left_y", 0);
            values.put("book_pdf_right_x", 0);
            values.put("book_pdf_right_y", 0);
            values.put("book_pdf_portrait_x", 0);
            values.put("book_pdf_portrait_y", 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Fills the given agent from the stored row and returns that same object; with no matching row
     * the agent comes back unchanged. book_pdf_current_page goes to setCurrentColumn, the
     * counterpart of getCurrentColumn in generateBookContentValues.
     */
    public EPubAgent setBookToPreviousState(EPubAgent epub)
    {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        String where = "book_pack_id = ?";
        Cursor cursor = db.query("book_table", BOOK_COLUMNS_FOR_QUERY, where, new String[] { String.valueOf(epub.getPackID()) }, null, null, null);
        if (Constants.DEBUG)
        {
            Log.d(TAG, "getPreviousState() query pause, packId = " + epub.getPackID());
        }
        // Only the first matching row is read.
        if (cursor.moveToFirst())
        {
            epub.setCurrentChapterIndex(cursor.getInt(cursor.getColumnIndex("book_current_chapter")));
            epub.setHistory(cursor.getString(cursor.getColumnIndex("book_href_history")));
            epub.setCurrentColumnXpath(cursor.getString(cursor.getColumnIndex("book_current_column_xpath")));
            epub.setFavorites(cursor.getString(cursor.getColumnIndex("book_favorites")));
            epub.setCurrentChapterPercent(cursor.getInt(cursor.getColumnIndex("book_current_chap_percent")));
            epub.setFontSize(cursor.getInt(cursor.getColumnIndex("book_font_size")));
            epub.setCurrentColumn(cursor.getInt(cursor.getColumnIndex("book_pdf_current_page")));
            epub.setLeftPdfPageScaleFromString(cursor.getString(cursor.getColumnIndex("book_pdf_left_scale")));
            epub.setRightPdfPageScaleFromString(cursor.getString(cursor.getColumnIndex("book_pdf_right_scale")));
            epub.setLeftPdfX(cursor.getInt(cursor.getColumnIndex("book_pdf_left_x")));
            epub.setLeftPdfY(cursor.getInt(cursor.getColumnIndex("book_pdf_left_y")));
            epub.setRightPdfX(cursor.getInt(cursor.getColumnIndex("book_pdf_right_x")));
            epub.setRightPdfY(cursor.getInt(cursor.getColumnIndex("book_pdf_right_y")));
            epub.setPortraitPdfPageScaleFromString(cursor.getString(cursor.getColumnIndex("book_pdf_portrait_scale")));
            epub.setPortraitPdfX(cursor.getInt(cursor.getColumnIndex("book_pdf_portrait_x")));
            epub.setPortraitPdfY(cursor.getInt(cursor.getColumnIndex("book_pdf_portrait_y")));

            cursor.close();
        }
        else
        {
            cursor.close();
        }
        return epub;
    }

    /**
     * Builds the values that updateBookByPackId writes. History and favorites get the same
     * placeholder text as the initial row, so the agent's own values for them are not stored. A
     * null column xpath becomes "", and any exception is printed with the partial values returned.
     */
    private ContentValues generateBookContentValues(EPubAgent epub)
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("book_current_chapter", epub.getCurrentChapterIndex());
            values.put("book_href_history", "BOOK_HREF_HISTORY");
            values.put("book_current_column_xpath", (epub.getCurrentColumnXpath() != null) ? epub.getCurrentColumnXpath() : "");
            if (Constants.DEBUG)
            {
                Log.d(TAG, "generateBookContentValues ()  CurrentColumnXPath = " + epub.getCurrentColumnXpath());
            }
            values.put("book_favorites", "FAVORITES");
            values.put("book_current_chap_percent", epub.getCurrentChapterPercent());
            values.put("book_font_size", epub.getFontSize());
            values.put("book_pdf_current_page", epub.getCurrentColumn());
            values.put("book_pdf_left_scale", epub.getLeftPdfPageScaleAsString());
            values.put("book_pdf_right_scale", epub.getRightPdfPageScaleAsString());
            values.put("book_pdf_left_x", epub.getLeftPdfX());
            values.put("book_pdf_left_y", epub.getLeftPdfY());
            values.put("book_pdf_right_x", epub.getRightPdfX());
            values.put("book_pdf_right_y", epub.getRightPdfY());
            values.put("book_pdf_portrait_scale", epub.getPortraitPdfPageScaleAsString());
            values.put("book_pdf_portrait_x", epub.getPortraitPdfX());
            values.put("book_pdf_portrait_y", epub.getPortraitPdfY());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Sets body_html on the collab_notes_table row whose _id equals collabID and returns the rows
     * changed; the id is concatenated into the WHERE text.
     */
    public int update(int collabID, String bodyHtml) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("body_html", bodyHtml);
        int rowsAffected = db.update("collab_notes_table", values, BaseColumns._ID + " = " + collabID, null);
        return rowsAffected;
    }

    /**
     * Logs each column's name and value from the first row, only when Constants.DEBUG is set.
     * Returns at once for an empty cursor and otherwise leaves the cursor on its first row.
     */
    public static void testCursor(Cursor cursor) {
        if (!cursor.moveToFirst())
            return;
        String[] col = cursor.getColumnNames();
        for (String name : col) {
            if (Constants.DEBUG) Log.d(TAG, "Column : " + name);
            if (Constants.DEBUG) Log.d(TAG, "Column : " + name + " = " + cursor.getString(cursor.getColumnIndex(name)));
        }
    }

    /**
     * Re-runs the cursor's query with requery before logging. If getColumnIndex or getString
     * throws, the index or value from the previous column stays in the variable and is logged
     * again for this column.
     */
    public static void testCursor(String strTag, Cursor cursor) {
        if (cursor.requery() && cursor.moveToFirst()) {
            String[] col = cursor.getColumnNames();
            String tempName = "";
            int columnIndex = 0;
            for (String name : col) {
                try {
                    columnIndex = cursor.getColumnIndex(name);
                }
                catch(Exception e) {
                    if (Constants.DEBUG) Log.d(strTag, "testCursor()   columnIndex = cursor.getColumnIndex(columnName); " + e.toString());
                }
                try {
                    tempName = cursor.getString(columnIndex);
                }
                catch(Exception e) {
                    if (Constants.DEBUG) Log.d(strTag, "testCursor()   tempName = cursor.getString(columnIndex); " + e.toString());
                }
                if (Constants.DEBUG) Log.d(strTag, "testCursor()   Column Name : " + name);
                if (Constants.DEBUG) Log.d(strTag, "testCursor()   Column : " + name + " = " + tempName);
            }
        } else if (Constants.DEBUG) {
            Log.d(strTag, "FAILED TO TEST CURSOR AFTER REQUERY");
        }
    }

    /**
     * Appends each OPF metadata author followed by a pipe, so authors A and B give "A|B|" and no
     * authors give "". The order is the iteration order of the authors map's values.
     */
    private String getAuthorPipedList(EPubAgent epub)
    {
        StringBuffer sb = new StringBuffer();
        for (Iterator<String> i = epub.getOpf().getMetadata().authors.values().iterator(); i.hasNext();)
        {
            sb.append(i.next() + "|");
        }
        return sb.toString();
    }

    /**
     * Splits on a literal pipe; String.split drops trailing empty strings, so "A|B|" gives [A, B]
     * and "" gives [""]. Input starting with a pipe yields the single entry "".
     */
    private String[] splitPipedString(String author)
    {
        String[] list;
        if (author.length() > 0 && author.startsWith("|"))
        {
            list = new String[] { "" };
        }
        else
        {
            list = author.split("\\|");
        }
        return list;
    }
}
