/*
 * Runs the walking map: each update draws every cell of the loaded LevelMap with its overlays,
 * sprites and the hero, then handles the frame's key according to state: 0 walking, 4 a script
 * running, 5 starting a battle, 6 the SMS billing prompt, and -100 or -101 waiting for any key.
 * Tile entries come back through stepOn, which either starts the tile's script or counts steps
 * toward a random encounter set up by prepareFight. The script runner receives this screen in run,
 * and a move it queues with queueMove is applied by endScript once the script stops. The level,
 * the hero, the script runner and the paid flags are static, so they are reached without an
 * instance.
 */
import java.util.Vector;

/**
 * The map screen: the level that LevelMap builds, the hero walking on it, the level's scripts
 * with their dialogs, and the start of the battles.
 */
public final class GameScreen2 extends BaseScreen {
    public static PlayerUnit cursor;
    public static Level scripts = new Level();
    public static LevelMap level;
    public static byte stage;
    // billing points already paid: one per level
    public static boolean[] enabledFlags = new boolean[GameTables.levels.length];
    public static int enemiesLeft;
    /**
     * Counts tile entries that started no script; stepOn compares it with the level's baseCost
     * before it rolls for an encounter.
     */
    public static int stepsSinceFight;
    public static boolean walking;
    /**
     * iconIndex selects a 16 px wide cell of images[3], and iconTimer counts the frames left to
     * show it above the hero, 20 after showSymbol.
     */
    private static int iconIndex;
    private static int iconTimer = 0;
    /**
     * Level for endScript to load when the script ends; -1 means no move is queued.
     */
    private int pendingLevel = -1;
    private int pendingX;
    private int pendingY;

    public GameScreen2() {
        this.messageText = new StringBuffer();
        this.menuItems = new Vector();
    }

    public final void loadLevel(int i) {
        level = new LevelMap(i, this);
        reset();
    }

    // images: 0 portraits, 1 hero, 2 npc, 3 symbols, 4 and 5 walls, 6 the scene's sprite sheet, 7 on the tile tops
    public final void reset() {
        int kind = level.getKind();
        this.menuItems.removeAllElements();
        this.menuItems.addElement(GameStrings.imageHead4);
        this.menuItems.addElement(GameStrings.imageHero0);
        this.menuItems.addElement(GameStrings.imageNpc);
        this.menuItems.addElement(GameStrings.imageSymbol);
        this.menuItems.addElement(new StringBuffer(GameStrings.scenePath3).append(kind).append(GameStrings.imageLfPrefix).append(0).append(GameStrings.pngSuffix3).toString());
        this.menuItems.addElement(new StringBuffer(GameStrings.scenePath4).append(kind).append(GameStrings.imageBraePrefix).append(0).append(GameStrings.pngSuffix4).toString());
        this.menuItems.addElement(new StringBuffer(GameStrings.scenePath5).append(kind).append(GameStrings.nppSuffix).toString());
        // Number of tile-top images, one more than the highest frame index in this kind's pairs;
        // for pairs {0,1} and {2,2}, tops is 3 and images 7 to 9 are added. The order must match
        // drawMap, which reads images[7 + top].
        int tops = 0;
        for (int t = 0; t < level.animFrames[kind].length; t++) {
            tops = Math.max(tops, Math.max(level.animFrames[kind][t][0], level.animFrames[kind][t][1]) + 1);
        }
        for (int n = 0; n < tops; n++) {
            this.menuItems.addElement(new StringBuffer(GameStrings.scenePath2).append(kind).append(GameStrings.imageBPrefix).append(n).append(GameStrings.pngSuffix2).toString());
        }
    }

    public final void update() {
        this.frame++;
        drawMap();
        if (iconTimer > 0) {
            iconTimer--;
            // The symbol sits 6 px right of the hero's screen x and 45 px above his ground line,
            // and it is cut from x = iconIndex * 16.
            canvas.drawImageClipped(cursor.worldX - PlayerUnit.scrollX + 6, cursor.worldY - PlayerUnit.scrollY + cursor.groundY - 45, 16, 16, iconIndex * 16, 0, canvas.images[3]);
        }
        if (DialogBox.busy) {
            menu.draw(graphics, canvas.images[0], canvas);
        }
        drawMessage(width >> 1, 40);
        // takeKey is called every frame, so a key is read once whatever the state and is then used
        // or dropped by the case below.
        int key = takeKey();
        switch (this.state) {
            case 0:
                if (key == -6) {
                    // The left soft key opens the menu screen for the hero and leaves this frame
                    // before the hero moves.
                    canvas.menuScreen.open(this.state, (byte) 1, cursor);
                    canvas.screenManager.play(this, canvas.menuScreen, true);
                    return;
                }
                cursor.update(level);
                break;
            case 4:
                if (DialogBox.busy) {
                    if (key != 0) {
                        menu.handleKey(key);
                    }
                } else if (!scripts.run(this) && this.state == 4) {
                    endScript();
                }
                break;
            case 5:
                canvas.screenManager.play(this, canvas.playScreen, (byte) 0);
                break;
            case 6:
                updateBilling(key);
                break;
            case -100:
            case -101:
                graphics.setColor(16777215);
                graphics.setFont(GameTables.labelFont);
                graphics.drawString(GameStrings.pressAnyKeyText, width >> 1, height >> 1, 33);
                if (key != 0) {
                    // -100 goes back to walking and -101 goes back to the script.
                    this.state = (byte) (this.state == -100 ? 0 : 4);
                }
                break;
        }
    }

