/*
 * Keeps the saved-recordings list in a SQLite table of recorder.db at version 1, with the schema
 * built in onCreate. Writers add a row each time a recording stops and remove rows by path.
 * getRecordings reads every row into TimedItem objects. The database opens on first use, and
 * callers close the helper when done.
 */
package common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.TimedItem;

/**
 * The recorder_info table: a row per saved recording, with its name, its path (the file path,
 * or the media id for MediaStore rows), its duration in ms and its time in ms.
 */
public class PrefsHelper extends SQLiteOpenHelper {

    private static final String TABLE = "recorder_info";

    public PrefsHelper(Context context) {
        super(context, "recorder.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is only the row key and nothing here reads it. path isn't unique, so one path can
        // have several rows.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, path TEXT, duration INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearRecordings() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void addRecording(String name, String path, int duration, long lastModified) {
        // The int duration widens to long and lastModified goes into the time column, so both
        // kinds of row share one layout.
        addMediaRecording(name, path, duration, lastModified);
    }

    public void addMediaRecording(String name, String mediaId, long duration, long date) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", mediaId);
        values.put("duration", duration);
        values.put("time", date);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void removeRecording(String path) {
        // Removes every row whose path equals the argument; an unknown path deletes nothing.
        getWritableDatabase().delete(TABLE, "path=?", new String[]{path});
    }

    public List<TimedItem> getRecordings() {
        List<TimedItem> items = new ArrayList<>();
        // Rows come in whatever order SQLite returns. Try-with-resources closes the cursor even if
        // reading fails.
        try (Cursor c = getReadableDatabase().query(TABLE,
                new String[]{"name", "path", "duration", "time"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                // Indexes follow the projection above: 0 name, 1 path, 2 duration, 3 time.
                items.add(new TimedItem(c.getString(0), c.getString(1), c.getLong(2), c.getLong(3)));
            }
        }
        return items;
    }
}
