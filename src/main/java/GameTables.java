import javax.microedition.lcdui.Font;

/**
 * Rows of tables that share an index must stay in step. These are effectLabels and effectStats
 * (15), itemNames and itemStats (19), and the four magic tables (7). They also include levels and
 * levelEncounters (27, also the size of GameScreen2.enabledFlags) and the four enemy type tables
 * (10). Values pointing into another table must stay in its range: enemy types 0 to 9 in
 * levelEncounters, effects 0 to 14 in effectDrops, equipment 0 to 18 in itemDrops, magic 0 to 6 in
 * heroMagic.
 */
public final class GameTables {
    public static Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * This reads labelFont, so it must stay below it.
     */
    public static int fontLineHeight = labelFont.getHeight();

    public static String helpText = GameStrings.storyIntro;
    public static String aboutText = GameStrings.copyrightText;
    public static String saveStoreName = GameStrings.recordStoreName;

    // effects (potions, mission items): name, description
    public static String[][] effectLabels = {
        {GameStrings.herbBleedingGrass, GameStrings.itemLife10},
        {GameStrings.itemJinchuangLue, GameStrings.itemLife20},
        {GameStrings.enableLabel, GameStrings.itemLife40},
        {GameStrings.itemQueenBeeHoney, GameStrings.itemLife50},
        {GameStrings.itemLime, GameStrings.itemLifeFull},
        {GameStrings.itemXuelian, GameStrings.itemMagic10},
        {GameStrings.itemCalamus, GameStrings.itemMagic20},
        {GameStrings.itemSkyDew, GameStrings.itemMagic40},
        {GameStrings.itemElfLingZhi, GameStrings.itemMagic50},
        {GameStrings.itemCloudLingZhi, GameStrings.itemMagicFull},
        {GameStrings.itemPurpleFrostLingZhi, GameStrings.missionItemLabel1},
        {GameStrings.itemNiceLifeOil, GameStrings.missionItemLabel2},
        {GameStrings.itemGhostPureWater, GameStrings.missionItemLabel3},
        {GameStrings.itemPurpleFrostPlusThree, GameStrings.missionItemLabel4},
        {GameStrings.itemPurpleFrostPlusFour, GameStrings.missionItemLabel5}};

    // per effect: [0] type (0 life, 1 magic, 2 not usable), [1] amount (-1 = to full)
    public static short[][] effectStats = {
        {0, 10}, {0, 20}, {0, 40}, {0, 50}, {0, -1},
        {1, 10}, {1, 20}, {1, 40}, {1, 50}, {1, -1},
        {2, 0}, {2, 0}, {2, 0}, {2, 0}, {2, 0}};

    /**
     * Equipment follows the order of itemStats: 4 hats, 5 cloths, 5 swords, 5 shoes. Entry 10 is a
     * sword.
     */
    public static String[] itemNames = {
        GameStrings.itemStrawHat, GameStrings.itemDarkHat, GameStrings.itemToweringHat, GameStrings.itemGreenDragonHat,
        GameStrings.itemCloth, GameStrings.itemDragonGrainCloth, GameStrings.itemVerilyMantle, GameStrings.itemWindBrightCloth, GameStrings.itemGreenDragonCloth,
        GameStrings.itemSevenStarsSword, GameStrings.itemMingwenSword, GameStrings.itemTaijiSword, GameStrings.itemWindBirghtSword, GameStrings.itemGreenDragonSword,
        GameStrings.itemShoes, GameStrings.itemIronShoes, GameStrings.itemSkinOfTigerShoes, GameStrings.itemGhostShoes, GameStrings.itemGreenDragonShoes};

