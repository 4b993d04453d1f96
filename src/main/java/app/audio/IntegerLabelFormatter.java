/*
 * Formats axis values as plain decimal; Locale.ENGLISH keeps the digits ASCII under any device
 * locale.
 */
package app.audio;

import java.util.Locale;

public final class IntegerLabelFormatter implements AxisRenderer.LabelFormatter {
	public static final IntegerLabelFormatter INSTANCE = new IntegerLabelFormatter();

	@Override
	public final String format(int value) {
		return String.format(Locale.ENGLISH, "%d", value);
	}
}
