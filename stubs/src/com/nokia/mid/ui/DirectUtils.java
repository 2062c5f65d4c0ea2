/*
 * Stand-in for the vendor UI extension DirectUtils, used when running in the emulator; on a
 * phone the platform provides it. Only the member the application calls is declared.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gives the DirectGraphics of an lcdui Graphics.
 */
public class DirectUtils {
    private DirectUtils() {
    }

    /** A DirectGraphics that draws on g (its translation and clip apply). */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new RasterGraphics(g);
    }

    /**
     * Draws by rasterising into an ARGB buffer the size of the shape's bounds within the clip,
     * then drawing that buffer as an image, which blends the alpha. (The emulator's
     * Graphics.drawRGB neither blends nor honours translation, so it is not used.)
     */
    private static final class RasterGraphics implements DirectGraphics {
        private final Graphics g;

        RasterGraphics(Graphics g) {
            this.g = g;
        }

        public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
            if (nPoints <= 0) {
                return;
            }
            int left = Integer.MAX_VALUE;
            int top = Integer.MAX_VALUE;
            int right = Integer.MIN_VALUE;
            int bottom = Integer.MIN_VALUE;
            for (int i = 0; i < nPoints; i++) {
                left = Math.min(left, xPoints[xOffset + i]);
                right = Math.max(right, xPoints[xOffset + i]);
                top = Math.min(top, yPoints[yOffset + i]);
                bottom = Math.max(bottom, yPoints[yOffset + i]);
            }
            left = Math.max(left, this.g.getClipX());
            top = Math.max(top, this.g.getClipY());
            right = Math.min(right, this.g.getClipX() + this.g.getClipWidth() - 1);
            bottom = Math.min(bottom, this.g.getClipY() + this.g.getClipHeight() - 1);
            if (left > right || top > bottom) {
                return;
            }
            int width = right - left + 1;
            int height = bottom - top + 1;
            int[] pixels = new int[width * height];
            for (int i = 0; i < nPoints; i++) {
                int j = (i + 1) % nPoints;
                line(pixels, left, top, width, height,
                        xPoints[xOffset + i], yPoints[yOffset + i], xPoints[xOffset + j], yPoints[yOffset + j], argbColor);
            }
            this.g.drawImage(Image.createRGBImage(pixels, width, height, true), left, top, Graphics.TOP | Graphics.LEFT);
        }

        /** Sets the pixels of the segment (x0,y0)-(x1,y1) that fall inside the buffer. */
        private static void line(int[] pixels, int left, int top, int width, int height,
                int x0, int y0, int x1, int y1, int argb) {
            int dx = Math.abs(x1 - x0);
            int dy = -Math.abs(y1 - y0);
            int sx = x0 < x1 ? 1 : -1;
            int sy = y0 < y1 ? 1 : -1;
            int err = dx + dy;
            int x = x0;
            int y = y0;
            while (true) {
                int bx = x - left;
                int by = y - top;
                if (bx >= 0 && bx < width && by >= 0 && by < height) {
                    pixels[by * width + bx] = argb;
                }
                if (x == x1 && y == y1) {
                    return;
                }
                int e2 = 2 * err;
                if (e2 >= dy) {
                    err += dy;
                    x += sx;
                }
                if (e2 <= dx) {
                    err += dx;
                    y += sy;
                }
            }
        }
    }
}
