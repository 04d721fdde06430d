/*
 * Checks the SMS billing point on the east bank: when it is declined or the send fails, the
 * guarded move does not happen, and when the level is already marked paid, the script runs through
 * to its move.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BillingTest extends GameTestBase {
    @Test
    public void unpaidTheGuardedMoveDoesNotRun() {
        crossTheRiver();
        step(UP);
        frames(1);
        assertEquals("the SMS prompt", 6, map.state);
        press(SOFT_RIGHT);
        assertEquals("No: back to walking", 0, map.state);
        step(DOWN);
        step(UP);
        frames(1);
        press(SOFT_LEFT);
        for (int i = 0; i < 200 && map.resultStep == 1; i++) {
            frames(1);
        }
        // The emulator sends no message, so the status is expected to end at 0.
        assertEquals("MicroEmulator sends no SMS: failed", 0, SmsSender.getStatus());
        press(SOFT_RIGHT);
        assertEquals(0, map.state);
        assertEquals(cell(12, 11), GameScreen2.cursor.tileIndex);
        assertFalse(GameScreen2.enabledFlags[0]);
    }

    @Test
    public void paidTheScriptGoesOnWithItsMove() {
        crossTheRiver();
        GameScreen2.enabledFlags[0] = true;
        try {
            step(UP);
            talk();
            assertEquals(0, map.state);
            assertEquals("the treasure place", cell(13, 2), GameScreen2.cursor.tileIndex);
        } finally {
            // The flags are static and the game starts only once for all tests, so the payment is
            // undone here for the tests that follow.
            GameScreen2.enabledFlags[0] = false;
        }
    }
}
