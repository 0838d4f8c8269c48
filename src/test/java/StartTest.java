/*
 * Starts the MIDlet in MicroEmulator and checks three things: the display shows the ActorSprite,
 * init() has set the message font, and the paint count keeps rising.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The MIDlet starts in MicroEmulator and runs ActorSprite as its game loop. */
public class StartTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    @Test
    public void midletShowsTheGameAndRunsItsLoop() throws Exception {
        final ActorSprite game = MidletHarness.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertSame(game, javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent());
        assertNotNull("init() ran: the screen geometry is set", game.messageFont);
        final int painted = game.paintCount;
        // More than two further paints within 10 s show that the loop is still running after
        // start-up.
        MidletHarness.waitFor("the loop to go on painting", 10000, () -> game.paintCount > painted + 2);
    }
}
