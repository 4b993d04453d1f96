/*
 * Lists every indexed file of one extension as a flat RecyclerView list, where each folder header
 * row is followed by that folder's file rows. The constructor builds the whole list once. It reads
 * totals from the shared ScanIndex for the toolbar subtitle, then walks a sorted cursor, adding a
 * header whenever the folder changes and writing each header's file count once its folder ends.
 * Header rows have view type 0 and file rows 1, and the create and bind methods pick the holder
 * class from that. Tapping a file row starts MainActivity with the file's URI and a MIME type
 * derived from the extension.
 */
package app.scan.list;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtils;

import com.brinetec.aspectpro.MainActivity;
import com.brinetec.aspectpro.R;
import com.brinetec.aspectpro.scan.ScanActivity;

import java.util.ArrayList;
import java.util.Locale;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reused as the action string of the intent sent when a file row is tapped.
     */
    public static final String TAG = "c.a.a.z0.k";
    public final Context context;
    public final String fileExtension;
    public final ArrayList<FileItem> items;

    public static class FileItem {
        public final String displayName;
        public final String durationText;
        public final String fileName;
        public boolean isFolder;
        public boolean onSdCard;
        public final String path;
        public final String sizeText;
        public String summary;

        public FileItem(String displayName, String path, String summary, String fileName, String sizeText, String durationText, boolean isFolder, boolean onSdCard) {
            this.displayName = displayName;
            this.path = path;
            this.summary = summary;
            this.fileName = fileName;
            this.sizeText = sizeText;
            this.durationText = durationText;
            this.isFolder = isFolder;
            this.onSdCard = onSdCard;
        }

        // Replaces the first matching storage prefix with its display alias.
        public static String displayPath(String path) {
            // Aliases are tried in list order, so when two prefixes overlap the one listed first
            // decides. Example: prefix "/storage/x/" with replacement "SD/" turns
            // "/storage/x/Music/" into "SD/Music/", which also makes onSdCard true for that
            // folder's header.
            for (ScanIndex.PathAlias pathAlias : ScanActivity.tempDatabase.prefixes) {
                if (path.startsWith(pathAlias.prefix)) {
                    return pathAlias.replacement + path.substring(pathAlias.prefix.length());
                }
            }
            return path;
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView durationView;
        public TextView fileNameView;
        public TextView sizeView;

        public FileViewHolder(View view) {
            super(view);
            this.fileNameView = (TextView) view.findViewById(R.id.card_list_file_name);
            this.sizeView = (TextView) view.findViewById(R.id.card_list_file_size);
            this.durationView = (TextView) view.findViewById(R.id.card_list_file_duration);
            // Only file rows get a click listener; folder headers use FolderViewHolder, which sets
            // none.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    FileListAdapter.FileViewHolder.this.onItemClick(clickedView);
                }
            });
        }

        public void onItemClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION is reported while the row is being removed or its position is not yet
            // known, and indexing items with it would fail.
            if (position == -1) {
                return;
            }
            FileItem fileItem = FileListAdapter.this.items.get(position);
            // The stored folder string is joined directly to the file name, with no separator
            // added here.
            Uri uri = Uri.parse(fileItem.path + fileItem.fileName);
            Intent intent = new Intent(FileListAdapter.this.context, MainActivity.class).setAction(FileListAdapter.TAG);
            intent.addFlags(268435456);
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileListAdapter.this.fileExtension.toLowerCase(Locale.getDefault()));
            if (mimeTypeFromExtension == null) {
                mimeTypeFromExtension = "audio/*";
            }
            uri.toString();
            intent.setDataAndType(uri, mimeTypeFromExtension);
            intent.putExtra("FileExtension", FileListAdapter.this.fileExtension);
            FileListAdapter.this.context.startActivity(intent);
        }
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView countView;
        public TextView folderNameView;
        public ImageView iconView;

        public FolderViewHolder(View view) {
            super(view);
            this.folderNameView = (TextView) view.findViewById(R.id.card_list_folder_name);
            this.iconView = (ImageView) view.findViewById(R.id.card_list_icon);
            this.countView = (TextView) view.findViewById(R.id.card_list_folder_count);
        }
    }

    /**
     * Needs ScanActivity.tempDatabase to hold an open database and its alias list before it runs.
     * Totals and rows are read only here, so the list does not follow later changes to the index.
     */
    public FileListAdapter(Context context, Toolbar toolbar, String extension) {
        this.context = context;
        this.fileExtension = extension;
        int fileCount = ScanActivity.tempDatabase.queryStats(extension).fileCount;
        long totalSize = ScanActivity.tempDatabase.queryStats(extension).totalSize;
        // Subtitle arguments are the upper-cased extension plus a space, the file count, and the
        // total size passed as a decimal string to formatFileSize.
        toolbar.setSubtitle(String.format(context.getString(R.string.aspro_scan_subtitle), extension.toUpperCase() + " ", Integer.valueOf(fileCount), ScanActivity.formatFileSize(context, "" + totalSize)));
        ScanIndex scanIndex = ScanActivity.tempDatabase;
        ArrayList<FileItem> arrayList = new ArrayList<>();
        // Ordering by folder after the leading-prefix key keeps all rows of one folder together,
        // which the header and count logic below depends on; fname orders files within a folder.
        Cursor rawQuery = scanIndex.database.rawQuery("select folder, fname, size, duration from files where ext=? order by substr(folder, 0, 13) desc, folder, fname", new String[]{extension});
        if (rawQuery != null && rawQuery.moveToFirst()) {
            // Compared with the first row's folder so that, when they differ, the first row opens
            // a header.
            String folder = "-1";
            // folderStart is the cursor position of the current folder's first file row;
            // folderIndex is the list index of its header.
            int folderStart = 0;
            int folderIndex = 0;
            do {
                if (!folder.contentEquals(rawQuery.getString(0))) {
                    folder = rawQuery.getString(0);
                    String displayPath = FileItem.displayPath(folder);
                    arrayList.add(new FileItem(displayPath, folder, "", "", "", "", true, displayPath.startsWith("SD")));
                    // A new folder starts: store the file count of the previous folder.
                    int fileCountInFolder = rawQuery.getPosition() - folderStart;
                    // Zero only on the very first row, where folderIndex still points at the
                    // header just added; skipping it keeps that header from getting a count of 0.
                    if (fileCountInFolder > 0) {
                        arrayList.get(folderIndex).summary = StringUtils.concatWithInt("", fileCountInFolder);
                    }
                    folderStart = rawQuery.getPosition();
                    folderIndex = arrayList.size() - 1;
                }
                long size = rawQuery.getLong(2);
                int duration = rawQuery.getInt(3);
                arrayList.add(new FileItem(FileItem.displayPath(rawQuery.getString(0)), rawQuery.getString(0), "", rawQuery.getString(1), String.valueOf(size), StringUtils.concatWithInt("", duration), false, false));
            } while (rawQuery.moveToNext());
            // After moveToNext returns false the cursor sits one past the last row, so its
            // position equals the row count. Example: for rows A, A, B, reaching B at position 2
            // sets A's header to 2 − 0 = 2; the loop then ends at position 3, so B gets 3 − 2 = 1.
            int lastFolderCount = rawQuery.getPosition() - folderStart;
            arrayList.get(folderIndex).summary = StringUtils.concatWithInt("", lastFolderCount);
        }
        if (rawQuery != null) {
            rawQuery.close();
        }
        this.items = arrayList;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder treats any non-zero type as a file row, so these two values must stay
        // in step with it.
        return this.items.get(position).isFolder ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArrayList<FileItem> arrayList = this.items;
        if (arrayList == null || position >= arrayList.size()) {
            return;
        }
        FileItem fileItem = this.items.get(position);
        if (fileItem.isFolder) {
            FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            folderViewHolder.folderNameView.setText(fileItem.displayName);
            folderViewHolder.countView.setText(fileItem.summary);
            ImageView imageView = folderViewHolder.iconView;
            int iconRes;
            // onSdCard was set from the display path starting with "SD", so it depends on the
            // alias replacements.
            if (fileItem.onSdCard) {
                iconRes = R.drawable.ic_outline_sd_storage_24;
            } else {
                iconRes = R.drawable.ic_outline_phone_android_24;
            }
            imageView.setImageDrawable(this.context.getDrawable(iconRes));
            return;
        }
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        fileViewHolder.fileNameView.setText(fileItem.fileName);
        fileViewHolder.sizeView.setText(ScanActivity.formatFileSize(this.context, fileItem.sizeText));
        TextView textView = fileViewHolder.durationView;
        String durationText = fileItem.durationText;
        String elapsed = "";
        if (!TextUtils.isEmpty(durationText)) {
            // Milliseconds rounded to whole seconds.
            int seconds = (Integer.parseInt(durationText) + 500) / 1000;
            // Example: 1499 ms gives 1 s and 1500 ms gives 2 s, while anything under 500 ms gives
            // 0 and leaves the duration blank.
            if (seconds != 0) {
                elapsed = DateUtils.formatElapsedTime(seconds);
            }
        }
        textView.setText(elapsed);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return viewType != 0 ? new FileViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.aspro_card_list_file, viewGroup, false)) : new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.aspro_card_list_folder, viewGroup, false));
    }
}
