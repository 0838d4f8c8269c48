/*
 * Drives single object types on the live loop of stage 0-0. play() holds the loop, reloads the
 * stage, empties the object, effect and slot tables, and puts the hero down. Each test adds rows
 * with put, lets the loop run some frames with run, then checks row fields, game counters or
 * screen colours. Placeholder images are flat colours, so comparing colour(id) with pixel at a
 * world point tells which image was drawn there. hold and run keep the loop paused between checks,
 * so every read sees a finished frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * Object types run by the game loop: rows put into the object table of stage 0-0 next to the
 * hero, updated by moveSprites (updateObjectOfType) and drawn by paintScene (drawObjectOfType).
 */
public class ObjectTypesTest {
    static ActorSprite g;
    /**
     * Feet y at which the hero is put on the ground of stage 0-0.
     */
    static final int GROUND = 272;

    @BeforeClass
    public static void start() throws Exception {
        g = MidletHarness.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        MidletHarness.stop();
    }

    /** Stage 0-0 in play with no objects; the hero stands at x on the ground, not attacking. */
    @Before
    public void play() throws Exception {
        // Paused first, so the loop does not run on the tables while they are rebuilt.
        hold();
        g.worldIndex = g.stageIndex = 0;
        g.loadStage();
        for (int i = 0; i < g.objects.length; i++) {
            g.objects[i][24] = 0;
        }
        for (int i = 0; i < 256; i++) {
            g.slotCleared[i] = true;
        }
        for (int i = 0; i < g.effects.length; i++) {
            g.effects[i][0] = 0;
        }
        g.activeObjectCount = 0;
        g.timerFrozen = false;
        g.gameState = 2;
        g.playerDead = false;
        g.lives = 3;
        hero(160, GROUND, false);
        // Only images that are still missing and have a resource under /img/ are loaded; the rest
        // stay null.
        for (int i = 0; i < GameCanvas.sprites.length; i++) {
            if (GameCanvas.sprites[i] == null && getClass().getResource("/img/" + i + ".png") != null) {
                GameCanvas.sprites[i] = Image.createImage("/img/" + i + ".png");
            }
        }
    }

    static void hero(int x, int feetY, boolean attacking) {
        GameCanvas.playerState[0] = x << 8;
        GameCanvas.playerState[1] = feetY << 8;
        // Indices 5 and 10 are zeroed, so nothing the last test put in them carries over.
        GameCanvas.playerState[5] = GameCanvas.playerState[10] = 0;
        GameCanvas.lastPosition[0] = x;
        GameCanvas.lastPosition[1] = feetY;
        // attacking sets both jumping and dragging, the state in which the hero beats enemies and
        // breaks boxes in these tests.
        GameCanvas.jumping = GameCanvas.dragging = attacking;
    }

    /** A live row of the given type; its spawn slot is 200 + its index. */
    static int[] put(int type, int x, int y, int variant, int... fields) {
        int i = g.activeObjectCount++;
        int[] row = g.objects[i];
        java.util.Arrays.fill(row, 0);
        row[0] = 1;
        row[1] = type;
        row[2] = row[6] = row[8] = x;
        row[3] = row[7] = row[9] = y;
        row[4] = variant;
        row[20] = row[22] = 200 + i;
        row[24] = 1;
        // fields are index/value pairs applied last, so they can override the defaults. For
        // example, put(135, 240, 200, 0, 14, 2, 0, 8) sets row[14] = 2 and row[0] = 8.
        for (int k = 0; k < fields.length; k += 2) {
            row[fields[k]] = fields[k + 1];
        }
        g.slotActive[row[20]] = true;
        return row;
    }

    /** Lets the loop run n gameplay frames, then holds it (the last frame painted). */
    static void run(int n) throws Exception {
        final int end = g.frameCounter + n;
        GameCanvas.paused = false;
        // Allows 400 ms per frame plus 10 s, and also ends if play leaves state 2, as when a stage
        // is cleared.
        MidletHarness.waitFor(n + " frames", 400L * n + 10000, () -> g.frameCounter >= end || g.gameState != 2);
        hold();
    }

