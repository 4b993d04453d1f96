/*
 * The player calls MainActivity makes; updateSelection passes seekTo a position in milliseconds.
 */
package app.audio;

/**
 * Playback of the shown track, as MainActivity drives it.
 */
public interface PlayerControl {
	void play();

	int getPosition();

	void seekTo(int position);
}
