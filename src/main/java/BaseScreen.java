/*
 * Abstract base for game screens. It keeps static state that every screen shares (canvas,
 * graphics, screen size, sound flag and one music player), plus per-screen state that subclasses
 * drive through update, paint and the key callbacks. The helpers include a one-shot key slot, a
 * timed flashing message and drawing code for the menu grid, the row list and the equipment tabs.
 * The static canvas and graphics must be set before any drawing helper runs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class BaseScreen {
    public static GameCanvas canvas;
    public static Graphics graphics;
    public static DialogBox menu;
    public static int width;
    public static int height;
    public static boolean soundOn = true;
    /**
     * The single shared player. It is null when nothing is loaded or after stopMusic.
     */
    private static Player music = null;

    public byte state;
    public byte nextState;
    public byte selectedRow;
    public byte lastRow;
    public byte scrollTop;
    public int frame;
    public int resultStep;
    public int posX;
    public int keyCode;
    public int clipY;
    public int scrollPixel;
    public int scrollDir;
    public boolean hidden;
    public StringBuffer messageText;
    public Vector menuItems;
    public String[][] menuRows;
    // per tab: [0] tab code, [1] 1 when selected
    public byte[][] gridCells;
    private int idCounter = 0;
    private int messageTimer;
    private int messageColor;
    private int messageHighlight;

    public abstract void update();

    public abstract void paint();

    public abstract void onKey(int keyCode);

    public abstract void onKeyRelease(int keyCode);

    public abstract void setCanvas(GameCanvas canvas);

    /**
     * Clears the slot after reading, so each stored key is handled once and later reads return 0.
     */
    public final int takeKey() {
        int key = this.keyCode;
        this.keyCode = 0;
        return key;
    }

    public final int nextId() {
        return this.idCounter++;
    }

    // A negative timer marks text that starts showing on the next draw.
    public final void showMessage(String text, int duration, int color, int highlight) {
        // Stored negated, so a duration of 20 gives -20. The byte cast keeps only the low byte,
        // and messageText must already exist.
        this.messageTimer = (byte) -duration;
        this.messageText.setLength(0);
        this.messageText.append(text);
        this.messageColor = color;
        this.messageHighlight = highlight;
    }

    public final void clearMessage() {
        this.messageText.setLength(0);
        this.messageTimer = 0;
    }

    public final void drawMessage(int x, int y) {
        // The first draw after showMessage only flips the sign and shows nothing, so the countdown
        // starts on the next draw.
        if (this.messageTimer < 0) {
            this.messageTimer = -this.messageTimer;
            return;
        }
        if (this.messageTimer == 0) {
            return;
        }
        // While more than 6 ticks remain, even ticks use the highlight colour, which makes the
        // text flash. With duration 10, ticks 10 and 8 are highlighted and the last 6 are steady.
        if (this.messageTimer > 6 && this.messageTimer % 2 == 0) {
            graphics.setColor(this.messageHighlight);
        } else {
            graphics.setColor(this.messageColor);
        }
        graphics.setFont(GameTables.labelFont);
        // Anchor 33 is HCENTER plus BOTTOM, so (x, y) is the bottom centre of the text.
        graphics.drawString(this.messageText.toString(), x, y, 33);
        if (--this.messageTimer == 0) {
            this.messageText.setLength(0);
        }
    }

    /**
     * Creates and realizes a looping player but does not start it; resumeMusic does that. Errors
     * are only printed, so music may stay null.
     */
    public static void startMusic(String path) {
        stopMusic();
        try {
            music = Manager.createPlayer(canvas.getClass().getResourceAsStream(path), GameStrings.midiMimeType);
            music.setLoopCount(-1);
            music.realize();
            VolumeControl volume = (VolumeControl) music.getControl(GameStrings.volumeControlName);
            if (volume != null) {
                // The level is on the 0 to 100 scale of VolumeControl.
                volume.setLevel(80);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resumeMusic() {
        if (!soundOn || music == null) {
            return;
        }
        try {
            music.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pauseMusic() {
        if (music == null) {
            return;
        }
        try {
            music.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopMusic() {
        if (music != null) {
            music.close();
            music = null;
        }
    }

    /**
     * Returns the new flag. Turning sound on only resumes a player that already exists.
     */
    public static boolean toggleMusic() {
        soundOn = !soundOn;
        if (soundOn) {
            resumeMusic();
        } else {
            pauseMusic();
        }
        return soundOn;
    }

    // The in-game menu: the background, then one 40x24 tab icon per row, the selected one framed.
    public final void drawGrid(GameCanvas c, Image background, Image tabStrip) {
        c.drawImageClipped(0, 0, width, height, 0, 0, background);
        for (int i = 0; i < this.gridCells.length; i++) {
            // Each tab is 40 pixels wide with a 7-pixel gap, so tab 2 starts at x 98.
            int x = 4 + i * 47;
            // The tab code times 40 picks the icon's frame from the strip.
            c.drawImageClipped(x, 4, 40, 24, this.gridCells[i][0] * 40, 0, tabStrip);
            if (this.gridCells[i][1] == 1) {
                graphics.setColor(16777215);
                // White frame one pixel outside the 40x24 icon.
                graphics.drawRect(x - 1, 3, 41, 25);
            }
        }
    }

    public final void selectRow(int row) {
        for (int i = 0; i < this.gridCells.length; i++) {
            // A row outside the range leaves no tab selected.
            this.gridCells[i][1] = (byte) (i == row ? 1 : 0);
        }
    }

    // Lists at most 4 rows from scrollTop, the arrow at the selected one, and its description.
    public final void drawMenu(int rowHeight, Image arrow, String[][] rows) {
        canvas.drawPanel(40, rowHeight * 4 + 10);
        graphics.setFont(GameTables.labelFont);
        // With scrollTop 2 and rowHeight 20, rows 2 to 5 are drawn at y 45, 65, 85 and 105.
        for (int i = this.scrollTop; i < rows.length && i < this.scrollTop + 4; i++) {
            int y = 45 + (i - this.scrollTop) * rowHeight;
            if (i == this.selectedRow) {
                canvas.drawImageClipped(12, y, 16, 16, 0, 0, arrow);
            }
            graphics.setColor(i == this.selectedRow ? 16777215 : 16777177);
            graphics.drawString(rows[i][0], 32, y, 20);
        }
        // selectedRow must index rows, even when it is scrolled out of view.
        drawDescription(rows[this.selectedRow][1]);
    }

    // The four equipment slots (hat, cloth, sword, shoes), the selected one marked, and its description.
    public static void drawTabs(Image icons, byte selected, String[][] rows) {
        // Panel height 106 fits four 24-pixel rows plus a margin.
        canvas.drawPanel(40, 4 * 24 + 10);
        graphics.setFont(GameTables.labelFont);
        for (int i = 0; i < rows.length; i++) {
            int y = 45 + i * 24;
            canvas.drawImageClipped(12, y, 20, 20, i * 20, 0, icons);
            graphics.setColor(16777177);
            if (i == selected) {
                graphics.setColor(16777215);
                graphics.drawRect(10, y - 2, 218, 23);
            }
            graphics.drawString(rows[i][0], 38, y, 20);
        }
        // selected must be a valid index into rows.
        drawDescription(rows[selected][1]);
    }

    /**
     * Draws a second panel lower on screen and writes the wrapped text in white inside it.
     */
    private static void drawDescription(String text) {
        canvas.drawPanel(160, 100);
        canvas.drawLines(GameCanvas.splitText(text, 34), 16, 166, 16777215, 20);
    }
}
