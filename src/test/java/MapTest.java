/*
 * Checks map 0 as New Game shows it: the start cell and facing, walking that stops at cliffs and
 * the river while the view scrolls, and the edge, water, npc and wall data read from the map file.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest extends GameTestBase {
    @Test
    public void newGameShowsMapZeroWithTheHeroOnCell230() {
        newGame();
        assertEquals(0, GameScreen2.level.levelIndex);
        // Cell 230 on a map 16 columns wide is column 6 of row 14; facing 3 is left.
        assertEquals(230, GameScreen2.cursor.tileIndex);
        assertEquals(3, GameScreen2.cursor.facing2);
        assertEquals(0, GameScreen2.stage);
    }

    @Test
    public void theHeroWalksUntilBlockedAndTheViewScrolls() {
        newGame();
        PlayerUnit hero = GameScreen2.cursor;
        short scrollY = PlayerUnit.scrollY;
        canvas.keyPressed(UP);
        // The key is held for 30 frames, yet the hero is expected to climb only one cell, because
        // the cliff above the terrace blocks him.
        frames(30);
        canvas.keyReleased(UP);
        frames(3);
        assertEquals("one step up onto the terrace, none up the cliff", cell(6, 10), hero.tileIndex);
        assertTrue("the view follows", PlayerUnit.scrollY < scrollY);
        step(DOWN);
        assertEquals("a tap walks one cell", cell(6, 11), hero.tileIndex);
        step(DOWN);
        step(DOWN);
        step(DOWN);
        step(RIGHT);
        step(RIGHT);
        assertEquals("the river stops him", cell(7, 14), hero.tileIndex);
        assertEquals(1, hero.facing2);
    }

    @Test
    public void cellsWallsAndMovesFollowTheMapFile() {
        newGame();
        LevelMap level = GameScreen2.level;
        assertEquals(16, level.columns);
        assertEquals(256, level.cells.length);
        // The first argument of canMoveTo is the facing, 0 up, 1 right, 2 down and 3 left, and the
        // second is the cell the hero moves from.
        assertFalse("top edge", level.canMoveTo(0, cell(3, 0)));
        assertFalse("left edge", level.canMoveTo(3, cell(0, 3)));
        assertFalse("right edge", level.canMoveTo(1, cell(15, 3)));
        assertFalse("bottom edge", level.canMoveTo(2, cell(3, 15)));
        assertTrue(level.canMoveTo(0, cell(6, 12)));
        assertFalse("two steps up", level.canMoveTo(0, cell(6, 10)));
        assertFalse("water", level.canMoveTo(1, cell(7, 14)));
        assertFalse("an npc", level.canMoveTo(0, cell(5, 14)));
        // Byte 5 of a cell holds how many wall steps are drawn below it, and bit 0 of byte 4 tells
        // whether the tile top is drawn.
        assertEquals("the terrace shows one wall step to the lower ground", 1, level.cells[cell(6, 11)][5]);
        assertEquals("a tree replaces the tile top", 0, level.cells[cell(2, 12)][4] & 1);
        assertEquals(1, level.cells[cell(3, 12)][4] & 1);
    }
}
