package app.audio;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.brinetec.aspectpro.MainActivity;
import com.brinetec.aspectpro.Viewer;

public class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {


    public final Viewer viewer;

    public PopupItemClickListener(Viewer viewer){
        this.viewer = viewer;
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem){

        // Menu titles must be plain integers, with surrounding whitespace allowed. Anything else
        // makes parseInt throw NumberFormatException.
        int newScale = Integer.parseInt(menuItem.getTitle().toString().trim());

        // Choosing the current scale does nothing.
        if (newScale != viewer.file.scale){

            // The new scale is stored before the player is released and the overlay rebound, so
            // those steps see it.
            viewer.file.scale = newScale;

            ((MainActivity) viewer.activity).releasePlayer();
            ((MainActivity) viewer.activity).deleteShadowCopy();

            viewer.listener.onFileChanged(viewer.file);

                viewer.overlay.bindItem(viewer.file, viewer.file.scale, viewer.file.channelCount,
                 !viewer.file.useSystemDecoder, viewer.file.decoderIndex, viewer.file.audioTrackCount);

            viewer.jumpTo(-1, viewer.file.scale);
        }

        return true;
    }
}
