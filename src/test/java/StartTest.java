/*
 * Walks the start sequence from the logos in state 0 through the title sequence in state 1 to the
 * main menu in state 2. A key press during the sequence raises resultStep from 0 to 1, and the
 * main menu's first entry must be imageS2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void logosThenTitleSequenceThenMainMenu() {
        GameMenuScreen screen = canvas.menuScreen;
        assertEquals("the logos show first", 0, screen.state);
        until(screen, 1, 100);
        frames(3);
        assertEquals(0, screen.resultStep);
        press('1');
        assertEquals("another key speeds the sequence up", 1, screen.resultStep);
        press(SOFT_LEFT);
        until(screen, 2, 100);
        assertEquals(GameStrings.imageS2, screen.menuItems.elementAt(0));
    }
}