    // per equipment: [0] category (0 hat, 1 cloth, 2 sword, 3 shoes), [1] level needed, [2] attack, [3] defence, [4] life, [5] magic
    public static short[][] itemStats = {
        {0, 0, 0, 1, 0, 0}, {0, 2, 0, 2, 5, 0}, {0, 4, 0, 3, 10, 0}, {0, 6, 0, 5, 15, 0},
        {1, 0, 0, 1, 0, 0}, {1, 2, 0, 2, 5, 0}, {1, 4, 0, 3, 10, 0}, {1, 6, 0, 4, 15, 0}, {1, 8, 0, 6, 20, 0},
        {2, 0, 1, 0, 0, 0}, {2, 2, 3, 0, 0, 0}, {2, 4, 5, 0, 0, 0}, {2, 6, 8, 0, 0, 0}, {2, 8, 12, 0, 0, 0},
        {3, 0, 0, 0, 0, 1}, {3, 2, 0, 1, 0, 5}, {3, 4, 0, 1, 0, 10}, {3, 6, 0, 2, 0, 15}, {3, 8, 0, 3, 0, 20}};

    // magic: name, description
    public static String[][] magicLabels = {
        {GameStrings.skillBladeOfWind, GameStrings.skillBladeOfWindDesc},
        {GameStrings.skillPurpleLighting, GameStrings.skillPurpleLightingDesc},
        {GameStrings.skillMagma, GameStrings.skillMagmaDesc},
        {GameStrings.skillPhenixBlood, GameStrings.skillPhenixBloodDesc},
        {GameStrings.skill4Title, GameStrings.skill4Desc},
        {GameStrings.skill5Title, GameStrings.skill5Desc},
        {GameStrings.skill6Title, GameStrings.skill6Desc}};

    // per magic: [0] group (1 hits every enemy, 2 heals by [1], 6 heals to full), [1] strength, [2] magic cost
    public static short[][] magicStats = {
        {1, 30, 10}, {1, 50, 20}, {1, 20, 8}, {1, 40, 15}, {2, 30, 10}, {6, 0, 25}, {1, 60, 30}};

    // per magic: frames [srcX, srcY, w, h, xOffset] cut from /fightRole/m<kind>.png
    public static short[][][] animationFrames = {
        {{0, 0, 60, 80, 0}, {60, 0, 60, 80, 0}, {120, 0, 60, 80, 0}},
        {{0, 0, 60, 80, 40}, {60, 0, 60, 80, 90}, {120, 0, 60, 80, 140}},
        {{0, 0, 60, 80, 0}, {60, 0, 60, 80, 0}, {120, 0, 60, 80, 0}},
        {{0, 0, 40, 40, 0}, {40, 0, 40, 40, 0}, {80, 0, 40, 40, 0}, {120, 0, 40, 40, 0}},
        {{0, 0, 60, 80, 0}, {60, 0, 60, 80, 0}},
        {{0, 0, 60, 80, 0}, {60, 0, 60, 80, 0}},
        {{0, 0, 60, 80, 0}, {60, 0, 60, 80, 0}}};
    // per magic: times its frames loop
    public static byte[] magicLoops = {2, 2, 2, 2, 2, 2, 2};

    // hero: [0..2] agility, strength, mentality, [3] weapon type, [4] unused, [5] frame height, [6] move speed, [7] speed
    public static byte[] heroStats = {10, 12, 8, 1, 0, 6, 6, 2};
    // magic the hero starts with
    public static byte[] heroMagic = {0};

    // per facing (up, right, down, left): the map hero's walk frames in hero0.png
    public static byte[][] walkFrames = {{0, 2, 1, 2}, {3, 5, 4, 5}, {6, 8, 7, 8}, {9, 11, 10, 11}};

    // battle field: [0] left x, [1] ground y, [2] width
    public static short[] screenLimits = {0, 262, 240};

