/*
 * Shows queued messages one wrapped line at a time in a bar along the bottom of the screen, and
 * separately draws a full-screen prompt whose text scrolls. enqueue writes into a ring buffer and,
 * when nothing is showing, pulls the message into currentText. draw is called each frame: it skips
 * revealedLines wrapped lines, draws the next one, and once the text runs out it clears the state
 * and pulls the next queued message. handleKey moves revealedLines forward or back, and in auto
 * mode ticks also advance it. The static busy flag is shared by all instances and marks that a
 * message is on screen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox {
  private GameCanvas host;
  public Font font;
  public int width;
  public int height;
  public int charWidth;
  public int lineHeight;
  public boolean fastScroll;
  public boolean altLayout;
  public static boolean busy = false;
  public int queueSize;
  public String[] messages;
  public int[] icons;
  public boolean[] autoAdvanceFlags;
  public int queueTail = 0;
  public int queueHead = 0;
  public boolean autoAdvance = false;
  public int tickCount = 0;
  public String currentText = GameStrings.emptyText47;
  public int revealedLines;
  public int currentIcon;
  private final byte[] padding = {
    1, 6, 6
  };
  private int boxTop;
  private int boxWidth;
  private int boxHeight;
  private int charsPerLine;
  private final int layoutVariant;
  public int scrollLines = 0;
  public int scrollOffset = 0;
  private int choiceCharsPerLine;

  public DialogBox(GameCanvas host) {
    this.host = host;
    this.fastScroll = false;
    this.altLayout = false;
    this.width = 240;
    this.height = 320;
    this.font = GameTables.labelFont;
    this.charWidth = GameTables.labelFont.charWidth('a');
    this.lineHeight = GameTables.labelFont.getHeight();
    if (this.charWidth <= 0) {
      this.charWidth = 17;
    }
    if (this.lineHeight <= 0) {
      this.lineHeight = 20;
    }
    busy = false;
    // With lineHeight 20 the bar is 20 + 2 * 6 = 32 pixels tall, and its top sits at 320 - 32 - 1
    // = 287.
    this.boxTop = this.height - (this.lineHeight * 1 + 0 * this.padding[0] + 2 * this.padding[2]) - 1;
    this.boxWidth = this.width - 0;
    this.boxHeight = 1 * this.lineHeight + 0 * this.padding[0] + 2 * this.padding[2];
    // This is the wrapped line length in characters; for example, a char width of 17 gives (240 -
    // 12) / 17 = 13.
    this.charsPerLine = (this.boxWidth - 2 * this.padding[1]) / this.charWidth;
    this.layoutVariant = this.altLayout ? 0 : 1;
    this.choiceCharsPerLine = (this.width - 40) / this.charWidth;
    this.queueSize = 20;
    this.messages = new String[this.queueSize];
    this.icons = new int[this.queueSize];
    this.autoAdvanceFlags = new boolean[this.queueSize];
    this.reset();
  }

  private void reset() {
    this.queueHead = 0;
    this.queueTail = 0;
  }

  private boolean isEmpty() {
    if (this.queueTail == this.queueHead) {
      return true;
    }
    return false;
  }

  private boolean showNext() {
    if (this.isEmpty()) {
      return false;
    }
    this.currentText    = this.messages[this.queueHead];
    this.currentIcon    = this.icons[this.queueHead];
    this.autoAdvance    = this.autoAdvanceFlags[this.queueHead];
    busy = true;
    this.revealedLines  = 0;
    this.tickCount  = 0;
    this.queueHead      = (this.queueHead + 1) % this.queueSize;
    return true;
  }

  // Adds a message to the ring buffer; returns false when the buffer is full.
  public final boolean enqueue(String text, int icon, boolean auto) {
    // One slot always stays empty so that head == tail can mean empty, so at most queueSize - 1,
    // here 19, messages can wait.
    if (((this.queueTail + 1) % this.queueSize) == this.queueHead) {
      return false;
    }
    this.messages[this.queueTail]           = text;
    this.icons[this.queueTail]              = icon;
    this.autoAdvanceFlags[this.queueTail]   = auto;
    this.queueTail = (this.queueTail + 1) % this.queueSize;
    if (!busy) {
      this.showNext();
    }
    return true;
  }

  public final void handleKey(int keyCode) {
    if (this.autoAdvance) {
      // In auto mode every call counts a tick, and a line is revealed on each tenth tick or on key
      // -2 or 53. draw also counts ticks, so the reveal rate depends on both.
      if (++this.tickCount % 10 == 0 || keyCode == -2 || keyCode == 53) {
        this.revealedLines++;
        return;
      }
    } else {
      switch (keyCode) {
        case -2:
        case 53:
          this.revealedLines++;
          return;
        case -1:
          // Key -1 steps back one line but never below zero.
          if (this.revealedLines > 0) {
            this.revealedLines--;
            return;
          }
          return;
      }
      return;
    }
  }

  public final void draw(Graphics g, Image iconSheet, GameCanvas canvas) {
    if (busy && this.autoAdvance && ++this.tickCount % 10 == 0) {
      this.revealedLines++;
    }
    g.setClip(0, 0, this.width, this.height);
    switch (this.layoutVariant) {
      case 0:
        this.drawBox(g, 0, this.boxTop, this.boxWidth, this.boxHeight, 16033036, true);
        this.drawBox(g, 3, this.boxTop + 2, this.boxWidth - 6, this.boxHeight - 4, 3677961, true);
        break;
      case 1:
        this.drawBox(g, 0, this.boxTop, this.boxWidth, this.boxHeight, 16033036, true);
        this.drawBox(g, 3, this.boxTop + 2, this.boxWidth - 6, this.boxHeight - 4, 3677961, true);
        break;
    }
    if (this.currentIcon >= 0 && iconSheet != null) {
      if (this.currentIcon < 3) {
        canvas.drawSprite(0, this.boxTop - iconSheet.getHeight(), this.currentIcon, true, iconSheet);
      } else {
        canvas.drawSprite(canvas.width - 0 - 56, this.boxTop - iconSheet.getHeight(), this.currentIcon, false, iconSheet);
      }
    }
    int lines = 0;
    int lineChars = 0;
    int index;
    // Stops at the first character of wrapped line number revealedLines, counting a break at each
    // newline or after charsPerLine characters. For example, with 13 per line and revealedLines 1,
    // index ends at 13.
    for (index = 0; index < this.currentText.length() && lines / 1 < this.revealedLines; index++) {
      lineChars++;
      if (lineChars >= this.charsPerLine || this.currentText.charAt(index) == '\n') {
        lines++;
        lineChars = 0;
      }
    }
    // While text remains, one line starting at index is drawn. Otherwise every line has been
    // shown, and the code falls through to reset the box and load the next message.
    if (index < this.currentText.length()) {
      switch (this.layoutVariant) {
        case 0:
          this.drawText(g, this.currentText, 0 + this.padding[1], this.boxTop + this.padding[2], index, 1, this.charsPerLine, 16777215);
          return;
        case 1:
          this.drawText(g, this.currentText, 0 + this.padding[1], (this.height - 32 + 16) - this.lineHeight / 2, index, 1, this.charsPerLine, 16777215);
          return;
      }
      return;
    }
    this.revealedLines = 0;
    this.currentText = GameStrings.emptyText48;
    this.autoAdvance = false;
    this.tickCount = 0;
    busy = false;
    if (!this.isEmpty()) {
      this.showNext();
    }
  }

  private boolean drawText(Graphics g, String text, int x, int y, int startIndex, int maxLines, int lineLength, int color) {
    g.setFont(this.font);
    g.setColor(color);
    String line = GameStrings.emptyText49;
    int lineCount = 0;
    int col = 0;
    while (startIndex < text.length() && lineCount < maxLines) {
      // Newline and '&' count toward the column but are never drawn; after a '&' the column count
      // restarts without ending the line.
      if (text.charAt(startIndex) != '\n' && text.charAt(startIndex) != '&') {
        line = new StringBuffer(String.valueOf(line)).append(text.charAt(startIndex)).toString();
      }
      col++;
      // A line is flushed when it is full, at a newline, or at the last character, so the tail of
      // the text is not lost.
      if (col >= lineLength || text.charAt(startIndex) == '\n' || startIndex >= text.length() - 1) {
        g.drawString(line, x, y + lineCount * (this.padding[0] + this.lineHeight), 0);
        lineCount++;
        col = 0;
        line = GameStrings.emptyText50;
      }
      if (text.charAt(startIndex) == '&') {
        col = 0;
      }
      startIndex++;
    }
    // Returns true only when the whole text was consumed and the position below the last drawn
    // line is still above y 0, meaning the text has scrolled fully off the top; drawPrompt uses
    // this to restart the scroll.
    if (startIndex == text.length() && y + lineCount * (this.padding[0] + this.lineHeight) < 0) {
      return true;
    }
    return false;
  }

  /**
   * Draws a framed full-screen panel whose body text crawls upward by one or two pixels per call.
   * It returns 1 or -1 when a confirming key arrives and the matching footer label has text, and 0
   * otherwise.
   */
  public final byte drawPrompt(Graphics g, String text, String title, int action, String footerLeft, String footerRight) {
    int lines = 0;
    int col = 0;
    int index = 0;
    this.drawBox(g, 0, 0, this.width, this.height, 4473924, true);
    this.drawBox(g, 2, 30, this.width - 4, (this.height - 30) - 30, 8404992, true);
    g.setClip(20, 33, this.width - 40, ((this.height - 30) - 30) - 6);
    while (index < text.length() && lines / 1000 < this.scrollLines) {
      if (text.charAt(index) == '&') {
        col = 0;
      }
      col++;
      if (col >= this.choiceCharsPerLine || text.charAt(index) == '\n') {
        lines++;
        col = 0;
      }
      index++;
    }
    // Text starts at the bottom of the body area and moves up by scrollOffset; for example, height
    // 320 and scrollOffset 100 put the first line at y 190.
    if (index < text.length() && this.drawText(g, text, 20, (this.height - 30) - this.scrollOffset, index, 1000, this.choiceCharsPerLine, 16776960)) {
      this.scrollOffset = 0;
    }
    if (this.fastScroll) {
      this.scrollOffset += 2;
    } else {
      this.scrollOffset++;
    }
    g.setClip(0, 0, this.width, this.height);
    this.drawBox(g, 2, 3, this.width - 4, 24, 8404992, true);
    this.drawBox(g, 2, (this.height - 30) + 3, this.width - 4, 24, 8404992, true);
    this.host.drawFooterTinted(footerLeft, footerRight, 16776960);
    g.setColor(16776960);
    g.drawString(title, this.width >> 1, 5, 17);
    switch (action) {
      // Key -7 clears the scroll so the next prompt starts from the bottom, and it confirms only
      // when footerRight has text.
      case -7:
        this.scrollLines = 0;
        this.scrollOffset = 0;
        if (footerRight.length() > 0) {
          return 1;
        }
        return 0;
      case -6:
      case 53:
        if (footerLeft.length() > 0) {
          return -1;
        }
        return 0;
      case -2:
        this.scrollOffset += 20;
        return 0;
      // Key -1 rewinds 40 pixels, clamped at 0, while key -2 above jumps 20 pixels forward.
      case -1:
        if (this.scrollOffset > 0) {
          this.scrollOffset -= 40;
          if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
          }
        }
        return 0;
      default:
        return 0;
    }
  }

  /**
   * Fills the rectangle and draws a one-pixel outline. When framed, a second colour adds 4-pixel
   * tick marks along both edges at each corner.
   */
  public final void drawBox(Graphics g, int x, int y, int w, int h, int color, boolean framed) {
    g.setClip(0, 0, this.width, this.height);
    g.setColor(color);
    g.fillRect(x, y, w, h);
    if (framed) {
      g.setColor(3806731);
      g.drawRect(x, y, w - 1, h - 1);
      g.setColor(16766579);
      g.drawLine(x, y, x + 4, y);
      g.drawLine(x, y, x, y + 4);
      g.drawLine(x, y + h - 1, x + 4, (y + h) - 1);
      g.drawLine(x, y + h - 1, x, ((y + h) - 4) - 1);
      g.drawLine((x + w) - 1, y, ((x + w) - 4) - 1, y);
      g.drawLine((x + w) - 1, y, (x + w) - 1, y + 4);
      g.drawLine((x + w) - 1, (y + h) - 1, ((x + w) - 4) - 1, (y + h) - 1);
      g.drawLine((x + w) - 1, (y + h) - 1, (x + w) - 1, ((y + h) - 4) - 1);
      return;
    }
    g.setColor(0);
    g.drawRect(x, y, w - 1, h - 1);
  }
}
