package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** How labels wrap their text (TextUtil) and how gradients are coloured (ColorUtil). */
public class TextAndColorTest {
	static final String TEXT = "the quick brown fox jumps over the lazy dog and back again";
	static Font font;

	@BeforeClass
	public static void device() throws Exception {
		Phone.boot();
		font = Font.getDefaultFont();
	}

	@Test
	public void wrapBreaksAtBlanksWithinTheWidth() {
		int width = font.stringWidth("the quick brown");
		String[] lines = TextUtil.wrap(TEXT, font, width, width);
		assertTrue(lines.length > 2);
		StringBuilder joined = new StringBuilder();
		for (String line : lines) {
			assertTrue(line, font.stringWidth(line) <= width);
			joined.append(joined.length() > 0 ? " " : "").append(line);
		}
		assertEquals(TEXT, joined.toString());
		assertArrayEquals(new String[] { "short" }, TextUtil.wrap("short", font, width, width));
		assertArrayEquals(new String[] { "a", "b", "c" }, TextUtil.wrap("a\nb\r\nc", font, width, width));
		assertArrayEquals(new String[] { "a", "b", "" }, TextUtil.wrap("a\nb\n", font, width, width));
	}

	@Test
	public void limitedWrapEndsWithTheAppendix() {
		int width = font.stringWidth("the quick brown");
		String[] end = TextUtil.wrapLimited(TEXT, font, width, width, 2, "...", 0);
		assertEquals(2, end.length);
		assertTrue(end[1], end[1].endsWith("...") && font.stringWidth(end[1]) <= width);
		String[] start = TextUtil.wrapLimited(TEXT, font, width, width, 2, "...", 1);
		assertTrue(start[1], start[1].startsWith("...") && font.stringWidth(start[1]) <= width);
		String[] one = TextUtil.wrapLimited(TEXT, font, width, width, 1, "...", 1);
		assertTrue(one[0], one[0].startsWith("...") && font.stringWidth(one[0]) <= width);
		// lines cut after the limit are shown by the appendix, also when the last kept line is short
		assertArrayEquals(new String[] { "a", "b..." }, TextUtil.wrapLimited("a\nb\nc", font, width, width, 2, "...", 0));
	}

	@Test
	public void splitKeepsEmptyParts() {
		assertArrayEquals(new String[] { "a", "", "b", "" }, TextUtil.split("a,,b,", ','));
		assertArrayEquals(new String[] { "ab" }, TextUtil.split("ab", ','));
	}

	@Test
	public void gradientsRunFromTheFirstColourToTheSecond() {
		assertArrayEquals(new int[] { 0xFF000000, 0xFF7F7F7F, 0xFFFFFFFF }, ColorUtil.interpolateColors(0xFF000000, 0xFFFFFFFF, 3));
		int[] down = ColorUtil.interpolateColors(0x80FF8000, 0x00000080, 5);
		assertEquals(0x80FF8000, down[0]);
		for (int i = 1; i < down.length; i++) {
			assertTrue((down[i] >>> 24) <= (down[i - 1] >>> 24) && ((down[i] >> 16) & 0xFF) <= ((down[i - 1] >> 16) & 0xFF));
			assertTrue((down[i] & 0xFF) >= (down[i - 1] & 0xFF));
		}
		int last = down[4];
		assertTrue(Integer.toHexString(last), (last >>> 24) <= 1 && ((last >> 16) & 0xFF) <= 1 && (last & 0xFF) >= 0x7F);
		assertArrayEquals(new int[] { 0x12345678 }, ColorUtil.interpolateColors(0x12345678, 0, 1));
		assertEquals(0, ColorUtil.interpolateColors(1, 2, 0).length);
		assertEquals(0x80EFDFCF, ColorUtil.invertColor(0x80102030));
	}
}
