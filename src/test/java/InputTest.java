/*
 * Checks menu input on a MIDlet started afresh for each test. Taps move menuItem across the four
 * entries and wrap at both ends. Number keys 8 and 2 step like Down and Up. A confirm held across
 * a screen change acts only once. @After stops the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Key taps reach the update; a confirm that changes screen is not seen on the next. */
public class InputTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    @Test
    public void tapsMoveTheMenuWithWrapAndOneConfirmChangesOneScreen() throws Exception {
        ActorSprite g = GameSteps.toMenu();
        GameSteps.tap(g, Canvas.UP);
        assertEquals("up from the first entry wraps to exit", 3, g.menuItem);
        GameSteps.tap(g, Canvas.DOWN);
        assertEquals("down from the last entry wraps to start", 0, g.menuItem);
        GameSteps.key(Canvas.KEY_NUM8);
        assertEquals(1, g.menuItem);
        GameSteps.key(Canvas.KEY_NUM2);
        assertEquals(0, g.menuItem);
        // Held confirm: start opens stage select, and stage select must not start a stage with it.
        MidletHarness.press(g.getKeyCode(Canvas.FIRE));
        GameSteps.waitState(g, 3);
        // Held over several frames, so stage select would act on the press if it did not ignore a
        // confirm carried over from the menu.
        Thread.sleep(300);
        MidletHarness.release(g.getKeyCode(Canvas.FIRE));
        Thread.sleep(200);
        assertEquals(3, g.gameState);
        // The left soft key confirms outside play.
        GameSteps.key(GameSteps.LEFT_SOFT);
        GameSteps.waitState(g, 2);
    }
}
