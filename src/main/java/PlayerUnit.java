/*
 * Runs the hero on the world map and in battle. On the map, beginStep starts a walk. Each update
 * call then moves the shared static scroll window (240 by 320) by fixed pixel steps, and a tile is
 * finished after two calls. In battle, handleKey starts a combo or a single move. tick then moves
 * `layer`, `state` and the combo step forward each frame, and drawAction picks the frame to draw
 * from frameRects and frameOffsets. The class also keeps items, equipped slots with per-category
 * inventory buckets (which feed the attack, defence, life and magic bonuses), and stackable
 * effects that are applied to GameScreen2.cursor.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 主角实体类，包含地图行走、动作技能以及道具和效果管理功能。
 */
public final class PlayerUnit extends Fighter {

	/**
	 * Row index into frameRects and frameOffsets for state 2; selectMove sets it to the move
	 * number, and the two walk keys set it to -1.
	 */
	private int animKind; // 动画类型

	/**
	 * Set by selectMove to (number of frames in the move) times 2, because drawAction shows each
	 * frame for two ticks; tick calls finishMove once `layer` reaches it.
	 */
	private int frameLimit; // 当前动作的帧数上限

	/**
	 * Each row is a combo of move numbers for selectMove; startMove(n) plays row n from comboStep
	 * 0, and advanceCombo steps through the rest. Moves 1, 4 and 7 only animate, while 5, 6, 8, 9
	 * and 10 also look for an enemy to hit.
	 */
	private final int[][] moveSequences = { { 7, 8 }, { 1, 6, 1, 5, 6, 5, 7, 8 }, { 4, 4, 4, 4, 10, 1, 9, 6, 5, 7, 8 } };

	private int currentCombo = -1;
	private int comboStep = -1;
	public boolean isAttacking = false;
	/**
	 * Set to true by finishMove when a move's frames run out, and back to false each time a combo
	 * step starts a new move, so advanceCombo only acts between moves.
	 */
	private boolean canAdvance = false;

	// 每个动作的帧矩形：源x、源y、宽、高
	private static final short[][] frameRects = {
			{ 0, 0, 38, 62, 39, 0, 38, 62 },
			{ 132, 0, 35, 58, 167, 1, 38, 61, 206, 1, 44, 59, 378, 0, 35, 53, 378, 54, 37, 54, 378, 110, 45, 55 },
			{ 83, 0, 45, 68, 83, 0, 45, 68 },
			{ 254, 0, 32, 61, 254, 0, 32, 61, 289, 0, 41, 61, 289, 0, 41, 61, 289, 0, 41, 61 },
			{ 338, 0, 39, 106 },
			{ 0, 216, 106, 57, 109, 216, 105, 57 },
			{ 215, 193, 74, 94, 288, 206, 74, 81 },
			{ 0, 72, 48, 56, 0, 129, 37, 77 },
			{ 51, 73, 121, 121, 174, 72, 78, 114, 253, 82, 79, 102, 253, 82, 79, 102 },
			{ 0, 216, 106, 57, 109, 216, 105, 57 },
			{ 215, 193, 74, 94, 288, 206, 74, 81 } };

	// 每个动作帧的绘制偏移：x、y
	private static final byte[][] frameOffsets = { { 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, -6, 0, -6 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, -44 },
			{ -39, 6, -39, 7 },
			{ -2, -32, -1, -19 },
			{ -1, -7, 0, -22 },
			{ -46, -90, -45, -80, -46, -60, -46, -40 },
			{ -39, -8, -39, -8 },
			{ -2, -47, -1, -34 },
	};

	/**
	 * Map pixel position of the hero, moved 8 px horizontally and 4 px vertically per update while
	 * walking.
	 */
	public short worldX;
	public short worldY;
	/**
	 * Height offset of the current tile from getScreenHeight; it is added to worldY both when
	 * drawing and in the vertical scroll tests.
	 */
	public short groundY;

	/**
	 * Static and shared across instances; the constructor resets it to 0, and placeAt and
	 * adjustScroll keep it inside the map.
	 */
	public static short scrollX;
	public static short scrollY;

	/**
	 * Advanced on every drawAction call and wrapped to 0..120; states 4 and 5 use it to alternate
	 * the two idle frames.
	 */
	private static byte animTick = 0;

	public byte effectCount;
	/**
	 * effectCount is kept equal to effects.length, and addEffect loops up to effectCount; effects
	 * is null when there are none.
	 */
	public short[][] effects; // 每项：效果编号、类型、数值、剩余次数

	/**
	 * Indexed by facing2 (0..3); tryStep clears all four entries and then marks at most the facing
	 * one.
	 */
	public byte[] blockedDirs = new byte[4]; // 非0即不可行走

	/**
	 * Judged by update's tile changes: 0 is row - 1, 1 is column + 1, 2 is row + 1, and 3 is
	 * column - 1.
	 */
	public byte facing2; // 角色当前朝向的方向Index
	/**
	 * Values 0..3 while walking; 4 is written whenever the hero stops.
	 */
	public byte walkFrame; // 角色用于行走动画的帧Index
	/**
	 * Changes by ±1 per column step and ±level.columns per row step, so it stays in step with
	 * tileCol and tileRow.
	 */
	public short tileIndex;
	public short tileCol;
	public short tileRow;
	/**
	 * Counts update calls within one tile; the second call finishes the tile.
	 */
	public byte stepCounter = 0;
	public Vector items = new Vector();
	/**
	 * Raised by the constructor and addItem but not by addItemQuiet, so it can fall below
	 * items.size().
	 */
	public byte itemCount;

	/**
	 * Four Vectors whose elements are short[2] of {item index, count}; an item's bucket is
	 * itemStats[item][0].
	 */
	public Vector[] inventoryBuckets; // 按类别存放的道具列表
	/**
	 * One item index per slot, with -1 meaning empty; in replaceSlot the slot number also selects
	 * the bucket to take from.
	 */
	public short[] slotIndices;// 当前佩戴的道具以及各个道具的位置编号
	public short attackBonus;
	public short defenceBonus;
	public short lifeBonus;
	public short magicBonus;

