/**
 * Acts as a loading screen between two screens. play records the source and destination, installs
 * this scene as the current screen and mutes music. Each update then loads one image named in the
 * destination's menuItems and draws a progress bar; once all are loaded, finish hands the canvas
 * to the destination and restores sound. The first update after play only repaints the previous
 * screen, and with animation off all images load in a single update.
 */
public final class TextScene extends BaseScreen {
  public int width;
  public int height;
  public BaseScreen previous;
  public BaseScreen next;
  public int lineCount;
  public boolean animated = true;
  private boolean savedNested = false;

  public TextScene() {
    this.messageText = new StringBuffer();
  }

  public final void setCanvas(GameCanvas canvas) {
    BaseScreen.canvas = canvas;
    BaseScreen.graphics = canvas.graphics;
    BaseScreen.menu = canvas.painter;
    this.width = canvas.width;
    this.height = canvas.height;
  }

  public final boolean play(BaseScreen from, BaseScreen to) {
    return play(from, to, true);
  }

  public final boolean play(BaseScreen from, BaseScreen to, byte state) {
    return play(from, to, state, true);
  }

  public final boolean play(BaseScreen from, BaseScreen to, boolean animate) {
    return play(from, to, (byte) -10, animate);
  }

  // A state of -10 leaves the target screen's state unchanged.
  public final boolean play(BaseScreen from, BaseScreen to, byte state, boolean animate) {
    if (to == null) {
      return false;
    }
    this.previous = from;
    this.next     = to;
    if (state != -10) {
      this.next.state = state;
    }
    this.animated = animate;
    BaseScreen.canvas.currentScreen = this;
    // Starting at -1 spends one update repainting the old screen before any loading begins.
    this.frame = -1;
    this.lineCount = to.menuItems.size();
    BaseScreen.canvas.resetEffects();
    // The sound flag is saved so finish can restore it and resume music only if it was on.
    this.savedNested = BaseScreen.soundOn;
    if (BaseScreen.soundOn) {
      BaseScreen.soundOn = false;
      BaseScreen.pauseMusic();
    }
    return true;
  }

  private boolean showNextEntry() {
    if (this.frame < this.lineCount) {
      // frame doubles as the index of the next entry to load, and each entry is a name passed to
      // loadImage.
      BaseScreen.canvas.loadImage((String) this.next.menuItems.elementAt(this.frame));
      this.frame++;
      return true;
    }
    return false;
  }

  public final void update() {
    if (this.frame < 0) {
      this.frame++;
      if (this.previous != null) {
        this.previous.paint();
      }
      if (this.lineCount <= 0) {
        this.finish();
      }
      return;
    }
    if (!this.animated) {
      for (int i = 0; i < this.lineCount; i++) {
        this.showNextEntry();
      }
      this.finish();
      return;
    }
    this.drawProgress(this.frame, this.lineCount);
    if (!this.showNextEntry()) {
      this.finish();
    }
  }

  public final void paint() {
  }

  public final void onKey(int keyCode) {
  }

  public final void onKeyRelease(int keyCode) {
  }

  private void drawProgress(int done, int total) {
    boolean drawn = true;
    BaseScreen.graphics.setColor(0);
    BaseScreen.graphics.fillRect(0, 0, this.width, this.height);
    // The map screen may draw its own overlay and is told whether it is the destination. The plain
    // bar is drawn only when it returns false or there is no map screen.
    if (BaseScreen.canvas.mapScreen != null) {
      if (this.next != null && this.next == BaseScreen.canvas.mapScreen) {
        drawn = BaseScreen.canvas.mapScreen.drawOverlay(done, total, true);
      } else {
        drawn = BaseScreen.canvas.mapScreen.drawOverlay(done, total, false);
      }
    }
    if (!drawn) {
      BaseScreen.graphics.setColor(10066329);
      BaseScreen.graphics.setFont(GameTables.labelFont);
      BaseScreen.graphics.drawString(GameStrings.loadingText, (this.width / 5) + 2, (this.height / 4) * 3, 36);
      BaseScreen.graphics.setColor(10066329);
      BaseScreen.graphics.drawRect(this.width / 5, ((this.height / 4) * 3) + 4, (this.width * 3) / 5, 5);
      BaseScreen.graphics.setColor(6710886);
      // The fill width scales with progress; for example, width 240 gives a 144-pixel bar, and at
      // 2 of 4 a fill of (141 * 2) / 4 = 70 pixels.
      BaseScreen.graphics.fillRect((this.width / 5) + 2, ((((this.height / 4) * 3) + 4) + 2), (((((this.width * 3) / 5) - 3) * done) / total), 2);
    }
  }

  private void finish() {
    if (this.next != null) {
      this.next.setCanvas(BaseScreen.canvas);
      BaseScreen.canvas.currentScreen = this.next;
      BaseScreen.soundOn = this.savedNested;
      if (this.savedNested) {
        BaseScreen.resumeMusic();
      }
    }
  }
}
