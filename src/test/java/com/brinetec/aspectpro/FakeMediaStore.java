/*
 * Stands in for the media store with an in-memory SQLite table named files. register creates the
 * table, walks a folder recursively to add one row per file, and installs this class as the
 * provider for MediaStore.AUTHORITY. Later queries go straight to SQLite with the caller's
 * projection, selection, arguments and order. The table lives in a static field because
 * Robolectric creates the provider instance itself, so register must run before any query. Insert,
 * update and delete change nothing and return null or 0.
 */
package com.brinetec.aspectpro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The device's media store, for a run or a test: a provider for the "media" authority whose files
 * table answers MediaStore queries with their SQL selections.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Replaced by every call to register, so only the last registered folder's files can be
     * queried.
     */
    static SQLiteDatabase database;

    /** Registers every file under the folder as the media store would list it. */
    public static void register(File folder) {
        // A null path creates an in-memory database that is lost when it is closed.
        database = SQLiteDatabase.create(null);
        database.execSQL("create table files (_id integer primary key, _data text, mime_type text, format integer,"
                + " media_type integer, _size integer, duration integer)");
        add(folder);
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    static void add(File file) {
        // listFiles returns null for anything that is not a readable directory, and such a path is
        // stored as a file row.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) add(child);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        // Every row is given an audio MIME type and media type 2 (audio), whatever the file holds.
        values.put("mime_type", "audio/*");
        values.put("format", 0);
        values.put("media_type", 2);
        values.put("_size", file.length());
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            // Duration in ms = frames * 1000 / sample rate; 16000 frames at 8000 Hz gives 2000.
            // The long multiplication keeps large frame counts from overflowing int.
            values.put("duration", (int) (format.getFrameLength() * 1000L / format.getFormat().getSampleRate()));
        } catch (Exception e) {
            // Files that javax.sound.sampled cannot parse get a duration of 0 instead of failing
            // the registration.
            values.put("duration", 0);
        }
        database.insert("files", null, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The uri is ignored: every uri under the authority is answered from the same table.
        return database.query("files", projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