    // levels: name, map path
    public static String[][] levels = {
        {GameStrings.mapNameVillage, GameStrings.mapPath0},
        {GameStrings.mapNameField, GameStrings.mapPath1},
        {GameStrings.mapNameVillageLower, GameStrings.mapPath2},
        {GameStrings.mapNameWood, GameStrings.mapPath3},
        {GameStrings.mapNameLittleVillage, GameStrings.mapPath4},
        {GameStrings.mapNameBarrenPlace, GameStrings.mapPath5},
        {GameStrings.mapNameNineClan, GameStrings.mapPath6},
        {GameStrings.mapNameNineCity1, GameStrings.mapPath7},
        {GameStrings.mapNameNineCity2, GameStrings.mapPath8},
        {GameStrings.mapNameNineCity3, GameStrings.mapPath9},
        {GameStrings.mapNameNineCity4, GameStrings.mapPath10},
        {GameStrings.mapNameNineCity5, GameStrings.mapPath11},
        {GameStrings.mapNameDesert, GameStrings.mapPath12},
        {GameStrings.mapNameLinxiaOutskirt, GameStrings.mapPath13},
        {GameStrings.mapNameLinxiaCity, GameStrings.mapPath14},
        {GameStrings.mapNameLoulan1, GameStrings.mapPath15},
        {GameStrings.mapNameLoulan2, GameStrings.mapPath16},
        {GameStrings.mapNameLoulan3, GameStrings.mapPath17},
        {GameStrings.mapNameSilkRoad, GameStrings.mapPath18},
        {GameStrings.mapNameDunhuang1, GameStrings.mapPath19},
        {GameStrings.mapNameDunhuang2, GameStrings.mapPath20},
        {GameStrings.mapNameDunhuang3, GameStrings.mapPath21},
        {GameStrings.mapNameDunhuang4, GameStrings.mapPath22},
        {GameStrings.mapNameDunhuang5, GameStrings.mapPath23},
        {GameStrings.mapNameDunhuang6, GameStrings.mapPath24},
        {GameStrings.mapNameDunhuang7, GameStrings.mapPath25},
        {GameStrings.mapNameMoGaoHole, GameStrings.mapPath26}};

    // per level: [0] steps before encounters may start, [1] encounter chance in % per step, [2..4] enemy types, [5] -1
    public static byte[][] levelEncounters = {
        {0, 0, 0, 0, 0, -1}, {2, 30, 0, 1, 2, -1}, {0, 0, 0, 0, 0, -1}, {3, 20, 1, 2, 3, -1},
        {0, 0, 0, 0, 0, -1}, {3, 20, 2, 3, 4, -1}, {3, 20, 3, 4, 5, -1}, {0, 0, 0, 0, 0, -1},
        {3, 20, 4, 5, 6, -1}, {3, 20, 4, 5, 6, -1}, {3, 20, 5, 6, 7, -1}, {3, 20, 5, 6, 7, -1},
        {3, 20, 5, 6, 7, -1}, {3, 20, 6, 7, 8, -1}, {0, 0, 0, 0, 0, -1}, {3, 20, 6, 7, 8, -1},
        {3, 20, 7, 8, 9, -1}, {3, 20, 7, 8, 9, -1}, {3, 20, 7, 8, 9, -1}, {0, 0, 0, 0, 0, -1},
        {3, 20, 8, 9, 9, -1}, {3, 20, 8, 9, 9, -1}, {3, 20, 8, 9, 9, -1}, {3, 20, 8, 9, 9, -1},
        {3, 20, 8, 9, 9, -1}, {3, 20, 8, 9, 9, -1}, {3, 20, 9, 9, 9, -1}};

    // tile width and height of the loaded map
    public static byte tileWidth;
    public static byte tileHeight;

    // map object sprites (cell sprite 0-59) in npc.png: [srcX, srcY, w, h, dx, dy, mirrored dx, mirrored dy]
    public static short[][] objectSprites = {
        {0, 0, 24, 40, 4, -28, 4, -28}, {24, 0, 24, 40, 4, -28, 4, -28},
        {48, 0, 24, 40, 4, -28, 4, -28}, {72, 0, 24, 40, 4, -28, 4, -28}};

    // map item sprites (cell sprite 60 and up) in the scene sheet: [srcX, srcY, w, h, -, dx, dy]
    public static short[][] itemSprites = {
        {0, 0, 32, 48, 0, 0, -32}, {32, 0, 32, 32, 0, 0, -16}};

