/*
 * Rebuilds the scan index from the media store. It empties the shared files table, queries
 * external files filtered by activity.mediaType, and inserts one row per file, with folder, name,
 * lower-case extension and media fields, inside a single transaction. It then works out the
 * distinct storage roots of the indexed folders and stores one PathAlias per root, with a display
 * label, in tempDatabase.prefixes. It ends with a 300 ms pause on the calling thread.
 */
package app.scan.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.brinetec.aspectpro.R;
import com.brinetec.aspectpro.scan.ScanActivity;

import java.util.ArrayList;

public final class MediaScanner implements Runnable {

	@NonNull
	public final ScanActivity activity;

	public MediaScanner( @NonNull
													final ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		final ScanActivity activity = this.activity;
		ScanActivity.tempDatabase.database.execSQL("delete from files");
		final ScanIndex tempDatabase = ScanActivity.tempDatabase;
		final int mediaType = activity.mediaType;
		final String[] projection = {"_id", "_data", "mime_type", "format", "media_type", "_size", "duration"};
		final Uri contentUri = MediaStore.Files.getContentUri("external");

		// copy the matching media store entries into the files table
		Cursor cursor = null;
		try {
			// Mode 1 takes audio entries plus non-empty unclassified files whose extension is in
			// the audio list, mode 2 takes video, and any other mode takes both. The SQL keeps the
			// text after a dot in the last four characters: for song.mp3 the dot is at 1 and the
			// start is -3, giving mp3; for a.aiff no dot is found and the start is -4, giving
			// aiff.
			cursor = activity.getContentResolver().query(contentUri, projection,
					mediaType == 1
					? "media_type=2 or (media_type=0 and _size > 0 and lower( substr(_data, - 4 +instr(substr(_data, -4),'.'))) in ('aa','aac','ac3','adts','aif','aiff','alac','ape','au','caf','flac','gsm','m4a','mp3','mpc','oga','ogg','opus','wav','wave','wma','wv'))"
					: mediaType == 2 ? "media_type=3"
					: "media_type=2 or (media_type=0 and _size > 0 and lower( substr(_data, - 4 +instr(substr(_data, -4),'.'))) in ('aa','aac','ac3','adts','aif','aiff','alac','ape','au','caf','flac','gsm','m4a','mp3','mpc','oga','ogg','opus','wav','wave','wma','wv')) or media_type=3",
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int cnt = cursor.getCount();
				// Reused for every row, with all nine keys overwritten before each insert.
				final ContentValues values = new ContentValues(10);
				tempDatabase.database.beginTransaction();
				do {
					final String path = cursor.getString(1);
					// For example, /storage/emulated/0/Music/a.mp3 splits into the folder
					// /storage/emulated/0/Music/ and the name a.mp3; a path with no slash gives an
					// empty folder.
					final int nameStart = path.lastIndexOf('/') + 1;
					final String folder = path.substring(0, nameStart);
					final String fileName = path.substring(nameStart);
					final int dot = fileName.lastIndexOf('.');
					// Names with no dot, or whose only dot is the first character, are skipped.
					if (dot > 0) {
						final String ext = fileName.substring(dot + 1).toLowerCase();
						values.put("_id", cursor.getInt(0));
						values.put("folder", folder);
						values.put("fname", fileName);
						values.put("ext", ext);
						values.put("mime_type", cursor.getString(2));
						values.put("format", cursor.getInt(3));
						values.put("media_type", cursor.getInt(4));
						values.put("size", cursor.getLong(5));
						values.put("duration", cursor.getInt(6));
						tempDatabase.database.insert("files", null, values);
					}
				} while (cursor.moveToNext());
				tempDatabase.database.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			ex.toString();
		} finally {
			// A failed copy ends its transaction too, rolled back, so the table is not left locked.
			if (tempDatabase.database.inTransaction()) {
				tempDatabase.database.endTransaction();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		// collect the storage roots of the scanned folders
		final ScanIndex folderDatabase = ScanActivity.tempDatabase;
		folderDatabase.prefixes = new ArrayList<>();
		// substr(folder, 10) skips the nine characters of /storage/, and the next slash ends the
		// root, so /storage/emulated/0/Music/ yields /storage/emulated/.
		try (Cursor folders = folderDatabase.database.rawQuery("select distinct (substr(folder, 1, instr(substr(folder, 10),'/') +9)) from files where folder like '/storage/%'",
				null)) {
			if (folders != null && folders.moveToFirst()) {
				int cnt = folders.getCount();
				do {
					ScanIndex.PathAlias pathAlias = new ScanIndex.PathAlias();
					pathAlias.prefix = folders.getString(0);
					pathAlias.replacement = activity.getString(R.string.aspro_internal_mem);
					if (pathAlias.prefix.contains(activity.getString(R.string.aspro_emulated))) {
						pathAlias.prefix += "0";
					} else if (pathAlias.prefix.contains("sdcard0")) {
						pathAlias.replacement += "/";
					} else {
						pathAlias.replacement = activity.getString(R.string.aspro_sdcard);
						// Other roots get the SD card label and lose their trailing slash.
						pathAlias.prefix = pathAlias.prefix.substring(0, pathAlias.prefix.length() - 1);
					}
					folderDatabase.prefixes.add(pathAlias);
				} while (folders.moveToNext());
			}
		} catch (Exception ex) {
			ex.toString();
		}
		int cnt = folderDatabase.prefixes.size();

		try {
			Thread.currentThread();
			// Pauses the calling thread for 300 ms before returning; an interrupt ends the pause
			// early.
			Thread.sleep(300);
		} catch (InterruptedException ignore) {
		}
	}
}
