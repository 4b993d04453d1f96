/*
 * Grid adapter that shows one card per media type with its folder and file texts, and opens a
 * MediaListFragment for the tapped type. The list starts empty and rows are shown exactly as
 * given. Label strings and the toolbar are only stored at construction. Tapping relies on the
 * context also implementing FragmentNavigator.
 */
package app.scan.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brinetec.aspectpro.R;

import java.util.ArrayList;

public class FolderListAdapter extends RecyclerView.Adapter {
    public static final String TAG = "c.a.a.z0.j";
    public final Context context;
    /**
     * Not final, so the whole list can be replaced; it starts empty, giving zero rows until
     * filled.
     */
    public ArrayList<FolderItem> items;
    public final String foldersTitle;
    public final String filesTitle;
    public final String noneTitle;
    public final Toolbar toolbar;

    /**
     * Holds display-ready text; folders and files are set on the views as given, with no
     * formatting here.
     */
    public static class FolderItem {
        public final String files;
        public final String folders;
        public final String mediaType;

        public FolderItem(String mediaType, String folders, String files) {
            this.mediaType = mediaType;
            this.folders = folders;
            this.files = files;
        }
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView filesView;
        public TextView foldersView;
        public TextView mediaTypeView;

        public FolderViewHolder(View view) {
            super(view);
            this.mediaTypeView = (TextView) view.findViewById(R.id.media_type);
            this.foldersView = (TextView) view.findViewById(R.id.folders);
            this.filesView = (TextView) view.findViewById(R.id.files);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    FolderListAdapter.FolderViewHolder.this.onItemClick(clickedView);
                }
            });
        }

        public void onItemClick(View view) {
            int position = getAdapterPosition();
            // Skips taps while the row has no adapter position, such as during removal.
            if (position == -1) {
                return;
            }
            // The context must implement FragmentNavigator or the cast below throws
            // ClassCastException; the new fragment is requested with addToBackStack true.
            FolderItem item = FolderListAdapter.this.items.get(position);
            String tag = FolderListAdapter.TAG;
            String mediaType = item.mediaType;
            ((FragmentNavigator) FolderListAdapter.this.context).showFragment(new MediaListFragment(item.mediaType), true);
        }
    }

    public FolderListAdapter(Context context, Toolbar toolbar) {
        this.context = context;
        this.toolbar = toolbar;
        this.items = new ArrayList<>();
        this.foldersTitle = context.getString(R.string.folders_title);
        this.filesTitle = context.getString(R.string.files_title);
        this.noneTitle = context.getString(R.string.none);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        ArrayList<FolderItem> arrayList = this.items;
        // Binding is skipped for a position past the end of the list instead of throwing.
        if (arrayList == null || position >= arrayList.size()) {
            return;
        }
        FolderItem folderItem = this.items.get(position);
        folderViewHolder.mediaTypeView.setText(folderItem.mediaType);
        folderViewHolder.foldersView.setText(folderItem.folders);
        folderViewHolder.filesView.setText(folderItem.files);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses the same card layout, so viewType is ignored.
        return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.aspro_card_grid, viewGroup, false));
    }
}
