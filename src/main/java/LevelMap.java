/*
 * Loads an isometric grid of cells from a resource stream and keeps, per cell, tile, blocked,
 * sprite and height bytes plus a precomputed map-pixel position. The constructor sets levelIndex
 * first. loadCells then reads the header, dimensions and cell records, passes the rest of the
 * stream to the script loader, and runs updateWalls to derive draw flags and cliff-segment counts
 * from neighbour heights. Drawing methods subtract PlayerUnit scroll from those positions, and
 * canMoveTo and findNeighbour test steps between adjacent cells. originX, originY, tileDepth and
 * the GameTables tile size are static, so loading any level overwrites them for every instance.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class LevelMap
{
    /**
     * Indexed by getKind(). When a neighbour is closed or off the map, this value is added to the
     * cell's height to give its wall-segment count. Example: kind 0, height 2 gives 5 segments.
     */
    private final byte[] wallCosts = new byte[]{3, 1, 1};
    /**
     * Indexed by levelIndex, with 27 entries. The values 0 to 2 select a row of wallCosts and
     * facingCosts, so levelIndex must stay within 0..26.
     */
    public static final byte[] levelKinds = new byte[] { 0, 0, 0, 0, 0, 0,
           0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2 };
    /**
     * Indexed [kind][direction] and returned by getFacingCost for directions 0 to 2.
     */
    private final byte[][] facingCosts = new byte[][]{{5, 4, 4}, {2, 6, 2}, {5, 7, 2}};
    public final byte[][][] animFrames = {{{0, 1}, {0, 1}, {0, 1}, {2, 3}, {0, 1}}, {{0, 1}, {0, 1}}, {{0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}}};
    /**
     * Indexed by level index in loadCells and stored as originY, the vertical pixel offset of the
     * whole grid. Every one of the 33 entries is 90.
     */
    private final int[] tileDelays = {90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90,
            90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90,
            90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};
    /**
     * Stays -1 until the loading constructor sets it. It indexes GameTables.levels and
     * levelEncounters as well as levelKinds, so getKind fails while it is -1.
     */
    public byte levelIndex;
    public String levelName;
    public short mapWidth;
    public short mapHeight;
    /**
     * Read from single bytes and widened to 0..255. Cell index is row * columns + column.
     */
    public short columns;
    public short rows;
    public boolean hasBonus;
    public byte bonusValue;
    public byte baseCost;
    public byte threshold;
    /**
     * Screen x of the grid's reference point, shared by all instances and set on each load.
     */
    public static int originX;
    public static int originY;
    /**
     * Pixel rise per height step. It is multiplied by a cell's height byte when placing and
     * drawing cells.
     */
    public static byte tileDepth;
    // per cell: [0] tile, [1] blocked flag, [2] sprite, [3] height, [4] draw flags, [5]/[6] wall segment counts
    public byte[][] cells;
    /**
     * Per cell [0] x and [1] y in map pixels. y is already raised by height * tileDepth, and the
     * draw methods subtract the scroll.
     */
    private short[][] cellPositions;
    /**
     * Outline vertices computed by drawOutline for the cell being drawn: top (diamondLeft,
     * diamondTop), right (diamondRight, diamondMidY), bottom (diamondRightX, diamondBottom), left
     * (diamondBottomX, diamondBottomY).
     */
    private int diamondLeft;
    private int diamondTop;
    private int diamondRight;
    private int diamondMidY;
    private int diamondRightX;
    private int diamondBottom;
    private int diamondBottomX;
    private int diamondBottomY;
    private int drawX;
    private int drawY;
    /**
     * Map-pixel position of the last wall segment placed by drawOverlays, kept as public scratch.
     */
    public int spriteX;
    public int spriteY;
    /**
     * True only when the last drawOverlays call drew the bit-0 tile image.
     */
    public boolean overlayDrawn;

    /**
     * Leaves cells null. getElevation guards that case by returning -4.
     */
    public LevelMap()
    {
        levelIndex = -1;
        overlayDrawn = false;
    }

    private void clearCells()
    {
        cells = null;
        cellPositions = null;
    }

    public LevelMap(final int _levelIndex, final GameScreen2 _mc)
    {
        levelIndex = -1;
        overlayDrawn = false;
        clearCells();
        // levelIndex must be set before loadCells, because updateCellFlags and updateWalls call
        // getKind.
        levelIndex = (byte)_levelIndex;
        levelName = GameTables.levels[levelIndex][0];
        System.out.println(new StringBuffer(String.valueOf(GameStrings.idLogPrefix)).append(levelIndex).toString());
        System.out.println(levelName);
        loadCells(levelIndex);
        // Columns 0 and 1 of the encounter row give the cost and threshold. Column 5 below decides
        // the bonus.
        baseCost = GameTables.levelEncounters[levelIndex][0];
        threshold = GameTables.levelEncounters[levelIndex][1];
        hasBonus = false;
        // A negative column-5 value means the level has no bonus, and bonusValue keeps its
        // default.
        if(GameTables.levelEncounters[levelIndex][5] >= 0)
        {
            hasBonus = true;
            bonusValue = GameTables.levelEncounters[levelIndex][5];
        }
    }

    /**
     * Skips 14 leading bytes (one short, two bytes, ten bytes) and discards their values.
     */
    private static void readHeader(final DataInputStream _file)
        throws Exception
    {
        _file.readShort();
        _file.readByte();
        _file.readByte();
        for(int i = 0; i < 10; i++)
            _file.readByte();

    }

    private void loadCells(final int _levelIndex)
    {
        // The resource path comes from column 1 of the level's row in GameTables.levels.
        final DataInputStream _file = new DataInputStream(getClass().getResourceAsStream(GameTables.levels[_levelIndex][1]));
        try
        {
            readHeader(_file);
            columns = _file.readByte();
            // readByte is signed, so adding 256 restores sizes above 127. Example: -56 becomes
            // 200.
            if(columns < 0)
                columns = (short)(256 + columns);
            rows = _file.readByte();
            if(rows < 0)
                rows = (short)(256 + rows);
            // Tile size is stored globally in GameTables, where the draw and rect tests read it.
            GameTables.tileWidth = _file.readByte();
            GameTables.tileHeight = _file.readByte();
            // Makes the left-most cell (last row, column 0) start 20 px in. Example: rows 10,
            // tileWidth 32 gives 9*16+20 = 164. Cell row 9, column 0 then gets x = 164 - 16*10 + 0
            // = 4.
            originX = (rows - 1) * GameTables.tileWidth / 2 + 20;
            originY = tileDelays[_levelIndex];
            tileDepth = _file.readByte();
            // The grid spans (columns + rows) half-tiles across plus one tile. Example: 10x10 with
            // width 32 gives 10*32 + 32 = 352.
            mapWidth = (short)(GameTables.tileWidth * (columns + rows) / 2 + GameTables.tileWidth);
            // Adds the top offset and one tileDepth so the rise of the first cells fits.
            mapHeight = (short)(tileDepth + originY + GameTables.tileHeight * (columns + rows) / 2 + GameTables.tileHeight);
            // Seven bytes per cell, laid out as described on cells.
            cells = new byte[columns * rows][7];
            cellPositions = new short[columns * rows][2];
            int cellIdx = 0;
            for(int y = 0; y < rows; y++)
            {
                for(int x = 0; x < columns; x++)
                {
                    cellIdx = y * columns + x;
                    // Each cell record in the file is four bytes: height, tile, blocked flag,
                    // sprite.
                    cells[cellIdx][3] = _file.readByte();
                    // Each column step moves half a tile right, and each row step half a tile
                    // left. Example with width 32 and originX 164: row 1, column 2 gives 164 - 32
                    // + 32 = 164.
                    cellPositions[cellIdx][0] = (short)(originX - (GameTables.tileWidth >> 1) * (y + 1) + (GameTables.tileWidth >> 1) * x);
                    // Each column or row step moves half a tile down, and the height lifts the
                    // cell. Example: originY 90, height 16, depth 8, row 1, column 2 gives 90 + 8
                    // + 16 - 8 = 106.
                    cellPositions[cellIdx][1] = (short)(originY + (GameTables.tileHeight >> 1) * y + (GameTables.tileHeight >> 1) * x - cells[cellIdx][3] * tileDepth);
                    cells[cellIdx][0] = _file.readByte();
                    cells[cellIdx][1] = _file.readByte();
                    cells[cellIdx][2] = _file.readByte();
                    // Cleared here and filled by updateWalls only after the whole grid is read,
                    // since wall counts need the neighbours.
                    cells[cellIdx][4] = 0;
                    cells[cellIdx][5] = 0;
                    cells[cellIdx][6] = 0;
                    updateCellFlags(cellIdx);
                }

            }

            // The remaining bytes of the same stream are script data, read before the stream is
            // closed.
            GameScreen2.scripts.load(_file, this);
            _file.close();
        }
        catch(final Exception _ex)
        {
            // Any read failure is only logged, leaving the cells read so far.
            System.out.println(GameStrings.mapLoadError);
        }
        updateWalls();
        System.gc();
    }

    /**
     * Rebuilds draw flags [4] and segment counts [5] (next-row neighbour) and [6] (next-column
     * neighbour) for every cell. Closed cells end with all zeros. Open cells start at 127, meaning
     * bits 0 to 6 are set. Cells with a bob offset keep 127 with zero counts.
     */
    private void updateWalls()
    {
        int idx = -1;
        int i = -1;
        for(int l = 0; l < cells.length; l++)
        {
            cells[l][4] = 0;
            cells[l][5] = 0;
            cells[l][6] = 0;
            // Only open cells get flags. A negative tile byte leaves 0, so drawOverlays skips the
            // cell.
            if(isOpen(l))
            {
                cells[l][4] = 127;
                if(getBobOffset(l) == 0)
                {
                    // A sprite byte from 60 up to 59 + itemSprites.length marks an item cell. Bit
                    // 0 is cleared so its tile image is not drawn.
                    if((idx = getBaseLevel(l)) >= 0 && idx < GameTables.itemSprites.length)
                        cells[l][4] &= 0x7e;
                    // The cell one row on (l + columns) decides the bit-1 face. A flat neighbour
                    // at least as high hides it. Otherwise [5] is the height drop, or height +
                    // wallCost when the neighbour is closed or past the last row. Example: heights
                    // 2 and 0 give [5] = 2.
                    if((i = l + columns) < cells.length)
                        if(isOpen(i))
                        {
                            if(getBobOffset(i) == 0)
                            {
                                if(cells[i][3] >= cells[l][3])
                                    cells[l][4] &= 0x7d;
                                else
                                    cells[l][5] = (byte)(cells[l][3] - cells[i][3]);
                            } else
                            if(cells[i][3] >= cells[l][3])
                                cells[l][5] = 0;
                            else
                                cells[l][5] = (byte)(cells[l][3] - cells[i][3]);
                        } else
                            cells[l][5] = (byte)(cells[l][3] + wallCosts[getKind()]);
                    else
                        cells[l][5] = (byte)(cells[l][3] + wallCosts[getKind()]);
                    // Same rule for the bit-2 face toward l + 1, which gives [6].
                    if((i = l + 1) < cells.length)
                        if(i / columns == l / columns)
                        {
                            if(isOpen(i))
                            {
                                if(getBobOffset(i) == 0)
                                {
                                    if(cells[i][3] >= cells[l][3])
                                        cells[l][4] &= 0x7b;
                                    else
                                        cells[l][6] = (byte)(cells[l][3] - cells[i][3]);
                                } else
                                if(cells[i][3] >= cells[l][3])
                                    cells[l][6] = 0;
                                else
                                    cells[l][6] = (byte)(cells[l][3] - cells[i][3]);
                            } else
                                cells[l][6] = (byte)(cells[l][3] + wallCosts[getKind()]);
                        } else
                            cells[l][6] = (byte)(cells[l][3] + wallCosts[getKind()]);
                    else
                        cells[l][6] = (byte)(cells[l][3] + wallCosts[getKind()]);
                }
            }
        }

    }

    /**
     * Level kind 0, 1 or 2, read from levelKinds. Valid only after levelIndex is set.
     */
    public final int getKind()
    {
        return levelKinds[levelIndex];
    }

    /**
     * In kind-0 levels, tiles 5 and 6 sit lower by half of tileDepth; every other case gives 0.
     * Example: tileDepth 8 gives 4.
     */
    public final byte getBobOffset(final int _idx)
    {
        switch(getKind())
        {
        case 0: // '\0'
            switch(cells[_idx][0])
            {
            default:
                return 0;

            case 5: // '\005'
            case 6: // '\006'
                return (byte)(tileDepth >> 1);
            }

        case 1: // '\001'
            return 0;
        }
        return 0;
    }

    /**
     * Pixel elevation as height * tileDepth; height 3 with depth 8 gives 24. Returns -4 when cells
     * is null or the index is out of range.
     */
    public final int getElevation(final int _idx)
    {
        if(cells == null || _idx < 0 || _idx >= cells.length)
        {
            System.out.println(GameStrings.zByIdxError);
            return -4;
        }
        return cells[_idx][3] * tileDepth;
    }

    /**
     * Returns false for closed cells, and for cells whose box, including one tileDepth below,
     * misses the screen. Otherwise returns true, but only mode 0 draws anything.
     */
    public final boolean drawOutline(final GameCanvas _glc, final int _idx, final boolean _useColor, final int _mode)
    {
        if(!isOpen(_idx) || !GameCanvas.rectsOverlap(cellPositions[_idx][0], cellPositions[_idx][1], GameTables.tileWidth, GameTables.tileHeight + tileDepth, PlayerUnit.scrollX, PlayerUnit.scrollY, _glc.width, _glc.height))
            return false;
        drawX = cellPositions[_idx][0] - PlayerUnit.scrollX;
        drawY = cellPositions[_idx][1] - PlayerUnit.scrollY;
        diamondLeft = drawX + (GameTables.tileWidth >> 1);
        diamondTop = drawY;
        diamondRightX = diamondLeft;
        diamondBottom = drawY + GameTables.tileHeight;
        diamondRight = drawX + GameTables.tileWidth;
        diamondMidY = drawY + (GameTables.tileHeight >> 1);
        diamondBottomX = drawX;
        diamondBottomY = diamondMidY;
        switch(_mode)
        {
        case 0: // '\0'
            // Resets the clip to the full 240x320 screen so earlier clipped draws do not cut the
            // outline.
            _glc.graphics.setClip(0, 0, 240, 320);
            if(_useColor)
                switch(cells[_idx][3])
                {
                case 0: // '\0'
                    _glc.graphics.setColor(221, 253, 208);
                    break;

                case 1: // '\001'
                    _glc.graphics.setColor(122, 247, 74);
                    break;

                case 2: // '\002'
                    _glc.graphics.setColor(48, 154, 7);
                    break;

                default:
                    _glc.graphics.setColor(30, 98, 4);
                    break;
                }
            else
                _glc.graphics.setColor(0x666666);
            _glc.graphics.setStrokeStyle(0);
            // Four lines trace top, right, bottom, left and back to top.
            _glc.graphics.drawLine(diamondLeft, diamondTop, diamondRight, diamondMidY);
            _glc.graphics.drawLine(diamondRight, diamondMidY, diamondRightX, diamondBottom);
            _glc.graphics.drawLine(diamondRightX, diamondBottom, diamondBottomX, diamondBottomY);
            _glc.graphics.drawLine(diamondBottomX, diamondBottomY, diamondLeft, diamondTop);
            break;

        case 1: // '\001'
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * Bit 0 draws the tile image. Bits 1 and 2 draw counts [5] and [6] of 16x15 wall segments
     * under the left and right halves, each one tileDepth lower. Example: [5] = 2 with depth 8
     * puts segments at y+8 and y+16. Returns only whether the bit-0 image was drawn.
     */
    public final boolean drawOverlays(final GameCanvas _glc, final Image _animBuffer, final Image _staticBuffer, final Image _dynamicBuffer, final int _idx)
    {
        overlayDrawn = false;
        if(cells[_idx][4] != 0)
        {
            if((cells[_idx][4] & 1) == 1 && _animBuffer != null && GameCanvas.rectsOverlap(cellPositions[_idx][0], cellPositions[_idx][1], GameTables.tileWidth, GameTables.tileHeight, PlayerUnit.scrollX, PlayerUnit.scrollY, _glc.width, _glc.height))
            {
                _glc.drawImageClipped(cellPositions[_idx][0] - PlayerUnit.scrollX, cellPositions[_idx][1] - PlayerUnit.scrollY, GameTables.tileWidth, GameTables.tileHeight, 0, 0, _animBuffer);
                overlayDrawn = true;
            }
            if((cells[_idx][4] & 2) == 2)
            {
                spriteX = cellPositions[_idx][0];
                for(int i = 0; i < cells[_idx][5]; i++)
                {
                    spriteY = cellPositions[_idx][1] + (1 + i) * tileDepth;
                    if(GameCanvas.rectsOverlap(spriteX, spriteY, GameTables.tileWidth >> 1, GameTables.tileHeight, PlayerUnit.scrollX, PlayerUnit.scrollY, _glc.width, _glc.height))
                        _glc.drawImageClipped(spriteX - PlayerUnit.scrollX, spriteY - PlayerUnit.scrollY, 16, 15, 0, 0, _staticBuffer);
                }

            }
            if((cells[_idx][4] & 4) == 4)
            {
                spriteX = cellPositions[_idx][0] + (GameTables.tileWidth >> 1);
                for(int j = 0; j < cells[_idx][6]; j++)
                {
                    spriteY = cellPositions[_idx][1] + (1 + j) * tileDepth;
                    if(GameCanvas.rectsOverlap(spriteX, spriteY, GameTables.tileWidth >> 1, GameTables.tileHeight, PlayerUnit.scrollX, PlayerUnit.scrollY, _glc.width, _glc.height))
                        _glc.drawImageClipped(spriteX - PlayerUnit.scrollX, spriteY - PlayerUnit.scrollY, 16, 15, 0, 0, _dynamicBuffer);
                }

            }
        }
        return overlayDrawn;
    }

    /**
     * The -128 check must come first. Math.abs(-128) cast to byte stays -128, which would slip
     * past the i >= 60 test. Sprite bytes of 60 or more are item markers and are skipped here.
     * Columns 4 to 7 of objectSprites hold draw offsets; columns 0 to 3 go to the draw call.
     */
    public final void drawCellSprite(final GameCanvas _glc, final int _idx, final Image _spriteBuffer)
    {
        final byte _sIdx = cells[_idx][2];
        final byte i = (byte)Math.abs(_sIdx);
        if(_sIdx == 0xffffff80 || i >= 60)
            return;
        // negative sprite indices are drawn mirrored with their own offsets
        final int _x = cellPositions[_idx][0] + (_sIdx < 0 ? GameTables.objectSprites[i][6] : GameTables.objectSprites[i][4]);
        // The bob offset keeps the sprite on a lowered tile.
        final int _y = cellPositions[_idx][1] + (_sIdx < 0 ? GameTables.objectSprites[i][7] : GameTables.objectSprites[i][5]) + getBobOffset(_idx);
        if(_sIdx < 0)
            _glc.drawRegion2(_x - PlayerUnit.scrollX, _y - PlayerUnit.scrollY, GameTables.objectSprites[i][2], GameTables.objectSprites[i][3], GameTables.objectSprites[i][0], GameTables.objectSprites[i][1], _spriteBuffer, 2);
        else
            _glc.drawImageClipped(_x - PlayerUnit.scrollX, _y - PlayerUnit.scrollY, GameTables.objectSprites[_sIdx][2], GameTables.objectSprites[_sIdx][3], GameTables.objectSprites[_sIdx][0], GameTables.objectSprites[_sIdx][1], _spriteBuffer);
    }

    /**
     * The visibility test uses a fixed 240x320 screen rather than the canvas size. Columns 5 and 6
     * of itemSprites are the offsets.
     */
    public final void drawItemSprite(final GameCanvas _glc, final int _idx, final int _type, final Image _spriteBuffer)
    {
        final int _x = cellPositions[_idx][0] + GameTables.itemSprites[_type][5];
        final int _y = cellPositions[_idx][1] + GameTables.itemSprites[_type][6];
        if(GameCanvas.rectsOverlap(_x, _y, GameTables.itemSprites[_type][2], GameTables.itemSprites[_type][3], PlayerUnit.scrollX, PlayerUnit.scrollY, 240, 320))
            _glc.drawImageClipped(_x - PlayerUnit.scrollX, _y - PlayerUnit.scrollY, GameTables.itemSprites[_type][2], GameTables.itemSprites[_type][3], GameTables.itemSprites[_type][0], GameTables.itemSprites[_type][1], _spriteBuffer);
    }

    /**
     * Item index encoded in the sprite byte. Example: 62 gives 2, and -128 gives -188, which is
     * negative and so means no item.
     */
    public final int getBaseLevel(final int _idx)
    {
        return cells[_idx][2] - 60;
    }

    /**
     * Here _x is the row and _y the column, since the index is _x * columns + _y. The position
     * formulas match loadCells with that swap. Every call rebuilds the walls of the whole grid.
     */
    public final void setCell(final short _tileId, final short _silo, final short _visible, final int _x, final int _y, final int _h)
    {
        final int _idx = _x * columns + _y;
        cells[_idx][0] = (byte)_tileId;
        cells[_idx][2] = (byte)_silo;
        cells[_idx][1] = (byte)_visible;
        cells[_idx][3] = (byte)_h;
        cellPositions[_idx][0] = (short)(originX - (GameTables.tileWidth >> 1) * (_x + 1) + (GameTables.tileWidth >> 1) * _y);
        cellPositions[_idx][1] = (short)(originY + (GameTables.tileHeight >> 1) * _x + (GameTables.tileHeight >> 1) * _y - cells[_idx][3] * tileDepth);
        updateCellFlags(_idx);
        updateWalls();
    }

    /**
     * Negative tile bytes mark closed cells. These never get flags or outlines and cannot be
     * entered.
     */
    public final boolean isOpen(final int _idx)
    {
        return cells[_idx][0] >= 0;
    }

    /**
     * Only ever sets the blocked byte to 1, for a closed tile, any sprite other than -128, or tile
     * 3 in kind-0 levels. Otherwise the value from the file or setCell stays as it was.
     */
    private void updateCellFlags(final int _idx)
    {
        if(cells[_idx][0] < 0)
            cells[_idx][1] = 1;
        if(cells[_idx][2] != 0xffffff80)
            cells[_idx][1] = 1;
        switch(getKind())
        {
        case 0: // '\0'
            if(cells[_idx][0] == 3)
            {
                cells[_idx][1] = 1;
                return;
            }
        }
    }

    /**
     * Directions 0 to 2 read the kind's row of facingCosts. Direction 3 and anything else give -1.
     */
    public final int getFacingCost(final int _direction)
    {
        switch(_direction)
        {
        case 0: // '\0'
            return facingCosts[getKind()][0];

        case 1: // '\001'
            return facingCosts[getKind()][1];

        case 2: // '\002'
            return facingCosts[getKind()][2];

        case 3: // '\003'
        default:
            return -1;
        }
    }

    public final short getScreenX(final int _idx)
    {
        return cellPositions[_idx][0];
    }

    /**
     * With _set true, the height rise is added back, giving the cell's ground-level y. Example: y
     * 100, height 2, depth 8 gives 116.
     */
    public final short getScreenY(final int _idx, final boolean _set)
    {
        if(_set)
            return (short)(cellPositions[_idx][1] + cells[_idx][3] * tileDepth);
        else
            return cellPositions[_idx][1];
    }

    /**
     * Pixel offset from the ground: minus the rise plus the bob. Example: height 2, depth 8, bob 4
     * gives -12.
     */
    public final short getScreenHeight(final int _idx)
    {
        return (short)(-cells[_idx][3] * tileDepth + getBobOffset(_idx));
    }

    public final short getColumn(final int _idx)
    {
        return (short)(_idx % columns);
    }

    public final short getRow(final int _idx)
    {
        return (short)(_idx / columns);
    }

    /**
     * Direction 0 is the previous row, 1 the next column, 2 the next row, and 3 the previous
     * column. Each checks the grid edge first. The target must be unblocked and open, and within
     * one height step. Example with 10 columns: from 12 going in direction 1 reaches 13, while
     * from 19 it returns false.
     */
    public final boolean canMoveTo(final int _direction, final int _from)
    {
        int _to = -1;
        switch(_direction)
        {
        case 0: // '\0'
            if(_from < columns)
                return false;
            _to = _from - columns;
            break;

        case 1: // '\001'
            if(_from % columns == columns - 1)
                return false;
            _to = _from + 1;
            break;

        case 2: // '\002'
            if(_from >= cells.length - columns)
                return false;
            _to = _from + columns;
            break;

        case 3: // '\003'
            if(_from % columns == 0)
                return false;
            _to = _from - 1;
            break;
        }
        if(cells[_to][1] == 1)
            return false;
        if(cells[_to][0] < 0)
            return false;
        return Math.abs(cells[_to][3] - cells[_from][3]) <= 1;
    }

    /**
     * Acts only when _dir is 1. Type 1 looks at the next column and type 2 at the next row. The
     * target must be open and no higher than _from; the blocked flag is not checked. In every
     * other case it returns _from unchanged.
     */
    public final int findNeighbour(final int _type, final int _from, final int _dir)
    {
        if(_dir == 1)
            switch(_type)
            {
            case 1: // '\001'
                if(_from % columns != columns - 1 && cells[_from][3] >= cells[_from + 1][3] && isOpen(_from + 1))
                    return _from + 1;
                break;

            case 2: // '\002'
            	if(_from < cells.length - columns && cells[_from][3] >= cells[_from + columns][3] && isOpen(_from + columns))
                    return _from + columns;
                
                break;

            default:
                break;
            }
        return _from;
    }

}
