/**
 * Holds one combatant's battle state: stats, life and magic, a power gauge, screen position and
 * size, and a floating text label. Subclasses supply takeTurn. The caller sets baseStats,
 * weaponType and rank before computeStats, which derives the maxima, damage and attack delay from
 * them. rollHit and rollDamage then use those values, drawing numbers from GameCanvas.randomRange.
 * The static enemyMove is shared by every fighter, and tryPush resets it. The constructor leaves
 * floatingText unset, so it must be assigned before any text method runs.
 */
public abstract class Fighter {
   public byte kind;
   public byte weaponType;
   public short life;
   public short magic;
   public short maxLife;
   public short maxMagic;
   public short power;
   public short powerToNext;
   public byte powerLevel = 0;
   public byte rank;
   public int experience;
   public int rankStartExp;
   public int rankExp;
   public int expInRank;
   public Animation currentMagic;
   public byte moveState = 0;
   public Fighter target;
   public GameScreen battleScreen;
   public int[] baseStats = new int[3];
   public int[] statBonuses = new int[3];
   public int[] damageStats;
   public short damage;
   public byte state;
   public boolean hit;
   public byte facing;
   public byte actionType;
   public int frame;
   public boolean visible;
   public byte layer;
   public short x;
   public short y;
   public short frameHeight;
   public short width;
   public short height;
   public short moveSpeed;
   public short speed;
   public byte direction;
   public short attackDelay;
   public short attackTimer;
   public static byte enemyMove = -1;
   public boolean pushed;
   public int pushDistance;
   public int textTimer;
   public StringBuffer floatingText;
   public int textColor;
   public int textHighlight;
   
   /**
    * The push succeeds only for a target in state 1, or in state 5 with enemyMove at -1, and only
    * if its right edge plus power stays left of screenLimits[0] + screenLimits[2]. For example,
    * with x 100, width 20, power 10 and limits 0 and 240, 130 < 240, so the push succeeds.
    */
   public static boolean tryPush(Fighter target, int power) {
      target.pushed = false;
      if((target.state == 5 && enemyMove == -1 || target.state == 1) 
              && target.x + target.width + power < GameTables.screenLimits[0] + GameTables.screenLimits[2]) {
         target.pushed = true;
         target.pushDistance = power;
         enemyMove = -1;
         // Only kind 2 is forced into state 5; other kinds keep their state.
         switch(target.kind) {
            case 2:
               target.state = 5;
               break;
            default:
               break;
         }
      }
      return target.pushed;
   }
   
   public final void moveX(int dx) {
      x += dx;
   }
   
   public Fighter() {
      damageStats = new int[2];
      visible = true;
      layer = 0;
      pushed = false;
   }
   
   public abstract void takeTurn(Fighter fighter);
   
   public final void computeStats() {
      // With baseStats {10, 4, 6}, maxLife = 10 + 12 = 22 and maxMagic = 10 + 18 = 28.
      maxLife = (short)(baseStats[0] + baseStats[1] * 3);
      maxMagic = (short)(baseStats[0] + baseStats[2] * 3);
      life = maxLife;
      magic = maxMagic;
      powerLevel = 3;
      powerToNext = 45;
      power = powerToNext;
      damageStats[1] = baseStats[0] / 3;
      // weaponType picks which base stat becomes base damage; any value other than 0 to 2 leaves
      // damageStats[0] unchanged.
      switch(weaponType) {
         case 0:
            damageStats[0] = baseStats[0];
            break;
         case 1:
            damageStats[0] = baseStats[1];
            break;
         case 2:
            damageStats[0] = baseStats[2];
            break;
      }
      // Raising a zero stat to 1 keeps the division below from failing, and it runs after
      // damageStats has already read the zero.
      if(baseStats[0] == 0) {
          baseStats[0] = 1;
      }
      // baseStats[0] of 10 gives 20; 50 gives 4, which the floor raises to 5.
      attackDelay = (short)(200 / baseStats[0]);
      attackDelay = (short)(attackDelay < 5? 5: attackDelay);
      rankExp = maxLife * (rank + 1) / 2;
   }
   
