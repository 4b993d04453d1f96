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
        int newChannel = Integer.parseInt(menuItem.getTitle().toString().trim());

        // Choosing the current channel does nothing.
        if (newChannel != viewer.audioFile.channel){

            // The new channel is stored before the player is released and the overlay rebound, so
            // those steps see it.
            viewer.audioFile.channel = newChannel;

            ((MainActivity) viewer.context).releasePlayer();
            ((MainActivity) viewer.context).deleteShadowCopy();

            viewer.stateListener.onFileChanged(viewer.audioFile);

                viewer.frame.bindItem(viewer.audioFile, viewer.audioFile.channel, viewer.audioFile.channelCount,
                 !viewer.audioFile.useSystemDecoder, viewer.audioFile.decoderIndex, viewer.audioFile.audioTrackCount);

            viewer.setPosition(-1, viewer.audioFile.channel);
        }

        return true;
    }
}
