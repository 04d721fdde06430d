/*
 * Drives a fixed 240x320 full-screen canvas: a background thread calls tick about every 70 ms, and
 * tick repaints synchronously so that paint clears the screen and hands the Graphics to the
 * current screen's update. Key events are translated by mapKey and forwarded to that screen. Hide
 * and show notifications mute and restore sound and either hand the play screen to the menu or
 * change the map screen's state. The remaining methods are drawing helpers that read the graphics
 * field set by renderFrame: image loading with a packed-resource fallback, clipped blits, bars,
 * panels, footers, text and a 20-slot pool of timed effects advanced by render.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable{
    
    public GameMIDlet midlet;
    public Graphics graphics = null;
    public static int effectCapacity = 20;
    /**
     * timeBase and timeOffset carry each other across a stop and restart: startGameLoop sets
     * timeOffset to now minus timeBase, and stopGameLoop sets timeBase to now minus timeOffset.
     */
    private long timeBase;
    private long timeOffset;
    
    /**
     * run keeps looping only while this field names its own thread, so setting it to null or
     * replacing it ends that loop after its current frame.
     */
    public Thread thread = null;
    
    public int width;
    public int height;
    
    /**
     * The next free slot in images; loadImage advances it even when loading fails, and clearImages
     * resets it to zero.
     */
    public short imageIndex = 0;
    /**
     * Slots are filled in load order, so a fifty-first load without clearImages runs past the end
     * of the array.
     */
    public Image[] images;
    public DialogBox painter;
    
    public BaseScreen currentScreen = null;
    
    public GameScreen2 mapScreen = null;
    public GameScreen playScreen = null;
    public GameMenuScreen menuScreen = null;
    public TextScene screenManager = null;
    /**
     * Set by hideNotify so that showNotify restores sound only after a real hide; soundWasOn holds
     * the sound flag as it was at that hide.
     */
    public boolean paused = false;
    
    public static int[] tallies = new int[10];
    private static Random random = new Random();
    
    public boolean quitRequested = false;
    private boolean soundWasOn;
    private int tileRows = 0;
    
    /**
     * Returns a value from min to max inclusive by making a random int non-negative and taking it
     * modulo the span; for (0, 4) the span is 5, giving 0 to 4.
     */
    public static int randomRange(int min, int max) {
        int val = random.nextInt();
        if (val < 0) {
            val = -val;
        }
        return val % (max + 1 - min) + min;
    }
    
    public GameCanvas(GameMIDlet _midlet) {
        super();
        setFullScreenMode(true);
        
        this.midlet = _midlet;
        // The logical size is hard-coded rather than read from the display, and many drawing
        // helpers below also use the literals 240 and 320.
        this.width = 240;
        this.height = 320;
        this.images = new Image[50];
        this.painter = new DialogBox(this);
        
        this.mapScreen = new GameScreen2();
        this.menuScreen = new GameMenuScreen();
        this.playScreen = new GameScreen();
        this.screenManager = new TextScene();
        // setCanvas runs before play, so the manager already holds the canvas when it is first
        // asked to show the menu, with no previous screen.
        this.screenManager.setCanvas(this);
        
        this.menuScreen.showTitleMenu();
        this.screenManager.play(null, menuScreen, false);
        
        // One more than the number of 16-pixel bands across the longer side: 320/16+1 = 21, so
        // fillStripes draws 22 stripes covering up to 336 pixels.
        tileRows = Math.max(width, height) / 16 + 1;
    }
    
    /**
     * Drops every loaded image, replaces the array with fifty empty slots, resets imageIndex and
     * then hints the collector; callers that still hold earlier images keep their own references.
     */
    public final void clearImages() {
        for (int i = images.length - 1; i >= 0; i--) {
            if (images[i] != null) {
                images[i] = null;
            }
        }
        images = null;
        images = new Image[50];
        imageIndex = 0;
        System.gc();
    }
    
    /**
     * Stores the result in the next slot and returns it. If the direct load fails, it retries with
     * a packed resource whose name is the filename with its last three characters replaced by
     * GameStrings.zdKey, so "a.png" becomes "a." plus that key. If both fail, only a message is
     * printed and null is returned, but imageIndex still advances.
     */
    public final Image loadImage(String filename) {
        try {
            images[imageIndex] = Image.createImage(filename);
        } catch (IOException e) {
            if (filename.length() > 0) {
                String packedName = new StringBuffer(String.valueOf(filename.substring(0, filename.length() - 3))).append(GameStrings.zdKey).toString();
                try {
                    images[imageIndex] = loadPackedImage(packedName);
                } catch (Exception ex) {
                    System.out.println(new StringBuffer(String.valueOf(GameStrings.createImageError)).append(packedName).append(GameStrings.createImageErrorSuffix).toString());
                }
            } else {
                System.out.println(GameStrings.createImageWarning);
            }
        }
        // Advancing first and then reading index minus one hands back the slot that was just
        // written.
        imageIndex++;
        return images[imageIndex - 1];
    }
    
    /**
     * Reads a big-endian int length followed by that many bytes, undoes the shift on the leading
     * bytes and decodes the result as an image. A missing resource makes getResourceAsStream
     * return null, so the first read throws, and loadImage catches that.
     */
    private Image loadPackedImage(String filename) throws Exception {
        Image img = null;
        byte[] imgData = null;
        
        DataInputStream data = new DataInputStream(this.getClass().getResourceAsStream(filename));
        
        int byteNum = data.readInt();
        imgData = new byte[byteNum];
        
        data.readFully(imgData, 0, byteNum);
        
        // the first ten bytes of a packed image are stored shifted up by one
        for (int k = 0; k < imgData.length && k < 10; k++) {
            // The loop is bounded by the array length as well, so a payload shorter than ten bytes
            // is adjusted only as far as it goes.
            imgData[k]--;
        }
        img = Image.createImage(imgData, 0, imgData.length);
        data.close();
        return img;
    }
    
    /**
     * Restores the sound flag saved by hideNotify and resumes music only if sound was on. The
     * paused check keeps a show with no preceding hide from overwriting soundOn with a stale
     * value.
     */
    public final void showNotify() {
        if (paused) {
            BaseScreen.soundOn = soundWasOn;
            if (soundWasOn) {
                BaseScreen.resumeMusic();
            }
            paused = false;
        }
    }
    
    /**
     * Saves the sound flag and mutes before switching screens. From the play screen it opens the
     * menu with arguments 3, 0 and playScreen.player2 and hands control to it. On the map screen,
     * state 0 becomes -100 and state 4 becomes -101; other states and screens are left unchanged.
     */
    public final void hideNotify() {
        paused = true;
        soundWasOn = BaseScreen.soundOn;
        if (BaseScreen.soundOn) {
            BaseScreen.soundOn = false;
            BaseScreen.pauseMusic();
        }
        if (currentScreen == playScreen) {
            menuScreen.open((byte) 3, (byte) 0, playScreen.player2);
            screenManager.play(currentScreen, menuScreen, false);
            return;
        } else if (currentScreen == mapScreen) {
            if (mapScreen.state == 0) {
                mapScreen.state = -100;
                return;
            } else if (mapScreen.state == 4) {
                mapScreen.state = -101;
                return;
            }
        }
    }
    
    public final void paint(Graphics g) {
        renderFrame(g);
        
        g.setColor(0xff0000);
        g.setClip(0, 0, 240, 320);
        g.fillRect(240, 0, 0, 320);
        g.fillRect(0, 320, 240, 0);
    }
    
    /**
     * Clears to black and publishes g in both graphics fields before update, because the helpers
     * in this class read the graphics field instead of taking a parameter. currentScreen must not
     * be null here; tick skips repainting while it is.
     */
    private void renderFrame(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, width, height);
        g.fillRect(0, 0, width, height);
        graphics = g;
        BaseScreen.graphics = g;
        currentScreen.update();
    }
    
    /**
     * Starts a new loop thread; a thread left from an earlier call exits at its next check,
     * because thread no longer names it.
     */
    public final void startGameLoop() {
        timeOffset = System.currentTimeMillis() - timeBase;
        thread = new Thread(this);
        thread.start();
    }
    
    private void stopGameLoop() {
        timeBase = System.currentTimeMillis() - timeOffset;
        thread = null;
    }
    
    /**
     * repaint followed by serviceRepaints makes paint finish before tick returns, so each pass
     * produces one complete frame and the time measured in run includes drawing. The quit check
     * comes after the frame; it stops the loop and then tells the MIDlet to exit.
     */
    private void tick() {
        if (currentScreen == null)
            return;
        repaint(0, 0, width, height);
        serviceRepaints();
        if (quitRequested) {
            stopGameLoop();
            midlet.notifyDestroyed();
        }
    }
    
    /**
     * Copies a clipWidth by clipHeight window, starting at (srcX, srcY) in the image, to (dstX,
     * dstY) by drawing the whole image shifted and clipped to that window. Example: dst (130, 51)
     * with src (0, 13) draws the image at (130, 38), so only its rows 13 to 25 show. The clip is
     * reset to the full canvas afterwards, and nothing is drawn before the first paint or for a
     * null image.
     */
    public final void drawImageClipped(int dstX, int dstY, int clipWidth, int clipHeight, int srcX, int srcY, Image image) {
        if (image == null || graphics == null) {
            return;
        }
        graphics.setClip(dstX, dstY, clipWidth, clipHeight);
        graphics.drawImage(image, dstX - srcX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, width, height);
    }
    
    /**
     * currentScreen must be set by the time keys arrive, because no null check is made.
     */
    public final void keyPressed(int keycode) {
        currentScreen.onKey(mapKey(keycode));
    }
    
    public final void keyReleased(int keycode) {
        currentScreen.onKeyRelease(mapKey(keycode));
    }
    
    // translates device key codes into the game's own key codes
    private int mapKey(int code) {
        int ret = code;
        int gameCode = getGameAction(code);
        // Game actions are mapped first: the four directions become -1 to -4 and FIRE becomes
        // KEY_NUM5; any other code passes through unchanged.
        switch (gameCode) {
            case Canvas.UP:
                ret = -1;
                break;
            case Canvas.DOWN:
                ret = -2;
                break;
            case Canvas.LEFT:
                ret = -3;
                break;
            case Canvas.RIGHT:
                ret = -4;
                break;
            case Canvas.FIRE:
                ret = Canvas.KEY_NUM5;
                break;
        }
        
        // Raw codes are checked after game actions and override them, so a keypad key that the
        // device also reports as a game action still maps here: star gives 7, pound gives 9, 7
        // gives -8, 9 gives -9, and 0, 1 and 3 keep their own codes.
        switch (code) {
            case Canvas.KEY_STAR:
                ret = 7;
                break;
            case Canvas.KEY_NUM7:
                ret = -8;
                break;
            case Canvas.KEY_NUM9:
                ret = -9;
                break;
            case Canvas.KEY_POUND:
                ret = 9;
                break;
            case Canvas.KEY_NUM0:
                ret = Canvas.KEY_NUM0;
                break;
            case Canvas.KEY_NUM1:
                ret = Canvas.KEY_NUM1;
                break;
            case Canvas.KEY_NUM3:
                ret = Canvas.KEY_NUM3;
                break;
        }
        
        // Codes 21, -21, 22 and -22 are checked last and take precedence over both switches.
        if (code == -22 || code == 22) {
            ret = -6;
        } else if (code == -21 || code == 21) {
            ret = -7;
        }
        return ret;
    }
    
    /**
     * Paces frames to 70 ms: a tick that took 20 ms is followed by a 50 ms wait, and one that took
     * 70 ms or more only yields. The wait is a timed wait on this object's monitor, and an
     * interrupt ends the loop silently.
     */
    public final void run() {
        final Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == thread) {
                long currentTimeMillis = System.currentTimeMillis();
                tick();
                currentTimeMillis = System.currentTimeMillis() - currentTimeMillis;
                if (currentTimeMillis < 70L) {
                    synchronized (this) {
                        wait(70L - currentTimeMillis);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ex) {
        }
    }
    
    /**
     * Draws tileRows+1 black stripes on a 16-pixel pitch, vertical for dir 0 and horizontal
     * otherwise, each yy*(16/numStripes) pixels thick. Example: numStripes 4 with yy 2 gives
     * 8-pixel stripes, half of each band, and yy 4 fills the bands completely. A negative yy draws
     * nothing, and numStripes must be nonzero or the division throws.
     */
    public final void fillStripes(int yy, int numStripes, byte dir) {
        if (yy < 0) {
            return;
        }
        graphics.setColor(0);
        int xx = 16 / numStripes;
        switch (dir) {
            case 0:
                for (int i = tileRows; i >= 0; i--) {
                    graphics.fillRect(i * 16, 0, yy * xx, height);
                }
                break;
            default:
                for (int i = tileRows; i >= 0; i--) {
                    graphics.fillRect(0, i * 16, width, yy * xx);
                }
                break;
        }
    }
    
    /**
     * Draws an outer 220-wide box and a second box inset 3 pixels at the sides and 2 at the top,
     * with height barHeight-4, so the inner box has height only when barHeight exceeds 4.
     */
    public final void drawBar(int barY, int barHeight) {
        if (barHeight <= 0) {
            return;
        }
        painter.drawBox(graphics, 10, barY, 220, barHeight, 0xf4a50c, true);
        painter.drawBox(graphics, 13, barY + 2, 214, barHeight - 4, 0x381f09, true);
    }
    
    // draws digits and the signs + - / \ from a 7x7 glyph strip
    private void drawText(String txt, int x, int y, Image fontImage) {
        int len = txt.length();
        char[] textArr = txt.toCharArray();
        for (int i = 0; i < len; i++) {
            char c = textArr[i];
            // Each glyph is 7 pixels wide: digits sit at x 0 to 63, both slashes at 70, '+' at 77,
            // and '-' and any other character at 84. Example: '3' reads from x 21, and character i
            // is placed 7*i pixels to the right of x.
            int ix = 84;
            if (c == 92 || c == 47) {
                ix = 70;
            } else if (c == 43) {
                ix = 77;
            } else if (c == 45) {
                ix = 84;
            } else if (c >= 48 && c <= 57) {
                ix = (c - 48) * 7;
            }
            drawImageClipped(x + i * 7, y, 7, 7, ix, 0, fontImage);
        }
    }
    
    /**
     * Draws frame 0 of face, mirrored, then ten 36x13 labels cut from bar at 13-pixel steps
     * (source y 0 to 117), most with a value drawn 3 pixels below the label's top. Experience is
     * shown as experience over rankStartExp plus rankExp, and attack and defence get a bonus
     * suffix only when the bonus is positive.
     */
    public final void drawStatsPanel(PlayerUnit pu, Image face, Image bar, Image fontImage)
    {
        drawSprite(12, 25, 0, true, face);
        drawImageClipped(130, 26, 36, 13, 0, 0, bar);
        drawImageClipped(130, 51, 36, 13, 0, 13, bar);
        drawText(new StringBuffer(String.valueOf(GameStrings.rankPrefix)).append(pu.rank).toString(), 166, 54, fontImage);
        drawImageClipped(130, 72, 36, 13, 0, 26, bar);
        drawText(new StringBuffer(String.valueOf(GameStrings.lifePrefix)).append(pu.life).append(GameStrings.slashText1).append(pu.maxLife).toString(), 166, 75, fontImage);
        drawImageClipped(130, 87, 36, 13, 0, 39, bar);
        drawText(new StringBuffer(String.valueOf(GameStrings.magicPrefix)).append(pu.magic).append(GameStrings.slashText2).append(pu.maxMagic).toString(), 166, 90, fontImage);
        drawImageClipped(130, 102, 36, 13, 0, 52, bar);
        drawText(new StringBuffer(String.valueOf(GameStrings.experiencePrefix)).append(pu.experience).append(GameStrings.slashText3).append(pu.rankStartExp + pu.rankExp).toString(), 166, 105, fontImage);
        drawImageClipped(10, 125, 36, 13, 0, 65, bar);
        String s = new StringBuffer(String.valueOf(GameStrings.attackPrefix)).append(pu.damageStats[0]).toString();
	if(pu.attackBonus>0){
	    s= s+ GameStrings.plusText1+ pu.attackBonus;
	}
        drawText(s, 40, 128, fontImage);
        drawImageClipped(10, 140, 36, 13, 0, 78, bar);
	
        String s2 = new StringBuffer(String.valueOf(GameStrings.defencePrefix)).append(pu.damageStats[1]).toString();
	if(pu.defenceBonus>0){
	    s2= s2+ GameStrings.plusText2+ pu.defenceBonus;
	}
        drawText(s2, 40, 143, fontImage);
        drawImageClipped(130, 125, 36, 13, 0, 91, bar);
        drawText(new StringBuffer(String.valueOf(GameStrings.agilityPrefix)).append(pu.baseStats[0]).toString(), 161, 128, fontImage);
        drawImageClipped(130, 140, 36, 13, 0, 104, bar);
        drawText(new StringBuffer(String.valueOf(GameStrings.strengthPrefix)).append(pu.baseStats[1]).toString(), 161, 143, fontImage);
        drawImageClipped(130, 155, 36, 13, 0, 117, bar);
        drawText(new StringBuffer(String.valueOf(GameStrings.mentalityPrefix)).append(pu.baseStats[2]).toString(), 161, 158, fontImage);
    }
    
    /**
     * Draws three layers: a dark 234-wide fill, a lighter fill inset 4 pixels at the sides, and a
     * light outline around that inner fill, all within whatever clip is current.
     */
    public final void drawPanel(int panelY, int panelHeight) {
        graphics.setColor(0x663300);
        graphics.fillRect(3, panelY, 234, panelHeight);
        graphics.setColor(0x996633);
        graphics.fillRect(7, panelY + 3, 226, panelHeight - 7);
        graphics.setColor(0xcccccc);
        graphics.drawRect(6, panelY + 2, 228, panelHeight - 5);
    }
    
    public final void drawFooter(String left, String right) {
        drawFooterTinted(left, right, 0);
    }
    
    /**
     * Resets the clip to the full screen first, so a clip left by earlier drawing cannot hide the
     * labels. Both strings are bottom-anchored at y 315, 4 pixels in from each side.
     */
    public final void drawFooterTinted(String left, String right, int color) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(color);
        graphics.setFont(GameTables.labelFont);
        graphics.drawString(left, 4, 315, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(right, 240 - 4, 315, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    /**
     * Line i is drawn at y plus i times GameTables.fontLineHeight, and anchorFlags applies to
     * every line.
     */
    public final void drawLines(String[] lines, int x, int y, int color, int anchorFlags) {
        graphics.setColor(color);
        graphics.setFont(GameTables.labelFont);
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], x, y + i * GameTables.fontLineHeight, anchorFlags);
        }
    }
    
    /**
     * Cuts text into fixed-width chunks without regard to words, rounding the line count up.
     * Example: 25 characters at width 10 give lines of 10, 10 and 5 characters. Empty text gives
     * an empty array, and lineWidth 0 throws on division.
     */
    public static String[] splitText(String text, int lineWidth) {
        int len = text.length();
        int lineCount = len / lineWidth + (len % lineWidth != 0 ? 1 : 0);
        String[] lines = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            int endIdx = (i + 1) * lineWidth;
            if (endIdx > len) {
                endIdx = len;
            }
            lines[i] = text.substring(i * lineWidth, endIdx);
        }
        return lines;
    }
    
    /**
     * Builds one name and description pair per entry of pu.slotIndices. An index of -1 gets
     * placeholder strings. Otherwise the description starts with the required level from itemStats
     * column 1 and appends the values from columns 2 to 5 (attack, defence, life, magic), each
     * only when nonzero.
     */
    public static String[][] buildMenuItems(PlayerUnit pu)
    {
        String[][] items = new String[pu.slotIndices.length][2];
        for (int i = 0; i < items.length; i++) {
            short itemIdx = pu.slotIndices[i];
            if (itemIdx == -1) {
                items[i][0] = GameStrings.notFoundItemText2;
                items[i][1] = GameStrings.emptyText44;
            } else {
                items[i][0] = GameTables.itemNames[itemIdx];
                items[i][1] = new StringBuffer(String.valueOf(GameStrings.needLevelText)).append(GameTables.itemStats[itemIdx][1]).append(GameStrings.levelText).toString();
                if (GameTables.itemStats[itemIdx][2] != 0) {
                    items[i][1] = new StringBuffer(String.valueOf(items[i][1])).append(GameStrings.attackAddText).append(GameTables.itemStats[itemIdx][2]).toString();
                }
                if (GameTables.itemStats[itemIdx][3] != 0) {
                    items[i][1] = new StringBuffer(String.valueOf(items[i][1])).append(GameStrings.defenceAddText).append(GameTables.itemStats[itemIdx][3]).toString();
                }
                if (GameTables.itemStats[itemIdx][4] != 0) {
                    items[i][1] = new StringBuffer(String.valueOf(items[i][1])).append(GameStrings.lifeAddText).append(GameTables.itemStats[itemIdx][4]).toString();
                    
                }
                if (GameTables.itemStats[itemIdx][5] != 0) {
                    items[i][1] = new StringBuffer(String.valueOf(items[i][1])).append(GameStrings.magicAddText).append(GameTables.itemStats[itemIdx][5]).toString();
                    
                }
            }
        }
        return items;
    }
    
    /**
     * Edges are half-open, so rectangles that only touch do not overlap. Example: (0,0,10,10)
     * against (10,0,10,10) has x1+w1 = 10 <= x2, which gives false.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 + w1 <= x2 || x1 >= x2 + w2 || y1 >= y2 + h2 || y1 + h1 <= y2) {
            return false;
        }
        return true;
    }
    
    /**
     * Frees every slot and drops the image references so they can be collected.
     */
    public final void resetEffects() {
        for (int i = 0; i < 20; i++) {
            effectActive[i] = false;
            effectImages[i] = null;
        }
        hasEffects = false;
    }
    
    /**
     * Claims the first inactive of the 20 slots, starting it at age 0 with its current position at
     * posX, posY; if every slot is busy, the effect is silently dropped. length is the lifetime
     * for image kinds and the line length for kind 1.
     */
    public final void addEffect(int effectType, int posX, int posY, int length, String text, Image image) {
        for (int i = 0; i < 20; i++) {
            if (!effectActive[i]) {
                hasEffects = true;
                effectActive[i] = true;
                effectKinds[i] = (byte) effectType;
                effectFrames[i] = 0;
                effectX[i] = posX;
                effectY[i] = posY;
                effectCurX[i] = effectX[i];
                effectCurY[i] = effectY[i];
                effectAge[i] = 0;
                effectLength[i] = length;
                effectTexts[i] = text;
                effectImages[i] = image;
                return;
            }
        }
    }
    
    /**
     * Must run during a frame, after renderFrame has set graphics; each call advances the effects
     * one step and then draws them, so effect timing follows the 70 ms loop.
     */
    public final void render() {
        updateEffects();
        drawEffects(graphics);
    }
    
    /**
     * Recomputes hasEffects from the active slots, moves kind 1 right by 30 pixels per call and
     * retires it once it reaches x 176, and clears the image references of inactive slots. Other
     * kinds do not move here; drawEffects retires them by age.
     */
    private void updateEffects() {
        hasEffects = false;
        int e = 0;
        while (e < 20) {
            if (effectActive[e]) {
                hasEffects = true;
                switch (effectKinds[e]) {
                    case 1:
                        effectCurX[e] += 30;
                        if (effectCurX[e] >= 176) {
                            effectActive[e] = false;
                            break;
                        }
                        break;
                }
            } else {
                effectImages[e] = null;
            }
            e++;
        }
    }
    
    /**
     * Each active slot is drawn according to its kind and then its age is incremented, including a
     * slot that retires on this pass; kinds other than 1 and 3 to 7 only age.
     */
    private void drawEffects(Graphics g) {
        g.setClip(0, 0, width, height);
        if (hasEffects) {
            for (int i = 0; i < 20; i++) {
                if (effectActive[i]) {
                    switch (effectKinds[i]) {
                        case 1:
                            int[] lineColors = {
                                0xffffff,
                                0xf8eeff,
                                0xeefffc,
                                0xfffbe7,
                                0xffe7e7
                            };
                            // Picks one of five near-white colors at random on each frame.
                            g.setColor(lineColors[randomRange(0, lineColors.length - 1)]);
                            g.drawLine(effectCurX[i], effectCurY[i], effectCurX[i] + effectLength[i], effectCurY[i]);
                            break;
                        case 3:
                            // Three phases of length/3 frames each, using integer division: length
                            // 9 shows the small, middle and large cells for ages 0-2, 3-5 and 6-8
                            // and retires at age 9, and length 10 also retires at 9.
                            if (effectAge[i] < (effectLength[i] / 3) * 1) {
                                drawImageClipped(effectCurX[i] - 10, effectCurY[i] - 8, 20, 17, 1, 16, effectImages[i]);
                            } else if (effectAge[i] < (effectLength[i] / 3) * 2) {
                                drawImageClipped(effectCurX[i] - 30, effectCurY[i] - 22, 59, 45, 21, 0, effectImages[i]);
                            } else if (effectAge[i] < (effectLength[i] / 3) * 3) {
                                drawImageClipped(effectCurX[i] - 32, effectCurY[i] - 25, 65, 50, 80, 0, effectImages[i]);
                            } else {
                                effectActive[i] = false;
                            }
                            break;
                        case 4:
                            // Four phases of length/2 frames each, so the effect lasts about twice
                            // length: length 6 switches cells at ages 3, 6 and 9 and retires at
                            // 12.
                            if (effectAge[i] < (effectLength[i] / 2) * 1) {
                                drawImageClipped(effectCurX[i] - 17, effectCurY[i] - 6, 35, 13, 0, 13, effectImages[i]);
                            } else if (effectAge[i] < (effectLength[i] / 2) * 2) {
                                drawImageClipped(effectCurX[i] - 20, effectCurY[i] - 20, 40, 40, 35, 0, effectImages[i]);
                            } else if (effectAge[i] < (effectLength[i] / 2) * 3) {
                                drawImageClipped(effectCurX[i] - 21, effectCurY[i] - 21, 42, 42, 75, 0, effectImages[i]);
                            } else if (effectAge[i] < (effectLength[i] / 2) * 4) {
                                drawImageClipped(effectCurX[i] - 22, effectCurY[i] - 22, 44, 44, 117, 0, effectImages[i]);
                            } else {
                                effectActive[i] = false;
                            }
                            break;
                        case 5:
                        case 6:
                        case 7:
                            if (effectAge[i] < effectLength[i]) {
                                // Kinds 5, 6 and 7 use the 11-pixel-wide cell at source x 0, 11
                                // and 22 and show for length frames.
                                drawImageClipped(effectCurX[i], effectCurY[i], 11, 13, 11 * (effectKinds[i] - 5), 0, effectImages[i]);
                            } else {
                                effectActive[i] = false;
                            }
                            break;
                    }
                    effectAge[i]++;
                }
            }
        }
    }
    
    /**
     * Frames are 56x64 cells laid side by side, so frame n reads from x 56n; transform 2 is
     * Sprite.TRANS_MIRROR, a horizontal flip. A negative frame or a null image draws nothing.
     */
    public final void drawSprite(int x, int y, int frame, boolean mirrored, Image sprites) {
        if (frame < 0 || sprites == null) {
            return;
        }
        if (mirrored) {
            drawRegion2(x, y, 56, 64, (frame) * 56, 0, sprites, 2);
        } else {
            drawRegion2(x, y, 56, 64, (frame) * 56, 0, sprites, 0);
        }
    }

    
    /**
     * Unlike drawImageClipped, this neither checks for null nor changes the clip, and it needs
     * graphics to be set.
     */
    public final void drawRegion2(int dstX, int dstY, int clipWidth, int clipHeight,int srcX, int srcY, Image image, int transform) {
        Graphics g = graphics;
        g.drawRegion(image, srcX, srcY, clipWidth, clipHeight, transform, dstX, dstY, Graphics.LEFT | Graphics.TOP);
    }
    
    
    /**
     * Parallel per-slot arrays for the effect pool, indexed 0 to 19; a slot's entries mean
     * something only while its effectActive entry is true.
     */
    private byte[] effectFrames = new byte[20];
    
    private byte[] effectKinds = new byte[20];
    
    private int[] effectX = new int[20];
    
    private int[] effectY = new int[20];
    
    private int[] effectCurX = new int[20];
    
    private int[] effectCurY = new int[20];
    
    private int[] effectAge = new int[20];
    
    private int[] effectLength = new int[20];
    
    private String[] effectTexts = new String[20];
    
    private boolean[] effectActive = new boolean[20];
    
    private Image[] effectImages = new Image[20];
    
    /**
     * True when any slot was active at the last updateEffects or has been added since; drawEffects
     * skips all work while it is false.
     */
    public boolean hasEffects = false;
    
    static {
        for (int i = 0; i < tallies.length; i++) {
            tallies[i] = 0;
        }
    }
    
}