	/**
	 * 构造函数：
	 * 初始化主角属性、道具和装备信息
	 */
	public PlayerUnit() {

		// Must exist before showFloatingText is called.
		floatingText = new StringBuffer();

		this.kind = 0;
		weaponType = GameTables.heroStats[3];

		this.itemCount = 0;
		// With no heroMagic table, the hero starts with no items and itemCount stays 0.
		if (GameTables.heroMagic != null) {
			this.itemCount = (byte) GameTables.heroMagic.length;

			for (int i = 0; i < this.itemCount; i++) {
				items.addElement(new Animation(GameTables.heroMagic[i]));
			}
		}

		/* 备份角色初始信息数值。 */
		for (int i = 0; i < 3; i++) {
			// Copies the first three hero stats; statBonuses 4, 3, 2 are the values used by
			// applyStatBonus(0..2) on each rank up in gainExperience.
			baseStats[i] = GameTables.heroStats[i];
		}
		statBonuses[0] = 4;
		statBonuses[1] = 3;
		statBonuses[2] = 2;

		// Size comes from the first standing frame, 38 by 62.
		this.width = frameRects[0][2];
		this.height = frameRects[0][3];
		this.frameHeight = GameTables.heroStats[5];
		this.moveSpeed = GameTables.heroStats[6];
		this.speed = GameTables.heroStats[7];

		scrollX = 0;
		scrollY = 0;

		// Starts facing 2 and standing; walkFrame 4 marks standing.
		facing2 = 2;
		state = 0;
		walkFrame = 4;

		rank = 0;
		this.experience = 0;
		this.rankStartExp = 0;
		this.rankExp = 0;
		this.expInRank = 0;

		// inventory
		final int INVENTORY_CATEGORIES = 4;
		inventoryBuckets = new Vector[INVENTORY_CATEGORIES];
		for (int i = 0; i < INVENTORY_CATEGORIES; i++) {
			inventoryBuckets[i] = new Vector();
		}
		// Slots start filled with items 0, 4, 9 and 14.
		this.slotIndices = new short[] { 0, 4, 9, 14 }; // 插槽的初始配置
		// Bonuses are summed before computeStats because maxLife and maxMagic add lifeBonus and
		// magicBonus right after it.
		attackBonus = sumBonus(0);
		defenceBonus = sumBonus(1);
		lifeBonus = sumBonus(2);
		magicBonus = sumBonus(3);

		computeStats();
		this.maxLife += lifeBonus;
		this.maxMagic += magicBonus;
		// The hero starts at full life and magic.
		this.life = this.maxLife;
		this.magic = this.maxMagic;

		// Each equipped item is also put into the bucket of its category, with count 1.
		for (int i = 0; i < this.slotIndices.length; i++) {
			this.addToBucket(this.slotIndices[i]);
		}

		// The hero starts with one charge of effect 0.
		this.addEffect((short) 0);

	}

	/**
	 * 地图上行走的更新，走完一格时返回0，否则返回-1。
	 */
	public final byte update(final LevelMap level) {

		int result = -1;

		// Only state 1 (walking) moves; every other state returns -1 unchanged.
		if (state == 1) {
			if (blockedDirs[facing2] == 0) {
				// 当前朝向方向没有障碍物的情况下，控区地图移动
				switch (facing2) {
				// Per call: facing 0 moves x+8, y-4; facing 1 x+8, y+4; facing 2 x-8, y+4; facing
				// 3 x-8, y-4. Two calls therefore cover one 16 by 8 tile step.
				case 0:
					adjustScroll((byte) 1, (byte) 8);
					adjustScroll((byte) 0, (byte) -4);
					break;
				case 1:
					adjustScroll((byte) 1, (byte) 8);
					adjustScroll((byte) 2, (byte) 4);
					break;
				case 2:
					adjustScroll((byte) 3, (byte) -8);
					adjustScroll((byte) 2, (byte) 4);
					break;
				case 3:
					adjustScroll((byte) 3, (byte) -8);
					adjustScroll((byte) 0, (byte) -4);
					break;
				}
				// 更新行走动画帧
				if (++walkFrame > 3) {
					walkFrame = 0;
				}
				++stepCounter;
				// The second call completes the tile, so the method returns 0 only once per tile.
				if (stepCounter > 1) {
					result = 0;
					stepCounter = 0;
					switch (facing2) {
					case 0:
						--tileRow;
						tileIndex -= GameScreen2.level.columns;
						break;
					case 1:
						++tileCol;
						tileIndex += 1;
						break;
					case 2:
						++tileRow;
						tileIndex += GameScreen2.level.columns;
						break;
					case 3:
						--tileCol;
						tileIndex -= 1;
						break;
					}
					// Height is refreshed for the new tile before the next scroll test uses it.
					groundY = GameScreen2.level.getScreenHeight(tileIndex);
					// When GameScreen2.walking is cleared, the hero stops on this tile; otherwise
					// the next tile is checked so that walking goes on.
					if (!GameScreen2.walking) {
						state = 0;
						walkFrame = 4;
					} else {
						// 行走一格的阻挡检测
						tryStep(level);
					}
					// Tile effects are triggered only when a whole tile is entered.
					GameScreen2.stepOn(tileIndex, 1);
				}
			} else {
				// Blocked facing: the hero stops at once without moving, and the walk flag is
				// cleared.
				state = 0;
				walkFrame = 4;
				clearBusy();
			}
		}

		return (byte) result;
	}

	/**
	 * 行走一格的阻挡检测
	 */
	private void tryStep(LevelMap level) {
		// Test if stepping forward is valid.
		clearBlocks();
		// After clearBlocks, only the facing direction can end up blocked, so a turn must be
		// followed by a new tryStep.
		if (!level.canMoveTo(facing2, this.tileIndex)) {
			blockDir(facing2);
		}
	}

