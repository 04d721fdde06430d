/*
 * Runs the title sequence, the main menu and the in-game pause menu as one state machine: update
 * dispatches on state to the logo intro, a scripted cut-scene, the main menu, the help and about
 * prompts, the load list, the tab menu, an equipment list and the save list. onKey only records
 * the key, and each state's handler reads it through takeKey during update. Saved games go to a
 * record store whose slot records and counter record are kept in step by saveGame, loadSlot and
 * loadRecords, so the first two must use the same field order. open prepares the tab menu for a
 * given hero, and leaveScreen hands control back to the play or map screen chosen by menuMode.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Screen state such as state, frame, resultStep, selectedRow, scrollTop, menuRows and gridCells
 * lives in inherited fields; the fields below add menu cursors and cached save-slot summaries.
 */
public final class GameMenuScreen extends BaseScreen {
   /**
    * Main-menu cursor, 0 to 5; the help, about and load prompts reopen the menu on this same
    * entry.
    */
   private byte selectedOption = 0;
   /**
    * Cursor in the load list (state 5), 0 to 2, wrapping at both ends and reset to 0 when the list
    * is left.
    */
   private byte slotIndex;
   /**
    * Next save id: saveGame stamps a slot with the current value, then increments it and stores it
    * in record 4. It starts at 1, matching the value written when the store is first created.
    */
   private int saveCounter = 1;
   /**
    * Id shown for each slot: the counter value the slot was saved with, which is the stored int
    * minus 1.
    */
   private int[] slotSaveIds = new int[3];
   /**
    * Equipment category chosen on the category tab; state 7 reads bucket entries from it, and
    * backing out puts the cursor back on it.
    */
   private byte categoryIndex = 0;
   /**
    * Cursor in the save list (state 8), 0 to 2.
    */
   private byte saveSlot = 0;
   /**
    * First byte of each slot record: -1 for an empty slot, otherwise the level index written by
    * saveGame, which indexes GameTables.levels when the list is drawn.
    */
   private byte[] slotStatus = new byte[3];
   /**
    * Name of the separate record store whose record 1 holds the option flags.
    */
   public String recordStoreName;
   /**
    * 0 returns to the play screen and 1 to the map screen; set by open and read by leaveScreen.
    */
   private byte menuMode;
   /**
    * Unit whose stats, effects, items and inventory the tab menu shows and changes.
    */
   private PlayerUnit hero;

   /**
    * State -1 matches no case in update, so only the message is drawn until showTitleMenu or open
    * sets a real state. Slot summaries are read up front so the load list is ready.
    */
   public GameMenuScreen() {
      this.recordStoreName = GameStrings.smsRecordKey;
      this.state = -1;
      this.menuItems = new Vector();
      this.messageText = new StringBuffer();
      this.loadRecords();
   }

   /**
    * Only stores the key; the state handlers take it during the next update.
    */
   public final void onKey(int key) {
      this.keyCode = key;
   }

   public final void onKeyRelease(int key) {
   }

   /**
    * Each frame runs only the handler for the current state, and handlers change state themselves,
    * so a switch takes effect on the following frame. The message is drawn last so it sits on top
    * of every state's drawing.
    */
   public final void update() {
      switch (this.state) {
         case 0:
            // Both intro images are done: start the scene music and move on to the cut-scene.
            if (this.updateIntro()) {
               startMusic(GameStrings.sceneMidPath);
               BaseScreen.resumeMusic();
               this.state = 1;
            }
            break;
         case 1:
            // When the cut-scene ends or is skipped, the main menu opens on its first option and
            // the screen manager hands off to canvas.menuScreen.
            if (this.updateTransition()) {
               this.showMainMenu((byte)0);
               canvas.screenManager.play(this, canvas.menuScreen, true);
            }
            break;
         case 2:
            this.updateMainMenu();
            break;
         case 3:
            // The prompt returns a positive value once dismissed; the main menu then reopens on
            // the option that led here.
            if (BaseScreen.menu.drawPrompt(BaseScreen.graphics, GameTables.helpText, GameStrings.helpLabel, this.takeKey(), GameStrings.emptyText7, GameStrings.backLabel) > 0) {
               this.showMainMenu(this.selectedOption);
            }
            break;
         case 4:
            if (BaseScreen.menu.drawPrompt(BaseScreen.graphics, GameTables.aboutText, GameStrings.aboutLabel, this.takeKey(), GameStrings.emptyText8, GameStrings.backLabel2) > 0) {
               this.showMainMenu(this.selectedOption);
            }
            break;
         case 5:
            // True only when the player backs out; a successful load switches screens on its own.
            if (this.updateSlotPrompt()) {
               this.showMainMenu(this.selectedOption);
            }
            break;
         case 6:
            this.drawList();
            this.handleMenuKey(this.takeKey());
            break;
         case 7:
            this.drawDetails();
            this.handleItemKey(this.takeKey());
            break;
         case 8:
            this.drawSaveSlots(GameStrings.saveRecordLabel, this.saveSlot, GameStrings.saveLabel, GameStrings.backLabel3, BaseScreen.graphics);
            this.handleSaveKey(this.takeKey());
      }

      // Centred horizontally, a fifth of the way down the screen.
      this.drawMessage(BaseScreen.width >> 1, BaseScreen.height / 5);
   }

   /**
    * Music is paused, then stopped, and the canvas flag quitRequested is set instead of exiting
    * here.
    */
   private static void quitGame() {
      BaseScreen.pauseMusic();
      BaseScreen.stopMusic();
      canvas.quitRequested = true;
   }

   /**
    * Draws state 7: the tab grid, then either the equipment rows of the chosen category or a
    * notice when menuRows is null or empty, with footer labels to match.
    */
   private void drawDetails() {
      this.drawGrid(canvas, canvas.images[2], canvas.images[1]);
      if (this.menuRows != null && this.menuRows.length > 0) {
         this.drawMenu(24, canvas.images[5], this.menuRows);
         canvas.drawFooter(GameStrings.equipmentLabel, GameStrings.backLabel4);
      } else {
         // Notice panel with its text centred at (120, 150); anchor 17 is Graphics.TOP | HCENTER.
         canvas.drawPanel(140, 40);
         canvas.graphics.setColor(16777215);
         canvas.graphics.setFont(GameTables.labelFont);
         canvas.graphics.drawString(GameStrings.noEquipmentText, 120, 150, 17);
         canvas.drawFooter(GameStrings.emptyText9, GameStrings.backLabel5);
      }

   }

