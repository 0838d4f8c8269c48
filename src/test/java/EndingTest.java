import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/**
 * The ending, started by clearing the last stage (world 6), runs every frame of state 2 to its
 * end and leads to the results/credits (state 9); the credits return to the menu.
 */
public class EndingTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    /** Starts the last stage from stage select with the given emeralds and clears it. */
    static ActorSprite clearLastStage(int emeralds) throws Exception {
        final ActorSprite game = MidletHarness.start();
        MidletHarness.waitFor("the first screen", 10000, () -> game.gameState != 1);
        game.worldIndex = 6;
        game.stageIndex = 0;
        game.gameState = 3;
        MidletHarness.tap(game, Canvas.FIRE);
        MidletHarness.waitFor("the last stage to be played", 10000, () -> game.gameState == 2);
        game.upgradeLevel = emeralds;
        // The ending is about 2000 frames: run the loop without its 50 ms frame period.
        game.frameDelay = 1;
        assertTrue("the last stage's clear starts the ending", game.startEnding());
        return game;
    }

    /** Steps the ending passes through until state 9 comes. */
    static BitSet playEnding(final ActorSprite game) throws Exception {
        BitSet steps = new BitSet();
        long end = System.currentTimeMillis() + 60000;
        while (game.gameState != 9) {
            assertTrue("state 9 after the ending; it stopped at step " + game.step, System.currentTimeMillis() < end);
            steps.set(game.step);
            Thread.sleep(2);
        }
        assertFalse(game.endingActive);
        return steps;
    }

    @Test
    public void fewerEmeraldsTakeTheEmeraldArcToTheCreditsAndBackToTheMenu() throws Exception {
        final ActorSprite game = clearLastStage(5);
        BitSet steps = playEnding(game);
        assertTrue("banner, figures and the emerald arc: " + steps, steps.get(6) && steps.get(9) && steps.get(64) && steps.get(12));
        assertFalse("not the six-emerald path: " + steps, steps.get(50) || steps.get(11));
        assertTrue(game.resultsPending);
        MidletHarness.waitFor("the credits to return to the menu", 60000, () -> game.gameState == 7);
        assertEquals("the cleared game is saved", 18, game.bestStage);
    }

    @Test
    public void sixEmeraldsTakeTheSpinnerToTheResults() throws Exception {
        BitSet steps = playEnding(clearLastStage(6));
        assertTrue("the six-emerald figures and the spinner: " + steps, steps.get(50) && steps.get(52) && steps.get(11) && steps.get(12));
        assertFalse("not the emerald arc: " + steps, steps.get(6) || steps.get(64));
    }
}
