/*
 * Abstract callback that receives integer progress codes from the player.
 */
package app.audio;

public abstract class PositionListener {
	public abstract void onProgress(int value);
}
