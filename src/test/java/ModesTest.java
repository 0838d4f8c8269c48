/*
 * Starts the MIDlet with extra application properties from a temporary jad file. It checks that
 * link mode, debug mode and the debug upgrade show in the game's fields. It also checks that link
 * mode lets only stage 0-0 start and sends a cleared 0-0 back to stage select. Last, it checks
 * that the clock-sync frame period settles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.Headless;

/** Link and debug mode from the MIDlet's application properties; link mode limits the start. */
public class ModesTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    @Test
    public void propertiesSetTheModesAndLinkModeLimitsTheStart() throws Exception {
        // Deleted when the JVM exits; Headless reads it through --propertiesjad.
        File jad = File.createTempFile("modes", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            w.write("Link-Mode: 1\nDebug-Mode: on\nDebug-Upgrade: 3\n");
        }
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "Sonic",
            "--propertiesjad", jad.getPath()});
        MidletHarness.waitFor("the game", 10000, () -> MidletHarness.current() instanceof ActorSprite);
        ActorSprite g = (ActorSprite) MidletHarness.current();
        MidletHarness.waitFor("the intro", 10000, () -> g.gameState == 6);
        assertEquals(1, g.linkMode);
        assertTrue(g.debugMode && g.debugOptions[1] && g.debugOptions[3]);
        assertNotNull(g.hintImage);
        GameSteps.tap(g, Canvas.FIRE);
        GameSteps.waitState(g, 7);
        GameSteps.toStageSelect(g);
        // RIGHT moves the selection to stage 1; FIRE must then leave gameState at 3.
        GameSteps.tap(g, Canvas.RIGHT);
        assertEquals(1, g.stageIndex);
        GameSteps.tap(g, Canvas.FIRE);
        Thread.sleep(300);
        assertEquals("stage 1 is locked in link mode", 3, g.gameState);
        GameSteps.tap(g, Canvas.LEFT);
        assertEquals(0, g.stageIndex);
        GameSteps.tap(g, Canvas.FIRE);
        GameSteps.waitState(g, 2);
        assertEquals(3, g.upgradeLevel);
        assertTrue(g.syncClock);
        // Clearing 0-0 at its goal (type 44 at x 720) leads back to stage select, not into 0-1.
        GameCanvas.playerState[0] = 712 << 8;
        MidletHarness.press(g.getKeyCode(Canvas.RIGHT));
        GameSteps.waitState(g, 3);
        MidletHarness.release(g.getKeyCode(Canvas.RIGHT));
        assertEquals(1, g.stageIndex);
        GameSteps.tap(g, Canvas.FIRE);
        Thread.sleep(300);
        assertEquals("0-1 is not started", 3, g.gameState);
        // Play left off at 55 s of the clock sync: the stretched frame period does not grow on.
        g.syncTime = 55000;
        Thread.sleep(1000);
        assertEquals(53, g.frameDelay);
    }
}
