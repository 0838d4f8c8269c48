/*
 * Fills the view with a sky colour, then draws a back and a front tile map over it, back first so
 * the front covers it. Each positive map cell picks a 16 px tile from a sheet loaded on first use
 * and is placed relative to the view origin.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws the map's tile layers into the view. */
public final class SpriteDrawer {
    /** Sheet of 16 px tiles, 16 a row: tile n at ((n & 15) * 16, (n >> 4) * 16). */
    static Image tiles;

    /** Sky, then the back and the front layer; with clip only the tiles inside the view. */
    static void drawLayers(Graphics g, int[][] back, int[][] fore, boolean clip) {
        if (tiles == null) {
            tiles = GameCanvas.loadImage("/tiles.png");
        }
        g.setColor(0x6090e0);
        g.fillRect(0, GameCanvas.viewTop, GameCanvas.viewWidth, GameCanvas.viewHeight);
        drawLayer(back, clip);
        drawLayer(fore, clip);
    }

    static void drawLayer(int[][] map, boolean clip) {
        int ox = GameCanvas.viewOrigin[0], oy = GameCanvas.viewOrigin[1];
        // With clip, the ranges run from the tile under the view's top-left to one past the tile
        // under its bottom-right; oy 40 and height 160 give r0 = 2 and r1 = (200 >> 4) + 1 = 13.
        int r0 = clip ? Math.max(0, oy >> 4) : 0, c0 = clip ? Math.max(0, ox >> 4) : 0;
        int r1 = clip ? Math.min(map.length, (oy + GameCanvas.viewHeight >> 4) + 1) : map.length;
        for (int r = r0; r < r1; r++) {
            int c1 = clip ? Math.min(map[r].length, (ox + GameCanvas.viewWidth >> 4) + 1) : map[r].length;
            for (int c = c0; c < c1; c++) {
                int t = map[r][c];
                // Zero and negative cells are empty and draw nothing.
                if (t > 0) {
                    // Tile 37 is read from (80, 32), since 37 & 15 = 5 and 37 >> 4 = 2.
                    GameCanvas.blit(tiles, (t & 15) << 4, (t >> 4) << 4, 16, 16, 0, (c << 4) - ox, (r << 4) - oy + GameCanvas.viewTop, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
