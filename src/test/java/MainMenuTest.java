/*
 * Checks the main menu in state 2: Help (3) and About (4) each open and go back with the right
 * soft key, the music setting flips on each press of 5, and Exit asks the game to quit.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest extends GameTestBase {
    @Test
    public void helpAndAboutOpenAndGoBack() {
        toMainMenu();
        press(RIGHT);
        press(RIGHT);
        press('5');
        assertEquals("Help", 3, canvas.menuScreen.state);
        press(SOFT_RIGHT);
        assertEquals(2, canvas.menuScreen.state);
        press(RIGHT);
        press(SOFT_LEFT);
        assertEquals("About", 4, canvas.menuScreen.state);
        press(SOFT_RIGHT);
        assertEquals(2, canvas.menuScreen.state);
    }

    @Test
    public void musicSwitchesOffAndOn() {
        toMainMenu();
        // The setting is compared with its value before the presses, so the test holds whether
        // music started on or off.
        boolean on = BaseScreen.soundOn;
        press(LEFT);
        press(LEFT);
        press('5');
        assertEquals(!on, BaseScreen.soundOn);
        press('5');
        assertEquals(on, BaseScreen.soundOn);
    }

    @Test
    public void exitEndsTheGame() {
        toMainMenu();
        press(LEFT);
        press('5');
        assertTrue(canvas.quitRequested);
    }
}