   /**
    * Picks the body of state 6 from the kind of the current tab, gridCells[lastRow][0]: 0 shows
    * hero stats, 1 the category tabs, 2 and 4 a row list or a notice when the hero has no effects
    * or items, 3 the option list. Each branch sets its own footer.
    */
   private void drawList() {
      this.drawGrid(canvas, canvas.images[2], canvas.images[1]);
      switch (this.gridCells[this.lastRow][0]) {
         case 0:
            canvas.drawStatsPanel(this.hero, canvas.images[4], canvas.images[3], canvas.images[0]);
            canvas.drawFooter(GameStrings.emptyText10, GameStrings.backLabel6);
            break;
         case 1:
            BaseScreen.drawTabs(canvas.images[6], this.selectedRow, this.menuRows);
            canvas.drawFooter(GameStrings.browseLabel, GameStrings.backLabel11);
            break;
         case 2:
            if (this.hero.effectCount > 0) {
               this.drawMenu(24, canvas.images[5], this.menuRows);
               canvas.drawFooter(GameStrings.useLabel, GameStrings.backLabel9);
            } else {
               canvas.drawPanel(140, 40);
               canvas.graphics.setColor(16777215);
               canvas.graphics.setFont(GameTables.labelFont);
               canvas.graphics.drawString(GameStrings.notFoundItemText, 120, 150, 17);
               canvas.drawFooter(GameStrings.emptyText12, GameStrings.backLabel10);
            }
            break;
         case 3:
            this.drawOptions();
            canvas.drawFooter(GameStrings.okLabel, GameStrings.backLabel12);
            break;
         case 4:
            if (this.hero.itemCount > 0) {
               this.drawMenu(24, canvas.images[5], this.menuRows);
               canvas.drawFooter(GameStrings.settingLabel, GameStrings.backLabel7);
            } else {
               canvas.drawPanel(140, 40);
               canvas.graphics.setColor(16777215);
               canvas.graphics.setFont(GameTables.labelFont);
               canvas.graphics.drawString(GameStrings.notEnoughMagicText2, 120, 150, 17);
               canvas.drawFooter(GameStrings.emptyText11, GameStrings.backLabel8);
            }
      }

   }

   /**
    * Lists column 0 of menuRows centred at x 120, one font line apart from y 60; the selected row
    * is drawn in black (0) and the others in a second colour.
    */
   private void drawOptions() {
      canvas.drawPanel(50, 160);
      canvas.graphics.setFont(GameTables.labelFont);

      for(int i = 0; i < this.menuRows.length; ++i) {
         if (i == this.selectedRow) {
            canvas.graphics.setColor(0);
         } else {
            canvas.graphics.setColor(16777177);
         }

         canvas.graphics.drawString(this.menuRows[i][0], 120, 60 + i * GameTables.fontLineHeight, 17);
      }

   }

   /**
    * Key handler for state 6. -7 leaves the menu, confirm and the vertical keys go to the handler
    * for the current tab kind, and -4 and -3 step between tabs with wrap-around. If the tab
    * changed, menuRows is rebuilt for the new tab so drawList finds matching rows.
    */
   private void handleMenuKey(int key) {
      // Tab before the key, so a change can be detected below.
      byte row = this.lastRow;
      switch (key) {
         case -7:
            this.leaveScreen();
            break;
         case -6:
         // Confirm (-6, or 53 for KEY_NUM5) and the vertical keys (-1, -2) act inside the current
         // tab; tabs 2 and 4 ignore them when their list is empty, because their handlers index
         // menuRows.
         case -2:
         case -1:
         case 53:
            switch (this.gridCells[this.lastRow][0]) {
               case 0:
                  this.hidden = true;
                  this.posX = 0;
                  break;
               case 1:
                  this.handleCategoryKey(key);
                  break;
               case 2:
                  if (this.hero.effectCount > 0) {
                     this.handleListItemKey(key);
                  }
                  break;
               case 3:
                  this.handleSubmenuKey(key);
                  break;
               case 4:
                  if (this.hero.itemCount > 0) {
                     this.handleSelectKey(key);
                  }
            }
            break;
         case -4:
            // Wraps forward: with 5 tabs, tab 4 goes to 0.
            this.lastRow = (byte)(++this.lastRow % this.gridCells.length);
            this.selectRow(this.lastRow);
            break;
         case -3:
            // Wraps backward from the first tab to the last.
            if (--this.lastRow < 0) {
               this.lastRow = (byte)(this.gridCells.length - 1);
            }

            this.selectRow(this.lastRow);
      }

      // On entering a new tab its cursor is reset and its rows rebuilt, so a list always starts
      // from the top.
      if (this.lastRow != row) {
         // Restarts the text scroll from clipY in direction -1, the same as every cursor move in
         // this screen.
         this.scrollPixel = this.clipY;
         this.scrollDir = -1;
         switch (this.gridCells[this.lastRow][0]) {
            case 0:
               this.hidden = true;
               this.posX = 0;
               break;
            case 1:
               this.hidden = true;
               this.selectedRow = 0;
               // The category tab lists the equipment categories built from the hero.
               this.menuRows = GameCanvas.buildMenuItems(this.hero);
               break;
            case 2:
               this.hidden = true;
               this.selectedRow = 0;
               this.scrollTop = 0;
               this.posX = 0;
               this.menuRows = null;
               // One row per active effect: the label chosen by effect id (column 0), then the
               // count held in column 3; the second column holds the effect's description.
               this.menuRows = new String[this.hero.effectCount][2];

               for(row = 0; row < this.hero.effectCount; ++row) {
                  this.menuRows[row][0] = (new StringBuffer(String.valueOf(GameTables.effectLabels[this.hero.effects[row][0]][0]))).append(GameStrings.spacerText2).append(this.hero.effects[row][3]).toString();
                  this.menuRows[row][1] = GameTables.effectLabels[this.hero.effects[row][0]][1];
               }
               break;
            case 3:
               this.selectedRow = 0;
               this.menuRows = null;
               // The system tab has four fixed rows, and every second column gets the same
               // placeholder text.
               this.menuRows = new String[4][2];

               for(row = 0; row < this.menuRows.length; ++row) {
                  this.menuRows[row][1] = GameStrings.emptyText13;
               }

               this.menuRows[0][0] = GameStrings.saveGameLabel;
               this.menuRows[1][0] = GameStrings.backMainMenuLabel;
               // The music row offers the opposite of the current setting.
               if (BaseScreen.soundOn) {
                  this.menuRows[2][0] = GameStrings.closeMusicLabel;
               } else {
                  this.menuRows[2][0] = GameStrings.openMusicLabel;
               }

               this.menuRows[3][0] = GameStrings.backLabel13;
               break;
            case 4:
               this.selectedRow = 0;
               this.scrollTop = 0;
               this.hidden = true;
               this.posX = 0;
               this.menuRows = null;
               // One row per item: label and cost, with the item's description as the second
               // column.
               this.menuRows = new String[this.hero.itemCount][2];

               for(row = 0; row < this.hero.itemCount; ++row) {
                  this.menuRows[row][0] = (new StringBuffer(String.valueOf(this.hero.getItem(row).label))).append(GameStrings.spacerText1).append(this.hero.getItem(row).cost).toString();
                  this.menuRows[row][1] = this.hero.getItem(row).description;
               }
         }
      }

   }

