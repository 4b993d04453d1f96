/*
 * When playback completes, reports progress code 3 to the player's listener. It then either
 * replays from the selection or resets the activity to stopped with the play icon. The listener
 * must be a MainActivity.PlaybackListener.
 */
package app.audio;

import android.media.MediaPlayer;

import com.brinetec.aspectpro.Drawer;
import com.brinetec.aspectpro.MainActivity;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	public final AudioPlayer player;

	public PlaybackCompletionListener(AudioPlayer player) {
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (player.listener != null) { // Callback to listener only if it was
									// set
			player.listener.onProgress(3);
			// The cast throws ClassCastException if any other PositionListener subclass was set.
			MainActivity.PlaybackListener listener = ((MainActivity.PlaybackListener) (player.listener));
			Drawer.Playhead selector = listener.activity.selector;
			if (selector != null)
				selector.updatePosition(-1);
			// Replay only when a session exists, playback was not paused, and the session's end
			// time equals its full duration.
			if (listener.activity.session != null && !listener.activity.paused
					&& listener.activity.session.durationSeconds == listener.activity.session.endTime) {

				listener.activity.updateSelection();
				listener.activity.selector.updatePosition(0);
				((AudioPlayer) listener.activity.player).play();
			} else {
				listener.activity.playing = false;
				listener.activity.paused = false;
				listener.activity.playPauseButton.setCompoundDrawablesWithIntrinsicBounds(
						listener.activity.playIcon, 0, 0, 0);
			}
		}
	}
}
