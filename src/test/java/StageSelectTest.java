/*
 * Starts the MIDlet and jumps straight to stage select at world 1, stage 2. After FIRE it checks
 * that play has loaded that stage, placed the hero on solid ground and spawned its objects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Choosing a stage in stage select starts it: its map, hero and objects are live in state 2. */
public class StageSelectTest {
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    @Test
    public void fireInStageSelectStartsTheChosenStage() throws Exception {
        final ActorSprite game = MidletHarness.start();
        // Stage select is entered directly, not through the menus.
        game.worldIndex = 1;
        game.stageIndex = 2;
        game.enterState(3);
        GameSteps.tap(game, Canvas.FIRE);
        MidletHarness.waitFor("state 2", 10000, () -> game.gameState == 2);
        final int frame = game.frameCounter;
        // Waiting a few frames lets the game loop run before the stage, hero and object table are
        // inspected.
        MidletHarness.waitFor("a few frames of play", 10000, () -> game.frameCounter > frame + 5);
        assertEquals(2, game.stageNumber);
        // The stage map is indexed by row, then column; its first row holds 48 tiles.
        assertEquals(48, game.stageTiles[0].length);
        assertTrue(game.isSolid(GameCanvas.getPlayerX(), GameCanvas.getPlayerY()));
        assertTrue(game.slotActive[0]);
        assertEquals(game.findObjects(0, -1).length, game.activeObjectCount);
        assertTrue(game.activeObjectCount > 0);
        game.enterState(3);
    }
}
