/*
 * Runs an enemy fighter as a per-tick state machine driven by update. State 5 idles and picks a
 * pending move, state 1 walks through the stage's scroll handling, state 2 plays the attack cells,
 * state 3 plays the unit's effect animation, and state 4 waits out a hit reaction. The pending
 * move lives in the static Fighter.enemyMove and the walk direction in the static facingLeft, so
 * all Unit instances share both. setUnitType loads stats, size, loot and effect from GameTables,
 * and layer indexes the current state's cell table, which draw turns into an image region.
 */
import javax.microedition.lcdui.Image;

public final class Unit extends Fighter {
  public byte unitType;
  public static byte lootA = -1;
  public static byte lootB = -1;
  public byte reserved;
  public Animation effect = null;
  public boolean hasSpecial = false;
  private GameScreen stage;
  private static boolean facingLeft = true;

  public Unit(GameScreen stage) {
    this.stage = stage;
    this.floatingText = new StringBuffer();
  }

  /**
   * Command -1 returns the unit to standing and clears any push. Commands 0 and 1 start walking
   * left or right and clear the pending move so it runs only once.
   */
  private void applyCommand(int command) {
    switch (command) {
      case -1:
        this.pushed = false;
        this.layer = 0;
        this.state = 5;
        return;
      case 0:
        facingLeft = true;
        this.layer = 0;
        Fighter.enemyMove = -1;
        this.state = 1;
        return;
      case 1:
        facingLeft = false;
        this.layer = 0;
        Fighter.enemyMove = -1;
        this.state = 1;
        return;
    }
  }

  public final void update(PlayerUnit player) {
    this.attackTimer++;
    switch (this.state) {
      case 1:
        this.layer++;
        // The unit turns right whenever it is left of the player's centre and one more step would
        // stay inside the screen limits.
        if (this.x <= player.x + player.width / 2 && this.x + this.width + this.moveSpeed < GameTables.screenLimits[0] + GameTables.screenLimits[2]) {
          facingLeft = false;
        }
        // At the end of each walk cycle there is a 20% chance to stop and stand.
        if (this.layer < 0 || this.layer >= GameTables.walkCells.length) {
          this.layer = 0;
          if (GameCanvas.randomRange(0, 99) < 20) {
            System.out.println(GameStrings.moveStopText);
            this.state = 5;
            return;
          }
        }
        if (facingLeft) {
          if (Math.abs(this.x - (player.x + player.width / 2)) <= this.moveSpeed) {
            System.out.println(GameStrings.moveLeftText);
            this.engage(player);
            return;
          }
        } else if (this.x + this.width + this.moveSpeed >= GameTables.screenLimits[0] + GameTables.screenLimits[2]) {
          if (Math.abs(this.x - (player.x + player.width / 2)) <= this.moveSpeed) {
            System.out.println(GameStrings.moveLeftText2);
            this.engage(player);
            return;
          }
          System.out.println(GameStrings.moveRightText);
          this.layer = 0;
          this.x = (short) ((GameTables.screenLimits[0] + GameTables.screenLimits[2] - this.width) - 1);
          this.state = 5;
          return;
        }
        if (facingLeft) {
          this.stage.handleScroll(this, -this.moveSpeed, false);
          return;
        } else {
          this.stage.handleScroll(this, this.moveSpeed, false);
          return;
        }
      case 2:
        this.layer++;
        if (this.layer >= GameTables.attackCells.length) {
          this.state = 5;
          this.layer = 0;
          return;
        }
        return;
      case 3:
        this.layer++;
        if (this.layer < 3) {
          return;
        }
        if (this.effect != null) {
          this.effect.draw(BaseScreen.canvas, player.x, player.y, BaseScreen.canvas.images[3]);
          if (this.effect.finished) {
            this.state = 5;
            this.layer = 0;
            return;
          }
          return;
        }
        return;
      case 4:
        switch (this.facing) {
          case 1:
            this.layer++;
            if (this.layer > 3) {
              this.state = 5;
              this.layer = 0;
              return;
            }
            return;
          case 2:
            // A magic reaction lasts until the player's current spell animation reports finished.
            if (player.currentMagic.finished) {
              this.state = 5;
              this.layer = 0;
              return;
            }
            return;
        }
        return;
      case 5:
        this.layer++;
        // Pending moves only take effect once a full standing cycle has played; with none pending,
        // the cycle wraps around.
        if (this.layer >= GameTables.standCells.length) {
          switch (Fighter.enemyMove) {
            case -1:
              this.layer %= GameTables.standCells.length;
              break;
            case 0:
              this.engage(player);
              return;
            case 1:
              this.applyCommand(0);
              return;
            case 2:
              this.applyCommand(1);
              return;
          }
        }
        // The tests run in order and the first that passes wins: apply a push; attack with 80%
        // chance when touching the player after the attack delay; walk left with 40% chance when
        // right of the player's centre; otherwise walk right with 20% chance when there is room.
        if (Fighter.enemyMove == -1) {
          if (this.pushed) {
            this.stage.handleScroll(this, this.pushDistance, true);
            this.pushed = false;
            return;
          } else if (Fighter.collides(this, player) && this.attackTimer > this.attackDelay && GameCanvas.randomRange(0, 99) < 80) {
            System.out.println(GameStrings.standAText);
            Fighter.enemyMove = 0;
            return;
          } else if (this.x > player.x + player.width / 2 && GameCanvas.randomRange(0, 99) < 40) {
            System.out.println(GameStrings.standLText);
            Fighter.enemyMove = 1;
            return;
          } else if (this.x + this.width + this.moveSpeed < GameTables.screenLimits[0] + GameTables.screenLimits[2] && GameCanvas.randomRange(0, 99) < 20) {
            System.out.println(GameStrings.standRText);
            Fighter.enemyMove = 2;
            return;
          }
        }
        return;
    }
  }

