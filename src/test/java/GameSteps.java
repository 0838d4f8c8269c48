/*
 * Drives the running game with short, wait-based steps. Each tap turns a Canvas game action into
 * the device's key code, then sends press and release back to back through MidletHarness. The
 * helpers then wait on paint counts or gameState rather than on fixed sleeps. toMenu and
 * toStageSelect chain these waits in the order the screens appear.
 */
import javax.microedition.lcdui.Canvas;

/** Short steps through the running game. */
final class GameSteps {
    /**
     * Raw key codes sent as they are, for keys that have no game action, such as InputTest's
     * confirm outside play.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private GameSteps() {
    }

    /** Press and release at once: the game must still see the press. */
    static void tap(ActorSprite g, int gameAction) throws Exception {
        key(g.getKeyCode(gameAction));
    }

    /** Waits for four painted frames of the loop, so the press has been seen and let go of. */
    static void key(int keyCode) throws Exception {
        final ActorSprite g = (ActorSprite) MidletHarness.current();
        // Read before the press, so the four frames are counted from the press onward.
        final int painted = g.paintCount;
        MidletHarness.press(keyCode);
        MidletHarness.release(keyCode);
        MidletHarness.waitFor("four frames", 10000, () -> g.paintCount >= painted + 4);
    }

    static void waitState(final ActorSprite g, final int state) throws Exception {
        MidletHarness.waitFor("state " + state, 10000, () -> g.gameState == state);
    }

    /** From start-up through the intro to the menu (state 7). */
    static ActorSprite toMenu() throws Exception {
        ActorSprite g = MidletHarness.start();
        waitState(g, 6);
        tap(g, Canvas.FIRE);
        waitState(g, 7);
        return g;
    }

    /** From the menu's first entry to stage select (state 3). */
    static void toStageSelect(ActorSprite g) throws Exception {
        tap(g, Canvas.FIRE);
        waitState(g, 3);
    }
}
