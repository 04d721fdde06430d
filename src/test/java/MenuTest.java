/*
 * Drives the in-game menu with simulated key presses and checks equipping, potion and magic use,
 * and saving then loading a game. Each test starts from openMenuAfterTheElder and reads the hero
 * from GameScreen2.cursor. It also reads the menu's state and message text after each press. The
 * save test reads the saved record straight from the RMS record store to check its field order,
 * then loads it again through the main menu.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest extends GameTestBase {
    /**
     * Starts a new game, walks into the elder, finishes his talk, then opens the menu with the
     * left soft key and waits for the menu screen to reach state 6.
     */
    static void openMenuAfterTheElder() {
        newGame();
        step(LEFT);
        talk();
        press(SOFT_LEFT);
        until(canvas.menuScreen, 6, 100);
    }

    @Test
    public void equipmentNeedsItsLevelThenChangesTheStats() {
        openMenuAfterTheElder();
        PlayerUnit hero = GameScreen2.cursor;
        GameMenuScreen menu = canvas.menuScreen;
        press(RIGHT);
        assertEquals(GameTables.itemNames[0], menu.menuRows[0][0]);
        // The key '5' picks the highlighted tab; state 7 is the list opened from the first item
        // tab.
        press('5');
        assertEquals("the hats", 7, menu.state);
        press(DOWN);
        press('5');
        // The hero is still at rank 0, so equipping the second hat is refused and slot 0 keeps
        // item 0.
        assertEquals(GameStrings.levelNotEnoughText, menu.messageText.toString());
        assertEquals(0, hero.slotIndices[0]);
        // Rank 2 is enough for the dark hat; pressing '5' again retries the same row.
        hero.rank = 2;
        int maxLife = hero.maxLife;
        int defence = hero.defenceBonus;
        press('5');
        assertEquals(GameStrings.equipSuccessText, menu.messageText.toString());
        assertEquals("the dark hat", 1, hero.slotIndices[0]);
        // The dark hat adds 5 to maxLife and 1 to defenceBonus, measured against the values read
        // just before equipping.
        assertEquals(maxLife + 5, hero.maxLife);
        assertEquals(defence + 1, hero.defenceBonus);
        assertEquals("the straw hat goes back", 0, ((short[]) hero.inventoryBuckets[0].elementAt(0))[0]);
        // Two presses of the right soft key leave the menu; the map's state 0 shows play has
        // resumed.
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        until(map, 0, 200);
    }

    @Test
    public void aPotionIsUsedOnlyWhenNotFullAndAMagicIsChosen() {
        openMenuAfterTheElder();
        PlayerUnit hero = GameScreen2.cursor;
        press(RIGHT);
        press(RIGHT);
        press('5');
        // At full life the potion is not spent, so its stack count in column 3 stays at 3.
        assertEquals("life is full", 3, hero.effects[0][3]);
        hero.life = 20;
        press('5');
        // From 20 the potion heals 10, giving 30, and the stack drops from 3 to 2.
        assertEquals(30, hero.life);
        assertEquals(2, hero.effects[0][3]);
        press(RIGHT);
        press(DOWN);
        press('5');
        // Choosing the magic on the next tab sets GameScreen.itemIndex to 1.
        assertEquals(1, GameScreen.itemIndex);
    }

    @Test
    public void aSavedGameLoadsBack() throws Exception {
        openMenuAfterTheElder();
        PlayerUnit hero = GameScreen2.cursor;
        hero.life = 33;
        press(LEFT);
        press('5');
        // State 8 is the slot list; DOWN then '5' saves to the second slot, which is record 2 of
        // the store.
        assertEquals(8, canvas.menuScreen.state);
        press(DOWN);
        press('5');
        assertEquals(GameStrings.saveRecordOkText, canvas.menuScreen.messageText.toString());

        RecordStore store = RecordStore.openRecordStore(GameTables.saveStoreName, false);
        // The record starts with a byte level, an int that is skipped, a byte stage, a short tile,
        // a byte potion count and a short life.
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
        store.closeRecordStore();
        assertEquals("the level", 0, record.readByte());
        record.readInt();
        assertEquals("the stage", 1, record.readByte());
        assertEquals(cell(5, 14), record.readShort());
        assertEquals(3, record.readByte());
        assertEquals(33, record.readShort());

        // A new game puts the stage back to 0, so the checks below can only pass if loading
        // restores it.
        newGame();
        assertEquals(0, GameScreen2.stage);
        toMainMenu();
        // From the main menu, RIGHT and '5' open the load list, and DOWN and '5' load the second
        // slot.
        press(RIGHT);
        press('5');
        press(DOWN);
        press('5');
        until(map, 0, 200);
        PlayerUnit loaded = GameScreen2.cursor;
        assertEquals(cell(5, 14), loaded.tileIndex);
        assertEquals(33, loaded.life);
        assertEquals(1, GameScreen2.stage);
        assertEquals(1, GameScreen2.scripts.getFlag(1));
        assertEquals(2, loaded.itemCount);
        assertEquals(3, loaded.effects[0][3]);
        assertEquals("a loaded potion heals as before", 10, loaded.effects[0][2]);
        assertEquals(2, loaded.inventoryBuckets[0].size());
    }
}
