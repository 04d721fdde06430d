import javax.microedition.lcdui.Display;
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
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static GameCanvas canvas;
    static GameScreen2 map;
    private static Graphics graphics;

    @Before
    public void startGame() throws Exception {
        // The game starts once per JVM. Later tests share its static state, so each one begins
        // from the main menu or New Game.
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
            canvas = ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).canvas;
            map = canvas.mapScreen;
            Thread loop = canvas.thread;
            // With thread null the loop ends. notifyAll wakes it if it waits on the canvas, and
            // join waits until it ends, so only these tests paint frames.
            canvas.thread = null;
            synchronized (canvas) {
                canvas.notifyAll();
            }
            loop.join();
            // The host shows the canvas and paints it on its own event thread: let it finish first.
            final Object idle = new Object();
            // The wait starts while idle is held, and run needs idle to notify, so the notify
            // cannot come before the wait.
            synchronized (idle) {
                Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                    public void run() {
                        synchronized (idle) {
                            idle.notify();
                        }
                    }
                });
                idle.wait();
            }
            canvas.serviceRepaints();
            // Off-screen 240 by 320 target for the frames painted here.
            graphics = Image.createImage(240, 320).getGraphics();
            frames(2);
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(graphics);
        }
    }

    static void press(int key) {
        // A frame follows both the press and the release, so the game handles each key event on
        // its own.
        canvas.keyPressed(key);
        frames(1);
        canvas.keyReleased(key);
        frames(1);
    }

    /** One step on the map: the hero stops on the next cell. */
    static void step(int key) {
        // Release comes before any frame, so the hero takes a single step instead of walking on.
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        frames(3);
    }

    /** Runs frames until the screen is current in the state given (any state for -1). */
    static void until(BaseScreen screen, int state, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            // A state of -1 accepts any state of the screen.
            if (canvas.currentScreen == screen && (state == -1 || screen.state == state)) {
                return;
            }
            frames(1);
        }
        throw new AssertionError("not reached: " + screen + " in state " + state + "; now " + canvas.currentScreen + " in state " + canvas.currentScreen.state);
    }

    /** Presses 5 through the dialogs of the running script until the map waits for walking again. */
    static void talk() {
        // Stops when the script ends (state leaves 4), another screen takes over, or after 300
        // presses.
        for (int i = 0; i < 300 && canvas.currentScreen == map && map.state == 4; i++) {
            press('5');
        }
    }

    /** The main menu, as the game shows it after a lost fight. */
    static void toMainMenu() {
        canvas.menuScreen.showMainMenu((byte) 0);
        canvas.screenManager.play(canvas.currentScreen, canvas.menuScreen);
        until(canvas.menuScreen, 2, 100);
    }

    /** Main menu, New Game: the map screen on map 0. */
    static void newGame() {
        toMainMenu();
        press('5');
        until(map, 0, 200);
    }

    /** From New Game past the elder and the guard along the road onto the field, map 1. */
    static void toTheField() {
        newGame();
        step(LEFT);
        talk();
        step(LEFT);
        talk();
        step(LEFT);
        step(LEFT);
        until(map, 0, 200);
    }

    /** From New Game through the old well to the east bank, cell (12,12). */
    static void crossTheRiver() {
        newGame();
        step(UP);
        step(RIGHT);
        step(UP);
        talk();
    }

    /** Attacks (5) and walks right until the fight is won (state 5) or lost (state 13). */
    static void fight() {
        until(canvas.playScreen, 3, 200);
        for (int i = 0; i < 3000 && canvas.playScreen.state == 3; i++) {
            // 5 is pressed and released over three frames so each attack is a new press. RIGHT is
            // pressed every other frame to close in.
            if (i % 3 == 0) {
                canvas.keyPressed('5');
            } else if (i % 3 == 1) {
                canvas.keyReleased('5');
            }
            if (i % 2 == 0) {
                canvas.keyPressed(RIGHT);
            }
            frames(1);
        }
        // RIGHT is released so no key stays held into the next test.
        canvas.keyReleased(RIGHT);
    }

    static int cell(int x, int y) {
        // Same row-major index as GameScreen2.placeHero.
        return y * GameScreen2.level.columns + x;
    }
}