  public static void drawIcon(int x, int y, GameCanvas canvas, Image sheet, boolean big) {
    if (sheet == null) {
      return;
    }
    if (big) {
      canvas.drawRegion2(x, y, 10, 10, 0, 0, sheet, 2);
    } else {
      canvas.drawRegion2(x, y, 10, 10, 0, 0, sheet, 0);
    }
  }

  public final void draw(GameCanvas canvas, Image img) {
    // The defaults point at cell 1 (values 4 to 7 and offset pair 2 to 3), which states 3 and 4
    // use.
    int cellIndex = 4;
    int pairIndex = 2;
    switch (this.state) {
      case 1:
        // Each cell has four values in layoutCells and an x/y pair in layoutOffsets, hence the
        // shifts by 2 and by 1.
        cellIndex = GameTables.walkCells[this.layer] << 2;
        pairIndex = GameTables.walkCells[this.layer] << 1;
        break;
      case 2:
        cellIndex = GameTables.attackCells[this.layer] << 2;
        pairIndex = GameTables.attackCells[this.layer] << 1;
        break;
      case 5:
        cellIndex = GameTables.standCells[this.layer] << 2;
        pairIndex = GameTables.standCells[this.layer] << 1;
        break;
    }
    byte sprite = GameTables.enemyLooks[this.unitType][1];
    canvas.drawImageClipped(
      this.x + GameTables.layoutOffsets[sprite][(pairIndex + 0)],
      this.y + GameTables.layoutOffsets[sprite][(pairIndex + 1)],
      GameTables.layoutCells[sprite][(cellIndex + 2)],
      GameTables.layoutCells[sprite][(cellIndex + 3)],
      GameTables.layoutCells[sprite][(cellIndex + 0)],
      GameTables.layoutCells[sprite][(cellIndex + 1)],
      img
    );
    // Width and height are refreshed from the drawn cell, so the edge and distance checks in
    // update use the current frame's size.
    this.width  = GameTables.layoutCells[sprite][(cellIndex + 2)];
    this.height = GameTables.layoutCells[sprite][(cellIndex + 3)];
  }

  /**
   * Applies incoming damage, reusing frame as the damage amount. A positive amount is subtracted
   * from life and shown as floating text; otherwise the alternate text is shown.
   */
  public final void takeTurn(Fighter target) {
    if (this.state == 1 || this.state == 5) {
      this.state = 4;
    }
    rollHit(target, (byte) 20);
    this.layer = 0;
    this.frame = 0;
    switch (this.facing) {
      case 1:
        if (!this.hit) {
          // Physical damage is the target's damage minus damageStats[1], at least 1, and applies
          // only when hit is false. For example, 15 against 12 gives 3, and 10 against 12 gives 1.
          this.frame = target.damage - this.damageStats[1];
          if (this.frame <= 0) {
            this.frame = 1;
          }
        }
        break;
      case 2:
        switch (GameTables.magicStats[this.actionType][0]) {
          case 0:
          case 1:
            // For spells of group 0 or 1, moveState 0 deals a flat 2, and moveState 1 deals the
            // spell's strength when hit is false; other groups deal nothing.
            switch (this.moveState) {
              case 0:
                this.frame = 2;
                break;
              case 1:
                if (!this.hit) {
                  this.frame = GameTables.magicStats[this.actionType][1];
                  break;
                } else {
                  break;
                }
            }
        }
        break;
    }
    if (this.frame > 0) {
      this.life -= this.frame;
      showFloatingText(new StringBuffer(String.valueOf(GameStrings.minusText3)).append(this.frame).toString(), 10, 16711680, 16777215);
      return;
    }
    showFloatingText(GameStrings.duckKey, 10, 16777215, 0);
  }

