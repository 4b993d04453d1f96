package app.audio;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Рисует оси.
 */
public class AxisRenderer {

	/**
	 * The side of the area that this axis is rendered on.
	 */
	public enum Side {TOP, RIGHT, BOTTOM, LEFT}

	/**
	 * An interface that formats integer values to labels for the axis.
	 */
	public interface LabelFormatter {
		String format(int value);
	}

	public int originX;
	public int originY;
	public Side side;
	public String text;
	public int[] gridSteps;
	public int startValue,
	endValue;
	public float scale;
	public float pixelsPerUnit;
	/**
	 * Stored as Object and cast back to LabelFormatter in drawLabelAndTick.
	 */
	public final Object formatter;

	/**
	 * Creates a new AxisRenderer.
	 *
	 * @param x axis origin x
	 * @param y axis origin y
	 * @param side side of the area that this AxisRenderer is drawn along
	 * @param text text label
	 * @param gridSteps grid steps
	 * @param startValue first value
	 * @param endValue last value
	 * @param scale minimum grid spacing relative to the label size
	 * @param pxPerUnit pixels per value unit
	 */
	public AxisRenderer(int x,
                 int y,
                 Side side,
                 String text,
                 int[] gridSteps,
                 int startValue,
                 int endValue,
                 float scale, float pxPerUnit,
                 float pangleoffset,
                 LabelFormatter formatter) {
		super();

		this.originX = x;
		this.originY = y;
		this.side = side;
		this.text = text;
		this.gridSteps = gridSteps;
		this.startValue = startValue;
		this.endValue = endValue;
		this.scale = scale;
		this.pixelsPerUnit = pxPerUnit;
		this.formatter = formatter;
	}

	public void draw(Canvas canvas, int textSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xFFFFFFFF);
		Rect bounds = new Rect();
		// The axis title's size sets the minimum label spacing: its width on horizontal axes, its
		// height on vertical ones.
		paint.getTextBounds(text, 0, text.length(), bounds);

		int i = 0,
				gridStep = 0;
		int stepSize = side == Side.TOP || side == Side.BOTTOM ? bounds.width() : bounds.height();
		// gridSteps must end with a value of 0 or less. The first step whose pixel span is at
		// least scale × stepSize is chosen. Example: with 2 px per unit, scale 1.5 and stepSize
		// 20, the step must be at least 15. If no step fits, only the two end labels are drawn.
		while (gridSteps[i] > 0) {
			if (Math.abs(pixelsPerUnit * gridSteps[i]) >= scale * stepSize) {
				gridStep = gridSteps[i];
				break;
			}
			i++;
		}

		// Both end values are always labelled.
		drawLabelAndTick(canvas, startValue, textSize, paint);
		drawLabelAndTick(canvas, endValue, textSize, paint);
		final double join = 1.2;
		int value = startValue;
		if (gridStep > 0) {
			value += gridStep;
			// Inner labels stop once they come within 1.2 × stepSize of endValue, so they do not
			// overlap the end label.
			while (value < endValue && Math.abs(pixelsPerUnit * (endValue - value)) >= join * stepSize) {
				drawLabelAndTick(canvas, value, textSize, paint);
				value += gridStep;
			}
		}

	}

	public final void drawLabelAndTick(Canvas canvas, int value, int textSize, Paint paint) {

		// Labels sit 1.4 text sizes from the axis, and ticks are 0.3 text sizes long.
		final float indent = 1.4f;
		float labelOffset = indent * textSize;
		float tickSize = 0.3f * textSize;

		final LabelFormatter formatter = (LabelFormatter) this.formatter;

		String label = formatter.format(value);
		float position = 0,
				x = 0,
				y = 0,
				x0 = 0,
				y0 = 0,
				x1 = 0,
				y1 = 0;

		// Vertical axes are flipped so startValue sits at the far end. With 0..100, value 0 is
		// placed 100 units from the origin.
		int shiftValue = (side == Side.TOP || side == Side.BOTTOM ? value : startValue + endValue - value);
		position += pixelsPerUnit * (shiftValue - startValue);

		Rect bounds = new Rect();
		paint.getTextBounds(label, 0, label.length(), bounds);
		int textHeight = bounds.height();
		int textWidth = bounds.width();

		// On horizontal axes the label is centered on its tick. On vertical axes it is centered by
		// half the text height, since the y passed to drawText is the baseline.
		if (side == Side.TOP) {
			x = originX + position - textWidth / 2.0f;
			y = originY - labelOffset - textHeight;
			x0 = originX + position;
			y0 = originY;
			x1 = x0;
			y1 = originY - tickSize;
		} else if (side == Side.RIGHT) {
			x = originX + labelOffset;
			y = originY + position + textHeight / 2.0f;
			x0 = originX;
			y0 = originY + position;
			x1 = originX + tickSize;
			y1 = y0;
		} else if (side == Side.BOTTOM) {
			x = originX + position - textWidth / 2.0f;
			y = originY + labelOffset;
			x0 = originX + position;
			y0 = originY;
			x1 = x0;
			y1 = originY + tickSize;
		} else if (side == Side.LEFT) {
			x = originX - textWidth - labelOffset;
			y = originY + position + textHeight / 2.0f;
			x0 = originX;
			y0 = originY + position;
			x1 = originX - tickSize;
			y1 = y0;
		} else {
			// A null side draws nothing.
			return;
		}
		canvas.drawText(label, x, y, paint);
		canvas.drawLine(x0, y0, x1, y1, paint);
	}
}
