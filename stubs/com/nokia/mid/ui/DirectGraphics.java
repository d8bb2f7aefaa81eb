/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the flipped
 * drawImage that SpriteData calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;

    /** Draws the whole image, flipped as manipulation says, anchored on the flipped bounds. */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
