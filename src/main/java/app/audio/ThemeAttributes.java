/*
 * Holds a fixed array of four attribute resource ids.
 */
package app.audio;

public final class ThemeAttributes {
	public static final int[] themeAttrs = {
		2130968896,
		2130968897,
		2130968898,
		2130968899
	};
}
