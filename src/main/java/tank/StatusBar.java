/*
 * Draws one side of the heads-up display and holds an adjustable amount. Kind FLAG_ONE draws a mu
 * icon at the bottom left with "X level"; kind FLAG_ZERO draws a seaman icon at the bottom right
 * with "score X". The three drawStatus and three drawIcon variants differ only in which of three
 * frames they draw. Positions are fixed screen coordinates, and xOffset does not change them.
 */
package tank;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StatusBar implements GameConstants {

  private int kind;
  private int amount;
  private int y;
  /**
   * Starts at 6; nothing in this class changes it.
   */
  public int health;
  /**
   * Static and loaded per kind: building only a FLAG_ONE bar leaves the seaman images null, and
   * building only a FLAG_ZERO bar leaves the mu images null.
   */
  private static Image muImage1;
  private static Image muImage2;
  private static Image muImage3;
  private static Image seamanImage1;
  private static Image seamanImage2;
  private static Image seamanImage3;

  public StatusBar(int kind) {
    this.kind = kind;
    health = 6;
    try {
      if (kind == FLAG_ONE) {
        muImage1 = Image.createImage("/pic/mu1.png");
        muImage2 = Image.createImage("/pic/mu2.png");
        muImage3 = Image.createImage("/pic/mu3.png");
      } else if (kind == FLAG_ZERO) {
        seamanImage1 = Image.createImage("/pic/seaman1.png");
        seamanImage2 = Image.createImage("/pic/seaman2.png");
        seamanImage3 = Image.createImage("/pic/seaman3.png");
      }
    } catch (IOException e) {
      System.out.println("Can't Create backff Image!");
    }
  }

  public int getAmount() {
    return amount;
  }

  public int getY() {
    return y;
  }

  public void reset(int aa) {
    // Also pins y to the ground line; amount is 0 until the first reset.
    amount = aa;
    y = GROUND_Y;
  }

  public int getKind() {
    return kind;
  }

  public boolean adjustAmount(int upDown, int speed) {
    if (kind == FLAG_ONE) {
      // For kind FLAG_ONE the limits are checked before the step, so amount can pass them. At 98
      // with speed 5, a raise gives 103, and after that raises return false; lowering stops once
      // amount is 20 or below.
      if ((upDown == FLAG_ONE) && (amount > PLAYER_MIN_X)) {
        amount -= speed;
        return true;
      } else if ((upDown == FLAG_ZERO) && (amount < 100)) {
        amount += speed;
        return true;
      }
    }
    if (kind == FLAG_ZERO) {
      // Kind FLAG_ZERO has no limits; any other kind or direction returns false without a change.
      if (upDown == FLAG_ONE) {
        amount -= speed;
        return true;
      } else if (upDown == FLAG_ZERO) {
        amount += speed;
        return true;
      }
    }
    return false;
  }

  public void drawStatus(Graphics g, int xOffset, int level, int score) {

    if (kind == FLAG_ONE) {
      g.setColor(255, 255, 0);
      // Text is drawn in yellow; the icon's bottom edge sits at 183 and the text's bottom edge at
      // 167.
      g.drawImage(muImage1, 3, 183, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("X " + String.valueOf(level), 52, 167, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (kind == FLAG_ZERO) {
      g.setColor(255, 255, 0);
      g.drawImage(seamanImage1, 135, 183, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString(String.valueOf(score) + " X", 124, 167, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  public void drawStatusSecond(Graphics g, int xOffset, int level, int score) {

    if (kind == FLAG_ONE) {
      g.setColor(255, 255, 0);
      g.drawImage(muImage1, 3, 183, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("X " + String.valueOf(level), 52, 167, Graphics.BOTTOM | Graphics.LEFT);
    }
    // Same as drawStatus, except that kind FLAG_ZERO draws the second seaman frame; kind FLAG_ONE
    // always shows the first mu frame.
    if (kind == FLAG_ZERO) {
      g.setColor(255, 255, 0);
      g.drawImage(seamanImage2, 135, 183, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString(String.valueOf(score) + " X", 124, 167, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  public void drawStatusThird(Graphics g, int xOffset, int level, int score) {

    if (kind == FLAG_ONE) {
      g.setColor(255, 255, 0);
      g.drawImage(muImage1, 3, 183, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("X " + String.valueOf(level), 52, 167, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (kind == FLAG_ZERO) {
      g.setColor(255, 255, 0);
      g.drawImage(seamanImage3, 135, 183, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString(String.valueOf(score) + " X", 124, 167, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  /**
   * Draws the icon only, with no text and no color change; drawIconSecond and drawIconThird draw
   * frames 2 and 3 for either kind.
   */
  public void drawIcon(Graphics g, int xOffset) {

    if (kind == FLAG_ONE) {
      g.drawImage(muImage1, 3, 183, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (kind == FLAG_ZERO) {
      g.drawImage(seamanImage1, 135, 183, Graphics.BOTTOM | Graphics.LEFT);
    }
  }

  public void drawIconSecond(Graphics g, int xOffset) {

    if (kind == FLAG_ONE) {
      g.drawImage(muImage2, 3, 183, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (kind == FLAG_ZERO) {
      g.drawImage(seamanImage2, 135, 183, Graphics.BOTTOM | Graphics.LEFT);
    }
  }

  public void drawIconThird(Graphics g, int xOffset) {

    if (kind == FLAG_ONE) {
      g.drawImage(muImage3, 3, 183, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (kind == FLAG_ZERO) {
      g.drawImage(seamanImage3, 135, 183, Graphics.BOTTOM | Graphics.LEFT);
    }
  }
}