   /**
    * Key handler for the equipment list (state 7). -7 returns to the category tab with the cursor
    * on the category just visited. Confirm equips the selected bucket entry only if hero.rank
    * reaches column 1 of itemStats for that entry; on success the slot is replaced, the labels
    * rebuilt and the cursor sent to the top. Up and down move inside a window of four visible
    * rows.
    */
   private void handleItemKey(int key) {
      // With no rows only the back key is handled, since confirm and the scroll keys index
      // menuRows.
      if (this.menuRows == null && key != -7) {
         return;
      }
      switch (key) {
         case -7:
            this.selectedRow = this.categoryIndex;
            this.menuRows = GameCanvas.buildMenuItems(this.hero);
            this.state = 6;
            break;
         case -6:
         case 53:
            // A bucket entry is a pair of shorts whose first value indexes GameTables.itemStats.
            short[] entry = (short[])this.hero.inventoryBuckets[this.categoryIndex].elementAt(this.selectedRow);
            if (this.hero.rank < GameTables.itemStats[entry[0]][1]) {
               this.showMessage(GameStrings.levelNotEnoughText, 10, 16777215, 0);
            } else {
               this.hero.replaceSlot((short)this.categoryIndex, this.selectedRow);
               this.menuRows = this.hero.buildLabels(this.categoryIndex);
               this.scrollTop = 0;
               this.selectedRow = 0;
               this.showMessage(GameStrings.equipSuccessText, 10, 16777215, 0);
            }
            break;
         case -2:
            this.scrollPixel = this.clipY;
            this.scrollDir = -1;
            ++this.selectedRow;
            if (this.selectedRow > this.menuRows.length - 1) {
               this.scrollTop = 0;
               this.selectedRow = 0;
            }

            // Keeps the selection inside the four-row window: with scrollTop 0, moving to row 4
            // sets scrollTop to 1.
            if (this.selectedRow >= this.scrollTop + 4) {
               this.scrollTop = (byte)(this.selectedRow - 4 + 1);
            }
            break;
         case -1:
            this.scrollPixel = this.clipY;
            this.scrollDir = -1;
            --this.selectedRow;
            if (this.selectedRow < this.scrollTop) {
               this.scrollTop = this.selectedRow;
            }

            // Wrapping up from row 0 selects the last row and shows the last four: with 6 rows,
            // selectedRow becomes 5 and scrollTop 2.
            if (this.selectedRow < 0) {
               this.scrollTop = 0;
               this.selectedRow = (byte)(this.menuRows.length - 1);
               if (4 < this.menuRows.length) {
                  this.scrollTop = (byte)(this.menuRows.length - 4);
               }
            }
      }

   }

   /**
    * Confirm opens the equipment list of the highlighted category (state 7) and keeps it in
    * categoryIndex; up and down cycle the categories with wrap-around.
    */
   private void handleCategoryKey(int key) {
      switch (key) {
         case -6:
         case 53:
            this.categoryIndex = this.selectedRow;
            this.menuRows = this.hero.buildLabels(this.selectedRow);
            this.selectedRow = 0;
            this.state = 7;
            return;
         case -2:
            this.scrollPixel = this.clipY;
            this.scrollDir = -1;
            this.selectedRow = (byte)(++this.selectedRow % this.menuRows.length);
            break;
         case -1:
            this.scrollPixel = this.clipY;
            this.scrollDir = -1;
            --this.selectedRow;
            if (this.selectedRow < 0) {
               this.selectedRow = (byte)(this.menuRows.length - 1);
            }
      }

   }

   /**
    * Acts on the four system rows built in handleMenuKey: 0 refreshes slot summaries and opens the
    * save list (state 8), 1 blanks the 240x320 screen and returns to the main menu through the
    * screen manager, 2 toggles music and relabels the row, 3 leaves like the back key. Up and down
    * wrap over the rows.
    */
   private void handleSubmenuKey(int key) {
      switch (key) {
         case -6:
         case 53:
            switch (this.selectedRow) {
               case 0:
                  this.loadRecords();
                  this.saveSlot = 0;
                  this.state = 8;
                  return;
               case 1:
                  canvas.graphics.setColor(0);
                  canvas.graphics.fillRect(0, 0, 240, 320);
                  this.showMainMenu((byte)0);
                  canvas.screenManager.play(this, this, (byte)2, true);
                  return;
               case 2:
                  // The label is picked the same way as when the tab is built, with a true result
                  // taking the label shown when soundOn is true.
                  if (BaseScreen.toggleMusic()) {
                     this.menuRows[2][0] = GameStrings.closeMusicLabel2;
                  } else {
                     this.menuRows[2][0] = GameStrings.openMusicLabel2;
                  }

                  return;
               case 3:
                  this.leaveScreen();
                  return;
               default:
                  return;
            }
         case -2:
            ++this.selectedRow;
            if (this.selectedRow >= this.menuRows.length) {
               this.selectedRow = 0;
            }
            break;
         case -1:
            --this.selectedRow;
            if (this.selectedRow < 0) {
               this.selectedRow = (byte)(this.menuRows.length - 1);
            }
      }

   }

   /**
    * Returns to the screen that opened the menu and passes on the nextState given to open. Mode 0
    * rebuilds the play screen's menu first, mode 1 resets the map screen. gridCells is dropped
    * afterwards, so open has to run again before state 6 can be drawn.
    */
   private void leaveScreen() {
      switch (this.menuMode) {
         case 0:
            canvas.playScreen.buildMenu(canvas.playScreen.variant);
            canvas.screenManager.play(this, canvas.playScreen, this.nextState, true);
            break;
         case 1:
            canvas.mapScreen.reset();
            canvas.screenManager.play(this, canvas.mapScreen, this.nextState, true);
      }

      this.gridCells = null;
      System.gc();
   }

