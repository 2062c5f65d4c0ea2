/*
 * Stand-in for the vendor UI extension DirectGraphics, used when running in the emulator; on a
 * phone the platform provides it. Only the member the application calls is declared.
 */
package com.nokia.mid.ui;

/**
 * Drawing with alpha on an lcdui Graphics.
 */
public interface DirectGraphics {
    /**
     * Draws the outline of the closed polygon through nPoints points, the first at
     * xPoints[xOffset], yPoints[yOffset], in the colour argbColor (0xAARRGGBB; the alpha blends).
     */
    void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
