/*
 * Steps the rules frame by frame on a second ActorSprite built beside the running MIDlet's, with
 * its own SoundPlayer. Its private updateState is called through reflection, so a frame runs only
 * when the test asks for one. The tests share this object and GameCanvas's static hero fields.
 * stage() therefore rebuilds a one-object table and settles the hero on the block before each
 * test. hit() imitates an object's hurt by calling onHit, then applyHit, then one frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Rules of play on a second ActorSprite that the test steps itself (updateState in state 2),
 * while the MIDlet's own canvas waits in its menus. The hero stands on a type-83 block.
 */
public class HeroRulesTest {
    static ActorSprite g;
    static Method updateState;

    @BeforeClass
    public static void startMidlet() throws Exception {
        MidletHarness.start();
        g = new ActorSprite(MIDletBridge.getCurrentMIDlet(), -1);
        g.soundPlayer = new SoundPlayer(g);
        updateState = ActorSprite.class.getDeclaredMethod("updateState");
        // updateState is not public; setAccessible lets invoke reach it.
        updateState.setAccessible(true);
    }

    @AfterClass
    public static void stop() throws Exception {
        MidletHarness.stop();
    }

    /** Hero standing at (100, 100) on a 16x16 block, 3 lives, in play. */
    @Before
    public void stage() throws Exception {
        g.gameState = 2;
        GameCanvas.viewOrigin[0] = GameCanvas.viewOrigin[1] = 0;
        // row[24] is the live flag that put sets, so clearing it empties every row left by the
        // last test.
        for (int[] row : g.objects) {
            row[24] = 0;
        }
        g.activeObjectCount = 0;
        // A block centred at y 116 with a half height of 16 has its top at 100, where the hero
        // falling from 90 must settle within 20 frames.
        put(83, 100, 116, 1);
        GameCanvas.playerState[0] = 100 << 8;
        GameCanvas.playerState[1] = 90 << 8;
        g.lives = 3;
        g.heroStage = -1;
        frames(20);
        assertEquals(100, GameCanvas.getPlayerY());
    }

    static int[] put(int type, int x, int y, int slot) {
        // Rows are taken in order from activeObjectCount, which stage() resets to 0.
        int[] row = g.objects[g.activeObjectCount++];
        java.util.Arrays.fill(row, 0);
        row[0] = 1;
        row[1] = type;
        row[2] = row[6] = row[8] = x;
        row[3] = row[7] = row[9] = y;
        row[20] = row[22] = slot;
        row[24] = 1;
        g.slotActive[slot] = true;
        return row;
    }

    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            updateState.invoke(g);
        }
    }

    /** A hurt as an object routine gives it: onHit in the pass, applyHit after it. */
    static void hit() throws Exception {
        g.onHit();
        g.applyHit();
        frames(1);
    }

    @Test
    public void sweepGivesTheSideTheHeroCameFrom() {
        // hero box 12x20 half, object 16x16 half at (0, 0)
        assertEquals(-1, GameCanvas.sweepTest(0, -60, 0, -60, 12, 20, 0, 0, 0, 0, 16, 16));
        assertEquals(0, GameCanvas.sweepTest(0, -36, 0, -37, 12, 20, 0, 0, 0, 0, 16, 16));
        assertEquals(1, GameCanvas.sweepTest(-27, 0, -29, 0, 12, 20, 0, 0, 0, 0, 16, 16));
        assertEquals(2, GameCanvas.sweepTest(27, 0, 29, 0, 12, 20, 0, 0, 0, 0, 16, 16));
        assertEquals(3, GameCanvas.sweepTest(0, 35, 0, 37, 12, 20, 0, 0, 0, 0, 16, 16));
        assertEquals(4, GameCanvas.sweepTest(0, 5, 0, 4, 12, 20, 0, 0, 0, 0, 16, 16));
    }

    @Test
    public void heroStaysOnThePlatformAndLeavesItWithAJump() throws Exception {
        assertTrue(g.heroOnObject && GameCanvas.grounded);
        frames(30);
        assertEquals(100, GameCanvas.getPlayerY());
        assertTrue(g.heroOnObject);
        // keyDown[0] held for three frames makes the jump; the hero then lands back on the same
        // block within 60 frames.
        g.keyDown[0] = true;
        frames(3);
        g.keyDown[0] = false;
        assertTrue(GameCanvas.getPlayerY() < 95);
        assertFalse(g.heroOnObject);
        frames(60);
        assertEquals(100, GameCanvas.getPlayerY());
        assertTrue(g.heroOnObject);
    }

    @Test
    public void hurtTakesTheRingsThenTheLife() throws Exception {
        g.coins = 5;
        hit();
        assertTrue(g.hurt && g.invincible);
        assertEquals(0, g.coins);
        assertTrue(GameCanvas.playerState[5] < 0);
        int[] enemy = new int[25];
        enemy[0] = 1;
        enemy[2] = GameCanvas.getPlayerX();
        enemy[3] = GameCanvas.getPlayerY() - 10;
        // Touching an enemy during the blink must neither hurt the hero nor destroy the enemy,
        // whose row[0] stays 1.
        assertFalse("the blink after a hurt destroys no enemy", g.checkActorHit(enemy));
        assertEquals(1, enemy[0]);
        // This second hit lands while the hero is invincible and does nothing. After 130 frames
        // the blink is over, and with no rings left the third hit kills.
        hit();
        assertFalse(g.playerDead);
        frames(130);
        assertFalse(g.invincible);
        hit();
        assertTrue(g.playerDead);
        assertEquals(2, g.lives);
    }

    @Test
    public void ringsGiveALifeAt100And300() throws Exception {
        // 99 + 2 rings crosses 100 and gives one life; the third ring (102) gives none; 299 + 1
        // reaches 300 and gives another.
        g.coins = 99;
        put(0, 100, 88, 2);
        put(0, 100, 88, 3);
        frames(1);
        assertEquals(101, g.coins);
        assertEquals(4, g.lives);
        put(0, 100, 88, 4);
        frames(1);
        assertEquals(4, g.lives);
        g.coins = 299;
        put(0, 100, 88, 5);
        frames(1);
        assertEquals(5, g.lives);
    }

    @Test
    public void timeUpTakesALifeAndRespawnsAtTheCheckpoint() throws Exception {
        // targetX and targetY are the checkpoint; the hero stands 10 px away, so a respawn at x
        // 100 shows it came from there.
        g.targetX = 100;
        g.targetY = 100;
        GameCanvas.playerState[0] = 110 << 8;
        g.coins = 7;
        g.clockMinutes = 9;
        g.clockSeconds = 59;
        g.frameCounter = 54;
        // 9 min 59 s at frame 54 is set so that the very next frame ends the time.
        frames(1);
        assertTrue(g.playerDead);
        assertEquals(2, g.lives);
        frames(100);
        assertFalse(g.playerDead);
        assertEquals(100, GameCanvas.getPlayerX());
        assertEquals(0, g.coins);
        assertEquals(0, g.clockMinutes);
    }

    @Test
    public void lastLifeLostIsGameOverThenTheStageSelect() throws Exception {
        g.lives = 1;
        hit();
        assertTrue(g.gameOver && g.playerDead);
        // 160 frames cover the game-over pause before the return to stage select, state 3.
        frames(160);
        assertEquals(3, g.gameState);
    }
}
