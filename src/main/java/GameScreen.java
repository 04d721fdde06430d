/*
 * Runs one battle between the player and the shared `enemies` array. `setCanvas` prepares both
 * sides and sets an intro countdown. `update` is then called every frame and branches on `state`:
 * 0 is the striped intro, 3 is live combat, 5 is the victory panel and 13 is the defeat panel.
 * `onKey` and `onKeyRelease` route input by the same state. Victory grants loot and experience and
 * queues text in `messages`; a defeat either restarts on the map or shows the result panel.
 * `buildMenu` lists image paths whose recorded offsets (`baseIndex`, `menuBase`) are later used to
 * index `canvas.images`.
 */
import java.util.Vector;

public final class GameScreen extends BaseScreen {
    /**
     * Passed to `reset` as the state the map screen is entered with after a battle ends.
     */
    public static byte mapState;
    /**
     * Randomised in `setCanvas` and handed to `fillStripes` while the intro state runs.
     */
    public static byte wobbleSeed = 1;
    public PlayerUnit player2 = null;
    /**
     * Shared with `GameScreen2`; shrunk as enemies die and set to null whenever the battle is
     * left.
     */
    public static Unit[] enemies;
    /**
     * Experience pool built by `countArmy` and paid out on victory; zeroed after both victory and
     * defeat.
     */
    private int unitCount;
    public static Fighter targetUnit;
    public static boolean autoRestart;
    /**
     * Victory lines (effect gained, item gained) drawn by state 5; cleared whenever the battle is
     * left.
     */
    public static Vector messages = new Vector();
    /**
     * Target `posX` for the victory bar animation; `handleMenuKey` only accepts input once `posX`
     * equals it.
     */
    public short scrollLimit;
    private static int scrollOffset = 0;
    /**
     * Clamp range for `scrollOffset`, which shifts the background strip drawn in `drawHud`.
     */
    private static final int[] scrollBounds = {-88, 88};
    /**
     * Index in `menuItems` where the enemy image slots begin; set by `buildSelector`.
     */
    private int menuBase = 1;
    public byte variant = 0;
    /**
     * Selected item and ability; a negative value means nothing is selected, and the first cycle
     * key press only snaps it to 0.
     */
    public static short itemIndex = 0;
    public static short abilityIndex = 0;
    /**
     * Frame countdowns decremented once per combat frame by `tickCooldowns`; while non-zero they
     * block item use and ability use respectively.
     */
    private short itemCooldown = 0;
    private short useCooldown = 0;
    /**
     * Index in `menuItems` of the first of the four role images, which `drawSelectedItem` offsets
     * by the magic's `kind`.
     */
    private int baseIndex;
    public boolean shaking = false;
    /**
     * Slots [0] and [1] are the shake amplitudes; [2] and [3] are the current offsets bounded by
     * ±[0] and ±[1]. [3] is used as the horizontal and [2] as the vertical translation.
     */
    public byte[] shakeAmount = new byte[]{1, 1, 0, 0};
    public boolean shakeXUp = true;
    public boolean shakeYUp = true;

    public GameScreen() {
        this.messageText = new StringBuffer();
        this.menuItems = new Vector();
    }

    public final void onKey(int key) {
        this.keyCode = key;
        // In combat, input is ignored while the player is attacking. Keys -9, -8, 7 and 9 go to
        // the soft-key handler, -6 opens the menu screen, and any other key moves or acts the
        // player.
        switch (this.state) {
            case 3:
                if (!this.player2.isAttacking) {
                    switch (key) {
                        case -9:
                        case -8:
                        case 7:
                        case 9:
                            handleSoftKey(key);
                            return;
                        case -6:
                            break;
                        default:
                            this.player2.handleKey(key);
                            return;
                    }
                    this.canvas.menuScreen.open(this.state, (byte) 0, this.player2);
                    this.canvas.screenManager.play(this, this.canvas.menuScreen, true);
                    return;
                }
                return;
            case 5:
                handleMenuKey(key);
                return;
            case 13:
                handleResultKey(key);
                return;
            default:
                return;
        }
    }

