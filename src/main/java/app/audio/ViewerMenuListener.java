/*
 * Handles a pick in the stream menu by probing the file again for the chosen stream and redrawing
 * it. The steps run in a fixed order: probeMedia updates the shared AudioFile's format fields, the
 * old player and shadow copy are dropped, the state listener schedules a new decode, and the frame
 * is rebound with the new format.
 */
package app.audio;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.brinetec.aspectpro.MainActivity;
import com.brinetec.aspectpro.Viewer;

/**
 * Stream menu: the picked audio stream is decoded in place of the shown one.
 */
public class ViewerMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final Viewer viewer;
    public final Context context;

    public ViewerMenuListener(Viewer viewer, Context context) {
        this.viewer = viewer;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Menu titles are stream numbers counted from 1; a title that is not a number throws
        // NumberFormatException.
        int stream = Integer.parseInt(menuItem.getTitle().toString().trim());
        AudioFile file = viewer.audioFile;
        // Picking the stream that is already shown only closes the menu.
        if (stream != file.decoderIndex) {
            file.decoderIndex = stream;
            file.channel = 1; // the picked stream is shown from its first channel, in its own format
            ((MainActivity) context).probeMedia(viewer.uri, file);
            ((MainActivity) context).releasePlayer();
            ((MainActivity) context).deleteShadowCopy();
            // This runs before the frame is rebound; StateHandler posts the decode, so it starts
            // after this method returns.
            viewer.stateListener.onFileChanged(file);
            // The frame gets the new stream's format; !useSystemDecoder tells it whether FFmpeg
            // decodes this stream.
            viewer.frame.bindItem(file, file.channel, file.channelCount,
                    !file.useSystemDecoder, file.decoderIndex, file.audioTrackCount);
            viewer.setPosition(file.decoderIndex, -1);
        }
        return true;
    }
}
