/*
 * Walks the main menu with key taps. The help entry must show wrapped text, and the right soft key
 * must return to the menu. Stage select must step through the stages with LEFT and RIGHT, and the
 * exit entry must end the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu's entries (help, stage select, exit) and stage select stepping over world 6. */
public class ScreensTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    @Test
    public void menuEntriesAndStageSelect() throws Exception {
        ActorSprite g = GameSteps.toMenu();
        // The sound entry (the second) is tested with the music in MusicTest.
        GameSteps.tap(g, Canvas.DOWN);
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
        // RIGHT and LEFT step one stage through the whole list. World 6 has a single stage, so
        // RIGHT from 6/0 wraps to 0/0, and LEFT from 6/0 goes back to the last stage of world 5.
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

        // The results and credits back to the menu are run after the ending in EndingTest.
        GameSteps.tap(g, Canvas.UP);
        MidletHarness.press(g.getKeyCode(Canvas.FIRE));
        MidletHarness.release(g.getKeyCode(Canvas.FIRE));
        // Exit is confirmed when MicroEmulator no longer reports this game's MIDlet as the current
        // one.
        MidletHarness.waitFor("exit to end the MIDlet", 10000, () -> MIDletBridge.getCurrentMIDlet() != g.midlet);
    }
}
