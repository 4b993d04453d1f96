/*
 * Holds the scan database and the display aliases for storage prefixes. It answers total-size and
 * file-count queries over the files table, either for all files or for one extension.
 */
package app.scan.list;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.util.StringUtils;

import java.util.ArrayList;

public class ScanIndex {
    /**
     * Both fields start null and must be set before queryStats or displayPath is used.
     */
    public SQLiteDatabase database = null;
    public ArrayList<PathAlias> prefixes = null;

    public static class PathAlias {
        public String prefix;
        public String replacement;
    }

    public class FileStats {
        public int fileCount;
        public long totalSize;
    }

    public FileStats queryStats(String extension) {
        String[] selectionArgs;
        String query = "select sum(size), count(*) from files";
        // A null or empty extension counts all files; otherwise the extension is bound as a query
        // parameter.
        if (TextUtils.isEmpty(extension)) {
            selectionArgs = null;
        } else {
            selectionArgs = new String[]{extension};
            query = StringUtils.concat("select sum(size), count(*) from files", " where ext=? ");
        }
        FileStats fileStats = new FileStats();
        Cursor rawQuery = this.database.rawQuery(query, selectionArgs);
        // If no first row is available the stats stay at zero.
        if (rawQuery != null && rawQuery.moveToFirst()) {
            fileStats.totalSize = rawQuery.getLong(0);
            fileStats.fileCount = rawQuery.getInt(1);
            rawQuery.close();
        }
        return fileStats;
    }
}
