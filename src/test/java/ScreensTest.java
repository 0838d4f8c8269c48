import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 3: every menu entry, stage select stepping over world 6, results back to the menu. */
public class ScreensTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    @Test
    public void menuEntriesStageSelectAndResults() throws Exception {
        ActorSprite g = GameSteps.toMenu();
        GameSteps.tap(g, Canvas.DOWN);
        GameSteps.tap(g, Canvas.FIRE);
        assertFalse("sound entry turns the music off", SoundPlayer.isEnabled());
        GameSteps.tap(g, Canvas.FIRE);
        assertTrue(SoundPlayer.isEnabled());
        GameSteps.tap(g, Canvas.DOWN);
        GameSteps.tap(g, Canvas.FIRE);
        GameSteps.waitState(g, 12);
        assertTrue("help text is wrapped into lines", g.messageLines.size() > 3);
        GameSteps.key(GameSteps.RIGHT_SOFT);
        GameSteps.waitState(g, 7);

        GameSteps.tap(g, Canvas.UP);
        GameSteps.tap(g, Canvas.UP);
        GameSteps.toStageSelect(g);
        g.worldIndex = 5;
        g.stageIndex = 2;
        GameSteps.tap(g, Canvas.RIGHT);
        assertEquals(6, g.worldIndex);
        assertEquals(0, g.stageIndex);
        GameSteps.tap(g, Canvas.RIGHT);
        assertEquals("world 6 wraps to world 0 at stage 0", 0, g.worldIndex);
        assertEquals(0, g.stageIndex);
        GameSteps.tap(g, Canvas.LEFT);
        assertEquals(6, g.worldIndex);
        assertEquals(0, g.stageIndex);
        GameSteps.tap(g, Canvas.LEFT);
        assertEquals(5, g.worldIndex);
        assertEquals(2, g.stageIndex);
        GameSteps.key(GameSteps.RIGHT_SOFT);
        GameSteps.waitState(g, 7);

        // Results and credits come after the ending, then lead back to the menu.
        g.score = 1234;
        g.resultsPending = true;
        g.gameState = 9;
        MidletHarness.waitFor("the credits to step", 3000, () -> g.creditsStep > 2);
        GameSteps.waitState(g, 7);
        assertFalse(g.resultsPending);

        GameSteps.tap(g, Canvas.UP);
        GameSteps.tap(g, Canvas.FIRE);
        MidletHarness.waitFor("exit to end the MIDlet", 3000, () -> MIDletBridge.getCurrentMIDlet() != g.midlet);
    }
}
