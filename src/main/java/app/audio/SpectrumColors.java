/*
 * Maps a level value to an opaque RGB color using the static palette and dB range. With clamp set,
 * the value is limited to minDb..maxDb and normalized to 0..1. Otherwise it is used directly as
 * the level.
 */
package app.audio;

import android.graphics.Color;

public class SpectrumColors {
	public static SpectrumColors.Palette palette;
	public static final int paletteCount = Palette.values().length;
	public static int maxDb = 0;
	public static int minDb = -120;
	public static int gain;
	public static int dbStep = 12;

	public enum Palette {
		PALETTE_SPECTRUM, PALETTE_SOX, PALETTE_MONO
	};

	public static int colorForValue(float value, boolean clamp) {
		double db = (double) value;
		double l = db;
		if (clamp) {
			double max = maxDb;
			double min = minDb;
			db = Math.min(max, Math.max(min, db));
			// With the defaults −120..0, a value of −30 gives l = 90 / 120 = 0.75.
			l = (db - minDb) / (max - min);
		}
		double r = 0;
		double g = 0;
		double b = 0;
		double a = 1.0;

		// palette must be assigned before the first call; switching on null throws
		// NullPointerException.
		switch (palette) {
		case PALETTE_SOX:
			// SOX squeezes l into 0..0.6625 so the piecewise ramps below span the whole range; for
			// example, l = 1 maps to 0.6625, giving pure red.
			l = l * 0.6625;
			if (l >= 0.0 && l < 0.15) {
				r = (0.15 - l) / 0.225;
				g = 0.0;
				b = 1.0;
			} else if (l >= 0.15 && l < 0.275) {
				r = 0.0;
				g = (l - 0.150) / 0.125;
				b = 1.0;
			} else if (l >= 0.275 && l < 0.325) {
				r = 0.0;
				g = 1.0;
				b = (0.325 - l) / 0.050;
			} else if (l >= 0.325 && l < 0.500) {
				r = (l - 0.325) / 0.175;
				g = 1.0;
				b = 0.0;
			} else if (l >= 0.500 && l <= 0.6625) {
				r = 1.0;
				g = (0.6625 - l) / 0.1625;
				b = 0.0;
			}
			// fade in the lowest values
			if (l >= 0.0 && l < 0.10)
				a = l / 0.10;
			break;
		case PALETTE_MONO:
			// Grey level is rounded to the nearest of 0..255, so l = 0.5 gives 128.
			int v = (int) (l * 255 + 0.5);
			return Color.rgb(v, v, v);
		default:
			// For the default palette, red rises from 0.13 and saturates at 0.73, green rises from
			// 0.6 to 0.91, and blue humps below 0.6, then ramps again from 0.78.
			r = l >= 0.13 && l < 0.73 ? Math.sin((l - 0.13) / 0.6 * (Math.PI / 2)) : l >= 0.73 ? 1.0 : 0.0;
			if (l >= 0.6 && l < 0.91) {
				g = Math.sin((l - 0.6) / 0.31 * (Math.PI / 2));
			} else if (l >= 0.91) {
				g = 1.0;
			}
			if (l < 0.6) {
				b = Math.sin(l / 0.6 * Math.PI) * 0.5;
			} else if (l >= 0.78) {
				b = (l - 0.78) / 0.22;
			}
		}

		// toRgb multiplies every channel by a × 255, so the SOX fade darkens low values toward
		// black instead of adding transparency.
		return toRgb(r, g, b, a * 255);
	}

	public static int toRgb(double r, double g, double b, double a) {
		return Color.rgb((int) (r * a + 0.5), (int) (g * a + 0.5),
				(int) (b * a + 0.5));
	}
}
