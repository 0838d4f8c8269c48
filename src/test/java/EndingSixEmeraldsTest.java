/*
 * Clears the last stage with six emeralds through EndingTest.clearLastStage, then checks the steps
 * seen: 50, 52, 11 and 12 must appear, and 6 and 64 must not.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;

import org.junit.After;
import org.junit.Test;

/** With six emeralds the ending takes its other path (figures 4-6, the spinner) to state 9. */
public class EndingSixEmeraldsTest {
    /**
     * Runs after every test, even a failed one.
     */
    @After
    public void stop() throws Exception {
        MidletHarness.stop();
    }

    @Test
    public void sixEmeraldsTakeTheSpinnerToTheResults() throws Exception {
        BitSet steps = EndingTest.clearLastStage(MidletHarness.start(), 6);
        assertTrue("the six-emerald figures and the spinner: " + steps, steps.get(50) && steps.get(52) && steps.get(11) && steps.get(12));
        assertFalse("not the emerald arc: " + steps, steps.get(6) || steps.get(64));
    }
}