    /**
     * Indexed by enemyLooks[type][0], not by the type itself; here type t uses image t.
     */
    public static String[] enemyImages = {
        GameStrings.enemyImage1, GameStrings.enemyImage2, GameStrings.enemyImage3, GameStrings.enemyImage4, GameStrings.enemyImage5,
        GameStrings.enemyImage6, GameStrings.enemyImage7, GameStrings.enemyImage8, GameStrings.enemyImage9, GameStrings.enemyImage10};

    // per enemy type: [0..2] base stats, [3] weapon type, [4] magic kind or -1, [5] -1
    public static short[][] enemyStats = {
        {10, 10, 10, 0, -1, -1}, {12, 10, 10, 1, -1, -1}, {12, 12, 10, 1, -1, -1}, {14, 12, 12, 2, -1, -1},
        {16, 14, 12, 1, -1, -1}, {18, 16, 14, 2, 2, -1}, {20, 18, 16, 0, 2, -1}, {22, 20, 18, 1, 0, -1},
        {24, 22, 20, 2, 3, -1}, {30, 26, 24, 1, 1, -1}};

    // per enemy type: [0] its image (index into enemyImages), [1] its sprite layout
    public static byte[][] enemyLooks = {
        {0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 1}, {6, 1}, {7, 1}, {8, 1}, {9, 1}};

    // per sprite layout: cells [srcX, srcY, w, h], and their draw offsets [dx, dy]
    public static short[][] layoutCells = {
        {0, 0, 40, 50, 40, 0, 40, 50, 80, 0, 40, 50, 120, 0, 40, 50},
        {0, 0, 56, 70, 56, 0, 56, 70, 112, 0, 56, 70, 168, 0, 56, 70}};
    /**
     * There is one [dx, dy] pair per cell of layoutCells, 8 values for its 4 cells. All are zero
     * here, so no cell is shifted.
     */
    public static short[][] layoutOffsets = {
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0}};

    // enemy cell sequences: attack, stand, walk
    public static byte[] attackCells = {3, 3, 3, 0};
    /**
     * Like attackCells, each sequence has four steps, each indexing one of the 4 cells of the
     * enemy's layout.
     */
    public static byte[] standCells = {0, 0, 1, 1};
    public static byte[] walkCells = {2, 2, 0, 0};

    // per enemy type: [0..2] effects it may drop, [3..5] their chances in %
    public static byte[][] effectDrops = {
        {0, 5, 1, 30, 10, 10}, {0, 5, 1, 30, 10, 10}, {1, 6, 2, 30, 10, 10}, {1, 6, 2, 30, 10, 10}, {2, 7, 3, 30, 10, 10},
        {2, 7, 3, 30, 10, 10}, {3, 8, 4, 30, 10, 10}, {3, 8, 4, 30, 10, 10}, {4, 9, 8, 30, 10, 10}, {4, 9, 8, 30, 10, 10}};

    // per enemy type: [0..2] chances in %, [3..6] equipment dropped (-1 none)
    public static byte[][] itemDrops = {
        {10, 5, 5, 1, 5, 15, -1}, {10, 5, 5, 1, 5, 15, -1}, {10, 5, 5, 10, 5, 15, -1}, {10, 5, 5, 2, 6, 16, -1}, {10, 5, 5, 11, 6, 16, -1},
        {10, 5, 5, 2, 7, 11, -1}, {10, 5, 5, 3, 7, 12, -1}, {10, 5, 5, 12, 8, 17, -1}, {10, 5, 5, 3, 8, 13, -1}, {10, 5, 5, 13, 8, 18, -1}};

    // in-game menu tabs (0 status, 1 equipment, 2 potions, 3 options, 4 magic): from a battle, from the map
    public static byte[] battleMenuTabs = {0, 2, 4, 3};
    /**
     * Only the map menu has the equipment tab (1). Both end with options (3).
     */
    public static byte[] mapMenuTabs = {0, 1, 2, 4, 3};
}