	/**
	 * 开始行走一格
	 */
	public final void beginStep(LevelMap level) {
		// Blocking is checked before state 1 is set, so the first update already knows whether the
		// hero can move.
		tryStep(level);
		GameScreen2.walking = true;
		walkFrame = 0;
		state = 1;
	}

	/**
	 * 角色的状态解除
	 */
	public static void clearBusy() {
		GameScreen2.walking = false;
	}

	/**
	 * 主角走位时的坐标及视距调整。axis为0、2时纵向，为1、3时横向。
	 */
	private void adjustScroll(byte axis, byte delta) {
		// Keeps the hero near screen point (120, 160) of a 240 by 320 view. The view scrolls only
		// when the hero has passed that point and the view is not already at the map edge.
		switch (axis) {
		case 0:
			worldY += delta;
			// Moving with negative delta: scroll up only while the hero's screen y is at or above
			// 160 and scrollY is above 0. Example: scrollY 2 with delta -4 clamps to 0.
			if (worldY + groundY - scrollY > 160 || scrollY <= 0) {
				break;
			}
			if (scrollY + delta >= 0) {
				scrollY += delta;
			} else {
				scrollY = 0;
			}
			break;
		case 1:
			worldX += delta;
			// Moving right: scroll only once the hero is at screen x 120 or beyond and the view's
			// right edge is inside mapWidth; otherwise clamp to mapWidth - 240.
			if (worldX - scrollX < 120 || scrollX + 240 >= GameScreen2.level.mapWidth) {
				break;
			}
			if (scrollX + 4 <= GameScreen2.level.mapWidth - 240) {
				scrollX += delta;
			} else {
				scrollX = (short) (GameScreen2.level.mapWidth - 240);
			}
			break;
		case 2:
			worldY += delta;
			if (worldY + groundY - scrollY < 160 || scrollY + 320 >= GameScreen2.level.mapHeight) {
				break;
			}
			if (scrollY + 4 <= GameScreen2.level.mapHeight - 320) {
				scrollY += delta;
			} else {
				scrollY = (short) (GameScreen2.level.mapHeight - 320);
			}
			break;
		case 3:
			worldX += delta;
			// Moving left: scroll only while the hero is at screen x 120 or less and scrollX is
			// above 0; negative results clamp to 0.
			if (worldX - scrollX > 120 || scrollX <= 0) {
				break;
			}
			if (scrollX + delta > 0) {
				scrollX += delta;
			} else {
				scrollX = 0;
			}
			break;
		}
	}

	/**
	 * 对目标发起攻击并让目标结算伤害
	 */
	private void engageTarget(Fighter enemy) {
		// rollDamage fills this.damage before the enemy reacts. In this class's own takeTurn,
		// facing 1 is the case that subtracts the attacker's damage.
		this.gainPower(1);
		this.state = 2;
		this.layer = 0;
		this.rollDamage(enemy);
		enemy.facing = 1;
		enemy.takeTurn(this);
	}

	/**
	 * 消耗足够的魔力时开始与目标的战斗
	 */
	public final void beginBattle(Fighter target) {
		// Nothing happens unless magic covers the spell cost. On success, state 3 with moveState 0
		// hands the rest of the cast to tick.
		if (this.currentMagic.cost <= this.magic) {
			isAttacking = true;
			this.gainPower(1);
			this.state = 3;
			this.moveState = 0;
			this.layer = 0;
			this.target = target;
			this.currentMagic.applyTo(this, target);
		}
	}

	/**
	 * 角色被攻击后的伤害计算
	 */
	public final void takeTurn(Fighter enemy) {
		// A kind-0 attacker is a hero (the constructor sets kind 0), so this branch heals with the
		// cursor's spell. Group 2 adds strength up to maxLife (life 80, max 100, strength 30 gives
		// healed 20); group 6 fills life completely.
		if (enemy.kind == 0) {

			short healed = 0;
			if (GameScreen2.cursor.currentMagic.group == 2) {
				if (this.life + GameScreen2.cursor.currentMagic.strength < this.maxLife) {
					this.life += GameScreen2.cursor.currentMagic.strength;
					healed = GameScreen2.cursor.currentMagic.strength;
				} else {
					healed = (short) (this.maxLife - this.life);
					this.life = this.maxLife;
				}
			} else if (GameScreen2.cursor.currentMagic.group == 6) {
				healed = (short) (this.maxLife - this.life);
				this.life = this.maxLife;
			}
			this.showFloatingText(new StringBuffer(GameStrings.plusText3).append(healed).toString(), 10, 16711680,
					16777215);
		} else {
			// rollHit sets `hit` to mean the blow was avoided. `frame` is reused as the damage
			// amount and stays 0 on a miss, so gainPower gets 0 then.
			this.rollHit(enemy, (byte) 0);
			frame = 0;
			switch (facing) {
			case 1:
				if (!hit) {
					// Physical damage is the enemy's damage minus (defence + defenceBonus), with a
					// floor of 1. Example: 20 - (8 + 5) = 7.
					this.frame = enemy.damage - (this.damageStats[1] + this.defenceBonus);
					this.frame = this.frame > 0 ? this.frame : 1;
					this.showFloatingText(new StringBuffer(GameStrings.minusText1).append(this.frame).toString(), 10,
							16711680, 16777215);
					this.life -= this.frame;
				} else {
					this.showFloatingText(GameStrings.duckName, 10, 16777215, 0);
				}
				break;
			case 2:
				if (!hit) {
					// Magic damage is a fixed table value for actionType and ignores defence.
					this.frame = GameTables.magicStats[this.actionType][1];
					this.life -= this.frame;
					this.showFloatingText(new StringBuffer(GameStrings.minusText2).append(this.frame).toString(), 10,
							16711680, 16777215);

				} else {
					this.showFloatingText(GameStrings.duckName2, 10, 16777215, 16777215);
				}
				break;
			default:
				break;
			}
			this.gainPower(this.frame);
		}
	}

