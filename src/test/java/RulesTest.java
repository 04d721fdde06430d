/*
 * Tests combat and progression rules on units built directly, without driving the screens. It
 * covers the lower and upper bounds of the double-damage and hit chances, damage after defence,
 * ranking up on experience, and how effects stack and get used up. The wolf helper builds a unit
 * of type 0 on the play screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest extends GameTestBase {
    static Unit wolf() {
        Unit wolf = new Unit(canvas.playScreen);
        wolf.setUnitType((byte) 0);
        return wolf;
    }

    @Test
    public void doubleDamageAndHitRollsAtTheirBounds() {
        PlayerUnit hero = new PlayerUnit();
        Unit wolf = wolf();
        // A normal hit deals damageStats[0] plus attackBonus; a double hit deals twice that.
        int single = hero.damageStats[0] + hero.attackBonus;
        hero.baseStats[2] = wolf.baseStats[2] + 100;
        for (int i = 0; i < 100; i++) {
            hero.rollDamage(wolf);
            assertEquals("a mentality lead of 100 always doubles", 2 * single, hero.damage);
        }
        hero.baseStats[2] = wolf.baseStats[2] - 50;
        int doubles = 0;
        for (int i = 0; i < 1000; i++) {
            hero.rollDamage(wolf);
            doubles += hero.damage == 2 * single ? 1 : 0;
        }
        // With a mentality deficit of 50, between 16 and 99 doubles in 1000 rolls fits a rate near
        // 5 percent with room for random spread.
        assertTrue("never below a 5% chance: " + doubles, doubles > 15 && doubles < 100);

        wolf.baseStats[0] = hero.baseStats[0] + 80;
        for (int i = 0; i < 100; i++) {
            // An agility lead of 80 together with the bonus of 20 makes every one of the 100 rolls
            // hit.
            wolf.rollHit(hero, (byte) 20);
            assertTrue("an agility lead of 80 and the bonus of 20 always hit", wolf.hit);
        }
        wolf.baseStats[0] = hero.baseStats[0] - 50;
        int hits = 0;
        for (int i = 0; i < 1000; i++) {
            wolf.rollHit(hero, (byte) 0);
            hits += wolf.hit ? 1 : 0;
        }
        assertTrue("never below a 5% chance: " + hits, hits > 15 && hits < 100);
    }

    @Test
    public void aHitTakesItsDamageLessTheDefenceAndAtLeastOne() {
        PlayerUnit hero = new PlayerUnit();
        Unit wolf = wolf();
        wolf.facing = 1;
        int[] taken = new int[2];
        for (int i = 0; i < 200; i++) {
            // Even tries set damage equal to the wolf's damageStats[1], so the loss is the minimum
            // of 1; odd tries add 7, so the loss is 7.
            hero.damage = (short) (wolf.damageStats[1] + 7 * (i % 2));
            wolf.life = 100;
            wolf.takeTurn(hero);
            int lost = 100 - wolf.life;
            assertTrue("a duck takes nothing: " + lost, lost == 0 || lost == (i % 2 == 0 ? 1 : 7));
            taken[i % 2] += lost;
        }
        // Over 100 even tries at least one must land, which shows the floor of one life.
        assertTrue("at least one life even when the defence is as high as the damage", taken[0] > 0);
        assertTrue(taken[1] > 0);
    }

    @Test
    public void experienceRanksUpWithNewStats() {
        PlayerUnit hero = new PlayerUnit();
        GameScreen.messages.removeAllElements();
        int needed = hero.rankExp;
        int strength = hero.baseStats[1];
        // Gaining exactly rankExp leaves rank 0; one point more reaches rank 1, and the excess of
        // 1 is kept in expInRank.
        hero.gainExperience(needed);
        assertEquals("exactly the experience needed is not enough", 0, hero.rank);
        hero.life = 1;
        hero.gainExperience(1);
        assertEquals(1, hero.rank);
        assertEquals(strength + 3, hero.baseStats[1]);
        assertEquals("a rank up heals", hero.maxLife, hero.life);
        assertEquals(1, hero.expInRank);
        // The rank-up message joins upgradeLabel, the old rank, arrowText and the new rank.
        assertTrue(GameScreen.messages.contains(GameStrings.upgradeLabel + "0" + GameStrings.arrowText + "1"));
    }

    @Test
    public void effectsStackToTenAndAreUsedUp() {
        PlayerUnit hero = new PlayerUnit();
        GameScreen2.cursor = hero;
        for (int i = 0; i < 10; i++) {
            // The hero already carries one effect, so the new stack of effect 5 becomes row 1; ten
            // fit, and an eleventh is refused.
            assertTrue(hero.addEffect((short) 5));
        }
        assertFalse("the eleventh", hero.addEffect((short) 5));
        assertEquals(2, hero.effectCount);
        assertEquals(10, hero.effects[1][3]);
        hero.magic = (short) (hero.maxMagic - 15);
        // With magic 15 below full, one use restores 10 and returns false because uses remain; the
        // next use is capped at maxMagic.
        assertFalse(hero.applyEffect((byte) 1));
        assertEquals(hero.maxMagic - 5, hero.magic);
        hero.applyEffect((byte) 1);
        assertEquals("never above the full magic", hero.maxMagic, hero.magic);
        int uses = 1;
        while (!hero.applyEffect((byte) 1)) {
            uses++;
        }
        // The loop counts its calls including the one that returns true, so 8 more uses plus the 2
        // above empty the stack of 10.
        assertEquals(8, uses);
        assertEquals("used up", 1, hero.effectCount);
        assertEquals(0, hero.effects[0][0]);
        // Three of effect 5 go into row 1. Asking for five of effect 0 removes that row, so the
        // effect 5 row moves to index 0 still holding 1. The last two calls empty it, and the
        // second call runs with no effects left.
        hero.addEffectTimes(5, 3);
        hero.triggerEffects(5, 2);
        assertEquals("a script takes two", 1, hero.effects[1][3]);
        hero.triggerEffects(0, 5);
        assertEquals("no more than there were, and of no other effect", 1, hero.effects[0][3]);
        hero.triggerEffects(5, 1);
        hero.triggerEffects(5, 1);
        assertNull("none left", hero.effects);
    }
}