    private void drawMap() {
        int kind = level.getKind();
        // Cells are drawn in index order, row by row, so a cell further down covers the ones above
        // it, and the hero is drawn right after his own cell.
        for (int i = 0; i < level.cells.length; i++) {
            byte[] cell = level.cells[i];
            if (level.drawOutline(canvas, i, true, 1)) {
                // (frame >> 3) & 1 flips every 8 frames between the two entries of the cell's
                // pair: frames 0 to 7 use entry 0 and frames 8 to 15 use entry 1.
                int top = level.animFrames[kind][cell[0]][(this.frame >> 3) & 1];
                level.drawOverlays(canvas, canvas.images[7 + top], canvas.images[4], canvas.images[5], i);
            }
            // cell[2] picks the sprite: 60 and above is an item drawn from the scene sheet at
            // index cell[2] - 60 (for example 61 gives item 1), -128 means none, and any other
            // value is drawn from the npc image.
            if (cell[2] >= 60) {
                level.drawItemSprite(canvas, i, cell[2] - 60, canvas.images[6]);
            } else if (cell[2] != -128) {
                level.drawCellSprite(canvas, i, canvas.images[2]);
            }
            if (i == cursor.tileIndex) {
                cursor.drawOnMap(canvas, canvas.images[1]);
            }
        }
    }

    private void endScript() {
        // With no queued move, the hero simply walks again.
        if (this.pendingLevel < 0) {
            this.state = 0;
            return;
        }
        // loadLevel calls reset, which rebuilds the image list, so the hero is placed only after
        // the new level (and its columns) exists.
        loadLevel(this.pendingLevel);
        placeHero(cursor.facing2, this.pendingX, this.pendingY);
        this.pendingLevel = -1;
        // Plays a transition from this screen to itself so that the new level's images get loaded.
        canvas.screenManager.play(this, this, (byte) 0, true);
    }

    // The SMS prompt of a billing point; only a paid point lets its script go on.
    private void updateBilling(int key) {
        // A level that is already paid skips the prompt and lets the script run again. This is
        // also how a successful payment continues, because step 2 sets this flag.
        if (enabledFlags[level.levelIndex]) {
            scripts.active = true;
            this.state = 4;
            return;
        }
        switch (this.resultStep) {
            case 0:
                int answer = menu.drawPrompt(graphics, GameStrings.sendVictoryPromptText, GameStrings.emptyText32, key, GameStrings.yesLabel, GameStrings.noLabel);
                if (answer < 0) {
                    // A negative answer is the yes choice; the SMS goes out in the background and
                    // step 1 polls its status.
                    new SmsSender().sendInBackground();
                    this.resultStep = 1;
                    this.posX = 0;
                } else if (answer > 0) {
                    this.state = 0;
                }
                break;
            case 1:
                StringBuffer text = new StringBuffer(GameStrings.sendingText);
                // Shows 0 to 3 dots that change every 5 frames; when posX reaches 12, 12 / 5 % 4
                // gives 2 dots.
                for (int i = ++this.posX / 5 % 4; i > 0; i--) {
                    text.append(GameStrings.dotText);
                }
                menu.drawPrompt(graphics, text.toString(), GameStrings.emptyText32, 0, GameStrings.emptyText31, GameStrings.emptyText31);
                // Status 1 means the send is still running, and any other status moves on to the
                // result.
                if (SmsSender.getStatus() != 1) {
                    this.resultStep = 2;
                }
                break;
            case 2:
                boolean paid = SmsSender.getStatus() == 2;
                // Only status 2 counts as paid. Confirming a payment stores the flag and keeps
                // state 6, so the next frame's check at the top resumes the script.
                if (menu.drawPrompt(graphics, paid ? GameStrings.sendOkText : GameStrings.sendFailedText, GameStrings.emptyText32, key, GameStrings.emptyText31, GameStrings.backToGameLabel) > 0) {
                    if (paid) {
                        enabledFlags[level.levelIndex] = true;
                        canvas.menuScreen.saveOptions();
                    } else {
                        this.state = 0;
                    }
                }
                break;
        }
    }

