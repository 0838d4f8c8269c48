/*
 * Drives a running game through the pause dialog with simulated key taps. After each step it
 * checks the state number, the music track and the static paused and suspended flags. The game is
 * paused three ways in turn: by the MIDlet's pauseApp, by hiding and showing the canvas, and by
 * the right soft key. Each step starts from the state the previous one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** pauseApp and the pause soft key open the dialog; continue, quit, and the suspend screen. */
public class PauseTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    @Test
    public void pauseDialogChoicesSuspendAndMusic() throws Exception {
        ActorSprite g = GameSteps.toMenu();
        GameSteps.toStageSelect(g);
        GameSteps.tap(g, Canvas.FIRE);
        GameSteps.waitState(g, 2);
        // Track 2 is started so the test can see the pause stop it (currentTrack -1) and the
        // resume bring it back.
        g.soundPlayer.play(2, -1, false);

        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(GameCanvas.paused);
        assertEquals(10, g.gameState);
        assertEquals("music pauses with the game", -1, g.soundPlayer.currentTrack);
        // showNotify only clears the paused flag. The game stays on the dialog until FIRE picks
        // its first entry and play resumes.
        g.showNotify();
        assertFalse(GameCanvas.paused);
        GameSteps.tap(g, Canvas.FIRE);
        GameSteps.waitState(g, 2);
        MidletHarness.waitFor("the music to resume with the game", 10000, () -> g.soundPlayer.currentTrack == 2);

        // Hidden during play: the suspend screen holds the game; a key ends it, on the pause dialog.
        g.hideNotify();
        g.showNotify();
        assertTrue(GameCanvas.suspended);
        GameSteps.tap(g, Canvas.FIRE);
        assertFalse(GameCanvas.suspended);
        assertEquals(10, g.gameState);

        // Quit, then No returns to the dialog; quit, Yes goes to stage select.
        GameSteps.tap(g, Canvas.DOWN);
        GameSteps.tap(g, Canvas.FIRE);
        assertEquals(11, g.gameState);
        GameSteps.tap(g, Canvas.FIRE);
        assertEquals(10, g.gameState);
        // After No returns to the dialog the cursor is still on quit, so this FIRE goes straight
        // back to the confirm state 11.
        GameSteps.tap(g, Canvas.FIRE);
        assertEquals(11, g.gameState);
        GameSteps.tap(g, Canvas.UP);
        GameSteps.tap(g, Canvas.FIRE);
        GameSteps.waitState(g, 3);
        // The sleep checks that the game stays in stage select rather than only passing through
        // it.
        Thread.sleep(300);
        assertEquals(3, g.gameState);

        // The right soft key pauses play.
        GameSteps.tap(g, Canvas.FIRE);
        GameSteps.waitState(g, 2);
        GameSteps.key(GameSteps.RIGHT_SOFT);
        assertEquals(10, g.gameState);
    }
}