   /**
    * Confirm uses the selected effect only when it helps: type 0 in column 1 needs life below
    * maxLife, type 1 needs magic below maxMagic. If applyEffect returns true and the cursor is now
    * past the end, it moves to the last remaining row; the rows are then rebuilt from the current
    * effects.
    */
   private void handleListItemKey(int key) {
      switch (key) {
         case -6:
         case 53:
            if (this.hero.effectCount > 0 && (this.hero.effects[this.selectedRow][1] == 0 && this.hero.life < this.hero.maxLife || this.hero.effects[this.selectedRow][1] == 1 && this.hero.magic < this.hero.maxMagic)) {
               if (this.hero.applyEffect(this.selectedRow) && this.selectedRow >= this.hero.effectCount) {
                  this.selectedRow = (byte)(this.hero.effectCount - 1);
               }

               this.menuRows = new String[this.hero.effectCount][2];

               for(int i = 0; i < this.hero.effectCount; ++i) {
                  this.menuRows[i][0] = (new StringBuffer(String.valueOf(GameTables.effectLabels[this.hero.effects[i][0]][0]))).append(GameStrings.spacerText3).append(this.hero.effects[i][3]).toString();
                  this.menuRows[i][1] = GameTables.effectLabels[this.hero.effects[i][0]][1];
               }
            }
            break;
         case -2:
            this.scrollPixel = this.clipY;
            this.scrollDir = -1;
            ++this.selectedRow;
            if (this.selectedRow > this.menuRows.length - 1) {
               this.scrollTop = 0;
               this.selectedRow = 0;
            }

            // The test fires at the last visible row, yet gives the same window as the other
            // lists: row 3 keeps scrollTop at 0 (3 - 4 + 1), row 4 sets it to 1.
            if (this.selectedRow >= this.scrollTop + 4 - 1) {
               this.scrollTop = (byte)(this.selectedRow - 4 + 1);
            }
            break;
         case -1:
            --this.selectedRow;
            this.scrollPixel = this.clipY;
            this.scrollDir = -1;
            if (this.selectedRow < this.scrollTop) {
               this.scrollTop = this.selectedRow;
            }

            if (this.selectedRow < 0) {
               this.scrollTop = 0;
               this.selectedRow = (byte)(this.menuRows.length - 1);
               if (4 < this.menuRows.length) {
                  this.scrollTop = (byte)(this.menuRows.length - 4);
               }
            }
      }

   }

   /**
    * Confirm stores the highlighted row in the static GameScreen.itemIndex and shows a message; up
    * and down scroll a four-row window like the equipment list.
    */
   private void handleSelectKey(int key) {
      switch (key) {
         case -6:
         case 53:
            GameScreen.itemIndex = this.selectedRow;
            this.showMessage(GameStrings.saveSuccessText, 10, 16777215, 0);
            return;
         case -2:
            this.scrollPixel = this.clipY;
            this.scrollDir = -1;
            ++this.selectedRow;
            if (this.selectedRow > this.menuRows.length - 1) {
               this.scrollTop = 0;
               this.selectedRow = 0;
            }

            if (this.selectedRow >= this.scrollTop + 4) {
               this.scrollTop = (byte)(this.selectedRow - 4 + 1);
            }
            break;
         case -1:
            this.scrollPixel = this.clipY;
            this.scrollDir = -1;
            --this.selectedRow;
            if (this.selectedRow < this.scrollTop) {
               this.scrollTop = this.selectedRow;
            }

            if (this.selectedRow < 0) {
               this.scrollTop = 0;
               this.selectedRow = (byte)(this.menuRows.length - 1);
               if (4 < this.menuRows.length) {
                  this.scrollTop = (byte)(this.menuRows.length - 4);
               }
            }
      }

   }

   /**
    * Draws and drives the load list (state 5). Only a slot whose status is not -1 can be loaded;
    * loading rebuilds GameScreen2's unit and level through loadSlot, then switches to the map
    * screen. Returns true only on back, so update can reopen the main menu.
    */
   private boolean updateSlotPrompt() {
      this.drawSaveSlots(GameStrings.loadRecordLabel, this.slotIndex, GameStrings.loadLabel, GameStrings.backLabel14, BaseScreen.graphics);
      BaseScreen.graphics.setColor(16776845);
      switch (this.takeKey()) {
         case -7:
            this.slotIndex = 0;
            return true;
         case -6:
         case 53:
            if (this.slotStatus[this.slotIndex] > -1) {
               this.loadSlot(this.slotIndex);
               this.slotIndex = 0;
               canvas.screenManager.play(this, canvas.mapScreen, (byte)0);
            }
            break;
         case -2:
            ++this.slotIndex;
            // Three slots, wrapping from 2 to 0 and from 0 to 2.
            if (this.slotIndex > 2) {
               this.slotIndex = 0;
            }
            break;
         case -1:
            --this.slotIndex;
            if (this.slotIndex < 0) {
               this.slotIndex = 2;
            }
      }

      return false;
   }

   /**
    * Clears to white, shows image 0 centred for 30 frames, then image 1 right-aligned and
    * vertically centred for 30 more. Because - binds tighter than >>, image 0's x is (width -
    * imageWidth) / 2: 240 and 200 give 20. Returns true once, after the second image, with frame
    * and resultStep reset for the next run.
    */
   private boolean updateIntro() {
      graphics.setClip(0, 0, BaseScreen.width, BaseScreen.height);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, BaseScreen.width, BaseScreen.height);
      switch (this.resultStep) {
         case 0:
            canvas.drawImageClipped(BaseScreen.width - canvas.images[0].getWidth() >> 1, BaseScreen.height - canvas.images[0].getHeight() >> 1, canvas.images[0].getWidth(), canvas.images[0].getHeight(), 0, 0, canvas.images[0]);
            ++this.frame;
            if (this.frame >= 30) {
               this.frame = 0;
               ++this.resultStep;
            }
            break;
         case 1:
            canvas.drawImageClipped(BaseScreen.width - canvas.images[1].getWidth(), (BaseScreen.height - canvas.images[1].getHeight()) / 2, canvas.images[1].getWidth(), canvas.images[1].getHeight(), 0, 0, canvas.images[1]);
            ++this.frame;
            if (this.frame == 30) {
               this.frame = 0;
               this.resultStep = 0;
               return true;
            }
      }

