/*
 * Wraps an optional MediaPlayer with position, start and seek calls that do nothing, or report 0,
 * until mediaPlayer is assigned. Any IllegalStateException from start or seekTo is swallowed.
 */
package app.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayer implements PlayerControl {
	public final Context context;
	public MediaPlayer mediaPlayer;
	public PositionListener listener;
	public Uri source = null;

	public AudioPlayer(Context context) {
		this.context = context;
	}

	public int getPosition() {
		return (mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0);
	}

	public void play() {
		if (mediaPlayer != null
				&& !mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.start();
			} catch (IllegalStateException ignored) {
				return;
			}
			
			// Progress code 0 goes out only after start succeeded; a failed start returns before
			// the listener hears anything.
			if (listener != null) {
				listener.onProgress(0);
			}
		}
	}

	public void seekTo(int position) {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.seekTo(position);
			} catch (IllegalStateException ignored) {}
		}
	}
}