   /**
    * Power fills toward powerToNext. Below level 3, reaching it raises the level and resets power
    * to 0, dropping any excess: power 40 plus 10 against 45 gives the next level and power 0. At
    * level 3, power stops at powerToNext.
    */
   public final void gainPower(int amount) {
      if(amount <= 0) {
         return;
      }
      if(power <= powerToNext) {
         power += amount;
         if(power >= powerToNext) {
            if(powerLevel == 3) {
               power = powerToNext;
               return;
            }
            if(powerLevel < 3) {
                powerLevel = (byte)(powerLevel + 1);
                power = 0;
            }
         }
      }
   }
   
   public final boolean isDead() {
      if(state == 4) {
         return true;
      }
      return false;
   }
   
   public final void applyStatBonus(byte index) {
      baseStats[index] = baseStats[index] + statBonuses[index];
   }
   
   // A negative timer marks text that starts showing on the next draw.
   public final void showFloatingText(String text, int duration, int color, int highlight) {
      textTimer = (byte) -duration;
      floatingText.setLength(0);
      floatingText.append(text);
      textColor = color;
      textHighlight = highlight;
   }
   
   public final void clearFloatingText() {
      floatingText.setLength(0);
      textTimer = 0;
   }
   
   public final void drawFloatingText(GameCanvas canvas, int x, int y) {
      if(textTimer > 0) {
         // Above 6 ticks the colour switches each draw, so the text blinks; the last 6 draws use
         // textColor steadily.
         if(textTimer > 6) {
            if(textTimer % 2 == 0) {
               canvas.graphics.setColor(textHighlight);
            } else {
               canvas.graphics.setColor(textColor);
            }
         } else {
            canvas.graphics.setColor(textColor);
         }
         canvas.graphics.setFont(GameTables.labelFont);
         canvas.graphics.drawString(floatingText.toString(), x, y, 33);
         // Each call counts down one tick, and the text is cleared when the count reaches zero.
         textTimer --;
         if(textTimer == 0) {
            floatingText.setLength(0);
            return;
         }
      } else if(textTimer < 0) {
            // A pending negative timer turns positive here without drawing, so drawing starts on
            // the next call.
            textTimer = (byte) -textTimer;
      }
   }
   
   public void rollDamage(Fighter target) {
      int threshold;
      int roll;
      // The critical chance in percent is the attacker's third stat minus the target's, but at
      // least 5. With 20 against 8 it is 12, so rolls from 1 to 12 double the damage.
      if((threshold = baseStats[2] - target.baseStats[2]) < 5) {
         threshold = 5;
      }
      if((roll = GameCanvas.randomRange(1, 100)) < 1 || roll > threshold) {
         damage = (short)damageStats[0];
      } else {
          damage = (short)(damageStats[0] * 2);
       }
   }
   
   public final void rollHit(Fighter target, byte bonus) {
      int margin;
      int roll;
      if((margin = baseStats[0] - target.baseStats[0]) < 5) {
         margin = 5;
      }
      // The bonus widens the hit margin; a roll above margin + bonus misses.
      if((roll = GameCanvas.randomRange(1, 100)) < 1 || roll > margin + bonus) {
         hit = false;
      } else {
          hit = true;
       }
   }
   
   public static boolean collides(Fighter first, Fighter second) {
      // The boxes overlap horizontally when their centres are at most half the summed widths
      // apart. The shift binds after the addition.
      if(Math.abs(first.x + (first.width >> 1) - (second.x + (second.width >> 1))) <= first.width + second.width >> 1) {
         // Vertically, either this fighter's bottom or the top of its frame must fall between the
         // other's frame top and its bottom.
         if(first.y + first.height >= second.y + second.height - second.frameHeight && first.y + first.height <= second.y + second.height || 
                 first.y + first.height - first.frameHeight >= second.y + second.height - second.frameHeight && first.y + first.height - first.frameHeight <= second.y + second.height) {
            return true;
         }
         return false;
      } else {
          return false;
       }
   }
   
}
