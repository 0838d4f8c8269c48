/*
 * Tests stage loading, tile queries, the camera, layer drawing and the object table directly on a
 * fresh ActorSprite built with a null MIDlet. readStage parses a small text stage into static
 * GameCanvas state: map layers, hero start, path points and a spawn list of int rows whose field 1
 * is the object type. Each test then checks values traced by hand from that stage text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stage loading, tile queries, camera and the object table on a canvas of its own (the MIDlet is
 * started only so that MicroEmulator has a device for the canvas, then held behind another screen
 * so that its loop leaves the shared view, map and graphics alone).
 */
public class StageTest {
    /**
     * Tiles are 16 pixels, so "size 6 4" makes a 96 by 64 map, and the D in front row 1, column 1
     * fills x and y 16..31. In an o line, key=value pairs set row fields by index.
     */
    static final String STAGE = "# test\nsize 6 4\nstart 40 48\ncheckpoint 30\ntile D 7\ntile b 64\n"
            + "back\n|bb\nfront\n|......\n|.D....\n|.#..b.\n|######\npath 1 2 3 4\n"
            + "o 10 24 40 130 1 21=1 5=9\no 34 600 40 0 0\n";
    ActorSprite g;

    @BeforeClass
    public static void device() throws Exception {
        MidletHarness.start();
        MidletHarness.hold();
    }

    @AfterClass
    public static void stop() throws Exception {
        MidletHarness.stop();
    }

    @Before
    public void canvas() {
        // Each test gets a fresh canvas and a 32 by 32 view, because the GameCanvas fields are
        // static and the drawing test widens the view to 48.
        g = new ActorSprite(null, -1);
        GameCanvas.viewWidth = 32;
        GameCanvas.viewHeight = 32;
    }

    void load(String text) {
        g.readStage(new ByteArrayInputStream(text.getBytes()));
    }

    @Test
    public void stageFileFillsMapHeroAndSpawnList() {
        load(STAGE);
        assertSame(g.stageTiles, GameCanvas.mapLayers[1]);
        assertEquals(7, g.stageTiles[1][1]);
        assertEquals(1, g.stageTiles[3][5]);
        assertEquals(64, GameCanvas.mapLayers[0][0][1]);
        assertEquals(0, GameCanvas.mapLayers[0][1][0]);
        // Start coordinates are stored shifted left by 8, so x 40 is held as 10240.
        assertEquals(40 << 8, GameCanvas.playerState[0]);
        assertEquals(48 << 8, GameCanvas.playerState[1]);
        assertEquals(30, g.checkpointRow);
        assertEquals(2, g.spawnList.length);
        int[] r = g.spawnList[0];
        // The first o line's positional values land at indices 1, 2, 9, 4 and 19, and its 5=9 sets
        // index 5.
        assertEquals(10, r[1]);
        assertEquals(24, r[2]);
        assertEquals(40, r[9]);
        assertEquals(130, r[4]);
        assertEquals(1, r[19]);
        assertEquals(1, r[21]);
        assertEquals(9, r[5]);
        assertEquals(4, GameCanvas.pathPoints[0][3]);
        // The type 34 row records its x, 600, as the only entry of homeXs.
        assertEquals(600, GameCanvas.homeXs[0]);
        assertEquals(1, GameCanvas.homeXs.length);
    }

    /** Also: every object type that updateObjectOfType/drawObjectOfType route is in a stage's spawn list. */
    @Test
    public void everyStageOfTheTablesHasAFileWithGroundAndObjects() {
        int[] types = {0, 1, 2, 3, 9, 12, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 28, 29, 30, 31, 32, 33,
            34, 35, 36, 38, 39, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 57, 60, 62, 63, 64, 65, 66,
            67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 78, 80, 81, 82, 83, 84, 85, 86, 87, 88, 91, 92, 93, 125,
            135, 145};
        boolean[] met = new boolean[256];
        int emeralds = 0;
        for (int w = 0; w < 7; w++) {
            // Worlds 0 to 5 have three stages and world 6 has one, 19 in all. Each stage must
            // start the hero on a solid pixel with a free pixel just above it.
            for (int s = 0; s < (w == 6 ? 1 : 3); s++) {
                g.worldIndex = w;
                g.stageIndex = s;
                g.loadStage();
                assertEquals(s, g.stageNumber);
                assertTrue("stage " + w + s, g.isSolid(GameCanvas.getPlayerX(), GameCanvas.getPlayerY()));
                assertFalse(g.isSolid(GameCanvas.getPlayerX(), GameCanvas.getPlayerY() - 1));
                for (int[] row : g.spawnList) {
                    met[row[1]] = true;
                    emeralds += row[1] == 47 ? 1 : 0;
                }
            }
        }
        String missed = "";
        for (int t : types) {
            missed += met[t] ? "" : " " + t;
        }
        assertEquals("types in no spawn list:", "", missed);
        // Six emeralds (type 47) in one playthrough give the ending's six-emerald path.
        assertEquals(6, emeralds);
    }

    @Test
    public void tileQueries() {
        load(STAGE);
        assertTrue(g.isSolid(20, 20));    // tile 7
        assertFalse(g.isSolid(70, 40));   // tile 64, passable
        assertFalse(g.isSolid(40, 10));   // empty
        assertFalse(g.isSolid(-1, 60));   // outside
        // At x 20 the D and # column is solid from y 16 down. Searching up 32 from y 40 reaches
        // its top at 16, but with range 16 the top is out of reach and y stays 40.
        assertEquals(16, g.findGroundY(20, 40, 32));  // up out of the column to its top
        assertEquals(40, g.findGroundY(20, 40, 16));  // column top out of range
        // At x 40 (column 2) row 2 is empty and the floor starts at y 48, exactly 8 below 40.
        assertEquals(48, g.findGroundY(40, 40, 8));   // down onto the floor
        assertEquals(20, g.findGroundY(40, 20, 8));   // nothing in range
        assertTrue(g.hitsWall(12, 48, 4, 8, 1));      // wall at x 16..31
        assertFalse(g.hitsWall(40, 48, 4, 8, 1));
        // The map ends at x 95 (6 tiles × 16), so a box reaching past it counts as a wall.
        assertTrue(g.hitsWall(92, 48, 4, 8, 1));      // no ground past x 95
    }

