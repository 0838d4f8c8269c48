/*
 * Starts the last stage, clears it and polls game.step until state 9, recording every step seen in
 * a BitSet. EndingSixEmeraldsTest shares clearLastStage and checks the other branch. The
 * five-emerald test then waits for the menu (state 7) and reloads progress to confirm the score
 * was saved. The harness is stopped after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/**
 * The ending, started by the clear of the last stage (world 6), runs in state 2 to its end and
 * leads to the results/credits (state 9); the credits return to the menu with the game saved.
 * This class takes the path of fewer than six emeralds; EndingSixEmeraldsTest the other.
 */
public class EndingTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    /** Plays the last stage with the given emeralds, clears it and returns the steps seen until state 9. */
    static BitSet clearLastStage(final ActorSprite game, int emeralds) throws Exception {
        // World 6, stage 0, state 3; the fire tap then starts play, which is awaited as state 2.
        game.worldIndex = 6;
        game.stageIndex = 0;
        game.enterState(3);
        GameSteps.tap(game, Canvas.FIRE);
        MidletHarness.waitFor("the last stage to be played", 10000, () -> game.gameState == 2);
        final int frame = game.frameCounter;
        // Waits until a few frames have run, so the stage is live before its fields are changed.
        MidletHarness.waitFor("its first frames", 10000, () -> game.frameCounter > frame + 2);
        // upgradeLevel is the emerald count the ending branches on.
        game.upgradeLevel = emeralds;
        // Cleared at x 300 with the view following, away from the map's left edge.
        GameCanvas.playerState[0] = 300 << 8;
        // Kept to show the ending costs no life.
        final int lives = game.lives;
        // The ending is about 2000 frames: the loop runs without its 50 ms frame period.
        game.frameDelay = 1;
        game.completeStage(1);
        MidletHarness.waitFor("the clear to start the ending", 20000, () -> game.endingActive);
        GameSteps.key(GameSteps.RIGHT_SOFT);
        assertEquals("the right soft key does not pause the ending", 2, game.gameState);
        BitSet steps = new BitSet();
        boolean animals = false;
        long end = System.currentTimeMillis() + 60000;
        // Polls about every millisecond; after 60 s it fails and reports the step it stopped at.
        while (game.gameState != 9) {
            assertTrue("state 9 after the ending; it stopped at step " + game.step, System.currentTimeMillis() < end);
            steps.set(game.step);
            for (int[] e : game.effects) {
                // An effect counts as an animal when slot 0 is 5 and slot 9 is 100.
                animals |= e[0] == 5 && e[9] == 100;
            }
            Thread.sleep(1);
        }
        assertTrue("the ending's animals run by", animals);
        assertEquals("they do the hero no harm", lives, game.lives);
        assertFalse(game.endingActive);
        assertTrue(game.resultsPending);
        return steps;
    }

    @Test
    public void fewerEmeraldsTakeTheEmeraldArcToTheCreditsAndBackToTheMenu() throws Exception {
        final ActorSprite game = MidletHarness.start();
        BitSet steps = clearLastStage(game, 5);
        assertTrue("banner, figures and the emerald arc: " + steps, steps.get(6) && steps.get(9) && steps.get(64) && steps.get(12));
        assertFalse("not the six-emerald path: " + steps, steps.get(50) || steps.get(11));
        final int score = game.score;
        MidletHarness.waitFor("the credits to return to the menu", 20000, () -> game.gameState == 7);
        assertFalse("the results are not shown again", game.resultsPending);
        assertFalse("the hero's input is given back", GameCanvas.inputLocked);
        // Set to -1 first, so a matching value can only come from loadProgress.
        game.savedScore = -1;
        game.loadProgress();
        assertEquals("the finished game is saved", score, game.savedScore);
    }
}
