/*
 * Stand-in for the host's media provider (authority "media"), which the device gives and
 * Robolectric does not. Each query builds an SQLite table from the image or video files found
 * under external storage at that moment (app folders under Android/ and hidden folders left out,
 * as the device does) and runs the caller's selection, arguments and sort order on it as they
 * come. A delete tells how many rows the selection matched; the caller deletes the files. The host
 * registers it (Robolectric.setupContentProvider); the app's manifest does not declare it.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yogesh.firzen.mukkiasevaigal.S;

public class MediaProviderStandIn extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, "
            + "_size INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER, "
            + "date_added INTEGER, date_modified INTEGER, orientation INTEGER";
    /** Ids stay with their paths for as long as the provider lives. */
    private static final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static boolean isVideo(Uri uri) {
        return uri.getPathSegments().contains("video");
    }

    private static SQLiteDatabase table(Uri uri) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (" + COLUMNS + ")");
        add(db, Environment.getExternalStorageDirectory(), isVideo(uri));
        return db;
    }

    private static void add(SQLiteDatabase db, File dir, boolean video) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".") && !(f.getName().equals("Android") && f.getParentFile().equals(Environment.getExternalStorageDirectory())))
                    add(db, f, video);
            } else if (video ? S.isVideo(f) : S.isImage(f)) {
                String path = f.getAbsolutePath();
                Long id = ids.get(path);
                if (id == null) ids.put(path, id = (long) ids.size() + 1);
                String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
                db.execSQL("INSERT INTO media VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{id, path, f.getName(),
                        f.getName().replaceFirst("\\.[^.]*$", ""), f.length(), (video ? "video/" : "image/") + ext,
                        String.valueOf(f.getParent().toLowerCase().hashCode()), f.getParentFile().getName(),
                        f.lastModified(), f.lastModified() / 1000, f.lastModified() / 1000, 0});
            }
        }
    }

    /** The caller's selection, narrowed to one row when the Uri ends in an id. */
    private static String where(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        String last = seg.get(seg.size() - 1);
        String byId = last.matches("\\d+") ? "_id = " + last : null;
        if (byId == null) return selection;
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = table(uri);
        String sel = where(uri, selection);
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM media"
                + (sel == null ? "" : " WHERE (" + sel + ")") + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        Cursor c = db.rawQuery(sql, selectionArgs);
        MatrixCursor copy = new MatrixCursor(c.getColumnNames());
        while (c.moveToNext()) {
            Object[] row = new Object[c.getColumnCount()];
            for (int i = 0; i < row.length; i++)
                row[i] = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : c.getString(i);
            copy.addRow(row);
        }
        c.close();
        db.close();
        return copy;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor c = query(uri, new String[]{"_id"}, selection, selectionArgs, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return isVideo(uri) ? "video/*" : "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
