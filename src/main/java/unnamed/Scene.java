package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The images of the game: 0-3 panorama segments, 4 ground tile, 5 sky strip, 6 enemy,
 * 7 civilian, 8-9 scope halves.
 */
public final class Scene
{
    public final Image[] images = new Image[10];
    // Width of the strip at the screen's right side that the scope keeps clear.
    public int sideWidth;
}
