/*
 * Plays the hero on the MIDlet's own loop, started once for the whole class. Before each test,
 * play() re-enters play from stage select, swaps in the small STAGE map and waits for the hero to
 * stand at (40, 96) with 3 lives. Tests then hold or tap keys and poll the hero's position, flags
 * and counters until they reach the expected values. All tests share the static game and
 * GameCanvas's static hero state, so each relies on play() to reset it. waitSaved reads the stored
 * progress through a second ActorSprite.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The hero's play through the running MIDlet and its key events, on a small stage: ground from
 * x 0 to 480 at feet y 96, rings at x 70 and 80, a block (type 83) at x 140.
 */
public class HeroPlayTest {
    /**
     * Two solid rows at the bottom of the 30 by 8 map form the ground; each o line is an object
     * given by type, x and y first.
     */
    static final String STAGE = "size 30 8\nstart 40 96\nfront\n|\n|\n|\n|\n|\n|\n"
            + "|##############################\n|##############################\n"
            + "o 0 70 88 0 0\no 0 80 88 0 0\no 83 140 80 0 0\n";
    static ActorSprite game;

    @BeforeClass
    public static void start() throws Exception {
        game = MidletHarness.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        MidletHarness.stop();
    }

    /** From the stage select, FIRE starts play; then the small stage replaces the loaded one. */
    @Before
    public void play() throws Exception {
        // Set directly, so every test starts from stage select whatever screen the previous test
        // left.
        game.gameState = 3;
        MidletHarness.waitFor("stage select", 10000, () -> game.gameState == 3);
        GameSteps.tap(game, Canvas.FIRE);
        MidletHarness.waitFor("play", 10000, () -> game.gameState == 2);
        game.readStage(new ByteArrayInputStream(STAGE.getBytes()));
        // With -1 here, the wait below cannot end on a stale value; it holds until heroStage is
        // non-negative again.
        game.heroStage = -1;
        game.lives = 3;
        MidletHarness.waitFor("the hero on the ground", 10000,
                () -> game.heroStage >= 0 && GameCanvas.grounded && GameCanvas.getPlayerX() == 40 && GameCanvas.getPlayerY() == 96);
    }

    @Test
    public void heroRunsAndJumpsOnTheTiles() throws Exception {
        MidletHarness.press(game.getKeyCode(Canvas.FIRE));
        // FIRE is held rather than tapped, so the jump rises above y 70, 26 px over the ground at
        // 96.
        MidletHarness.waitFor("a jump", 10000, () -> GameCanvas.getPlayerY() < 70);
        MidletHarness.release(game.getKeyCode(Canvas.FIRE));
        MidletHarness.waitFor("the landing", 10000, () -> GameCanvas.grounded && GameCanvas.getPlayerY() == 96);
        MidletHarness.press(game.getKeyCode(Canvas.LEFT));
        MidletHarness.waitFor("a run to the left", 10000, () -> GameCanvas.getPlayerX() < 35);
        MidletHarness.release(game.getKeyCode(Canvas.LEFT));
        assertEquals(96, GameCanvas.getPlayerY());
        MidletHarness.press(game.getKeyCode(Canvas.DOWN));
        MidletHarness.waitFor("a crouch on Down", 10000, () -> GameCanvas.crouching);
        MidletHarness.release(game.getKeyCode(Canvas.DOWN));
    }

    /** The map's left side is a wall: the hero stops at it instead of falling out of the stage. */
    @Test
    public void mapSideStopsTheHero() throws Exception {
        MidletHarness.press(game.getKeyCode(Canvas.LEFT));
        // 12 is the hero's half width against the map's edge at x 0; the sleep then shows the hero
        // stays there and loses no life.
        MidletHarness.waitFor("the map's side", 10000, () -> GameCanvas.getPlayerX() <= 12);
        Thread.sleep(500);
        MidletHarness.release(game.getKeyCode(Canvas.LEFT));
        assertEquals(12, GameCanvas.getPlayerX());
        assertEquals(3, game.lives);
    }

    @Test
    public void heroPicksUpRingsAndStopsAtTheBlock() throws Exception {
        MidletHarness.press(game.getKeyCode(Canvas.RIGHT));
        // 112 = 140 - 16 - 12, the block's half width and the hero's, so the hero's right side
        // meets the block's left side; the rings at 70 and 80 lie on the way.
        MidletHarness.waitFor("the block", 10000, () -> GameCanvas.getPlayerX() == 140 - 16 - 12 && game.pushing);
        MidletHarness.release(game.getKeyCode(Canvas.RIGHT));
        assertEquals(2, game.coins);
    }

