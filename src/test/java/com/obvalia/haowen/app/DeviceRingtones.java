/*
 * Registers itself for the "media" authority and answers audio queries with a single-row cursor.
 * It also tells Robolectric's media player that internal audio item 1 lasts 3000 ms with no
 * preparation delay. Inserts return null, and deletes and updates report zero rows.
 */
package com.obvalia.haowen.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The device's media store with one ringtone, which BaseActivity's call window loads (Robolectric's device has none). */
public class DeviceRingtones extends ContentProvider {

    public static void install() {
        Robolectric.setupContentProvider(DeviceRingtones.class, "media");
        // MediaInfo takes the duration in ms and then the preparation delay, so the ringtone plays
        // for 3000 ms and prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("content://media/internal/audio/media/1")), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A null projection or a URI without "/audio/" in it yields no cursor at all.
        if (projection == null || !uri.toString().contains("/audio/")) return null;
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            // _id gets 1L to match .../audio/media/1. A projection entry wrapped in double quotes
            // comes back as its text without the quotes. Any other column reads "ring".
            row[i] = column.equals("_id") ? (Object) 1L : column.startsWith("\"") ? column.replace("\"", "") : "ring";
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the same audio type, whatever it names.
        return "audio/ogg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
