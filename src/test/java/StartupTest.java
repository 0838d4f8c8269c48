/*
 * Starts the MIDlet, waits for state 6 and checks the texts, images, view geometry and tables
 * loaded at start-up. It then checks that the intro's timed advance is held while paused and that
 * FIRE moves on to state 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Start-up loads texts, images and tables; state 1 leads to the intro, then the menu. */
public class StartupTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    @Test
    public void loadingLeadsThroughTheIntroToTheMenu() throws Exception {
        ActorSprite g = MidletHarness.start();
        GameSteps.waitState(g, 6);
        assertEquals("Continue", g.texts[72]);
        assertEquals("", g.texts[99]);
        assertNotNull(GameCanvas.menuImages[12]);
        assertNotNull(GameCanvas.menuImages[4]);
        assertEquals(40, GameCanvas.viewTop);
        assertEquals(240, GameCanvas.viewHeight);
        assertEquals(GameCanvas.frameTable[1] * 8, GameCanvas.swayTable[0]);
        assertEquals(0, g.linkMode);
        assertFalse(g.debugMode);
        // The intro goes on by itself after 4 s, but time paused by pauseApp does not count.
        g.pause();
        // 4.5 s paused is longer than the 4 s timeout, yet the state stays 6. It still stays 6
        // half a second after showNotify, because the paused time is not counted.
        Thread.sleep(4500);
        assertEquals(6, g.gameState);
        g.showNotify();
        Thread.sleep(500);
        assertEquals(6, g.gameState);
        GameSteps.tap(g, Canvas.FIRE);
        GameSteps.waitState(g, 7);
    }
}
