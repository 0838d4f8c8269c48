/*
 * Sets the progress fields, saves them to the record store, zeroes them and loads them back. It
 * then checks that stage select and the newly started game open at the saved stage.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The progress record is written to RMS and read back; stage select opens at it. */
public class SaveTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    @Test
    public void savedProgressIsReadBackIntoStageSelect() throws Exception {
        ActorSprite g = GameSteps.toMenu();
        assertEquals("no record yet: world 0", 0, g.worldIndex);
        g.lastStage = 7;
        g.bestStage = 9;
        g.savedLives = 2;
        g.savedScore = 4321;
        g.saveProgress();
        g.lastStage = g.bestStage = g.savedLives = 0;
        g.savedScore = 0;
        g.loadProgress();
        assertEquals(9, g.bestStage);
        assertEquals(2, g.savedLives);
        assertEquals(4321, g.savedScore);
        GameSteps.toStageSelect(g);
        // With three stages per world, lastStage 7 gives world 2, stage 1 (7 = 2 × 3 + 1), not
        // bestStage 9.
        assertEquals(2, g.worldIndex);
        assertEquals(1, g.stageIndex);
        GameSteps.tap(g, Canvas.FIRE);
        GameSteps.waitState(g, 2);
        assertEquals("the new game starts at the saved stage", 1, g.stageIndex);
        assertEquals(2, g.worldIndex);
    }
}
