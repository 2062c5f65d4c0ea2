package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A background: paints the area behind an item or screen.
 */
public abstract class Drawable {

	/**
	 * Paints this background into the given area.
	 *
	 * @param x the left edge
	 * @param y the top edge
	 * @param width the width of the area
	 * @param height the height of the area
	 * @param g the graphics to paint on
	 */
	public abstract void paint(int x, int y, int width, int height, Graphics g);

	/**
	 * Reads the state of this background. The base class holds no state; subclasses
	 * read their fields after calling this.
	 *
	 * @param in the stream to read from
	 * @throws IOException when reading fails
	 */
	public void read(DataInputStream in) throws IOException {
		// no state of its own
	}

	/**
	 * Writes the state of this background. The base class holds no state; subclasses
	 * write their fields after calling this.
	 *
	 * @param out the stream to write to
	 * @throws IOException when writing fails
	 */
	public void write(DataOutputStream out) throws IOException {
		// no state of its own
	}
}
