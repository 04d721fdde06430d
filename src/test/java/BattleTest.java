/*
 * Drives battles through the map screen: a random encounter on the field that is won with forced
 * loot, one that is lost, magic and a potion used in a fight, and a scripted fight that hands
 * control back to its script.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest extends GameTestBase {
    /** On the field (map 1), walking until a random encounter starts. */
    static void encounterOnTheField() {
        toTheField();
        // Walks right and left in turn, at most 200 steps, until stepOn takes the map out of state
        // 0.
        for (int i = 0; i < 200 && map.state == 0; i++) {
            step(i % 2 == 0 ? RIGHT : LEFT);
        }
        until(canvas.playScreen, 3, 200);
    }

    static void leaveTheWonFight() {
        frames(30);
        press('5');
    }

    @Test
    public void aRandomEncounterIsWonWithLootAndExperience() {
        encounterOnTheField();
        PlayerUnit hero = GameScreen2.cursor;
        short tile = hero.tileIndex;
        assertEquals(1, GameScreen.enemies.length);
        // Sets both loot values before the fight, so the test expects effect 5 and equipment 10
        // among the messages.
        Unit.lootA = 5;
        Unit.lootB = 10;
        fight();
        assertEquals("Fight Win", 5, canvas.playScreen.state);
        assertTrue(GameScreen.messages.contains(GameStrings.getLabel1 + GameTables.effectLabels[5][0]));
        assertTrue(GameScreen.messages.contains(GameStrings.getLabel2 + GameTables.itemNames[10]));
        assertEquals(5, hero.effects[1][0]);
        assertEquals(10, ((short[]) hero.inventoryBuckets[2].elementAt(1))[0]);
        assertTrue(hero.experience > 0);
        leaveTheWonFight();
        until(map, 0, 200);
        assertEquals(tile, hero.tileIndex);
        // The counter is expected back at 0 after the battle, and the hero is expected on the tile
        // he had before it.
        assertEquals(0, GameScreen2.stepsSinceFight);
    }

    @Test
    public void aLostFightGoesBackToTheMainMenu() {
        encounterOnTheField();
        GameScreen2.cursor.life = 1;
        // With 1 life point the hero is expected to lose without any keys pressed; state 13 ends
        // the loop, and 5000 frames is the most it waits.
        for (int i = 0; i < 5000 && canvas.playScreen.state == 3; i++) {
            frames(1);
        }
        assertEquals("Fight Lost", 13, canvas.playScreen.state);
        frames(20);
        press('5');
        until(canvas.menuScreen, 2, 200);
    }

    @Test
    public void magicIsCastAndAPotionIsUsedInTheFight() {
        encounterOnTheField();
        PlayerUnit hero = GameScreen2.cursor;
        Unit enemy = GameScreen.enemies[0];
        hero.life = 5;
        press('9');
        press('#');
        // Effect 0 heals 10, so life goes from 5 to 15.
        assertEquals("Bleeding Grass heals 10", 15, hero.life);
        assertEquals("one of the three is used up", 2, hero.effects[0][3]);
        int magic = hero.magic;
        int enemyLife = enemy.life;
        press('7');
        assertEquals("the elder's magic chosen", 1, GameScreen.itemIndex);
        // A second 7 wraps the magic choice back to index 0.
        press('7');
        assertEquals("blade of wind chosen again", 0, GameScreen.itemIndex);
        press('*');
        assertEquals("blade of wind costs 10", magic - 10, hero.magic);
        frames(60);
        assertTrue("and hits the enemy", enemy.life < enemyLife);
    }

    @Test
    public void theScriptedFightIsWonAndItsScriptGoesOn() {
        crossTheRiver();
        step(DOWN);
        talk();
        fight();
        assertEquals(5, canvas.playScreen.state);
        leaveTheWonFight();
        // A scripted fight returns to state 4, so the script continues after the battle.
        until(map, 4, 200);
        frames(5);
        assertEquals("the chained script speaks", "The wolf runs away.", canvas.painter.currentText);
        talk();
        assertEquals(0, map.state);
        assertEquals(1, GameScreen2.scripts.getFlag(4));
        step(UP);
        step(DOWN);
        // Flag 4 marks the scripted fight as done, so walking over its tile again leaves the map
        // in state 0.
        assertEquals("the fight is once", 0, map.state);
    }
}