	/**
	 * 地图上绘制行走中的主角
	 */
	public final void drawOnMap(GameCanvas g, Image image) {
		switch (state) {
		case 0:
			// Standing uses sprite column facing2*3+2 of 24 by 40 cells; the walking case looks
			// the column up in walkFrames by facing2 and walkFrame.
			g.drawImageClipped(worldX - scrollX + 2, worldY - scrollY - 27 + groundY, 24, 40, (facing2 * 3 + 2) * 24,
					0, image);
			return;
		case 1:
			g.drawImageClipped(worldX - scrollX + 2, worldY - scrollY - 27 + groundY, 24, 40,
					GameTables.walkFrames[facing2][walkFrame] * 24, 0, image);
			break;
		default:
			break;
		}
	}

	/**
	 * 战斗画面中各个角色的攻击动作
	 */
	public final void drawAction(GameCanvas g, Image image) {

		// Wraps at 121 so the byte stays within 0..120.
		animTick = (byte) (++animTick % 121);

		switch (state) {
		case 2:
			// Only these animKinds are drawn. Frame number is (layer-1)/2, so layers 1 and 2 show
			// frame 0, 3 and 4 frame 1, and so on. Offsets step by 2 per frame and rects by 4.
			switch (animKind) {
			case 1:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				g.drawImageClipped(x + frameOffsets[animKind][0 + 2 * ((layer - 1) / 2)],
						y + frameOffsets[animKind][1 + 2 * ((layer - 1) / 2)],
						frameRects[animKind][2 + 4 * ((layer - 1) / 2)], frameRects[animKind][3 + 4 * ((layer - 1) / 2)],
						frameRects[animKind][0 + 4 * ((layer - 1) / 2)],
						frameRects[animKind][1 + 4 * ((layer - 1) / 2)], image);

				break;

			}

			break;

		case 4:
			// Alternates the two standing frames every call.
			g.drawImageClipped(x, y, frameRects[0][2 + 4 * (animTick % 2)], frameRects[0][3 + 4 * (animTick % 2)],
					frameRects[0][0 + 4 * (animTick % 2)], frameRects[0][1 + 4 * (animTick % 2)], image);
			break;
		case 5:
			// Switches standing frames every three calls: animTick%6 values 0..2 give frame 0 and
			// 3..5 give frame 1.
			g.drawImageClipped(x, y, frameRects[0][2 + 4 * ((animTick % 6) / 3)],
					frameRects[0][3 + 4 * ((animTick % 6) / 3)], frameRects[0][0 + 4 * ((animTick % 6) / 3)],
					frameRects[0][1 + 4 * ((animTick % 6) / 3)], image);
			break;
		case 3:
			g.drawImageClipped(x + frameOffsets[4][0], y + frameOffsets[4][1], frameRects[4][2], frameRects[4][3],
					frameRects[4][0], frameRects[4][1], image);
			// The marker on the target appears only after the spell has been applied (moveState
			// 1).
			if (this.moveState < 1)
				break;
			this.battleScreen.drawSelectedItem(this.target.x, this.target.y);
			break;
		case 1:
			switch (direction) {
			case 1:

				g.drawImageClipped(x + frameOffsets[1][0 + 2 * ((layer - 1) / 2)],
						y + frameOffsets[1][1 + 2 * ((layer - 1) / 2)],
						frameRects[1][2 + 4 * ((layer - 1) / 2)], frameRects[1][3 + 4 * ((layer - 1) / 2)],
						frameRects[1][0 + 4 * ((layer - 1) / 2)], frameRects[1][1 + 4 * ((layer - 1) / 2)], image);
				break;
			case 3:
				// Frame index here is `layer` itself; tick keeps it within the 5 frames of row 3.
				g.drawImageClipped(x, y, frameRects[3][2 + 4 * layer], frameRects[3][3 + 4 * layer],
						frameRects[3][0 + 4 * layer], frameRects[3][1 + 4 * layer], image);

				break;

			}
			break;

		}

	}

	/**
	 * 角色设置到地图某个位置，并调整视距。
	 */
	public final void placeAt(short tileIndex, byte facing) {
		facing2 = facing;
		this.tileIndex = tileIndex;

		// An index past the map only prints a message; the lookups below still run with it.
		if (this.tileIndex >= GameScreen2.level.cells.length) {
			System.out.println(GameStrings.girlInitError);
		}

		this.worldX = GameScreen2.level.getScreenX(this.tileIndex);
		this.worldY = GameScreen2.level.getScreenY(this.tileIndex, true);
		groundY = GameScreen2.level.getScreenHeight(this.tileIndex);
		this.tileCol = GameScreen2.level.getColumn(this.tileIndex);
		this.tileRow = GameScreen2.level.getRow(this.tileIndex);

		// Centres the view on the hero, clamped to the map. Example: worldX 50 gives -70, which
		// clamps to 0.
		scrollX = (short) (worldX - 120);
		if (scrollX < 0) {
			scrollX = 0;
		} else if (scrollX + 240 > GameScreen2.level.mapWidth) {
			scrollX = (short) (GameScreen2.level.mapWidth - 240);
		}

		scrollY = (short) (worldY + groundY - 160);
		if (scrollY < 0) {
			scrollY = 0;
		} else if (scrollY + 320 > GameScreen2.level.mapHeight) {
			scrollY = (short) (GameScreen2.level.mapHeight - 320);
		}
	}

	/**
	 * 添加尚未拥有的道具，并增加道具计数
	 */
	public final boolean addItem(byte kindItem) {
		boolean isSet = false;
		boolean match = false;
		int count = this.items.size();
		// Matches by Animation kind, so a kind already owned is never added twice.
		for (int i = 0; i < count; i++) {
			Animation a = (Animation) this.items.elementAt(i);
			if (a.kind == kindItem) {
				match = true;
			}
		}
		if (!match) {
			Animation newItem = new Animation(kindItem);
			this.items.addElement(newItem);
			isSet = true;
			// Returns true only when a new item was appended.
			itemCount++;
		}
		return isSet;
	}

