/*
 * Fragment that lists the files of one extension in a single-column grid, under a toolbar titled
 * by the current media mode. The extension arrives through the constructor and the EXT argument,
 * which onCreate reads back, and the mode comes from ScanActivity.instance when it exists.
 * onCreateView clears the toolbar menu, wires the back button to the hosting activity and hands
 * the extension to a new FileListAdapter.
 */
package app.scan.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinetec.aspectpro.R;
import com.brinetec.aspectpro.scan.ScanActivity;

public class MediaListFragment extends Fragment {

   public @NonNull String[] modeLabels;
   public @NonNull RecyclerView recyclerView;
   /**
    * Stays empty until the constructor sets it or onCreate reads the EXT argument.
    */
   public @NonNull String extension = "";
   public int mediaMode = 1;
   
   /**
    * Leaves extension empty until onCreate reads the arguments.
    */
   public MediaListFragment() {
   }

   /**
    * The extension is also put in a Bundle under "EXT" for onCreate to read when the system
    * recreates the fragment through the no-argument constructor.
    */
   public MediaListFragment( @NonNull String extension) {
     this.extension = extension;
     final Bundle args = new Bundle();
     args.putString("EXT", extension);
     this.setArguments(args);
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     this.setHasOptionsMenu(true);
     final Bundle args;
     // When arguments exist they take precedence over the field, and a missing key yields an empty
     // extension.
     if ((args = this.getArguments()) != null) {
       this.extension = args.getString("EXT", "");
     }

     if (ScanActivity.instance != null) {
       this.mediaMode = ScanActivity.instance.mediaType;
     }
     this.modeLabels = new String[] {
         this.getString(R.string.aspro_audio_only)
       , this.getString(R.string.aspro_video_only)
       , this.getString(R.string.aspro_audio_video)
     };
   }

  @NonNull
  @Override
  public View onCreateView(
     @NonNull LayoutInflater inflater,
     @Nullable ViewGroup container,
     @Nullable Bundle savedInstanceState
   ) {
     final View rootView = inflater.inflate(R.layout.aspro_card_list_fragment, container, false);

     final Toolbar toolbar = rootView.findViewById(R.id.grid_app_bar);
     // mediaMode must be 1 to 3 to index the three labels.
     toolbar.setTitle(this.modeLabels[this.mediaMode - 1]);
     toolbar.getMenu().clear();

     // Null when the fragment is not attached, in which case the back listener does nothing.
     final AppCompatActivity activity = (AppCompatActivity) this.getActivity();

     // make navigation bar functional:
     toolbar.setNavigationOnClickListener(new BackClickListener(this, activity));
     this.recyclerView = rootView.findViewById(R.id.list_recycle_view);
     this.recyclerView.setHasFixedSize(true);
     // A single column makes the grid behave as a vertical list.
     this.recyclerView.setLayoutManager(
       new GridLayoutManager(this.requireContext(), 1, GridLayoutManager.VERTICAL, false)
     );
     final FileListAdapter adapter = new FileListAdapter(this.requireContext(), toolbar, this.extension);
     this.recyclerView.setAdapter(adapter);
     return rootView;
   }

}