    public final void update() {
        // Recomputed each frame. When shaking stops, both offsets return to zero so the next shake
        // starts centred.
        this.shaking = false;
        // The screen shakes while the player is using an item that is not spent yet
        if (this.player2.state != 3 || this.player2.currentMagic == null || this.player2.currentMagic.finished) {
            this.shakeAmount[3] = 0;
            this.shakeAmount[2] = 0;
        } else {
            this.shaking = true;
        }
        // Each offset moves by a random 0..2 step in its current direction and reverses once it
        // reaches its amplitude. For example, with [0] = 1, [2] goes 0 → 2, flips, and then steps
        // back down until it reaches -1 or less.
        if (this.shaking) {
            if (this.shakeXUp) {
                this.shakeAmount[2] += GameCanvas.randomRange(0, 2);
                if (this.shakeAmount[2] >= this.shakeAmount[0]) {
                    this.shakeXUp = false;
                }
            } else {
                this.shakeAmount[2] -= GameCanvas.randomRange(0, 2);
                if (this.shakeAmount[2] <= -this.shakeAmount[0]) {
                    this.shakeXUp = true;
                }
            }
            if (this.shakeYUp) {
                this.shakeAmount[3] += GameCanvas.randomRange(0, 2);
                if (this.shakeAmount[3] >= this.shakeAmount[1]) {
                    this.shakeYUp = false;
                }
            } else {
                this.shakeAmount[3] -= GameCanvas.randomRange(0, 2);
                if (this.shakeAmount[3] <= -this.shakeAmount[1]) {
                    this.shakeYUp = true;
                }
            }
            // The matching inverse translate at the end of `update` undoes this. Every branch of
            // the state switch ends with `break`, so the inverse translate is always reached.
            this.canvas.graphics.translate(this.shakeAmount[3], this.shakeAmount[2]);
        }
        switch (this.state) {
            // `frame` starts at 8 in `setCanvas`, so the intro draws nine frames (8 down to 0)
            // before combat begins.
            case 0:
                drawHud();
                this.canvas.fillStripes(this.frame, 8, wobbleSeed);
                drawUnits(false);
                if (--this.frame < 0) {
                    this.state = 3;
                }
                break;
            case 3:
                drawHud();
                tickCooldowns();
                // Dead enemies are only removed while the player is not mid-attack. Each removal
                // copies every entry except index `i` into an array sized by `enemiesLeft`, so
                // `enemiesLeft` must equal `enemies.length` - 1 at that point. When the count
                // reaches 0 the array is left as is and the victory branch below takes over.
                if (!this.player2.isAttacking) {
                    // Drop defeated enemies from the list
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i].life <= 0) {
                            GameScreen2.enemiesLeft--;
                            if (GameScreen2.enemiesLeft > 0) {
                                Unit[] updatedEnemies = new Unit[GameScreen2.enemiesLeft];
                                int enemyIndex = 0;
                                for (int j = 0; j < enemies.length; j++) {
                                    if (j != i) {
                                        updatedEnemies[enemyIndex] = enemies[j];
                                        enemyIndex++;
                                    }
                                }
                                enemies = null;
                                enemies = updatedEnemies;
                            }
                        }
                    }
                }
                // Victory: loot message lines are queued, experience is paid, and the bar height
                // is sized to the message count plus one title line. For example, 2 messages with
                // a line height of 15 give (3 × 15) + 30 = 75.
                if (GameScreen2.enemiesLeft <= 0) {
                    this.posX = 0;
                    // The effect message is only added when `addEffect` reports success. A
                    // negative `lootB` means no item drop.
                    if (this.player2.addEffect(Unit.lootA)) {
                        messages.addElement(new StringBuffer(String.valueOf(GameStrings.getLabel1)).append(GameTables.effectLabels[Unit.lootA][0]).toString());
                    }
                    if (Unit.lootB >= 0) {
                        this.player2.addToBucket(Unit.lootB);
                        messages.addElement(new StringBuffer(String.valueOf(GameStrings.getLabel2)).append(GameTables.itemNames[Unit.lootB]).toString());
                    }
                    this.player2.gainExperience(this.unitCount);
                    this.unitCount = 0;
                    this.scrollLimit = (short) (((messages.size() + 1) * GameTables.fontLineHeight) + 30);
                    this.state = 5;
                } else if (this.player2.life > 0) {
                    this.player2.tick();
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].update(this.player2);
                    }
                    drawUnits(true);
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i].floatingText.length() > 0) {
                            enemies[i].drawFloatingText(this.canvas, enemies[i].x + 15, enemies[i].y - 1);
                        }
                    }
                    if (this.player2.floatingText.length() > 0) {
                        this.player2.drawFloatingText(this.canvas, this.player2.x + 15, this.player2.y - 1);
                    }
                } else {
                    // `hidden` gates the defeat panel drawn in state 13. With `autoRestart` the
                    // player returns to the map at once instead.
                    this.hidden = true;
                    this.unitCount = 0;
                    if (autoRestart) {
                        messages.removeAllElements();
                        reset(mapState);
                    } else {
                        this.state = 13;
                    }
                }
                drawMessage(120, 30);
                if (this.canvas.hasEffects) {
                    this.canvas.render();
                }
                break;
            case 5:
                drawHud();
                drawUnits(false);
                this.canvas.drawBar(47, this.posX);
                // The bar grows by 10 px per frame and is then pinned exactly to `scrollLimit`.
                // This exact match is what `handleMenuKey` waits for before leaving.
                if (this.posX < this.scrollLimit) {
                    this.posX += 10;
                    break;
                }
                this.posX = this.scrollLimit;
                this.canvas.graphics.setColor(16777177);
                this.canvas.graphics.setFont(GameTables.labelFont);
                this.canvas.graphics.drawString(GameStrings.fightWinText, width >> 1, 60, 17);
                for (int i = 0; i < messages.size(); i++) {
                    this.canvas.graphics.drawString((String) messages.elementAt(i), width >> 1, (GameTables.fontLineHeight * i) + 80, 17);
                }
                break;
            case 13:
                drawHud();
                drawUnits(false);
                if (this.hidden) {
                    this.canvas.drawBar(82, this.posX);
                    // The defeat bar grows by 3 px per frame up to 40 px; only then is the lost
                    // text drawn.
                    if (this.posX < 40) {
                        this.posX += 3;
                        break;
                    }
                    this.posX = 40;
                    this.canvas.graphics.setColor(16777215);
                    this.canvas.graphics.drawString(GameStrings.fightLostText, width >> 1, 90, 17);
                }
                break;
            default:
                break;
        }
        if (this.shaking) {
            this.canvas.graphics.translate(-this.shakeAmount[3], -this.shakeAmount[2]);
        }
    }

    public final void buildMenu(int variant) {
        scrollOffset = 0;
        this.variant = (byte) variant;
        // Only the second entry depends on `variant`; it is built from the scene path plus the
        // variant number.
        String basePath = new StringBuffer(String.valueOf(GameStrings.scenePath)).append(this.variant).toString();
        this.menuItems.removeAllElements();
        this.menuItems.addElement(GameStrings.imageFightBar);
        this.menuItems.addElement(new StringBuffer(String.valueOf(basePath)).append(GameStrings.imageFb).toString());
        this.menuItems.addElement(GameStrings.imageArrow);
        this.menuItems.addElement(GameStrings.imageHeroAttack);
        this.menuItems.addElement(GameStrings.imageBlood);
        this.menuItems.addElement(GameStrings.imageHited);
        this.menuItems.addElement(GameStrings.emptyText3);
        this.menuItems.addElement(GameStrings.imageMonstHead);
        this.menuItems.addElement(GameStrings.imageHead);
        this.menuItems.addElement(GameStrings.imageNumber);
        this.menuItems.addElement(GameStrings.imageFightReady);
        // Eleven fixed entries precede this point, so the four role images always sit at indices
        // 11–14.
        this.baseIndex = this.menuItems.size();
        for (int i = 0; i < 4; i++) {
            this.menuItems.addElement(new StringBuffer(String.valueOf(GameStrings.fightRolePrefix)).append(i).append(GameStrings.pngSuffix).toString());
        }
        if (enemies != null) {
            // Enemy slots are only added when a battle's enemies are already set, and they are
            // keyed on the first enemy's type.
            buildSelector(enemies[0].unitType);
        }
    }

    private void buildSelector(int unitType) {
        // One placeholder is added per entry of `enemyImages`. Only the slot for this `unitType`'s
        // look gets a real path; `drawUnits` reads images at `menuBase` plus the same look index.
        this.menuBase = this.menuItems.size();
        for (int i = 0; i < GameTables.enemyImages.length; i++) {
            this.menuItems.addElement(GameStrings.emptyText4);
        }
        byte slot = GameTables.enemyLooks[unitType][0];
        this.menuItems.setElementAt(GameTables.enemyImages[slot], slot + this.menuBase);
    }

    public static void addHitEffect(int x, int y) {
        canvas.addEffect(4, x, y, 2, GameStrings.emptyText5, canvas.images[10]);
    }

    public final void drawSelectedItem(int x, int y) {
        // With `kind` 0..3 this picks one of the four role images listed after `baseIndex`.
        this.player2.currentMagic.draw(this.canvas, x, y, this.canvas.images[this.baseIndex + this.player2.currentMagic.kind]);
    }

    public final void onKeyRelease(int key) {
        switch (this.state) {
            case 3:
                // Releasing any key in combat moves the player from state 1 to state 5.
                if (this.player2.state == 1) {
                    this.player2.state = 5;
                }
                break;
            default:
                break;
        }
    }

    public final void setCanvas(GameCanvas gc) {
        // Requires `enemies` to be set already, since the loop below dereferences it. All units
        // are put into state 5, pushes are cleared and the shared enemy move is reset to -1.
        this.player2 = GameScreen2.cursor;
        this.player2.state = 5;
        Fighter.enemyMove = -1;
        this.player2.pushed = false;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].state = 5;
            Fighter.enemyMove = -1;
            enemies[i].pushed = false;
        }
        this.player2.clearFloatingText();
        this.player2.battleScreen = this;
        this.canvas = gc;
        this.graphics = gc.graphics;
        this.menu = gc.painter;
        this.width = gc.width;
        this.height = gc.height;
        this.canvas.resetEffects();
        clearMessage();
        // The experience pool must be computed here, before any enemy loses life, because
        // `countArmy` sums the enemies present at the start.
        countArmy();
        // Starts the intro countdown run by state 0.
        this.frame = 8;
        wobbleSeed = (byte) GameCanvas.randomRange(0, 1);
    }

    public final void paint() {
        this.canvas.clearImages();
    }

    private void reset(byte nextState) {
        // Returns to the map. Shared fight state is cleared first, then the player is placed back
        // on its tile and facing, and finally the map transition is played with `nextState`.
        this.player2.state = 0;
        GameScreen2.stepsSinceFight = 0;
        GameScreen2.clearState();
        enemies = null;
        targetUnit = null;
        this.player2.placeAt(this.player2.tileIndex, this.player2.facing2);
        this.canvas.screenManager.play(this, this.canvas.mapScreen, nextState);
    }

    private void drawHud() {
        this.canvas.drawSprite(-18, 264, 0, true, this.canvas.images[8]);
        this.canvas.drawImageClipped(0, 0, 240, 16, 0, 0, this.canvas.images[0]);
        if (this.player2.isEngaged()) {
            // While engaged, the strip flashes between two colours, switching every two values of
            // `nextId()`.
            this.graphics.setColor(nextId() % 4 < 2 ? 0 : 16777215);
            this.graphics.fillRect(0, 16, this.canvas.images[1].getWidth(), this.canvas.images[1].getHeight());
        } else {
            // The strip is drawn at `scrollOffset` and a second copy one image width to the side,
            // so no gap shows on either edge.
            this.canvas.drawImageClipped(scrollOffset, 16, this.canvas.images[1].getWidth(), this.canvas.images[1].getHeight(), 0, 0, this.canvas.images[1]);
            if (scrollOffset > 0) {
                int imageWidth = this.canvas.images[1].getWidth();
                int imageHeight = this.canvas.images[1].getHeight();
                this.canvas.drawImageClipped(scrollOffset - imageWidth, 16, imageWidth, imageHeight, 0, 0, this.canvas.images[1]);
            }
            if (scrollOffset < 0) {
                int imageWidth2 = this.canvas.images[1].getWidth();
                int imageHeight2 = this.canvas.images[1].getHeight();
                this.canvas.drawImageClipped(scrollOffset + imageWidth2, 16, imageWidth2, imageHeight2, 0, 0, this.canvas.images[1]);
            }
        }
        this.canvas.drawImageClipped(0, 271, 240, 49, 0, 18, this.canvas.images[0]);
        Unit.drawIcon(5, 3, this.canvas, this.canvas.images[7], false);
        // The bars scale to 131 px, so `maxLife` and `maxMagic` must be non-zero. For example,
        // life 50 of 100 gives 65 px.
        int healthWidth = (131 * this.player2.life) / this.player2.maxLife;
        int manaWidth = (131 * this.player2.magic) / this.player2.maxMagic;
        this.canvas.drawImageClipped(60, 288, healthWidth, 7, 0, 0, this.canvas.images[4]);
        this.canvas.drawImageClipped(60, 303, manaWidth, 7, 0, 7, this.canvas.images[4]);
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].life > 0) {
                // Each living enemy's bar scales to 58 px at the same top-left position.
                int enemyWidth = (58 * enemies[i].life) / enemies[i].maxLife;
                this.canvas.drawImageClipped(18, 5, enemyWidth, 6, 0, 14, this.canvas.images[4]);
            }
        }
        for (int i = 0; i < this.player2.powerLevel; i++) {
            this.canvas.drawImageClipped((i * 5) + 26, this.height - 5, 4, 4, 59, 15, this.canvas.images[4]);
        }
        // The power bar scales to 46 px from x = 42, so `powerToNext` must be non-zero. Level pips
        // are drawn 5 px apart from x = 26.
        int powerBarWidth = (46 * this.player2.power) / this.player2.powerToNext;
        this.graphics.setColor(16737792);
        this.graphics.drawLine(42, this.height - 5, powerBarWidth + 42, this.height - 5);
        this.graphics.drawLine(42, this.height - 3, powerBarWidth + 42, this.height - 3);
        this.graphics.setColor(16765108);
        this.graphics.drawLine(42, this.height - 4, powerBarWidth + 42, this.height - 4);
    }

    public final void handleScroll(Fighter fighter, int i, boolean flag) {
        // Only kind-2 fighters scroll the view. A negative `i` scrolls the background up towards
        // +88 while the fighter is at x ≤ 120, and shifts the player the other way to compensate.
        switch (fighter.kind) {
            case 0:
                return;
            case 2:
                if (i < 0) {
                    if (fighter.x <= 120 && scrollOffset != scrollBounds[1]) {
                        scrollOffset += -i;
                        this.player2.moveX(-i);
                        // Overshoot is given back to the player. For example, offset 80 with `i` =
                        // -12 becomes 92; the player moves +12 and then -4, and the offset ends at
                        // 88.
                        if (scrollOffset > scrollBounds[1]) {
                            this.player2.moveX(-(scrollOffset - scrollBounds[1]));
                            scrollOffset = scrollBounds[1];
                        }
                        return;
                    }
                    fighter.moveX(i);
                } else if (i > 0) {
                    // With `flag` set, the background alone absorbs the move while the offset
                    // stays above -88. Past that point the fighter and the player both move
                    // instead.
                    if (flag) {
                        if (scrollOffset - i > scrollBounds[0]) {
                            scrollOffset -= i;
                            return;
                        } else {
                            fighter.moveX(i);
                            this.player2.moveX(i);
                            return;
                        }
                    } else if (fighter.x < 120 || scrollOffset == scrollBounds[0] || this.player2.x == 0) {
                        fighter.moveX(i);
                        return;
                    } else {
                        scrollOffset -= i;
                        this.player2.moveX(-i);
                        if (scrollOffset < scrollBounds[0]) {
                            this.player2.moveX(Math.abs(scrollOffset - scrollBounds[0]));
                            scrollOffset = scrollBounds[0];
                        }
                        if (this.player2.x < 0) {
                            this.player2.x = 0;
                        }
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    private void countArmy() {
        // Only kind-2 enemies count. Each adds `maxLife`, plus `maxMagic` and effect `strength`
        // when it has an effect; for example 30 + 10 + 5 = 45.
        this.unitCount = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].kind == 2) {
                this.unitCount += enemies[i].maxLife;
                if (enemies[i].effect != null) {
                    this.unitCount += enemies[i].maxMagic;
                    this.unitCount += enemies[i].effect.strength;
                }
            }
        }
    }

    private void drawUnits(boolean playSfx) {
        for (int i = 0; i < enemies.length; i++) {
            int unitType = enemies[i].unitType;
            // Each enemy is drawn with the image at `menuBase` plus its look index, matching the
            // slots filled by `buildSelector`.
            enemies[i].draw(this.canvas, this.canvas.images[GameTables.enemyLooks[unitType][0] + this.menuBase]);
            // Death effects are only added during combat and only when no effect is playing, so at
            // most one starts per frame.
            if (playSfx && enemies[i].isDead() && !this.canvas.hasEffects) {
                this.canvas.addEffect(3, enemies[i].x + (enemies[i].width >> 1), enemies[i].y + (enemies[i].height >> 1), 3, GameStrings.emptyText6, this.canvas.images[5]);
            }
        }
        this.player2.drawAction(this.canvas, this.canvas.images[3]);
    }

    private void handleMenuKey(int key) {
        switch (key) {
            case -7:
            case -6:
            case 53:
                // Input is ignored until the victory bar has finished growing.
                if (this.posX == this.scrollLimit) {
                    reset(mapState);
                    messages.removeAllElements();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void handleResultKey(int key) {
        switch (key) {
            case -7:
            case -6:
            case 53:
                // Leaves for the main menu and clears the shared battle state, so a later battle
                // starts from empty lists.
                this.canvas.menuScreen.showMainMenu((byte) 0);
                this.canvas.screenManager.play(this, this.canvas.menuScreen);
                messages.removeAllElements();
                enemies = null;
                targetUnit = null;
                this.hidden = false;
                return;
            default:
                return;
        }
    }

    private void tickCooldowns() {
        if (this.itemCooldown > 0) {
            this.itemCooldown = (short) (this.itemCooldown - 1);
        }
        if (this.useCooldown > 0) {
            this.useCooldown = (short) (this.useCooldown - 1);
        }
    }

    private void handleSoftKey(int key) {
        switch (key) {
            case -9:
                // Cycles through abilities, wrapping to 0. For example, with 3 effects the index
                // goes 0 → 1 → 2 → 0.
                if (this.player2.effects != null && this.player2.effectCount > 0) {
                    if (abilityIndex < 0) {
                        abilityIndex = 0;
                        return;
                    }
                    abilityIndex = (short) (abilityIndex + 1);
                    if (abilityIndex >= this.player2.effectCount) {
                        abilityIndex = 0;
                        return;
                    }
                    return;
                }
                return;
            case -8:
                // Cycles through items in the same way as abilities; nothing happens when the
                // player has no items.
                if (this.player2.items.size() <= 0) {
                    return;
                }
                if (itemIndex < 0) {
                    itemIndex = 0;
                    return;
                }
                itemIndex = (short) (itemIndex + 1);
                if (itemIndex >= this.player2.items.size()) {
                    itemIndex = 0;
                    return;
                }
                return;
            case 7:
                tryUseItem();
                return;
            case 9:
                // The ability is used only when its cooldown is over and one is selected.
                // Afterwards the index is pulled back to the last entry if `effectCount` has
                // dropped to it or below, and a 50-frame cooldown starts.
                if (this.useCooldown > 0) {
                    showMessage(GameStrings.noTimeText, 10, 16777215, 0);
                    return;
                } else if (abilityIndex < 0) {
                    return;
                } else {
                    this.player2.applyEffect((byte) abilityIndex);
                    if (abilityIndex >= this.player2.effectCount) {
                        abilityIndex = (short) (this.player2.effectCount - 1);
                    }
                    this.useCooldown = 50;
                    return;
                }
            default:
                return;
        }
    }

    private void tryUseItem() {
        // Checks run in order: cooldown, then selection, then magic cost. The cost is only
        // compared here, not deducted.
        if (this.itemCooldown > 0) {
            showMessage(GameStrings.cantUseText, 10, 16777215, 0);
            return;
        }
        if (itemIndex < 0) {
            return;
        }
        if (this.player2.magic < this.player2.getItem(itemIndex).cost) {
            showMessage(GameStrings.notEnoughMagicText, 10, 16777215, 0);
            return;
        }
        this.player2.currentMagic = this.player2.getItem(itemIndex);
        // Group 1 starts a battle action against every visible enemy and then waits 20 frames.
        // Groups 2 and 6 target the player itself and then wait 100 frames. Any other group sets
        // `currentMagic` but starts no action and no cooldown.
        switch (this.player2.currentMagic.group) {
            case 1:
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i].visible) {
                        this.player2.beginBattle(enemies[i]);
                    }
                }
                this.itemCooldown = 20;
                return;
            case 2:
            case 6:
                targetUnit = this.player2;
                this.player2.beginBattle(targetUnit);
                this.itemCooldown = 100;
                return;
            default:
                return;
        }
    }
}
