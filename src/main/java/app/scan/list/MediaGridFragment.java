/*
 * Fragment that shows scanned files grouped by extension in a responsive grid, under a toolbar
 * whose menu selects the media mode. onCreateView reads the current mode from
 * ScanActivity.instance, checks the matching menu item, sets the title, wires BackNavClickListener
 * and MenuItemListener, shows the progress layout and creates the FolderListAdapter without
 * attaching it. FileListUpdater later fills that adapter, hides the progress layout and attaches
 * the adapter to recyclerView, so both fields must be set before it runs. Column counts are
 * recomputed on every configuration change.
 */
package app.scan.list;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinetec.aspectpro.R;
import com.brinetec.aspectpro.scan.ScanActivity;

public class MediaGridFragment extends Fragment {

   public static final String TAG = MediaGridFragment.class.getName();
   /**
    * Titles indexed by mediaMode minus one, in the order audio only, video only, then audio and
    * video.
    */
   public @NonNull String[] modeLabels;
   /**
    * 1 means audio, 2 video and 3 both; MenuItemListener also writes this field.
    */
   public int mediaMode = 1;

   /* UI Stuff */
   public @Nullable ViewGroup progressLayout;
   public @NonNull RecyclerView recyclerView;
   public @NonNull FolderListAdapter extensionAdapter;

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     this.setHasOptionsMenu(true);
     this.modeLabels = new String[] {
         this.getString(R.string.aspro_audio_only)
       , this.getString(R.string.aspro_video_only)
       , this.getString(R.string.aspro_audio_video)
     };
   }

  @NonNull
  @Override
  public View onCreateView(
       @NonNull LayoutInflater inflater
     , @Nullable ViewGroup container
     , @Nullable Bundle savedInstanceState
   ) {
     final View rootView = inflater.inflate(R.layout.aspro_card_grid_fragment, container, false);

     final Toolbar toolbar = rootView.findViewById(R.id.grid_app_bar);
     final Menu toolbarMenu = toolbar.getMenu();

     if (ScanActivity.instance != null) {
       this.mediaMode = ScanActivity.instance.mediaType;
     }
     final int mode = this.mediaMode;
     // Modes 1 and 2 pick their own items, and any other value falls through to the
     // audio-and-video item.
     final MenuItem menuItem = toolbarMenu.findItem(
          mode == 1 ? R.id.media_audio_only
        : mode == 2 ? R.id.media_video_only
        : R.id.media_audio_video
     );
     if (menuItem != null) {
       menuItem.setChecked(true);
     }

     // mediaMode must be between 1 and 3 here, or the array index is out of range.
     toolbar.setTitle(this.modeLabels[this.mediaMode - 1]);

     // make navigation bar functional:
     toolbar.setNavigationOnClickListener(new BackNavClickListener(this));

     // handle custom menu items here:
     toolbar.setOnMenuItemClickListener(new MenuItemListener(this, toolbar));
     this.progressLayout = rootView.findViewById(R.id.progress_layout);
     if (this.progressLayout != null) {
       this.progressLayout.setVisibility(View.VISIBLE);
     }
     this.recyclerView = rootView.findViewById(R.id.grid_recycler_view);
     this.recyclerView.setHasFixedSize(true);
     // Must come after the findViewById above, because it sets the layout manager on recyclerView.
     this.updateGridColumns();

     this.extensionAdapter = new FolderListAdapter(this.requireContext(), toolbar);
     final int spacing = this.getResources().getDimensionPixelSize(R.dimen.card_grid_spacing);
     final int spacingSmall = this.getResources().getDimensionPixelSize(R.dimen.card_grid_spacing_small);
     this.recyclerView.addItemDecoration(new SpacingDecoration(spacing, spacingSmall));
     return rootView;
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
     final View subMenu = view.findViewById(R.id.media_scan_menu_rescan);
     if (subMenu != null) {
       // Posting defers the click to a later turn of the main thread, after the current view setup
       // finishes; nothing happens if the view is absent.
       final Runnable r = () -> subMenu.performClick();
       new Handler( Looper.getMainLooper()).post(r);
     }
   }

   @Override
   public void onConfigurationChanged( @NonNull final Configuration newConfig) {
     super.onConfigurationChanged(newConfig);
		 this.updateGridColumns();
   }

   /**
    * Picks the column count from smallest width and orientation: a 360dp phone gets 2 columns in
    * portrait and 4 in landscape, and a tablet of 600dp or more gets 3 and 5. A new layout manager
    * is set each time.
    */
   public final void updateGridColumns() {
     // size is needed to calculate responsive layout
     int w = this.requireContext().getResources().getConfiguration().smallestScreenWidthDp;
     final boolean is_tablet = w >= 600;
     int columns = is_tablet ? 3 : 2;
     final DisplayMetrics dm = this.requireContext().getResources().getDisplayMetrics();
     if (dm.widthPixels > dm.heightPixels) {
       columns = (columns == 2) ? 4 : 5;
     }
     this.recyclerView.setLayoutManager(
       new GridLayoutManager(this.requireContext(), columns, GridLayoutManager.VERTICAL, false)
     );
   }
}
