/*
 * SQLite store kept in a file under the app's external files directory, at schema version 1. The
 * tables are created in the constructor with IF NOT EXISTS rather than in onCreate, so each new
 * instance makes sure all three exist. Only pugaiPadam is written here. addPugaiPadam inserts a
 * path with a time and, when that path is already present, compares against the time that getNeram
 * reads back.
 */
package yogesh.firzen.gallery;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DB extends SQLiteOpenHelper {

    private Context c;

    public DB(Context context) {
        super(context, new File(context.getExternalFilesDir(null), "db/gallery.db").getAbsolutePath(), null, 1);
        c = context;
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS pugaiPadam (edam TEXT PRIMARY KEY,neram INTEGER)");
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS pugaiPadamPaguthi (edam TEXT PRIMARY KEY,paguthi TEXT,neram INTEGER)");
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS oodumPadam (edam TEXT PRIMARY KEY,neram INTEGER)");
    }

    /**
     * Left empty because the constructor creates the tables. onUpgrade is also empty, so a version
     * change leaves the existing tables untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }


    /**
     * Example: with 100 stored for a path, a call with 200 updates the row to 200, while a call
     * with 50 leaves 100 in place.
     */
    public void addPugaiPadam(String edam, long neram) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("INSERT INTO pugaiPadam VALUES (?,?)", new Object[]{edam, neram});
        } catch (SQLiteException e) {
            // row already exists: keep the newer time
            if (getNeram(edam) < neram)
                db.execSQL("UPDATE pugaiPadam SET neram = (?) WHERE edam = (?)", new Object[]{neram, edam});
        }
    }

    /**
     * Returns -1 when no row matches or the query gives no cursor.
     */
    private long getNeram(String edam) {
        long t;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT neram FROM pugaiPadam WHERE edam = (?)", new String[]{edam});
        if (cursor != null) {
            t = cursor.moveToFirst() ? cursor.getLong(0) : -1;
            cursor.close();
        } else t = -1;
        return t;
    }
}
