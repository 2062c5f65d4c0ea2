package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Collection of utils for colors and style.
 */
public final class ColorUtil {
	static int MAX_CHANNEL = 255;

	/**
	 * Matrix for "3x3 soft blur"
	 */
	public static byte [][] BLUR_3 = {
		{ 1, 2, 1 },
		{ 2, 4, 2 },
		{ 1, 2, 1 },
	};

	/**
	 * Matrix for "5x5 soft blur"
	 */
	public static byte [][] BLUR_5 = { { 0, 1, 2, 1, 0 }, { 1, 3, 5, 3, 1 },
		{ 2, 5, 9, 5, 2 }, { 1, 3, 5, 3, 1 }, { 0, 1, 2, 1, 0 }, };


	/**
	 * Interpolates a gradient colors between two colors.
	 *
	 * @param color1 the color #1
	 * @param color2 the color #2
	 * @param size the total size of intermediate gradient
	 * @return the array of colors
	 * @see fillGradient
	 */
	public static int [] interpolateColors (int color1, int color2, int size) {
		// Sizes of zero or less give an empty array instead of a NegativeArraySizeException.
		if (size <= 0) {
			return new int[0];
		}
		int[] out = new int[size];
		fillGradient(color1, color2, out);
		return out;
	}


	/**
	 * Fill colors which form a gradient from {@code argb1} to {@code argb2}, such that
	 * the first value in the array is {@code argb1} and all others are the
	 * interpolation of those two colors.
	 *
	 * @param argb1 a color in format 0xAARRGGBB.
	 * @param argb2 another color in format 0xAARRGGBB.
	 * @param out the output where color should be put to, its size shall be the size of
	 * the gradient
	 */
	public static void fillGradient (int argb1, int argb2, int [] out) {
		int size = out.length;
		if (size == 0) {
			return;
		}
		// A single entry is just argb1. This also keeps the size - 1 divisor below from being
		// zero.
		if (size == 1) {
			out[0] = argb1;
			return;
		}
		// color1
		int a, r, g, b;
		// color2
		int A, R, G, B;

		// The unsigned shift leaves only the top byte, so alpha needs no mask.
		a = argb1 >>> 24;
		r = (argb1 >>> 16) & 0xff;
		g = (argb1 >>> 8) & 0xff;
		b = argb1 & 0xff;

		A = argb2 >>> 24;
		R = (argb2 >>> 16) & 0xff;
		G = (argb2 >>> 8) & 0xff;
		B = argb2 & 0xff;

		// per-step deltas in 8.8 fixed point
		int deltaA = (((A - a) << 8) / (size - 1));
		// Example: red 0 to 255 over size 3 gives (255 << 8) / 2 = 32640 per step, i.e. 127.5, so
		// the entries get red 127 and 255. Division truncates, so the last entry can fall one
		// short of argb2 per channel: 0 to 100 over size 4 gives 8533 per step and ends at 99.
		int deltaR = (((R - r) << 8) / (size - 1));
		int deltaG = (((G - g) << 8) / (size - 1));
		int deltaB = (((B - b) << 8) / (size - 1));

		int ai = a << 8;
		int ri = r << 8;
		int gi = g << 8;
		int bi = b << 8;

		// first color should be exactly as color1.
		out[0] = argb1;

		// interpolate second and all rest in-between color upto color2.
		for (int i = 1; i < size; i++) {
			ai += deltaA;
			ri += deltaR;
			gi += deltaG;
			bi += deltaB;
			// Each accumulator holds its channel in bits 8..15, and the shifts and masks move that
			// byte into place. The values stay between the two endpoints, so bi >>> 8 needs no
			// mask.
			out[i] = (ai << 16) & 0xff000000 | (ri << 8) & 0xff0000 | ((gi) & 0xff00)
					| (bi >>> 8);
		}
	}

	/**
	 * Invert the given color
	 *
	 * @param argb the color in ARGB format.
	 * @return ARGB color, which is inverse of the given color.
	 */
	public static int invertColor (int argb) {
		// Alpha is kept and only RGB is inverted, e.g. 0x80102030 becomes 0x80EFDFCF.
		int a = argb & 0xff000000;
		int r = (argb & 0x00ff0000) >> 16;
		int g = (argb & 0x0000ff00) >> 8;
		int b = (argb & 0x000000ff);

		r = MAX_CHANNEL - r;
		g = MAX_CHANNEL - g;
		b = MAX_CHANNEL - b;

		return a | (r << 16) | (g << 8) | b;
	}


	/**
	 * Draw a line on graphics using direct graphics.
	 *
	 * @param argb color in format AARRGGBB
	 * @param x0 line start X
	 * @param y0 line start Y
	 * @param x1 line end X
	 * @param y1 line end Y
	 * @param g the graphics to be drawn.
	 */
	public static void drawLine (int argb, int x0, int y0, int x1, int y1, Graphics g) {
		int[] xPoints = {x0, x1};
		int[] yPoints ={y0, y1};
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// A two-point polygon draws the single segment. DirectGraphics takes the full ARGB value,
		// alpha included.
		dg.drawPolygon(xPoints, 0, yPoints, 0, xPoints.length, argb);
	}

	/**
	 * Draw a rectangle at the given boundary with the given color using
	 * Graphics.drawRect.
	 *
	 * @param argb the color
	 * @param x X-coordinate upper left corner.
	 * @param y Y-coordinate upper left corner.
	 * @param w width
	 * @param h height
	 * @param g the graphics to be drawn
	 */
	public static void drawFrame (int argb, int x, int y, int w, int h, Graphics g) {
		// Graphics.setColor ignores the alpha byte, and drawRect covers w + 1 by h + 1 pixels.
		g.setColor(argb);
		g.drawRect(x,y,w,h);
	}
}