	/**
	 * 添加尚未拥有的道具，不改变道具计数
	 */
	public final boolean addItemQuiet(byte kindItem) {
		boolean isAdded = false;
		int count = this.items.size();
		boolean found = false;
		for (int i = 0; i < count; i++) {
			Animation a = (Animation) this.items.elementAt(i);
			if (a.kind == kindItem) {
				found = true;
			}
		}

		// Same duplicate rule as addItem, but itemCount is left unchanged.
		if (!found) {
			Animation newItem = new Animation(kindItem);
			this.items.addElement(newItem);
			isAdded = true;
		}

		return isAdded;
	}

	/**
	 * 道具面板上根据编号获取对应的道具
	 */
	public final Animation getItem(int index) {
		// An index outside 0..size-1 makes Vector throw ArrayIndexOutOfBoundsException.
		return (Animation) this.items.elementAt(index);
	}

	/**
	 * 通过道具编号多次向曾经拥有的道具列表中添加该道具
	 */
	public final void addBucketTimes(int itemIndex, int times) {
		for (int i = 0; i < times; i++) {
			addToBucket((short) itemIndex);
		}
	}

	/**
	 * 通过道具编号向曾经拥有的道具列表中添加该道具
	 */
	public final void addToBucket(short itemIndex) {

		// Negative indices (an empty slot's -1) are ignored, so callers can pass slot values
		// directly.
		if (itemIndex < 0) {
			return;
		}
		// Column 0 of itemStats picks which of the four buckets holds the item.
		short j = GameTables.itemStats[itemIndex][0];
		Vector bucket = inventoryBuckets[j];
		int count = bucket.size();
		boolean found = false;
		for (int i = 0; i < count; i++) {
			short[] slot = (short[]) bucket.elementAt(i);
			// A repeated item raises the stored count instead of adding another entry.
			if (slot[0] == itemIndex) {
				slot[1]++;
				bucket.setElementAt(slot, i);
				found = true;
			}
		}

		if (!found) {
			short[] newSlot = new short[2];
			newSlot[0] = itemIndex;
			newSlot[1] = 1; // 道具数量
			bucket.addElement(newSlot);
		}
	}

	/**
	 * 更换当前佩戴的装备
	 */
	public final boolean replaceSlot(short where, int which) {
		// Old values are saved so that max life and magic can be rebuilt and current life and
		// magic rescaled after the swap.
		short oldLife = this.life;
		short oldMagic = this.magic;
		short oldMaxLife = this.maxLife;
		short oldMaxMagic = this.maxMagic;
		short oldLifeBonus = this.lifeBonus;
		short oldMagicBonus = this.magicBonus;

		short oldItemIndex = this.slotIndices[where];
		this.slotIndices[where] = -1;

		// `where` names both the slot and the bucket; `which` is a position inside that bucket. An
		// out-of-range position restores the old item and returns false.
		Vector v = this.inventoryBuckets[where];
		if (which >= v.size()) {
			this.slotIndices[where] = oldItemIndex;
			return false;
		}
		short[] element = (short[]) v.elementAt(which);
		this.slotIndices[where] = element[0];
		// Equipping takes one from the stack, and the entry is removed when its count reaches 0.
		element[1]--;
		if (element[1] <= 0) {
			v.removeElementAt(which);
		}

		this.lifeBonus = sumBonus(2);
		this.magicBonus = sumBonus(3);

		// Only the bonus part of max life changes, and life keeps its ratio. Example: max 100
		// (bonus 10), life 50, new bonus 30 gives max 120 and life 120*50/100 = 60.
		this.maxLife = (short) (oldMaxLife - oldLifeBonus + this.lifeBonus);
		this.maxMagic = (short) (oldMaxMagic - oldMagicBonus + this.magicBonus);
		this.life = (short) (this.maxLife * oldLife / oldMaxLife);
		this.magic = (short) (this.maxMagic * oldMagic / oldMaxMagic);

		this.attackBonus = sumBonus(0);
		this.defenceBonus = sumBonus(1);

		// The item taken off goes back into its category bucket.
		if (oldItemIndex >= 0) {
			this.addToBucket(oldItemIndex);
		}

		return true;
	}

	/**
	 * 显示道具领域的道具内容
	 */
	public final String[][] buildLabels(byte cat) {
		String[][] labels = null;
		Vector v = inventoryBuckets[cat];// 获取某个栏里的所有道具。
		int count = v.size();
		// Returns null, not an empty array, when the bucket is empty.
		if (count == 0) {
			return null;
		}
		labels = new String[count][2];
		for (int i = 0; i < count; i++) {
			short[] element = (short[]) v.elementAt(i);
			// First string is name plus count. The second starts with the required level from
			// itemStats column 1 and adds each non-zero bonus from columns 2 to 5.
			labels[i][0] = new StringBuffer().append(GameTables.itemNames[element[0]])
					.append(GameStrings.spacerText5).append(element[1]).toString();
			labels[i][1] = new StringBuffer().append(GameStrings.needLevelText2)
					.append(GameTables.itemStats[element[0]][1]).append(GameStrings.levelText2).toString();
			if (GameTables.itemStats[element[0]][2] != 0) {// 道具的物攻
				labels[i][1] = new StringBuffer().append(labels[i][1]).append(GameStrings.attackAddText2)
						.append(GameTables.itemStats[element[0]][2]).toString();
			}
			if (GameTables.itemStats[element[0]][3] != 0) {// 道具的物防
				labels[i][1] = new StringBuffer().append(labels[i][1]).append(GameStrings.defenceAddText2)
						.append(GameTables.itemStats[element[0]][3]).toString();
			}
			if (GameTables.itemStats[element[0]][4] != 0) {// 道具的生命
				labels[i][1] = new StringBuffer().append(labels[i][1]).append(GameStrings.lifeAddText2)
						.append(GameTables.itemStats[element[0]][4]).toString();
			}
			if (GameTables.itemStats[element[0]][5] != 0) {// 道具的魔法
				labels[i][1] = new StringBuffer().append(labels[i][1]).append(GameStrings.magicAddText2)
						.append(GameTables.itemStats[element[0]][5]).toString();
			}

		}
		return labels;

	}

