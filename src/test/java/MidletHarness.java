/*
 * Starts, reaches and stops the MIDlet through MicroEmulator's static MIDletBridge. start runs
 * Headless and waits for the game canvas and its first paint. current, press and release go
 * through the current MIDlet's DisplayAccess. waitFor polls a condition until it holds or its time
 * runs out. The tests call stop when they are done.
 */
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator's Headless runner inside the test JVM, with the test's
 * own class loader (so the MIDlet and its canvas can be cast and their fields read), on a 240x320
 * screen, and sends key events through the emulator as a phone would.
 */
public final class MidletHarness {
    private MidletHarness() {
    }

    /** Starts Sonic and waits until its ActorSprite is current and has painted. */
    public static ActorSprite start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "Sonic"});
        if (!(MIDletBridge.getCurrentMIDlet() instanceof Sonic)) {
            throw new AssertionError("Sonic did not start");
        }
        waitFor("the game canvas to be current", 10000, () -> current() instanceof ActorSprite);
        final ActorSprite game = (ActorSprite) current();
        waitFor("the first paint", 10000, () -> game.paintCount > 0);
        return game;
    }

    public static Displayable current() {
        DisplayAccess da = displayAccess();
        // Null while no MIDlet is running, so waits on current() simply keep polling.
        return da == null ? null : da.getCurrent();
    }

    static DisplayAccess displayAccess() {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        return ma == null ? null : ma.getDisplayAccess();
    }

    public static void waitFor(String what, long timeoutMs, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is tested before the deadline, so one that holds late still passes; it is
        // polled every 10 ms.
        while (!Boolean.TRUE.equals(cond.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Key press and release as the emulator delivers them, on its event thread. */
    public static void press(int keyCode) {
        displayAccess().keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        displayAccess().keyReleased(keyCode);
    }

    /** Puts another screen in front of the game: its loop is suspended and paints nothing. */
    public static void hold() throws Exception {
        final Form other = new Form("");
        displayAccess().setCurrent(other);
        // Both are waited on: the new screen must be current, and the game's loop must have
        // noticed it.
        waitFor("the game to be hidden", 10000, () -> current() == other && GameCanvas.suspended);
    }

    /** Stops the MIDlet: destroyApp and the emulator's clean-up of its context. */
    public static void stop() throws Exception {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        // Does nothing when no MIDlet is running.
        if (ma != null) {
            ma.destroyApp(true);
            MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(ma.midlet));
        }
    }
}