      return false;
   }

   /**
    * Plays a cut-scene in steps 0 to 6 held in resultStep, each ended by a frame count, over the
    * full-screen image 2. Bars close in at top and bottom, image 3 slides across, the bars open,
    * then black bands grow around y 135 and y 71 while effects spawn inside them and sprites from
    * image 4 slide in. Returns true when the scene ends or is skipped, resetting frame, resultStep
    * and the canvas effects.
    */
   private boolean updateTransition() {
      switch (this.resultStep) {
         case 0:
            ++this.frame;
            canvas.drawImageClipped(0, 0, 240, 320, 0, 0, canvas.images[2]);
            canvas.graphics.setColor(0);
            // Step 0: the bars grow one pixel per frame up to 18 pixels.
            canvas.graphics.fillRect(0, 0, 240, this.frame);
            canvas.graphics.fillRect(0, 320 - this.frame, 240, this.frame);
            if (this.frame >= 18) {
               this.resultStep = 1;
               this.frame = 0;
            }
            break;
         case 1:
            this.frame += 2;
            canvas.drawImageClipped(0, 0, 240, 320, 0, 0, canvas.images[2]);
            canvas.graphics.setColor(0);
            canvas.graphics.fillRect(0, 0, 240, 18);
            canvas.graphics.fillRect(0, 302, 240, 18);
            // Step 1: the 731-pixel-wide image moves 2 pixels a frame from fully off the left edge
            // and ends once its left edge passes x 200, at frame value 932, that is 466 frames.
            canvas.drawImageClipped(-731 + this.frame, 84, 731, 170, 0, 0, canvas.images[3]);
            if (-731 + this.frame > 200) {
               this.resultStep = 2;
               this.frame = 0;
            }
            break;
         case 2:
            ++this.frame;
            canvas.drawImageClipped(0, 0, 240, 320, 0, 0, canvas.images[2]);
            canvas.graphics.setColor(0);
            // Step 2: the bars shrink back over 18 frames.
            canvas.graphics.fillRect(0, 0, 240, 18 - this.frame);
            canvas.graphics.fillRect(0, 302 + this.frame, 320, 18);
            if (this.frame >= 18) {
               this.resultStep = 3;
               this.frame = 0;
            }
            break;
         case 3:
            ++this.frame;
            canvas.drawImageClipped(0, 0, 240, 320, 0, 0, canvas.images[2]);
            canvas.graphics.setColor(0);
            // Step 3: a band centred on y 135 grows 2 pixels a frame and stops at 68 pixels tall
            // (34 frames), covering y 101 to 169, which step 4 keeps filled.
            canvas.graphics.fillRect(0, 135 - this.frame, 240, this.frame * 2);
            // Four effects per frame at random heights inside the current band, with x between 240
            // pixels left of the screen and its left edge.
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(135 - this.frame, 135 + this.frame), GameCanvas.randomRange(20, 30), GameStrings.emptyText14, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(135 - this.frame, 135 + this.frame), GameCanvas.randomRange(20, 30), GameStrings.emptyText15, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(135 - this.frame, 135 + this.frame), GameCanvas.randomRange(20, 30), GameStrings.emptyText16, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(135 - this.frame, 135 + this.frame), GameCanvas.randomRange(20, 30), GameStrings.emptyText17, null);
            if (canvas.hasEffects) {
               canvas.render();
            }

            if (this.frame * 2 >= 68) {
               this.resultStep = 4;
               this.frame = 0;
            }
            break;
         case 4:
            this.frame += 3;
            canvas.drawImageClipped(0, 0, 240, 320, 0, 0, canvas.images[2]);
            canvas.graphics.setColor(0);
            canvas.graphics.fillRect(0, 101, 240, 68);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(101, 169), GameCanvas.randomRange(20, 30), GameStrings.emptyText18, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(101, 169), GameCanvas.randomRange(20, 30), GameStrings.emptyText19, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(101, 169), GameCanvas.randomRange(20, 30), GameStrings.emptyText20, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(101, 169), GameCanvas.randomRange(20, 30), GameStrings.emptyText21, null);
            if (canvas.hasEffects) {
               canvas.render();
            }

            // The sprite slides left from x 247 to 183 while frame rises to 64 (3 per frame), then
            // holds until frame 150 ends the step.
            if (this.frame < 150) {
               if (this.frame < 64) {
                  canvas.drawSprite(247 - this.frame, 105, 2, false, canvas.images[4]);
               } else {
                  canvas.drawSprite(183, 105, 2, false, canvas.images[4]);
               }
            } else {
               this.resultStep = 5;
               this.frame = 0;
               canvas.resetEffects();
            }
            break;
         case 5:
            ++this.frame;
            canvas.drawImageClipped(0, 0, 240, 320, 0, 0, canvas.images[2]);
            canvas.graphics.setColor(0);
            // Step 5 repeats step 3 around y 71, ending with the band from y 37 to 105 that step 6
            // keeps filled.
            canvas.graphics.fillRect(0, 71 - this.frame, 240, this.frame * 2);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(71 - this.frame, 71 + this.frame), GameCanvas.randomRange(20, 30), GameStrings.emptyText22, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(71 - this.frame, 71 + this.frame), GameCanvas.randomRange(20, 30), GameStrings.emptyText23, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(71 - this.frame, 71 + this.frame), GameCanvas.randomRange(20, 30), GameStrings.emptyText24, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(71 - this.frame, 71 + this.frame), GameCanvas.randomRange(20, 30), GameStrings.emptyText25, null);
            if (canvas.hasEffects) {
               canvas.render();
            }

            if (this.frame * 2 >= 68) {
               this.resultStep = 6;
               this.frame = 0;
            }
            break;
         case 6:
            this.frame += 3;
            canvas.drawImageClipped(0, 0, 240, 320, 0, 0, canvas.images[2]);
            canvas.graphics.setColor(0);
            canvas.graphics.fillRect(0, 37, 240, 68);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(37, 105), GameCanvas.randomRange(20, 30), GameStrings.emptyText26, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(37, 105), GameCanvas.randomRange(20, 30), GameStrings.emptyText27, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(37, 105), GameCanvas.randomRange(20, 30), GameStrings.emptyText28, null);
            canvas.addEffect(1, -240 + GameCanvas.randomRange(0, 240), GameCanvas.randomRange(37, 105), GameCanvas.randomRange(20, 30), GameStrings.emptyText29, null);
            if (canvas.hasEffects) {
               canvas.render();
            }

            // Step 6: the sprite slides in from x -64 to 0, switches between sprite frames 0 and 1
            // by frame % 4 from frame 150 to 200, holds frame 1 until 350, then ends the scene.
            if (this.frame < 150) {
               if (this.frame < 64) {
                  canvas.drawSprite(-64 + this.frame, 41, 0, true, canvas.images[4]);
               } else {
                  canvas.drawSprite(0, 41, 0, true, canvas.images[4]);
               }
            } else if (this.frame < 200) {
               if (this.frame % 4 < 2) {
                  canvas.drawSprite(0, 41, 0, true, canvas.images[4]);
               } else {
                  canvas.drawSprite(0, 41, 1, true, canvas.images[4]);
               }
            } else if (this.frame < 350) {
               canvas.drawSprite(0, 41, 1, true, canvas.images[4]);
            } else {
               this.frame = 0;
               this.resultStep = 0;
               canvas.resetEffects();
               return true;
            }
      }

      // The skip label is drawn at every step.
      canvas.drawFooterTinted(GameStrings.skipLabel, GameStrings.emptyText30, 16777215);
      if (this.resultStep >= 0 && this.resultStep <= 6) {
         // -6 skips the rest of the scene; a key code of 0 is passed over.
         switch (this.takeKey()) {
            case -6:
               this.frame = 0;
               this.resultStep = 0;
               canvas.resetEffects();
               return true;
            case 0:
               break;
            default:
               // Any other key speeds the sequence up.
               if (this.frame != 0) {
                  // The jump of 50 lets checks such as frame >= 18 or frame < 150 end a step
                  // early; it is withheld while frame is 0, which happens only on the frame after
                  // a step has just reset it.
                  this.frame += 50;
               }
         }
      }

      return false;
   }

   /**
    * Copies the canvas, its Graphics, painter and size into BaseScreen statics shared by all
    * screens; this has to run before update draws anything.
    */
   public final void setCanvas(GameCanvas gameCanvas) {
      canvas = gameCanvas;
      BaseScreen.graphics = gameCanvas.graphics;
      BaseScreen.menu = gameCanvas.painter;
      BaseScreen.width = gameCanvas.width;
      BaseScreen.height = gameCanvas.height;
   }

   /**
    * Only calls canvas.clearImages; this screen does its drawing in update.
    */
   public final void paint() {
      canvas.clearImages();
   }

   /**
    * Replaces the image names in menuItems with the main-menu set and enters state 2 with the
    * cursor on option.
    */
   public final void showMainMenu(byte option) {
      this.menuItems.removeAllElements();
      this.menuItems.addElement(GameStrings.imageS2);
      this.menuItems.addElement(GameStrings.imageS3);
      this.menuItems.addElement(GameStrings.imageS4);
      this.menuItems.addElement(GameStrings.imageS5);
      this.menuItems.addElement(GameStrings.imageHuo0);
      this.menuItems.addElement(GameStrings.imageHuo1);
      this.menuItems.addElement(GameStrings.imageHuo2);
      this.takeKey();
      this.frame = 0;
      this.selectedOption = option;
      this.state = 2;
   }

   /**
    * Swaps in the intro image names and starts state 0 from its first step.
    */
   public final void showTitleMenu() {
      this.menuItems.removeAllElements();
      this.menuItems.addElement(GameStrings.imageLogo1);
      this.menuItems.addElement(GameStrings.imageLogo2);
      this.menuItems.addElement(GameStrings.imageS0);
      this.menuItems.addElement(GameStrings.imageS1);
      this.menuItems.addElement(GameStrings.imageHead2);
      this.resultStep = 0;
      this.frame = 0;
      this.state = 0;
   }

   /**
    * Rebuilds slotStatus, slotSaveIds and saveCounter from the save store. All slots are first
    * marked empty (-1), so a store that cannot be opened leaves the list empty. A store with no
    * records gets three one-byte empty slots and a counter record holding 1, and nothing more is
    * read.
    */
   private void loadRecords() {
      for(int i = 0; i < this.slotStatus.length; ++i) {
         this.slotStatus[i] = -1;
      }

      RecordStore store;

      try {
         // Records 1-3 hold the save slots, record 4 the next save counter.
         if ((store = RecordStore.openRecordStore(GameTables.saveStoreName, true)).getNumRecords() == 0) {
            for(int i = 0; i < 3; ++i) {
               byte[] emptySlot;
               (emptySlot = new byte[1])[0] = -1;
               store.addRecord(emptySlot, 0, emptySlot.length);
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(bytes)).writeInt(1);
            byte[] counter = bytes.toByteArray();
            bytes.close();
            out.close();
            store.addRecord(counter, 0, counter.length);
            store.closeRecordStore();
            return;
         }
      } catch (Exception e) {
         return;
      }

      try {
         for(int i = 0; i < 3; ++i) {
            byte[] record;
            // Byte 0 is the level index or -1. A longer record also holds the int written by
            // saveGame in bytes 1 to 4; for small values the shifts give it back, so bytes 0, 0,
            // 0, 2 yield 2 and the id shown is 1.
            this.slotStatus[i] = (record = store.getRecord(i + 1))[0];
            if (record.length != 1) {
               this.slotSaveIds[i] = (record[1] << 24 | record[2] << 16 | record[3] << 8 | record[4] & 255) - 1;
            }
         }

         byte[] counter = store.getRecord(4);
         // Record 4 holds the next counter as four bytes, high byte first, as
         // DataOutputStream.writeInt writes them.
         this.saveCounter = counter[0] << 24 | counter[1] << 16 | counter[2] << 8 | counter[3] & 255;
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }

   /**
    * Fills the 240x320 screen, draws the title with anchor 33 (Graphics.BOTTOM | HCENTER) over an
    * 80-pixel underline at y 32, then one row per slot, white when selected and black otherwise.
    * An empty slot shows a centred dash line at y 44 + i * 20; a used slot shows its id and the
    * first GameTables.levels entry for its level, right-aligned with anchor 24 (TOP | RIGHT) at x
    * width / 2 + 20, rows fontLineHeight apart.
    */
   private void drawSaveSlots(String title, int selected, String leftLabel, String rightLabel, Graphics gfx) {
      gfx.setFont(GameTables.labelFont);
      gfx.setColor(9718828);
      gfx.fillRect(0, 0, 240, 320);
      gfx.setColor(1783903);
      gfx.drawString(title, BaseScreen.width >> 1, 28, 33);
      gfx.drawLine((BaseScreen.width >> 1) - 40, 32, (BaseScreen.width >> 1) + 40, 32);

      for(int i = 0; i < 3; ++i) {
         gfx.setColor(0);
         if (i == selected) {
            gfx.setColor(16777215);
         }

         if (this.slotStatus[i] == -1) {
            gfx.drawString(GameStrings.dashLine, BaseScreen.width >> 1, 44 + i * 20, 17);
         } else {
            gfx.drawString((new StringBuffer(String.valueOf(this.slotSaveIds[i]))).append(GameStrings.spacerText4).append(GameTables.levels[this.slotStatus[i]][0]).toString(), (BaseScreen.width >> 1) + 20, 44 + i * GameTables.fontLineHeight, 24);
         }
      }

      canvas.drawFooterTinted(leftLabel, rightLabel, 1783903);
   }

   /**
    * Reads the slot record in the order saveGame wrote it and rebuilds GameScreen2's state around
    * a new PlayerUnit. Returns false when the store is empty or unreadable or when decoding
    * throws; GameScreen2.cursor has by then already been replaced, so a false result can leave a
    * partly filled unit.
    */
   private boolean loadSlot(int slot) {
      byte[] record;
      try {
         RecordStore store;
         if ((store = RecordStore.openRecordStore(GameTables.saveStoreName, false)).getNumRecords() == 0) {
            return false;
         }

         record = store.getRecord(slot + 1);
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         return false;
      }

      DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
      GameScreen2.cursor = new PlayerUnit();

      try {
         byte levelId = in.readByte();
         // The stored value is the id plus one, as written by saveGame.
         this.slotSaveIds[slot] = in.readInt() - 1;
         GameScreen2.stage = in.readByte();
         GameScreen2.cursor.tileIndex = in.readShort();
         GameScreen2.cursor.facing2 = in.readByte();
         GameScreen2.cursor.life = in.readShort();
         GameScreen2.cursor.magic = in.readShort();
         GameScreen2.cursor.maxLife = in.readShort();
         GameScreen2.cursor.maxMagic = in.readShort();

         int i;
         for(i = 0; i < GameScreen2.scripts.flags.length; ++i) {
            GameScreen2.scripts.setFlag(i, in.readByte());
         }

         // The level is loaded mid-stream, after the flags, and placeAt has to follow it; the
         // remaining fields come in saveGame's order.
         canvas.mapScreen.loadLevel(levelId);
         GameScreen2.cursor.placeAt(GameScreen2.cursor.tileIndex, GameScreen2.cursor.facing2);

         for(i = 0; i < 3; ++i) {
            GameScreen2.cursor.baseStats[i] = in.readInt();
         }

         GameScreen2.cursor.moveSpeed = in.readShort();
         GameScreen2.cursor.speed = in.readShort();
         GameScreen2.cursor.rank = in.readByte();
         GameScreen2.cursor.experience = in.readInt();
         GameScreen2.cursor.rankStartExp = in.readInt();
         GameScreen2.cursor.rankExp = in.readInt();
         GameScreen2.cursor.expInRank = in.readInt();
         GameScreen2.cursor.damageStats[0] = in.readShort();
         GameScreen2.cursor.damageStats[1] = in.readShort();
         GameScreen2.cursor.attackBonus = in.readShort();
         GameScreen2.cursor.defenceBonus = in.readShort();
         GameScreen2.cursor.lifeBonus = in.readShort();
         GameScreen2.cursor.magicBonus = in.readShort();

         for(i = 0; i < 4; ++i) {
            GameScreen2.cursor.slotIndices[i] = in.readShort();
         }

         GameScreen2.cursor.itemCount = in.readByte();

         for(i = 0; i < GameScreen2.cursor.itemCount; ++i) {
            GameScreen2.cursor.addItemQuiet(in.readByte());
         }

         GameScreen2.cursor.effectCount = in.readByte();
         // Only the effect id and column 3 are saved; columns 1 and 2 are restored from
         // GameTables.effectStats for that id.
         GameScreen2.cursor.effects = new short[GameScreen2.cursor.effectCount][4];

         int k;
         for(k = 0; k < GameScreen2.cursor.effectCount; ++k) {
            GameScreen2.cursor.effects[k][0] = in.readByte();
            GameScreen2.cursor.effects[k][3] = in.readByte();
            GameScreen2.cursor.effects[k][1] = GameTables.effectStats[GameScreen2.cursor.effects[k][0]][0];
            GameScreen2.cursor.effects[k][2] = GameTables.effectStats[GameScreen2.cursor.effects[k][0]][1];
         }

         // Four inventory buckets, each a short count followed by that many pairs of shorts.
         for(i = 0; i < 4; ++i) {
            Vector bucket = new Vector();
            short count = in.readShort();

            for(k = 0; k < count; ++k) {
               short[] entry;
               (entry = new short[2])[0] = in.readShort();
               entry[1] = in.readShort();
               bucket.addElement(entry);
            }

            GameScreen2.cursor.inventoryBuckets[i] = bucket;
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Confirm overwrites the selected slot, shows the result message and reloads the summaries so
    * the list shows the new id; -7 goes back to the tab menu without saving.
    */
   private void handleSaveKey(int key) {
      switch (key) {
         case -7:
            this.state = 6;
            return;
         case -6:
         case 53:
            this.saveGame(this.saveSlot);
            this.showMessage(GameStrings.saveRecordOkText, 10, 16777215, 0);
            this.loadRecords();
            return;
         case -2:
            ++this.saveSlot;
            if (this.saveSlot > 2) {
               this.saveSlot = 0;
            }
            break;
         case -1:
            --this.saveSlot;
            if (this.saveSlot < 0) {
               this.saveSlot = 2;
            }
      }

   }

   /**
    * Writes each GameScreen2.enabledFlags value as a one-byte boolean into record 1 of the options
    * store, adding the record when the store is empty. Exceptions are printed and dropped.
    */
   public final void saveOptions() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         for(int i = 0; i < GameScreen2.enabledFlags.length; ++i) {
            out.writeBoolean(GameScreen2.enabledFlags[i]);
         }

         byte[] data = bytes.toByteArray();
         out.close();
         bytes.close();
         RecordStore store;
         if ((store = RecordStore.openRecordStore(this.recordStoreName, true)).getNumRecords() <= 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads the flags back from record 1 in the same order; when the store is empty the flags keep
    * their current values. The store is closed before the bytes are parsed.
    */
   private void loadOptions() {
      try {
         RecordStore store;
         if ((store = RecordStore.openRecordStore(this.recordStoreName, true)).getNumRecords() > 0) {
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);

            for(int i = 0; i < GameScreen2.enabledFlags.length; ++i) {
               GameScreen2.enabledFlags[i] = in.readBoolean();
            }

            in.close();
            bytes.close();
            System.gc();
         } else {
            store.closeRecordStore();
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Writes one slot in this order: level index, save id plus one, stage, position and facing,
    * life and magic, script flags, base stats, speeds, rank and experience, damage and bonus
    * values, the four slot indices, items, effects and the four inventory buckets. Loop counts
    * come from GameScreen2.cursor while item kinds and effects are read from hero. The slot record
    * is written, then counter record 4; a failure in that last block ends the method quietly.
    */
   private void saveGame(int slot) {
      byte[] data = null;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      try {
         out.writeByte(GameScreen2.level.levelIndex);
         // Example: with saveCounter 5 the slot shows id 5, the record holds 6 and saveCounter
         // becomes 6, which is then written to record 4.
         this.slotSaveIds[slot] = this.saveCounter;
         out.writeInt(++this.saveCounter);
         out.writeByte(GameScreen2.stage);
         out.writeShort(GameScreen2.cursor.tileIndex);
         out.writeByte(GameScreen2.cursor.facing2);
         out.writeShort(GameScreen2.cursor.life);
         out.writeShort(GameScreen2.cursor.magic);
         out.writeShort(GameScreen2.cursor.maxLife);
         out.writeShort(GameScreen2.cursor.maxMagic);

         int i;
         for(i = 0; i < GameScreen2.scripts.flags.length; ++i) {
            out.writeByte(GameScreen2.scripts.getFlag(i));
         }

         for(i = 0; i < 3; ++i) {
            out.writeInt(GameScreen2.cursor.baseStats[i]);
         }

         out.writeShort(GameScreen2.cursor.moveSpeed);
         out.writeShort(GameScreen2.cursor.speed);
         out.writeByte(GameScreen2.cursor.rank);
         out.writeInt(GameScreen2.cursor.experience);
         out.writeInt(GameScreen2.cursor.rankStartExp);
         out.writeInt(GameScreen2.cursor.rankExp);
         out.writeInt(GameScreen2.cursor.expInRank);
         out.writeShort(GameScreen2.cursor.damageStats[0]);
         out.writeShort(GameScreen2.cursor.damageStats[1]);
         out.writeShort(GameScreen2.cursor.attackBonus);
         out.writeShort(GameScreen2.cursor.defenceBonus);
         out.writeShort(GameScreen2.cursor.lifeBonus);
         out.writeShort(GameScreen2.cursor.magicBonus);

         for(i = 0; i < 4; ++i) {
            out.writeShort(GameScreen2.cursor.slotIndices[i]);
         }

         out.writeByte(GameScreen2.cursor.itemCount);

         for(i = 0; i < GameScreen2.cursor.itemCount; ++i) {
            out.writeByte(this.hero.getItem(i).kind);
         }

         out.writeByte(GameScreen2.cursor.effectCount);

         for(i = 0; i < GameScreen2.cursor.effectCount; ++i) {
            out.writeByte(this.hero.effects[i][0]);
            // Only the effect id and column 3 are stored; loadSlot restores the other columns from
            // effectStats.
            out.writeByte(this.hero.effects[i][3]);
         }

         System.out.println(GameStrings.okDebugText);

         for(i = 0; i < 4; ++i) {
            Vector bucket;
            if ((bucket = this.hero.inventoryBuckets[i]) == null) {
               System.out.println(GameStrings.debugText);
            }

            short count = (short)bucket.size();
            out.writeShort(count);

            for(int k = 0; k < count; ++k) {
               short[] entry = (short[])bucket.elementAt(k);
               out.writeShort(entry[0]);
               out.writeShort(entry[1]);
            }
         }

         data = bytes.toByteArray();
         out.close();
         bytes.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      ByteArrayOutputStream counterBytes = new ByteArrayOutputStream();
      DataOutputStream counterOut = new DataOutputStream(counterBytes);
      RecordStore store;
      byte[] counter;
      try {
         counterOut.writeInt(this.saveCounter);
         counter = counterBytes.toByteArray();
         counterBytes.close();
         counterOut.close();
         (store = RecordStore.openRecordStore(GameTables.saveStoreName, true)).setRecord(slot + 1, data, 0, data.length);
         store.setRecord(4, counter, 0, counter.length);
         store.closeRecordStore();
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Draws the main menu from images 0 to 3, an animated strip, and a 16-pixel-tall label cut from
    * image 2 at y selectedOption * 16. Confirm acts on options 0 to 5; -4 and -3 cycle them with
    * wrap-around.
    */
   private void updateMainMenu() {
      // The modulo brings frame back to 0 before it could overflow to a negative value, which
      // would break the image index below.
      this.frame = (this.frame + 1) % Integer.MAX_VALUE;
      canvas.drawImageClipped(0, 0, 240, 320, 0, 0, canvas.images[0]);
      canvas.drawImageClipped(25, 28, 197, 74, 0, 0, canvas.images[1]);
      // frame % 6 / 2 runs 0, 0, 1, 1, 2, 2, so images 4, 5 and 6 each show for two frames.
      canvas.drawImageClipped(0, 280, 240, 40, 0, 0, canvas.images[this.frame % 6 / 2 + 4]);
      canvas.drawImageClipped(52, 236, 139, 28, 0, 0, canvas.images[3]);
      canvas.drawImageClipped(92, 242, 61, 16, 0, this.selectedOption * 16, canvas.images[2]);
      switch (this.takeKey()) {
         case -6:
         case 53:
            switch (this.selectedOption) {
               case 0:
                  // New game: restore option flags, clear script flags, create a fresh unit on
                  // level 0 at tile 230 facing 3, set stage 0, then go to the map screen.
                  this.loadOptions();
                  GameScreen2.scripts.clearFlags();
                  GameScreen2.cursor = new PlayerUnit();
                  canvas.mapScreen.loadLevel(0);
                  GameScreen2.cursor.placeAt((short)230, (byte)3);
                  GameScreen2.setStage((byte)0);
                  canvas.screenManager.play(this, canvas.mapScreen, (byte)0);
                  return;
               case 1:
                  // Load: refresh slot summaries and open the load list with the cursor on slot 0.
                  this.slotIndex = 0;
                  this.loadRecords();
                  this.state = 5;
                  return;
               case 2:
                  this.state = 3;
                  return;
               case 3:
                  this.state = 4;
                  return;
               case 4:
                  BaseScreen.toggleMusic();
                  return;
               case 5:
                  quitGame();
                  return;
               default:
                  return;
            }
         case -4:
            ++this.selectedOption;
            if (this.selectedOption >= 6) {
               this.selectedOption = 0;
            }
            break;
         case -3:
            --this.selectedOption;
            if (this.selectedOption < 0) {
               this.selectedOption = 5;
               return;
            }
      }

   }

   /**
    * Enters the tab menu (state 6) for hero. nextState and mode are kept for leaveScreen; mode 0
    * takes its tabs from battleMenuTabs and mode 1 from mapMenuTabs, each tab kind going into
    * column 0 of gridCells, which drawList and handleMenuKey switch on. The first tab is selected
    * and the image list replaced with the menu images.
    */
   public final void open(byte nextState, byte mode, PlayerUnit data) {
      this.state = 6;
      this.nextState = nextState;
      this.menuMode = mode;
      this.hero = data;
      int i;
      switch (this.menuMode) {
         case 0:
            this.gridCells = new byte[GameTables.battleMenuTabs.length][2];

            for(i = 0; i < this.gridCells.length; ++i) {
               this.gridCells[i][0] = GameTables.battleMenuTabs[i];
            }
            break;
         case 1:
            this.gridCells = new byte[GameTables.mapMenuTabs.length][2];

            for(i = 0; i < this.gridCells.length; ++i) {
               this.gridCells[i][0] = GameTables.mapMenuTabs[i];
            }
      }

      this.lastRow = 0;
      this.selectRow(0);
      this.menuItems.removeAllElements();
      this.menuItems.addElement(GameStrings.imageNumber2);
      this.menuItems.addElement(GameStrings.imageUiTitle);
      this.menuItems.addElement(GameStrings.imageS2b);
      this.menuItems.addElement(GameStrings.imageHeroTitle);
      this.menuItems.addElement(GameStrings.imageHead3);
      this.menuItems.addElement(GameStrings.imageArrow2);
      this.menuItems.addElement(GameStrings.imageEquip);
   }
}
