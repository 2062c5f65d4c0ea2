package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A bar that display gradient color from an starting color to ending color.
 *
 */
public class GradientBar extends Drawable {
	private Dimension endBound;
	private int[] colorCache;
	private Dimension startBound;
	private int color;
	private int endColor;
	private int strokeStyle;
	private int cachedStart;
	private int cachedEnd;
	private int cachedLength;

	public GradientBar () {
	}

	/**
	 * Constructs a gradient bar.
	 *
	 * @param color the starting color of the gradient
	 * @param endColor the ending color of the gradient
	 * @param strokeStyle the stroke style of the gradient
	 * @param startPercent gradient start within the bar.
	 * @param endPercent gradient end within the bar.
	 * @param percent true when startPercent and endPercent are percentages
	 */
	public GradientBar (int color, int endColor, int strokeStyle, int startPercent,
			int endPercent, boolean percent) {
		this(color, endColor, strokeStyle, new Dimension(startPercent, percent),
				new Dimension(endPercent, percent));
	}

	/**
	 * Constructs a gradient bar.
	 *
	 * @param color the starting color of the gradient
	 * @param endColor the ending color of the gradient
	 * @param strokeStyle the stroke style of the gradient
	 * @param start gradient start within the bar.
	 * @param end gradient end within the bar.
	 */
	public GradientBar (int color, int endColor, int strokeStyle, Dimension start,
							Dimension end) {
		this.color = color;
		this.endColor = endColor;
		this.strokeStyle = strokeStyle;
		// Bounds are kept only when both are given and resolve differently at 100. Otherwise
		// startBound stays null and the gradient spans the whole length.
		if (start != null && end != null) {
			if (start.resolve(100) != end.resolve(100)) {
				this.startBound = start;
				// An end before the start is replaced by Dimension(100, true), so the gradient
				// runs from start to the bar's end.
				if (end.resolve(100) < start.resolve(100)) {
					end = new Dimension(100, true);
				}
				this.endBound = end;
			}
		}
	}

	/**
	 * Draws a gradient from color to endColor at rect(x, y, width, length) line by line
	 * from top to bottom on given graphics.
	 *
	 * @param x the X-coordinate of gradient bar in graphics.
	 * @param y the Y-coordinate of gradient bar in graphics.
	 * @param width the width of gradient bar
	 * @param length the length of gradient bar
	 * @param g Graphics to be drawn
	 */
	public void drawGradient (int x, int y, int width, int length, Graphics g) {
		if (length <= 0) {
			return;
		}

		g.setStrokeStyle(this.strokeStyle);

		int start = 0;
		int end = 0;

		// check if cache need to be rebuilt,
		if ((this.colorCache == null) || this.cachedLength != length) {
			int size = length;

			if (this.startBound != null) {
				start = this.cachedStart = this.startBound.resolve(length);
				end = this.cachedEnd = this.endBound.resolve(length);
				// If the bounds resolve to 20 and 80 on a length of 100, this gives a 60-entry
				// gradient over rows 20..79.
				size = end - start;
			} else {
				// Without bounds, start is cachedStart, which stays 0 unless read() loaded another
				// value.
				start = this.cachedStart;
				end = this.cachedEnd = length;
			}

			this.colorCache = ColorUtil.interpolateColors(this.color, this.endColor, size);
			this.cachedLength = length;
		} else {
			start = this.cachedStart;
			end = this.cachedEnd;
		}

		// dynamic vertical loop
		g.setColor(this.color);
		// Rows before start are drawn in color. Rows from end onward keep the last gradient color,
		// because setColor is not reset.
		for (int row = 0; row < length; row++) {

			if ((row >= start) && (row < end)) {
				g.setColor(this.colorCache[row - start]);
			}
			g.drawLine(x, y, x + width - 1, y);

			y++;
		}

		// Restores the solid stroke so later drawing on g is not affected by strokeStyle.
		g.setStrokeStyle(Graphics.SOLID);
	}

	/** Paints the gradient over the whole area, top to bottom. */
	public void paint (int x, int y, int width, int height, Graphics g) {
		drawGradient(x, y, width, height, g);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		// The field order must match write() exactly. The color cache is stored as a presence
		// flag, a count and then the entries.
		super.read(in);
		this.endColor = in.readInt();
		this.endBound = (Dimension) Serializer.readObject(in);
		this.cachedEnd = in.readInt();
		boolean hasColorCache = in.readBoolean();
		if (hasColorCache) {
			int colorCacheLength = in.readInt();
			this.colorCache = new int[colorCacheLength];
			for (int i = 0; i < colorCacheLength; i++) {
				this.colorCache[i] = in.readInt();
			}
		}
		this.cachedLength = in.readInt();
		this.startBound = (Dimension) Serializer.readObject(in);
		this.cachedStart = in.readInt();
		this.strokeStyle = in.readInt();
		this.color = in.readInt();
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(this.endColor);
		Serializer.writeObject(this.endBound, out);
		out.writeInt(this.cachedEnd);
		if (this.colorCache != null) {
			out.writeBoolean(true);
			int colorCacheLength = this.colorCache.length;
			out.writeInt(colorCacheLength);
			for (int i = 0; i < colorCacheLength; i++) {
				out.writeInt(this.colorCache[i]);
			}
		} else {
			out.writeBoolean(false);
		}
		out.writeInt(this.cachedLength);
		Serializer.writeObject(this.startBound, out);
		out.writeInt(this.cachedStart);
		out.writeInt(this.strokeStyle);
		out.writeInt(this.color);
	}
}