  /**
   * Enters the attack state and clears the pending move. Damage and the target's reaction happen
   * only if the two fighters collide at this moment.
   */
  private void engage(Fighter target) {
    this.state      = 2;
    this.layer      = 0;
    this.attackTimer = 0;
    this.pushed = false;
    Fighter.enemyMove = -1;
    if (Fighter.collides(this, target)) {
      rollDamage(target);
      target.facing = 1;
      target.takeTurn(this);
    }
  }

  // Hands the three base stats out in random order, each scaled to 70%.
  private void shuffleStats() {
    // Each base stat is used exactly once, because after each pick the chosen value is swapped to
    // the end of the shrinking range. For example, {50, 80, 30} with picks 1 then 0 gives 56, 35
    // and 21. Division comes before multiplication, so 55 yields 35 rather than 38.
    short[] stats = new short[3];
    stats[0] = GameTables.enemyStats[this.unitType][0];
    stats[1] = GameTables.enemyStats[this.unitType][1];
    stats[2] = GameTables.enemyStats[this.unitType][2];
    byte firstIndex = (byte) GameCanvas.randomRange(0, 2);
    this.baseStats[0] = (stats[firstIndex] / 10) * 7;
    short temp = stats[firstIndex];
    stats[firstIndex] = stats[2];
    stats[2] = temp;
    byte secondIndex = (byte) GameCanvas.randomRange(0, 1);
    this.baseStats[1] = (stats[secondIndex] / 10) * 7;
    short temp2 = stats[secondIndex];
    stats[secondIndex] = stats[1];
    stats[1] = temp2;
    this.baseStats[2] = (stats[0] / 10) * 7;
    super.computeStats();
  }

  public final void setUnitType(byte type) {
    this.unitType   = type;
    this.kind       = 2;
    this.weaponType     = (byte) GameTables.enemyStats[this.unitType][3];
    this.state          = 5;
    this.width          = GameTables.layoutCells[GameTables.enemyLooks[this.unitType][1]][2];
    this.height         = GameTables.layoutCells[GameTables.enemyLooks[this.unitType][1]][3];
    this.frameHeight    = 6;
    this.moveSpeed      = 6;
    this.speed          = 2;
    this.shuffleStats();
    this.rollLootA();
    this.rollLootB();
    this.clearFloatingText();
    // Columns 4 and 5 of enemyStats are optional, and a negative value means no special or no
    // effect animation.
    if (GameTables.enemyStats[this.unitType][5] >= 0) {
      this.hasSpecial = true;
    } else {
      this.hasSpecial = false;
    }
    if (GameTables.enemyStats[this.unitType][4] >= 0) {
      this.effect = new Animation((byte) GameTables.enemyStats[this.unitType][4]);
    } else {
      this.effect = null;
    }
  }

  /**
   * Rolls the first drop against cumulative chances in effectDrops columns 3 to 5, choosing item
   * column 0, 1 or 2, or -1 when the roll exceeds all three. For example, chances 10, 20 and 30
   * split the rolls at 10, 30 and 60. The result is static, so the last unit set up overwrites it.
   */
  private void rollLootA() {
    lootA = -1;
    int roll = GameCanvas.randomRange(0, 99);
    if (roll <= GameTables.effectDrops[this.unitType][3]) {
      lootA = GameTables.effectDrops[this.unitType][0];
      return;
    }
    if (roll <= GameTables.effectDrops[this.unitType][3] + GameTables.effectDrops[this.unitType][4]) {
      lootA = GameTables.effectDrops[this.unitType][1];
      return;
    }
    if (roll <= GameTables.effectDrops[this.unitType][3] + GameTables.effectDrops[this.unitType][4] + GameTables.effectDrops[this.unitType][5]) {
      lootA = GameTables.effectDrops[this.unitType][2];
    }
  }

  /**
   * Uses the same cumulative roll over itemDrops columns 0 to 2 for items in columns 3 to 5, but a
   * roll past all three falls back to column 6 instead of -1.
   */
  private void rollLootB() {
    lootB = -1;
    int roll = GameCanvas.randomRange(0, 99);
    if (roll <= GameTables.itemDrops[this.unitType][0]) {
      lootB = GameTables.itemDrops[this.unitType][3];
      return;
    }
    if (roll <= GameTables.itemDrops[this.unitType][0] + GameTables.itemDrops[this.unitType][1]) {
      lootB = GameTables.itemDrops[this.unitType][4];
      return;
    }
    if (roll <= GameTables.itemDrops[this.unitType][0] + GameTables.itemDrops[this.unitType][1] + GameTables.itemDrops[this.unitType][2]) {
      lootB = GameTables.itemDrops[this.unitType][5];
    } else {
      lootB = GameTables.itemDrops[this.unitType][6];
    }
  }
}