    @Test
    public void cameraFollowsTheHeroWithinTheMap() {
        load(STAGE);
        assertEquals(24, GameCanvas.viewOrigin[0]);           // 40 - 16
        assertEquals(12, GameCanvas.viewOrigin[1]);           // feet 48 - 20 - 16
        GameCanvas.playerState[0] = 500 << 8;
        GameCanvas.playerState[1] = 500 << 8;
        g.updateView();
        // Far outside the map the view is clamped to map size minus view size in each axis.
        assertEquals(96 - 32, GameCanvas.viewOrigin[0]);
        assertEquals(64 - 32, GameCanvas.viewOrigin[1]);
        GameCanvas.playerState[0] = 0;
        GameCanvas.cameraLocked = true;
        g.updateView();
        assertEquals(64, GameCanvas.viewOrigin[0]);
        GameCanvas.cameraLocked = false;
        g.stageMode = 1;
        g.stageKind = 3;
        g.updateView();
        assertEquals(32, GameCanvas.viewOrigin[1]);           // an auto-scrolled view never goes down
        for (int i = 0; i < 32; i++) {
            // exitOpen stays false through 32 scroll steps and is set by the 33rd, by which point
            // the view has reached y 0.
            g.updateAutoScroll();
        }
        assertFalse(g.exitOpen);
        g.updateAutoScroll();
        assertEquals(0, GameCanvas.viewOrigin[1]);
        assertTrue(g.exitOpen);
        g.targetX = 40;                                       // a respawn at the start: the view goes back down
        g.targetY = 48;
        g.playerDead = true;
        g.deathTimer = 91;
        g.updateHeroDeath();
        assertEquals(12, GameCanvas.viewOrigin[1]);
    }

    @Test
    public void layersDrawSolidAndEmptyTilesApart() {
        load(STAGE);
        GameCanvas.viewOrigin[0] = GameCanvas.viewOrigin[1] = 0;
        // The image holds the viewTop band above 32 map rows, so map pixel y is drawn at image y
        // viewTop + y.
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(48, 32 + GameCanvas.viewTop);
        GameCanvas.graphics = screen.getGraphics();
        GameCanvas.viewWidth = 48;
        SpriteDrawer.drawLayers(GameCanvas.graphics, GameCanvas.mapLayers[0], GameCanvas.mapLayers[1], true);
        int[] px = new int[3];
        int top = GameCanvas.viewTop;
        screen.getRGB(px, 0, 1, 40, top + 8, 1, 1);    // empty tile: sky
        screen.getRGB(px, 1, 1, 24, top + 8, 1, 1);    // back tile 64
        screen.getRGB(px, 2, 1, 24, top + 24, 1, 1);   // solid tile 7
        assertTrue(px[0] != px[1] && px[1] != px[2] && px[0] != px[2]);
    }

    void moveSprites() throws Exception {
        // moveSprites is fetched by reflection and made accessible because the test cannot call it
        // directly.
        Method m = ActorSprite.class.getDeclaredMethod("moveSprites");
        m.setAccessible(true);
        m.invoke(g);
    }

    @Test
    public void rowsSpawnOnceAndClearedRowsStayGone() throws Exception {
        // The map is 100 tiles (1600 pixels) wide with two type 10 rows at x 20 and x 900, so a
        // 32-pixel view holds only one of them at a time.
        load("size 100 4\nstart 8 48\no 10 20 20 0 0\no 10 900 20 0 0\n");
        GameCanvas.viewHeight = 64;
        g.spawnObjects();
        // The second spawn pass adds nothing, because a row already live in a slot is not spawned
        // again.
        g.spawnObjects();
        assertEquals(1, g.activeObjectCount);
        assertTrue(g.slotActive[0] && !g.slotActive[1]);
        int[] row = g.findObjects(10, -1)[0];
        assertEquals(0, row[20]);
        assertEquals(0, row[22]);
        GameCanvas.viewOrigin[0] = 880;                        // row 0 leaves, row 1 enters
        moveSprites();
        // After moveSprites and a spawn pass with the view at 880..911, row 0 at x 20 is out and
        // row 1 at x 900 is in.
        g.spawnObjects();
        assertFalse(g.slotActive[0]);
        assertEquals(900, g.findObjects(10, -1)[0][2]);
        assertEquals(1, g.activeObjectCount);
        g.findObjects(10, -1)[0][0] = 0;                       // row 1 dies
        moveSprites();
        // Zeroing field 0 kills the object, and moveSprites then marks its row cleared and lowers
        // the active count. The spawn passes that follow skip that row even once the view moves
        // away and back.
        assertTrue(g.slotCleared[1]);
        assertEquals(0, g.activeObjectCount);
        g.spawnObjects();
        assertEquals(0, g.activeObjectCount);
        GameCanvas.viewOrigin[0] = 0;                          // row 0 comes back, row 1 stays gone
        g.spawnObjects();
        assertEquals(20, g.findObjects(10, -1)[0][2]);
        assertEquals(1, g.activeObjectCount);
    }
}
