/*
 * Refreshes MediaGridFragment's list of file extensions from the scan index. When
 * ScanActivity.instance exists, it waits for a running scan thread to finish and then hides the
 * progress layout. It then puts the file count and total size in the toolbar subtitle, builds one
 * FolderListAdapter item per extension and attaches the adapter. It reads the shared static
 * ScanActivity.tempDatabase, so the files table must already be filled.
 */
package app.scan.list;

import android.database.Cursor;
import android.view.View;

import androidx.annotation.NonNull;

import com.brinetec.aspectpro.R;
import com.brinetec.aspectpro.scan.ScanActivity;

import java.util.ArrayList;

public final class FileListUpdater implements Runnable {
	
	public @NonNull
	final MediaGridFragment owner;
	
	public FileListUpdater( @NonNull
														final MediaGridFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		final MediaGridFragment owner = this.owner;
		if (ScanActivity.instance != null) {
			final ScanActivity activity = ScanActivity.instance;
			// join blocks the calling thread until the scan ends; an interrupt cuts the wait
			// short, and the list is built from whatever rows already exist.
			if (activity.scanThread != null && activity.scanThread.isAlive()) {
				try {
					activity.scanThread.join();
				} catch (InterruptedException ignore) {
				}
			}
			if (owner.progressLayout != null) {
				owner.progressLayout.setVisibility(View.GONE);
			}
		}
		final FolderListAdapter adapter = owner.extensionAdapter;
		final int count = ScanActivity.tempDatabase.queryStats(null).fileCount;
		final long total = ScanActivity.tempDatabase.queryStats(null).totalSize;
		final String subtitle = String.format(adapter.context.getString(R.string.aspro_scan_subtitle), "", count,
				ScanActivity.formatFileSize(adapter.context, "" + total));
		adapter.toolbar.setSubtitle(subtitle);
		final ScanIndex tempDatabase = ScanActivity.tempDatabase;
		final String foldersLabel = adapter.foldersTitle;
		final String filesLabel = adapter.filesTitle;
		final String emptyLabel = adapter.noneTitle;
		final ArrayList<FolderListAdapter.FolderItem> items = new ArrayList<>();
		// One item per extension: mp3 files spread over 3 folders, 12 files in all, give
		// foldersTitle plus 3 and filesTitle plus 12.
		final Cursor cursor = tempDatabase.database.rawQuery("select ext, count(distinct folder) as folders, count(fname) as files from files group by ext order by ext",
				null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				items.add(new FolderListAdapter.FolderItem(cursor.getString(0), foldersLabel + cursor.getInt(1),
						filesLabel + cursor.getInt(2)));
			} while (cursor.moveToNext());
		} else {
			// No rows yields a single placeholder item with an empty extension and the none label
			// in both counts.
			items.add(new FolderListAdapter.FolderItem("", foldersLabel + emptyLabel, filesLabel + emptyLabel));
		}
		if (cursor != null) {
			cursor.close();
		}
		adapter.items = items;
		// The adapter is attached only here, after its items are in place.
		owner.recyclerView.setAdapter(owner.extensionAdapter);
	}
}