    @Test
    public void clockRunsAndTheHudAndHeroAreDrawn() throws Exception {
        MidletHarness.waitFor("a clock second", 10000, () -> game.clockSeconds >= 1);
        // Read until a whole frame is on screen: the loop may be halfway through drawing one.
        MidletHarness.waitFor("the hero and the status bar text on screen", 10000, () -> {
            // The emulator's display image is read directly; only a wholly drawn frame passes both
            // thresholds below.
            BufferedImage screen = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
            int hero = 0, bar = 0;
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 320; y++) {
                    int rgb = screen.getRGB(x, y) & 0xffffff;
                    hero += rgb == 0x2850e6 ? 1 : 0;
                    // Only rows above viewTop count toward the bar, so white pixels in the play
                    // area do not.
                    bar += y < GameCanvas.viewTop && rgb == 0xffffff ? 1 : 0;
                }
            }
            return hero > 500 && bar > 20;
        });
    }

    @Test
    public void fallingOutLosesALifeAndTheHeroComesBack() throws Exception {
        // x 600 is past the end of the ground at 480, so the hero falls out of the stage.
        GameCanvas.playerState[0] = 600 << 8;
        MidletHarness.waitFor("a death", 10000, () -> game.playerDead);
        assertEquals(2, game.lives);
        MidletHarness.waitFor("the respawn", 10000, () -> !game.playerDead && GameCanvas.getPlayerX() == 40);
    }

    /** The goal (type 44) at x 60: the hero runs past it, the next stage starts and is saved. */
    @Test
    public void goalClearsTheStageAndTheNextIsSaved() throws Exception {
        game.readStage(new ByteArrayInputStream((STAGE + "o 44 60 88 0 0\n").getBytes()));
        // Three stages per world, so stage 2 wraps to 0.
        int next = (game.stageIndex + 1) % 3;
        MidletHarness.press(game.getKeyCode(Canvas.RIGHT));
        MidletHarness.waitFor("the next stage", 20000, () -> game.stageIndex == next && game.gameState == 2);
        MidletHarness.release(game.getKeyCode(Canvas.RIGHT));
        waitSaved();
    }

    /** Water stage 3-1: under the surface the air runs down; the bubble maker's big bubble gives it back. */
    @Test
    public void heroUnderWaterLosesAirAndABigBubbleGivesItBack() throws Exception {
        game.worldIndex = 3;
        game.stageIndex = 1;
        game.enterState(3);
        GameSteps.tap(game, Canvas.FIRE);
        // heroStage 10 = 3 * 3 + 1, the same world * 3 + stage index that waitSaved checks.
        MidletHarness.waitFor("stage 3-1 in play", 10000, () -> game.gameState == 2 && game.heroStage == 10);
        assertEquals(1, game.stageType);
        // A 1 ms frame period lets the air run down within the waits' time; 50 is set back at the
        // end.
        game.frameDelay = 1;
        // Beside the bubble maker (type 85 at x 232, in a dip of the basin floor under the water line).
        GameCanvas.playerState[0] = 214 << 8;
        // The point 40 above the feet lying below surfaceY (y grows downward) places the hero
        // under the water.
        MidletHarness.waitFor("air running down under the surface", 10000,
                () -> GameCanvas.getPlayerY() - 40 > game.surfaceY && game.timeLeft < 1800);
        // least keeps the lowest air seen; a rise of more than 100 above it while still under
        // water counts as the big bubble's air.
        final int[] least = {game.timeLeft};
        MidletHarness.waitFor("a big bubble's air", 60000, () -> {
            least[0] = Math.min(least[0], game.timeLeft);
            return game.timeLeft > least[0] + 100 && GameCanvas.getPlayerY() - 40 > game.surfaceY;
        });
        assertFalse(game.playerDead);
        game.frameDelay = 50;
    }

    /** The top exit of a stage of kind 3 and mode 1: a jump above row 32 goes on to the next stage. */
    @Test
    public void topExitOfAClimbingStageGoesOn() throws Exception {
        // Computed before the kind and mode change, so it names the stage after the current one.
        int next = (game.stageIndex + 1) % 3;
        game.stageKind = 3;
        game.stageMode = 1;
        MidletHarness.press(game.getKeyCode(Canvas.FIRE));
        MidletHarness.waitFor("the next stage", 20000, () -> game.stageIndex == next && game.gameState == 2);
        MidletHarness.release(game.getKeyCode(Canvas.FIRE));
        waitSaved();
    }

    /** The progress record reaches the stage now played (the loop writes it just after changing the stage). */
    static void waitSaved() throws Exception {
        // A second ActorSprite with no MIDlet, used only to read the stored record.
        final ActorSprite saved = new ActorSprite(null, -1);
        MidletHarness.waitFor("the progress saved", 10000, () -> {
            saved.loadProgress();
            // For example, world 1, stage 2 must read 5 as both the last and the best stage.
            return saved.lastStage == game.worldIndex * 3 + game.stageIndex && saved.bestStage == saved.lastStage;
        });
    }
}
