/*
 * Formats seconds as minutes:seconds; for example, 125 gives 2:05, and minutes never roll over
 * into hours.
 */
package app.audio;

import java.util.Locale;

public final class TimeLabelFormatter implements AxisRenderer.LabelFormatter {
	public static final TimeLabelFormatter INSTANCE = new TimeLabelFormatter();

	@Override
	public final String format(int value) {
		return String.format(Locale.ENGLISH, "%d:%02d", value / 60, value % 60);
	}
}
