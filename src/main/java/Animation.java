/*
 * Plays a spell or effect as a strip of clipped image frames from GameTables.animationFrames. Each
 * frame row holds the source position, the size and an x offset. Loading a kind fills in the
 * label, description, group, strength and cost from the tables. applyTo hands the kind to the
 * target's takeTurn and charges the attacker. draw is called once per tick; it advances frame
 * until the strip has looped magicLoops[kind] times and then sets finished.
 */
import javax.microedition.lcdui.Image;

public final class Animation {
  public byte kind;
  public String label;
  public String description;
  public byte group;
  public short strength;
  public short cost;
  public byte frame = 0;
  public boolean finished = false;
  /**
   * This counter is static, so every Animation shares it, and a reset in any instance restarts the
   * loop count for all of them.
   */
  private static short loopCount = 0;

  public Animation() {
  }

  public Animation(byte kind) {
    this.load(kind);
  }

  private void load(byte kind) {
    this.reset();
    this.kind  = kind;
    this.label = GameTables.magicLabels[kind][0];
    this.description = GameTables.magicLabels[kind][1];
    this.group = (byte) GameTables.magicStats[kind][0];
    this.strength = GameTables.magicStats[kind][1];
    this.cost = GameTables.magicStats[kind][2];
  }

  public final void applyTo(Fighter attacker, Fighter target) {
    this.reset();
    target.moveState  = attacker.moveState;
    target.actionType = this.kind;
    target.facing     = 2;
    target.takeTurn(attacker);
    // The cost is only charged when the attacker's moveState is 0.
    if (attacker.moveState == 0) {
      attacker.magic -= this.cost;
    }
  }

  private void reset() {
    loopCount = 0;
    this.finished = false;
    this.frame = 0;
  }

  public final void draw(GameCanvas canvas, int x, int y, Image img) {
    short[][] frames = GameTables.animationFrames[this.kind];
    switch (this.kind) {
      case 0:
        y = GameTables.screenLimits[1] - img.getHeight();
        break;
      case 1:
        y = GameTables.screenLimits[1] - img.getHeight();
        x = frames[this.frame][4];
        break;
      case 2:
        x = ((x - (frames[this.frame][2] >> 1)) + frames[this.frame][4]);
        y = GameTables.screenLimits[1] - frames[this.frame][3];
        break;
      case 3:
        // Slides in from off-screen toward (x, y) in equal steps. For example, frame width 20, x
        // 100 and four frames give x = -20 + 30 * frame, so -20, 10, 40 and 70.
        x = -frames[0][2] + ((x + frames[0][2]) / frames.length) * this.frame;
        y = -(frames[0][3] >> 1) + ((y + (frames[0][3] >> 1)) / frames.length) * this.frame;
        break;
    }
    canvas.drawImageClipped(
      x, y,
      frames[this.frame][2], frames[this.frame][3],
      frames[this.frame][0], frames[this.frame][1],
      img
    );
    this.frame++;
    if (this.frame >= frames.length) {
      loopCount++;
      this.frame = 0;
      if (loopCount >= GameTables.magicLoops[this.kind]) {
        this.finished = true;
      }
    }
  }
}
