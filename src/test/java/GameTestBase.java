import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator (Headless, game classes from this class path), stops its
 * 70 ms loop and paints the frames itself, so each test drives the game frame by frame with keys.
 */
public abstract class GameTestBase {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    protected static GameCanvas canvas;
    private static Graphics graphics;

    @Before
    public void startGame() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
            GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            canvas = midlet.canvas;
            Thread loop = canvas.thread;
            canvas.thread = null;
            synchronized (canvas) {
                canvas.notifyAll();
            }
            loop.join();
            graphics = Image.createImage(240, 320).getGraphics();
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(graphics);
        }
    }

    static void press(int key) {
        canvas.keyPressed(key);
        frames(1);
        canvas.keyReleased(key);
        frames(1);
    }

    /** Runs frames until the screen is current (and its state is the one given, unless -1). */
    static void until(BaseScreen screen, int state, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (canvas.currentScreen == screen && (state == -1 || screen.state == state)) {
                return;
            }
            frames(1);
        }
        throw new AssertionError("screen " + screen + " state " + state + " not reached; now "
                + canvas.currentScreen + " state " + canvas.currentScreen.state);
    }

    /** Shows the main menu, as the game does after a lost fight. */
    static void toMainMenu() {
        canvas.menuScreen.showMainMenu((byte) 0);
        canvas.screenManager.play(canvas.currentScreen, canvas.menuScreen);
        until(canvas.menuScreen, 2, 100);
    }

    /** Main menu, New Game: the map screen on map 0. */
    static void newGame() {
        toMainMenu();
        press('5');
        until(canvas.titleScreen, 0, 200);
    }
}