	/**
	 * 佩戴道具后角色属性值的提升
	 */
	private short sumBonus(int index) {
		// index 0..3 maps to itemStats columns 2..5 (attack, defence, life, magic), summed over
		// filled slots. Example: two slots giving 3 and 4 attack return 7.
		int sum = 0;
		for (int i = 0; i < this.slotIndices.length; i++) {
			if (this.slotIndices[i] != -1) {
				sum += GameTables.itemStats[this.slotIndices[i]][2 + index];
			}
		}
		return (short) sum;
	}

	/*
	 * Block Directions
	 * =================================================================
	 * 防止物体,角色移向坏的方向(超出平面范围).
	 */
	private void clearBlocks() {
		for (int i = 0; i < this.blockedDirs.length; i++) {
			this.blockedDirs[i] = 0;
		}
	}

	/**
	 * 标记该方向不可行走
	 */
	private void blockDir(byte dir) {
		this.blockedDirs[dir] = 1;
	}

	/**
	 * 按效果编号使用效果
	 */
	public final void triggerEffects(int effect, int count) {
		byte total = 0;
		// Uses the first row with a matching id and applies it up to `count` times. It returns as
		// soon as applyEffect reports the row removed, because the array has been rebuilt by then.
		for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
			if (this.effects[i][0] == effect) {
				while (total++ < count) {
					if (applyEffect(i))
						return;
				}
				break;
			}
		}
	}

	/**
	 * 使用一次效果；次数用完并被移除时返回true
	 */
	public final boolean applyEffect(byte which) {
		boolean success = false;

		if (this.effects[which][3] > 0) {
			// Type 0 restores the cursor's life and type 1 its magic; a value of -1 means fill to
			// max. The text shows the amount actually gained after the cap.
			switch (this.effects[which][1]) {
			case 0:
				int p = GameScreen2.cursor.life;
				if (this.effects[which][2] == -1) {
					GameScreen2.cursor.life = GameScreen2.cursor.maxLife;
				} else {
					GameScreen2.cursor.life += this.effects[which][2];
					if (GameScreen2.cursor.life > GameScreen2.cursor.maxLife) {
						GameScreen2.cursor.life = GameScreen2.cursor.maxLife;
					}
				}
				int count = GameScreen2.cursor.life - p;

				GameScreen2.cursor.showFloatingText(new StringBuffer(GameStrings.plusText4).append(count).toString(),
						10, 16711680, 16777215);
				break;
			case 1:
				int p2 = GameScreen2.cursor.magic;

				if (this.effects[which][2] == -1) {
					GameScreen2.cursor.magic = GameScreen2.cursor.maxMagic;
				} else {
					GameScreen2.cursor.magic += this.effects[which][2];
					if (GameScreen2.cursor.magic > GameScreen2.cursor.maxMagic) {
						GameScreen2.cursor.magic = GameScreen2.cursor.maxMagic;
					}
				}
				int count2 = GameScreen2.cursor.magic - p2;

				GameScreen2.cursor.showFloatingText(new StringBuffer(GameStrings.plusText5).append(count2).toString(),
						10, 255, 16777215);
				break;
			}
			// One charge is used per call, including for types other than 0 and 1, which have no
			// action.
			this.effects[which][3]--;
			if (this.effects[which][3] == 0) {
				this.effectCount--;

				// When no charges are left the row is dropped: effects becomes null if it was the
				// only row, otherwise a copy without zero-charge rows. The method returns true
				// only in that case.
				if (this.effects.length - 1 <= 0) {
					this.effects = null;
				} else {
					short[][] clone = null;
					clone = new short[this.effects.length - 1][4];
					byte count = 0;
					for (int i = 0; i < this.effects.length; i++) {
						if (this.effects[i][3] != 0) {
							clone[count] = this.effects[i];
							count++;
						}
					}
					this.effects = null;
					this.effects = clone;
				}
				success = true;
			}
		}
		return success;
	}

	/**
	 * 多次添加同一效果，有一次失败即返回false
	 */
	public final boolean addEffectTimes(int effect, int times) {
		// Stops at the first failure; charges added before it are kept.
		for (int i = 0; i < times; i++) {
			if (!addEffect((short) effect)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 添加效果，同一效果最多叠加10次
	 */
	public final boolean addEffect(short effect) {
		boolean success = false;
		// Negative ids are rejected.
		if (effect < 0) {
			return false;
		}
		boolean newOne = true;
		// A new row takes its type and value from effectStats[effect][0..1] and starts with 1
		// charge.
		if (this.effects == null) {
			this.effectCount++;
			this.effects = new short[1][4];
			this.effects[0][0] = effect;
			this.effects[0][1] = GameTables.effectStats[this.effects[0][0]][0];
			this.effects[0][2] = GameTables.effectStats[this.effects[0][0]][1];
			this.effects[0][3] = 1;
			success = true;

		} else {
			for (int i = 0; i < this.effectCount; i++) {
				if (effect == this.effects[i][0]) {
					// A stack already at 10 charges refuses more and returns false.
					if (this.effects[i][3] >= 10) {
						newOne = false;
						success = false;
					} else {
						newOne = false;
						this.effects[i][3]++;
						success = true;
					}
					break;
				}
			}
			if (newOne) {
				this.effectCount++;
				// Grows the array by one, copying row references, and appends the new effect at
				// the end.
				short[][] bigger = new short[this.effectCount][4];
				System.arraycopy(this.effects, 0, bigger, 0, this.effects.length);
				bigger[(bigger.length - 1)][0] = effect;
				bigger[(bigger.length - 1)][1] = GameTables.effectStats[effect][0];
				bigger[(bigger.length - 1)][2] = GameTables.effectStats[effect][1];
				bigger[(bigger.length - 1)][3] = 1;
				this.effects = null;
				this.effects = bigger;
				success = true;
			}
		}
		return success;
	}

	/**
	 * 处理从键盘中接收到的指令.
	 */
	public final void handleKey(final int keyCode) {
		// Input is ignored while a combo or spell is running.
		if (isAttacking) {
			return;
		}
		switch (keyCode) {
		// Both keys start walking in battle (state 1): direction 1 advances to the right in tick,
		// and direction 3 moves left.
		case -4:
			animKind = -1;
			state = 1;
			direction = 1;
			break;
		case -3:
			animKind = -1;
			state = 1;
			direction = 3;
			break;
		case -2:
			break;
		case -1:
			startMove(0);
			break;
		// 48 is the MIDP '0' key. It needs the attack cooldown met and one power level, and spends
		// the level on combo 2.
		case 48:
			if (attackTimer < attackDelay || this.powerLevel <= 0) {
				return;
			}
			this.powerLevel--;
			startMove(2);
			break;
		// Keys 51 and 53 ('3' and '5') play single moves 6 and 5.
		case 51:
			this.selectMove(6);
			break;
		case 53:
			selectMove(5);
			break;
		default:
			break;
		}

	}

	/**
	 * 开始一个动作，部分动作会攻击碰到的敌人
	 */
	private void selectMove(int move) {
		// Nothing happens until attackTimer reaches attackDelay; startMove and advanceCombo set
		// the timer to attackDelay first so this check passes.
		if (attackTimer < attackDelay) {
			return;
		}

		boolean shouldEngage = true;

		// Moves 1, 4 and 7 fall through with shouldEngage false; 5, 6, 8, 9 and 10 engage; any
		// other number is ignored.
		switch (move) {
		case 1:
		case 4:
		case 7:
			shouldEngage = false;
		case 5:
		case 6:
		case 8:
		case 9:
		case 10:
			break;
		default:
			return;
		}

		// Example: move 8 has 16 shorts, which is 4 frames, so frameLimit is 8 ticks.
		this.frameLimit = frameRects[move].length / 4 * 2;

		this.layer = 0;
		this.attackTimer = 0;

		this.animKind = move;

		// The hit test uses the move's first frame and runs only when not already attacking or
		// casting. Combo steps set state 5 beforehand so the test is not skipped.
		if (shouldEngage && this.state != 2 && this.state != 3) {
			byte index = findCollidingEnemy(frameOffsets[this.animKind][0], frameOffsets[this.animKind][1],
					frameRects[this.animKind][2], frameRects[this.animKind][3]);

			if (index >= 0) {
				engageTarget(GameScreen.enemies[index]);
			}
		}

		this.state = 2;

	}

	private void startMove(int move) {
		if (move >= moveSequences.length || move < 0) {
			return;
		}
		if (isAttacking) {
			return;
		}
		if (attackTimer < attackDelay) {
			return;
		}

		this.currentCombo = move;
		this.comboStep = 0;
		this.isAttacking = true;
		// Sets the timer to attackDelay so selectMove's cooldown check passes, and state 5 so the
		// first move can engage.
		this.attackTimer = attackDelay;
		this.state = 5;

		selectMove(moveSequences[this.currentCombo][this.comboStep]);

		// start of this action
		canAdvance = false;

		// Combo 2 also spawns a hit effect at the top centre of the cast pose.
		switch (this.currentCombo) {
		case 2:
			GameScreen.addHitEffect(this.x + frameOffsets[4][0] + this.width / 2, this.y + frameOffsets[4][1]);
			break;
		default:
			break;
		}

	}

	/**
	 * Ends the combo: attacking is cleared and the hero is left in state 5.
	 */
	private void resetMove() {
		// end of all action
		this.currentCombo = 0;
		this.comboStep = 0;
		this.isAttacking = false;
		this.canAdvance = true;
	}

	/**
	 * State 5 lets the next combo move pass selectMove's engage check.
	 */
	private void finishMove() {
		// will go to next number, but has no effects yet
		this.state = 5;
		this.canAdvance = true;
	}

	/**
	 * Called every state-2 tick but does nothing until finishMove sets canAdvance. Example: combo
	 * 0 plays move 7 for 4 ticks, then move 8, then resetMove.
	 */
	private void advanceCombo() {
		if (!this.isAttacking || !this.canAdvance) {
			return;
		}

		if (this.comboStep < moveSequences[this.currentCombo].length - 1) {
			this.attackTimer = attackDelay;
			this.state = 5;

			selectMove(moveSequences[this.currentCombo][++this.comboStep]);
			this.canAdvance = false;
			return;
		}
		if (this.comboStep == moveSequences[this.currentCombo].length - 1)

			resetMove();

	}

	/**
	 * Returns the index of the first non-null enemy whose box overlaps the hit box offset from the
	 * hero, or -1.
	 */
	private byte findCollidingEnemy(int hitOffsetX, int hitOffsetY, int hitWidth, int hitHeight) {
		if (GameScreen.enemies == null) {
			return -1;
		}

		for (byte i = 0; i < GameScreen.enemies.length; i++) {
			if (GameScreen.enemies[i] == null)
				continue;
			if (!GameCanvas.rectsOverlap(this.x + hitOffsetX, this.y + hitOffsetY, hitWidth, hitHeight, GameScreen.enemies[i].x,
					GameScreen.enemies[i].y, GameScreen.enemies[i].width, GameScreen.enemies[i].height)) {
				continue;
			}
			return i;
		}

		return -1;
	}

	/**
	 * 每帧更新战斗中的动作状态
	 */
	public final void tick() {
		// Power grows by 1 every 10 ticks whatever the state.
		attackTimer++;

		if (attackTimer % 10 == 0) {
			this.gainPower(1);
		}

		switch (this.state) {
		case 2:
			layer++;

			switch (this.animKind) {
			case 1:
			case 9:
			case 10:
				// Moves 1, 9 and 10 advance by moveSpeed and move 8 by 4 px, but only while
				// moveHorizontal reports a free path (-1).
				switch (moveHorizontal(1, this.moveSpeed)) {
				case -1:
					x += moveSpeed;
					break;
				default:
					break;
				}
				break;

			case 8:
				switch (moveHorizontal(1, 4)) {
				case -1:
					x += 4;
					break;
				default:
					break;
				}
				break;

			case 4:
			case 5:
			case 6:
			case 7:
				break;
			default:
				// An animKind not listed prints an error and returns, so finishMove and
				// advanceCombo do not run.
				System.out.println(GameStrings.girlActionTypeError);
				return;
			}

			if (layer >= this.frameLimit) {
				// attack finished
				finishMove();
			}

			advanceCombo();
			break;

		case 1:
			layer++;

			switch (this.direction) {
			case 1:
				// Walk-right cycles layer 0..5. Hitting the right screen limit (0) stops the walk;
				// pushing enemy 0 (1) leaves x unchanged.
				layer %= 6;
				switch (moveHorizontal(1, this.moveSpeed)) {
				case -1:

					x += this.moveSpeed;
					break;
				case 0:
					this.state = 5;
					break;
				case 1:

					break;
				default:
				}
				break;

			case 3:
				// Walk-left wraps layer over the 5 frames of row 3 and moves 2*moveSpeed only on
				// frames 2 to 4, stopping at the left screen limit.
				layer %= frameRects[3].length >> 2;
				if (x > GameTables.screenLimits[0] + this.moveSpeed) {
					if (layer >= 2) {

						x -= this.moveSpeed * 2;
					}
				} else {
					this.state = 5;
				}
				break;

			}

			break;

		case 3:
			// Cast sequence: 0 spawns the effect, -1 waits for the canvas effects to end and then
			// applies the spell, and 1 waits for the spell to finish before returning to state 5.
			switch (this.moveState) {
			case 0:
				GameScreen.addHitEffect(x + frameOffsets[4][0] + width / 2, y + frameOffsets[4][1]);
				this.moveState = -1;
				break;
			case -1:

				if (!BaseScreen.canvas.hasEffects) {

					this.moveState = 1;

					this.currentMagic.applyTo(this, target);

				}
				break;
			case 1:

				if (this.currentMagic.finished) {
					layer = 0;
					this.state = 5;

					isAttacking = false;
				}
				break;
			}

			layer++;

			break;

		case 5:
			// State 5 is idle and clears any leftover attacking flag.
			if (isAttacking) {
				isAttacking = false;
			}
			break;

		case 4:
			layer++;

			// Returns to idle once layer passes 2.
			if (layer > 2) {
				this.state = 5;

			}
			break;
		}
	}

	public final boolean isEngaged() {
		// True while a spell is being cast but not yet applied (moveState 0 or -1).
		if (this.state == 3 && this.moveState < 1) {

			return true;
		}
		return false;
	}

	/**
	 * Only direction 1 is checked; any other direction reports a free path (-1). Returns 0 at the
	 * right screen limit and 1 when the hero's front would pass a third of enemies[0]'s width,
	 * pushing that enemy.
	 */
	private int moveHorizontal(int direction, int distance) {
		switch (direction) {
		case 1:
			if (x + width + distance >= GameTables.screenLimits[0] + GameTables.screenLimits[2]) {
				return 0;
			} else {
				if (GameScreen.enemies != null && GameScreen.enemies[0] != null) {
					if (x + width + distance >= GameScreen.enemies[0].x + GameScreen.enemies[0].width / 3) {
						Fighter.tryPush(GameScreen.enemies[0], distance);
						return 1;
					}
				}
			}
			break;
		}

		return -1;
	}

	/**
	 * 根据双方属性计算本次伤害，有一定几率造成双倍伤害
	 */
	public final void rollDamage(Fighter enemy) {
		// Chance of double damage in percent is the difference in baseStats[2], at least 5.
		// Example: 12 against 4 gives 8%.
		int rate = this.baseStats[2] - enemy.baseStats[2];
		if (rate < 5) {
			rate = 5;
		}
		int p = GameCanvas.randomRange(1, 100);
		if (p >= 1 && p <= rate) {
			this.damage = (short) ((this.damageStats[0] + this.attackBonus) * 2);
		} else {
			this.damage = (short) (this.damageStats[0] + this.attackBonus);
		}
	}

	/**
	 * 将增加经验值转换为等级,体力,魔力.
	 */
	public final void gainExperience(int amount) {
		this.expInRank += amount;
		this.experience += amount;
		byte oldRank = this.rank;
		// Each loop takes rankExp from expInRank and raises rank, so one large gain can give
		// several ranks. Stats are recomputed with bonuses, and life and magic refilled, on each
		// rank.
		while (this.expInRank > this.rankExp) {
			this.expInRank -= this.rankExp;
			this.rankStartExp += this.rankExp;
			this.rank++;

			applyStatBonus((byte) 0);
			applyStatBonus((byte) 1);
			applyStatBonus((byte) 2);
			computeStats();
			this.maxLife += this.lifeBonus;
			this.maxMagic += this.magicBonus;
			this.life = this.maxLife;
			this.magic = this.maxMagic;
		}
		// Messages are logged only for a positive gain by a kind-0 fighter; the rank-up line shows
		// old rank to new rank.
		if ((amount > 0) && (this.kind == 0)) {
			StringBuffer log = new StringBuffer(GameStrings.emptyText45);
			log.append(GameStrings.getExperienceText);
			log.append(amount);
			GameScreen.messages.addElement(log.toString());
			if (oldRank < this.rank) {
				log = new StringBuffer(GameStrings.emptyText46);
				log.append(GameStrings.upgradeLabel);
				log.append(oldRank);
				log.append(GameStrings.arrowText);
				log.append(this.rank);
				GameScreen.messages.addElement(log.toString());
			}
		}

	}

}
