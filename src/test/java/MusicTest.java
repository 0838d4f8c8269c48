/*
 * Checks the SoundPlayer's track table against the bundled resources, and that the menu's second
 * entry toggles sound. While sound is off, play leaves currentTrack at -1. After a second FIRE,
 * play works again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The SoundPlayer gets 21 tracks (20 a wav) and plays them through the emulator's Manager. */
public class MusicTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    @Test
    public void everyTrackHasAFileAndPlaysWhileSoundIsOn() throws Exception {
        ActorSprite g = GameSteps.toMenu();
        SoundPlayer s = g.soundPlayer;
        assertEquals(21, s.midiNames.length);
        assertNotNull(GameCanvas.openStream(s.midiNames[20] + ".wav"));
        for (int i = 0; i < 20; i++) {
            assertNotNull(GameCanvas.openStream(s.midiNames[i] + ".mid"));
        }
        s.play(3, -1, false);
        assertEquals(3, s.currentTrack);
        // DOWN then FIRE chooses the menu's second entry, the sound switch.
        GameSteps.tap(g, Canvas.DOWN);
        GameSteps.tap(g, Canvas.FIRE);
        assertEquals("sound off stops the music", -1, s.currentTrack);
        s.play(4, -1, false);
        assertEquals(-1, s.currentTrack);
        // The selection is still on that entry, so FIRE switches sound back on.
        GameSteps.tap(g, Canvas.FIRE);
        s.play(4, -1, false);
        assertEquals(4, s.currentTrack);
    }
}
