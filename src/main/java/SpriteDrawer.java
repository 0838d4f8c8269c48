import javax.microedition.lcdui.Graphics;

/** Draws the map's tile layers into the view. */
public final class SpriteDrawer {
    static void drawLayers(Graphics g, int[][] back, int[][] fore, boolean clip) {
    }
}
