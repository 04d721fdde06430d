/*
 * Plays the scripted events near the start: the elder's dialog and its rewards, the guard that
 * waits for the elder's flag, the road to the field and back, and the well across the river.
 * Helpers from the base class walk, talk and press keys. The assertions then read the hero, the
 * level cells, and the script flags and counters.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptTest extends GameTestBase {
    @Test
    public void theEldersDialogGivesRewardsIconStageAndCounter() {
        newGame();
        PlayerUnit hero = GameScreen2.cursor;
        step(LEFT);
        assertEquals(4, map.state);
        assertTrue(DialogBox.busy);
        assertEquals("the elder's portrait", 0, canvas.painter.currentIcon);
        assertTrue(canvas.painter.currentText.startsWith("Elder:"));
        // Presses '5' at most five times, stopping once the painted text is no longer one of the
        // elder's lines.
        for (int i = 0; i < 5 && canvas.painter.currentText.startsWith("Elder:"); i++) {
            press('5');
        }
        assertEquals("the hero's portrait on the second message", 3, canvas.painter.currentIcon);
        talk();
        assertEquals(0, map.state);
        // After the dialog the hero holds three Bleeding Grass, has the dark hat as the second
        // item of bucket 0, and has learned a magic of kind 4.
        assertEquals("two Bleeding Grass stacked on the one he had", 3, hero.effects[0][3]);
        assertEquals("the dark hat", 1, ((short[]) hero.inventoryBuckets[0].elementAt(1))[0]);
        assertEquals("the magic learned", 4, hero.getItem(1).kind);
        assertEquals(1, GameScreen2.stage);
        assertEquals(3, GameScreen2.scripts.counters[0]);
        step(RIGHT);
        // Walking off and back onto the elder's tile leaves the map in state 0, so the dialog is
        // not played again.
        step(LEFT);
        assertEquals("the dialog runs once", 0, map.state);
    }

    @Test
    public void aScriptWaitsForTheFlagThenRecoversAndOpensTheWay() {
        newGame();
        PlayerUnit hero = GameScreen2.cursor;
        // Before the elder's flag is set, the entry at cell (4, 14) does not fire.
        assertFalse("the guard waits for the elder's flag", GameScreen2.scripts.checkEntry(cell(4, 14), 1));
        step(LEFT);
        talk();
        hero.life = 1;
        hero.magic = 1;
        step(LEFT);
        talk();
        assertEquals(hero.maxLife, hero.life);
        assertEquals(hero.maxMagic, hero.magic);
        // The value -128 in column 2 of cell (3, 14) clears the way, so the next step left lands
        // on that cell.
        assertEquals("the guard steps aside", -128, GameScreen2.level.cells[cell(3, 14)][2]);
        step(LEFT);
        assertEquals(cell(3, 14), hero.tileIndex);
    }

    @Test
    public void theRoadLeadsToTheFieldAndBack() {
        toTheField();
        assertEquals(1, GameScreen2.level.levelIndex);
        assertEquals(cell(5, 5), GameScreen2.cursor.tileIndex);
        step(DOWN);
        until(map, 0, 200);
        assertEquals(0, GameScreen2.level.levelIndex);
        assertEquals(cell(2, 13), GameScreen2.cursor.tileIndex);
        assertEquals("the opened way stays open", -128, GameScreen2.level.cells[cell(3, 14)][2]);
    }

    @Test
    public void theWellPlacesTheHeroAcrossTheRiver() {
        crossTheRiver();
        assertEquals(0, map.state);
        assertEquals(cell(12, 12), GameScreen2.cursor.tileIndex);
        // The well leaves the hero on cell (12, 12) with facing2 set to 2.
        assertEquals(2, GameScreen2.cursor.facing2);
    }
}