    public final void paint() {
        canvas.clearImages();
    }

    public final void onKey(int key) {
        this.keyCode = key;
        // Steps begin only while the map waits for walking and the hero stands still; keyCode is
        // stored anyway.
        if (this.state != 0 || cursor.state != 0) {
            return;
        }
        switch (key) {
            case -1:
                cursor.facing2 = 0;
                break;
            case -4:
                cursor.facing2 = 1;
                break;
            case -2:
                cursor.facing2 = 2;
                break;
            case -3:
                cursor.facing2 = 3;
                break;
            default:
                return;
        }
        // The facings are 0 up, 1 right, 2 down and 3 left, in the same order that canMoveTo takes
        // them.
        cursor.beginStep(level);
    }

    public final void onKeyRelease(int key) {
        PlayerUnit.clearBusy();
    }

    public final void setCanvas(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        graphics = gameCanvas.graphics;
        menu = gameCanvas.painter;
        width = gameCanvas.width;
        height = gameCanvas.height;
    }

    // While loading into this screen: the level's name and the progress.
    public final boolean drawOverlay(int done, int total, boolean toMap) {
        if (!toMap || level == null) {
            return false;
        }
        graphics.setColor(16777215);
        graphics.setFont(GameTables.labelFont);
        graphics.drawString(level.levelName, width >> 1, height >> 1, 33);
        graphics.drawRect(width / 5, (height >> 1) + 6, width * 3 / 5, 5);
        // For a width of 240 the frame is 144 px wide at x 48, and the fill grows to 141 px at x
        // 50 when done equals total. total must be above zero.
        graphics.fillRect(width / 5 + 2, (height >> 1) + 8, (width * 3 / 5 - 3) * done / total, 2);
        return true;
    }

    // The hero stepped on a tile: its script starts, or after the level's steps an encounter may.
    public static void stepOn(int tile, int type) {
        GameScreen2 map = canvas.mapScreen;
        if (scripts.checkEntry(tile, type)) {
            map.state = 4;
        } else if (++stepsSinceFight > level.baseCost && GameCanvas.randomRange(1, 100) <= level.threshold) {
            // The enemy type comes from the level's row at column 2 plus randomRange(0, 2).
            map.prepareFight(GameTables.levelEncounters[level.levelIndex][2 + GameCanvas.randomRange(0, 2)], false);
            map.state = 5;
        } else {
            return;
        }
        // Only an entry that starts a script or a fight stops the hero; a plain step returns above
        // and lets the walk go on.
        PlayerUnit.clearBusy();
        cursor.state = 0;
        cursor.walkFrame = 4;
    }

    // Prepares a fight with one enemy of the type; a scripted one goes back to the script (state 4).
    public final void prepareFight(int enemyType, boolean scripted) {
        Unit enemy = new Unit(canvas.playScreen);
        enemy.setUnitType((byte) enemyType);
        GameScreen.enemies = new Unit[] {enemy};
        enemiesLeft = 1;
        // Both units stand on the ground line. With limits {0, 262, 240} the hero is at x 20, and
        // an enemy 40 px wide is at x 240 - 40 - 20 = 180.
        cursor.x = (short) (GameTables.screenLimits[0] + 20);
        cursor.y = (short) (GameTables.screenLimits[1] - cursor.height);
        enemy.x = (short) (GameTables.screenLimits[0] + GameTables.screenLimits[2] - enemy.width - 20);
        enemy.y = (short) (GameTables.screenLimits[1] - enemy.height);
        // Tells the battle where to return after a win: 4 resumes the script and 0 resumes
        // walking.
        GameScreen.mapState = (byte) (scripted ? 4 : 0);
        canvas.playScreen.buildMenu(level.getKind());
    }

    public static void clearState() {
        enemiesLeft = 0;
        walking = false;
    }

    public final void showMessage(String text, int icon, boolean auto) {
        menu.enqueue(text, icon, auto);
    }

    public static void showSymbol(int n) {
        iconIndex = n;
        iconTimer = 20;
    }

    public static void setStage(byte s) {
        stage = s;
    }

    public final void moveHero(int x, int y) {
        placeHero(cursor.facing2, x, y);
    }

    public final void queueMove(int lvl, int x, int y) {
        this.pendingLevel = lvl;
        this.pendingX = x;
        this.pendingY = y;
    }

    public static void placeHero(int facing, int x, int y) {
        // The tile is y * columns + x; on a map with 16 columns, (12, 11) gives tile 188.
        cursor.placeAt((short) (y * level.columns + x), (byte) facing);
    }

    public final void enterResultMode() {
        this.resultStep = 0;
        this.state = 6;
    }
}
