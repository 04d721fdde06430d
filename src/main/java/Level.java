/*
 * Reads a map's script blocks from a binary stream and keeps the story state they test: 300 byte
 * flags and five counters. `load` parses each block and immediately applies its tile sprites if
 * the block's variable conditions already hold. `checkEntry` turns a tile index into a column and
 * row and activates the first block matching that position and trigger. `run` then executes the
 * active block once per call until it is deactivated. `owner` must be set before loading or
 * matching, or the program exits.
 */
import java.io.DataInputStream;

public final class Level {
    /**
     * Condition flags addressed by index 0..299. `setFlag` and `getFlag` exit the program on any
     * other index.
     */
    public byte[] flags = new byte[300];
    public boolean active;
    public int entryCount;
    /**
     * Index of the running block in `entries`; -1 when none has been activated.
     */
    public int activeIndex;
    public ScriptBlock[] entries;
    public int flagCount;
    /**
     * Five values read at load time. `flagCount` counts how many of them are non-negative.
     */
    public int[] counters = new int[5];
    public LevelMap owner;

    public Level() {
        this.entryCount = 0;
        this.entries = null;
        this.owner = null;
        clearFlags();
    }

    public final void clearFlags() {
        for (int i = 0; i < this.flags.length; i++) {
            this.flags[i] = 0;
        }
        this.active = false;
        this.activeIndex = -1;
    }

    private void reset() {
        this.owner = null;
        // Clears every slot and then the array, so a reload starts with no blocks and nothing
        // active.
        for (int i = 0; i < this.entryCount; i++) {
            if (this.entries[i] != null) {
                this.entries[i] = null;
            }
        }
        if (this.entries != null) {
            this.entries = null;
        }
        this.active = false;
        this.entryCount = 0;
        this.activeIndex = -1;
    }

    public final void load(DataInputStream dis, LevelMap map) {
        reset();
        this.owner = map;
        try {
            // Two leading bytes are read and discarded. Then come five counter bytes and a byte
            // holding the block count.
            dis.readByte();
            dis.readByte();
            this.flagCount = 0;
            int i = 0;
            while (i < this.counters.length) {
                this.counters[i] = dis.readByte();
                if (this.counters[i] >= 0) {
                    this.flagCount++;
                }
                i++;
            }
            this.entryCount = dis.readByte();
            this.entries = new ScriptBlock[this.entryCount];
            ScriptBlock block;
            // Each block is read in this order: trigger byte; id, column and row ints; then
            // requirement, variable-set, message, event and sprite lists, each prefixed by a byte
            // count; then three fight ints, an optional four-int action flagged by a byte of 1,
            // and the next id.
            for (i = 0; i < this.entryCount; i++) {
                block = new ScriptBlock();
                block.trigger = dis.readByte();
                block.id = dis.readInt();
                block.column = dis.readInt();
                block.row = dis.readInt();
                byte reqCount = dis.readByte();
                block.requirements = new short[reqCount][2];
                int j = 0;
                while (j < reqCount) {
                    block.addRequirement(dis.readInt(), dis.readInt());
                    j++;
                }
                byte setCount = dis.readByte();
                block.variableSets = new short[setCount][2];
                j = 0;
                while (j < setCount) {
                    block.addVariableSet(dis.readInt(), dis.readInt());
                    j++;
                }
                reqCount = dis.readByte();
                block.messages = new String[reqCount];
                block.messageDurations = new byte[reqCount];
                j = 0;
                while (j < reqCount) {
                    // Each message is a length-prefixed UTF-8 byte run followed by an int
                    // duration.
                    int len = dis.readInt();
                    byte[] buf = new byte[len];
                    dis.readFully(buf, 0, len);
                    block.addMessage(new String(buf, GameStrings.utf8Encoding), dis.readInt());
                    j++;
                }
                reqCount = dis.readByte();
                block.eventList = new short[reqCount][2];
                j = 0;
                while (j < reqCount) {
                    block.addEvent(dis.readInt(), dis.readInt());
                    j++;
                }
                reqCount = dis.readByte();
                block.spriteList = new byte[reqCount][6];
                j = 0;
                while (j < reqCount) {
                    block.addSprite(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
                    j++;
                }
                block.setFight(dis.readInt(), dis.readInt(), dis.readInt());
                if (dis.readByte() == 1) {
                    block.setAction(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
                }
                block.nextId = dis.readInt();
                applyEntry(block);
                this.entries[i] = block;
            }
        } catch (Exception e) {
            System.out.println(GameStrings.loadTriggerError);
        }
    }

    public final boolean checkEntry(int tile, int trigger) {
        if (this.owner == null) {
            System.out.println(GameStrings.checkTriggerError);
            System.exit(1);
        }
        // Tile indices run row by row. For example, with 20 columns, tile 45 is column 5, row 2.
        return matchEntry(tile % this.owner.columns, tile / this.owner.columns, trigger);
    }

    private boolean matchEntry(int column, int row, int trigger) {
        for (int i = 0; i < this.entryCount; i++) {
            // The first block in array order whose position, trigger and requirements all match
            // wins.
            if (this.entries[i] != null && this.entries[i].column == column && this.entries[i].row == row && this.entries[i].trigger == trigger && this.entries[i].checkRequirements(this)) {
                activate(i);
                return true;
            }
        }
        return false;
    }

    public final void activate(int entryIndex) {
        this.activeIndex = entryIndex;
        this.active = true;
        // Resets the block so it runs from its start each time it is triggered.
        this.entries[this.activeIndex].reset();
    }

    public final void deactivate() {
        this.active = false;
    }

    /**
     * The result is read after the block runs, so a block that deactivates this level during its
     * run makes the call return false.
     */
    public final boolean run(GameScreen2 runner) {
        if (this.active) {
            this.entries[this.activeIndex].run(this, runner);
        }
        return this.active;
    }

    private void applyEntry(ScriptBlock entry) {
        if (this.owner == null) {
            System.out.println(GameStrings.triggerMapError);
            System.exit(1);
        }
        // Sprites are placed at load only when every variable-set pair with a non-zero index
        // equals the current flag value; pairs whose index is 0 are skipped.
        if (entry.variableSets != null && entry.variableSets.length != 0) {
            for (int i = 0; i < entry.variableSets.length; i++) {
                if (entry.variableSets[i][0] != 0 && this.flags[entry.variableSets[i][0]] != entry.variableSets[i][1]) {
                    return;
                }
            }
            for (int j = 0; j < entry.spriteCount; j++) {
                this.owner.setCell(entry.spriteList[j][0], entry.spriteList[j][3], entry.spriteList[j][4], entry.spriteList[j][2], entry.spriteList[j][1], entry.spriteList[j][5]);
            }
        }
    }

    public final void setFlag(int index, int value) {
        if (index < 0 || index >= this.flags.length) {
            System.out.println(GameStrings.setConditionError1);
            System.exit(1);
        }
        // Only the low byte is kept; for example, a value of 300 is stored as 44.
        this.flags[index] = (byte) value;
    }

    public final byte getFlag(int index) {
        if (index < 0 || index >= this.flags.length) {
            System.out.println(GameStrings.setConditionError2);
            System.exit(1);
        }
        return this.flags[index];
    }
}