    /** Pauses the loop and waits until a whole loop pass, update and paint, has seen the pause. */
    static void hold() throws Exception {
        GameCanvas.paused = true;
        final int painted = g.paintCount;
        // Two paints are needed: the first may have begun before the pause was seen, while the
        // second is a whole pass under it.
        MidletHarness.waitFor("a paused frame", 10000, () -> g.paintCount >= painted + 2);
    }

    static int effects(int kind) {
        int n = 0;
        for (int i = 0; i < g.effects.length; i++) {
            // effects[i][0] holds each effect's kind; play() clears it to 0.
            n += g.effects[i][0] == kind ? 1 : 0;
        }
        return n;
    }

    static boolean inView(int x, int y) {
        // viewOrigin is the world point at the view's top left, and the view spans viewWidth by
        // viewHeight from it.
        return x >= GameCanvas.viewOrigin[0] && x < GameCanvas.viewOrigin[0] + GameCanvas.viewWidth
                && y >= GameCanvas.viewOrigin[1] && y < GameCanvas.viewOrigin[1] + GameCanvas.viewHeight;
    }

    /** The colour of the screen at a world point. */
    static int pixel(int x, int y) {
        MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] px = new int[1];
        // Converts world to screen: subtract the view origin, add half the spare width when the
        // screen is wider than the view (240 wide with a 200 view adds 20), and shift down by
        // viewTop.
        int sx = x - GameCanvas.viewOrigin[0] + Math.max(0, GameCanvas.screenWidth - GameCanvas.viewWidth >> 1);
        screen.getRGB(px, 0, 1, sx, y - GameCanvas.viewOrigin[1] + GameCanvas.viewTop, 1, 1);
        return px[0] & 0xffffff;
    }

    /** The flat colour of placeholder image id. */
    static int colour(int id) {
        // Each channel is 40 plus id times a constant mod 200, so it lies between 40 and 239; for
        // example, id 1 gives 107, 171, 69.
        return 40 + id * 67 % 200 << 16 | 40 + id * 131 % 200 << 8 | 40 + id * 29 % 200;
    }

    @Test
    public void armBossComesDownFightsIsBeatenAndFliesOff() throws Exception {
        int[] boss = put(125, 400, 200, 0);
        hero(240, GROUND, false);
        // keyDown[4] is held for 150 frames while the boss comes down, and the hero runs right.
        g.keyDown[4] = true;
        run(150);
        g.keyDown[4] = false;
        assertEquals("it came down and fights", 2, boss[14]);
        assertEquals(2, g.ready);
        assertTrue(GameCanvas.cameraLocked);
        assertTrue("the locked view shows the boss and the hero that ran right", inView(boss[2], boss[3])
                && inView(GameCanvas.getPlayerX() + 12, GameCanvas.getPlayerY() - 20));
        assertEquals("drawBoss draws its body", colour(120), pixel(boss[2], boss[3]));
        int score = g.score;
        // Each pass sets the hero 24 above the boss and lets it fall for 34 frames; up to 20 drops
        // are allowed to land the 8 hits.
        for (int drop = 0; drop < 20 && boss[14] == 2; drop++) {
            hero(boss[2], boss[3] - 24, false);
            run(34);
        }
        assertEquals("the hero's stomps take its 8 hits", 3, boss[14]);
        assertEquals(score + 1000, g.score);
        // 125 more frames let the beaten boss fly off and unlock the camera.
        run(125);
        assertEquals("it flies off", 4, boss[14]);
        assertTrue(!GameCanvas.cameraLocked && g.kind >= 8);
    }

    @Test
    public void shootingBossFires() throws Exception {
        // row[14] = 2 is the fighting phase, as the arm boss's test reads it.
        put(135, 240, 200, 0, 14, 2, 0, 8);
        run(70);
        assertTrue("it fired", effects(10) > 0);
        assertTrue(g.kind == 5 || g.kind == 6);
    }

    @Test
    public void arenaBossIsBeatenAndClearsTheStage() throws Exception {
        int[] arena = put(145, 300, 200, 0);
        run(2);
        assertEquals(8, arena[0]);
        // The test puts row[0] back to 1, then places an attacking hero 10 below the arena's
        // centre for the hit.
        arena[0] = 1;
        hero(300, 200 + 10, true);
        run(2);
        assertTrue("beaten: the boss flies off", g.exitTimer >= 100);
        hero(160, GROUND, false);
        // 110 frames let exitTimer pass 200, after which the next stage is loaded.
        run(110);
        assertTrue("the arena ran out", g.exitTimer > 200);
        assertEquals("and finish() went on to the next stage", 1, g.stageIndex);
    }

    @Test
    public void enemiesAreBeatenByAnAttackingHeroAndFireShotsThatAreSpentOnTheHero() throws Exception {
        int[] flyer = put(87, 100, 200, 0, 12, 10000, 13, 20000);
        int[] turret = put(51, 230, 230, 0, 14, 6, 5, 12, 17, 230);
        int score = g.score;
        run(3);
        assertTrue("the flyer moves", flyer[2] < 100);
        assertEquals("the flyer is drawn by drawEffectSprite", colour(87), pixel(flyer[2], flyer[3] - 8));
        assertEquals("the turret fired", 1, effects(10));
        // The attacking hero is set 10 below wherever the flyer has moved to, so the two overlap.
        hero(flyer[2], flyer[3] + 10, true);
        run(2);
        assertEquals("beaten", score + 100, g.score);
        // Either the row is no longer live, or it has turned into another type.
        assertTrue("and gone", flyer[24] == 0 || flyer[1] != 87);
        hero(160, GROUND, false);
        // A kind-12 shot at the hero's height; within 20 frames it must reach the hero and be
        // removed.
        g.spawnProjectile(12, 200, GROUND - 20, 270, 300, 0);
        run(20);
        assertEquals("the shot met the hero and is spent", 0, effects(12));
    }

    @Test
    public void brokenBoxGivesRingsAndTheBonusRaisesTheUpgradeLevel() throws Exception {
        int[] box = put(43, 100, GROUND - 20, 1);
        int[] bonus = put(47, 200, GROUND - 20, 0);
        int coins = g.coins;
        // The attacking hero stands under the box, 20 px below its centre.
        hero(100, GROUND, true);
        run(2);
        assertEquals("broken", 0, box[4]);
        assertEquals("ten rings", coins + 10, g.coins);
        assertEquals("its content rises", 1, effects(2));
        assertEquals("the bonus is drawn", colour(47), pixel(200, GROUND - 20));
        int level = g.upgradeLevel;
        hero(200, GROUND, false);
        run(2);
        assertEquals(level + 1, g.upgradeLevel);
        assertTrue(bonus[24] == 0);
    }

    @Test
    public void buttonPostAndGridPlatformCarryTheHero() throws Exception {
        // The hero comes down 1 px into each top and is set on it.
        int[] button = put(81, 160, GROUND - 4, 7);
        hero(160, GROUND - 7, false);
        run(1);
        assertTrue("pressed", g.switchOn[7] && g.switchUsed[7] && button[15] == 1);
        assertEquals(GROUND - 8, GameCanvas.playerState[1] >> 8);
        put(84, 300, GROUND - 40, 0);
        hero(300, GROUND - 55, false);
        run(1);
        // The post's top is 16 above its centre: 272 - 40 - 16 = 216.
        assertEquals("on the post", GROUND - 56, GameCanvas.playerState[1] >> 8);
        int[] grid = put(72, 60, GROUND - 80, 1);
        hero(60, GROUND - 87, false);
        run(1);
        // The platform's top is 8 above its centre.
        assertEquals("on the type-72 platform", GROUND - 88, GameCanvas.playerState[1] >> 8);
        run(5);
        assertTrue("which rises as type 73 does", grid[3] < GROUND - 80 && grid[5] > 1);
        // Variant 16's lowest of three rising platforms: the hero on it stays on it, and rides up.
        put(73, 220, 200, 16);
        hero(220, 190, false);
        run(5);
        assertTrue("on the cycling platform", g.heroOnObject && GameCanvas.getPlayerY() < 190);
    }

    /** Variant 39 of type 83 rises toward targetY and stops under a solid tile, below its bottom. */
    @Test
    public void risingBlockStopsUnderTheTileAboveIt() throws Exception {
        // One solid tile is set in the map above the block's path, with targetY 40 higher still,
        // so only the tile can stop the block.
        g.stageTiles[4][10] = 1;
        int[] block = put(83, 168, 94, 39);
        g.targetY = 40;
        run(5);
        assertEquals(96, block[3]);
    }

    /** The type-60 bar of variant 38 turns about its pivot and is drawn there. */
    @Test
    public void barOfVariant38TurnsAndIsDrawn() throws Exception {
        int[] bar = put(60, 60, 100, 38);
        run(3);
        // Fields 16 and 17 start at 0 from put, so a change in either shows the turn.
        assertTrue("turned", bar[16] != 0 || bar[17] != 0);
        assertEquals("drawn", colour(60), pixel(60, 100));
    }

    @Test
    public void bubbleMakerBlowsBubblesAndTheFlapIsDrawn() throws Exception {
        put(85, 200, GROUND - 8, 0);
        put(25, 200, GROUND - 40, 0);
        // 300 frames give the bubble maker time to blow at least one bubble.
        run(300);
        int bubbles = 0;
        for (int i = 0; i < g.particles.length; i++) {
            // particles[i][0] is nonzero for a live particle.
            bubbles += g.particles[i][0] != 0 ? 1 : 0;
        }
        assertTrue("updateBubbleMaker blew bubbles", bubbles > 0);
        assertEquals("drawFlapOrBlock draws the flap", colour(25), pixel(200, GROUND - 40));
    }

    /** Variant 53 fires a type-16 shot down every 150 frames; the hero under it meets the shot. */
    @Test
    public void timedShooterFiresAShotThatMeetsTheHero() throws Exception {
        put(75, 160, GROUND - 80, 53);
        // The shooter sits 80 above the hero's feet and fires on its first frame.
        run(1);
        assertEquals("spawnTimedEffect fired", 1, effects(16));
        // Rings are set before the shot lands; losing all of them shows the hurt.
        g.coins = 5;
        run(30);
        assertEquals("the shot met the hero and is spent", 0, effects(16));
        assertTrue("and hurt it", g.coins == 0 && g.invincible);
    }

    /** The type-53 carrier lifts the hero that walks into it, takes it along its route and lets go. */
    @Test
    public void carrierTakesTheHeroAlongItsRoute() throws Exception {
        // The route of waypoint 0 runs from (240, 200) to (300, 200), and 300 is where the hero is
        // let go.
        g.waypoints[0] = new int[] {240, 200, 300, 200};
        int[] carrier = put(53, 200, GROUND + 8, 0);
        boolean carried = false;
        // The loop ends once the hero has been carried and carrier[5] is back at 0, or after 200
        // frames.
        for (int i = 0; i < 200 && !(carried && carrier[5] == 0); i++) {
            if (carrier[5] == 0) {
                // While carrier[5] is 0, the hero is pushed right into the carrier with 512 in
                // indices 3 and 10.
                GameCanvas.playerState[3] = GameCanvas.playerState[10] = 512;
            }
            run(1);
            // Carried means input is locked with the hero more than 20 px above the ground.
            carried |= GameCanvas.inputLocked && GameCanvas.getPlayerY() < GROUND - 20;
        }
        assertTrue("lifted into the carrier", carried);
        assertEquals("let go at the route's end", 300, GameCanvas.getPlayerX());
        assertTrue(!GameCanvas.inputLocked && !GameCanvas.cameraLocked);
        run(40);
        assertEquals("then falls back to the ground with its own box", GROUND, GameCanvas.getPlayerY());
        assertTrue(!GameCanvas.dragging);
    }

    /** Boss kind 7's overlay, and the draws of types 20 (blocks of world 3, sheet 21), 54, 92, 23 and 71. */
    @Test
    public void bossOverlayBlocksLiftMarkersAndSeesawAreDrawn() throws Exception {
        // ready 2 and kind 7 make the boss overlay draw; both are put back to 0 at the end.
        g.ready = 2;
        g.kind = 7;
        g.worldNumber = 3;
        put(120, 60, 150, 0);
        int[] blocks = put(20, 90, 200, 0);
        int[] lift = put(54, 120, 170, 1);
        int[] marker = put(92, 200, 180, 0);
        int[] seesaw = put(23, 250, 230, 0);
        int[] effect = put(71, 120, 250, 0);
        run(2);
        assertEquals("drawBossOverlay", colour(147), pixel(60, 150));
        // In world 3 the blocks use image 21 and are drawn 24 left of the row's x.
        assertEquals("drawFallingBlocks", colour(21), pixel(blocks[2] - 24, blocks[3]));
        assertEquals("drawLiftPlatform", colour(54), pixel(lift[2], lift[3]));
        assertEquals("drawSceneMarkersTop", colour(92), pixel(marker[2], marker[3] - 28));
        assertEquals("drawSprite", colour(23), pixel(seesaw[2], seesaw[3] - 16));
        assertEquals("drawEffectSprite", colour(71), pixel(effect[2], effect[3]));
        run(30);
        assertEquals("the markers in the other half of their cycle", colour(92), pixel(marker[2], marker[3] - 28));
        g.ready = g.kind = 0;
    }

    /** The hero's frames: 0 stand, 1-3 run, 4 jump, 5 hurt, 6 dead, each its own grey here. */
    @Test
    public void heroFrameFollowsStandingRunningJumpingHurtAndDead() throws Exception {
        Image sheet = Image.createImage(9 * 32, 48);
        javax.microedition.lcdui.Graphics pen = sheet.getGraphics();
        for (int f = 0; f < 9; f++) {
            pen.setColor(0x101010 * (f + 2));
            pen.fillRect(f * 32, 0, 32, 48);
        }
        GameCanvas.heroImage = sheet;
        // Reads the pixel 24 above the feet and undoes the grey: frame 4's 0x606060 / 0x101010 =
        // 6, minus 2 gives 4.
        java.util.function.IntSupplier drawn = () -> pixel(GameCanvas.getPlayerX(), GameCanvas.getPlayerY() - 24) / 0x101010 - 2;
        try {
            run(1);
            assertEquals("standing", 0, drawn.getAsInt());
            // 2048 in index 10 makes the hero run for the next frame.
            GameCanvas.playerState[10] = 2048;
            run(1);
            assertTrue("running", drawn.getAsInt() >= 1 && drawn.getAsInt() <= 3);
            // Feet 100 above the ground, so the frame drawn is the airborne one.
            hero(160, GROUND - 100, false);
            run(1);
            assertEquals("jumping", 4, drawn.getAsInt());
            g.hurt = true;
            run(1);
            assertEquals("hurt", 5, drawn.getAsInt());
            g.killHero();
            run(1);
            assertEquals("dead", 6, drawn.getAsInt());
        } finally {
            // Put back even when an assert fails, so later tests draw the usual hero.
            GameCanvas.heroImage = null;
        }
    }
}
