/*
 * Checks how hiding and showing the canvas pause the game. On the map the state becomes -100, and
 * the next key only resumes play. Inside a script the state becomes -101, and a key returns to the
 * script's state 4. In a fight, hiding opens the battle menu instead.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest extends GameTestBase {
    @Test
    public void hidingTheGameOnTheMapWaitsForAKey() {
        newGame();
        canvas.hideNotify();
        canvas.showNotify();
        assertEquals(-100, map.state);
        // The first step only ends the pause, so the hero stays on tile 230; the second one walks
        // into the elder and starts his dialog.
        step(LEFT);
        assertEquals("no walking while paused", 230, GameScreen2.cursor.tileIndex);
        assertEquals(0, map.state);
        step(LEFT);
        assertEquals(4, map.state);
        canvas.hideNotify();
        assertEquals("paused in a script", -101, map.state);
        press('5');
        assertEquals(4, map.state);
    }

    @Test
    public void hidingTheGameInAFightOpensTheMenu() {
        crossTheRiver();
        step(DOWN);
        talk();
        until(canvas.playScreen, 3, 200);
        canvas.hideNotify();
        until(canvas.menuScreen, 6, 100);
        assertEquals(GameTables.battleMenuTabs.length, canvas.menuScreen.gridCells.length);
        canvas.showNotify();
        press(SOFT_RIGHT);
        until(canvas.playScreen, 3, 100);
    }
}
