/*
 * Callback receiving one untyped value, which receivers must cast themselves.
 */
package app.audio;

public interface ValueCallback {
	 void onValue(Object v);
}
