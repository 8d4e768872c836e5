/*
 * Holds one boat's position, firing angle and variant, draws its hull and overlay images, and
 * steps the shell it fires. The variant picks both the hull image and the shell direction:
 * FLAG_ONE steps forward and FLAG_ZERO steps backward. The bullet field is static, so every Cannon
 * shares one shell, and constructing any Cannon clears it.
 */
package tank;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Cannon implements GameConstants {

  public int x;
  public int y;
  public int hits;
  private int variant;
  public int angle;

  private static Image boatImage1;
  private static Image boatImage2;
  private static Image boatOverImage1;
  private static Image boatOverImage2;
  static Bullet bullet;
  /**
   * Number of steps the current bullet has taken.
   */
  private int shotCount;
  private boolean fired;

  public Cannon(int i) {
    variant = i;
    hits = FLAG_ZERO;

    bullet = null;
    try {
      boatImage1 = Image.createImage("/pic/boat-1a.png");
      boatOverImage1 = Image.createImage("/pic/boat-1b-over.png");
      boatImage2 = Image.createImage("/pic/boat-2b.png");
      boatOverImage2 = Image.createImage("/pic/boat-2b-over.png");
    } catch (IOException e) {
      System.out.println("Can't Create canon Image!");
    }
  }

  public void resetAngle() {
    // The starting angle; angle is 0 until this is called.
    angle = 40;
  }

  public int getAngle() {
    return angle;
  }

  /**
   * The first call creates the bullet at (x, GROUND_Y) and restarts the step count, so the first
   * step uses i=1. Variant FLAG_ONE moves forward and variant FLAG_ZERO moves backward.
   */
  public void updateBullet(int speedX, int speedY, int vent) {
    if (bullet == null) {
      bullet = new Bullet(speedX, speedY, angle, x, GROUND_Y);
      shotCount = 0;
    }
    shotCount++;
    // A variant other than FLAG_ONE or FLAG_ZERO still counts the step but never moves the bullet.
    if ((variant == FLAG_ONE) && (bullet != null)) {
      bullet.stepForward(shotCount, vent);
    } else if ((variant == FLAG_ZERO) && (bullet != null)) {
      bullet.stepBackward(shotCount, vent);
    }
  }

  public int getX() {
    return x;
  }

  public boolean adjustAngle(int operation) {
    System.out.print("angle ==  ");
    System.out.print(angle);
    // Operation 3 raises the angle and 4 lowers it by ANGLE_STEP. The range check runs before the
    // change, so from 40 the angle stays on multiples of 10 within 0..90: 80 rises to 90, and
    // after that raises return false.
    if (((angle >= 0) && (angle < 90)) && (operation == 3)) {
      angle += ANGLE_STEP;
      return true;
    } else if (((angle > 0) && (angle <= 90)) && (operation == 4)) {
      angle -= ANGLE_STEP;
      return true;
    }
    return false;
  }

  public void setX(int startX) {
    x = startX;
    // y is also pinned to the ground line, which the draw methods use as the hull's bottom edge.
    y = GROUND_Y;
  }

  public int getVariant() {
    return variant;
  }

  /**
   * FLAG_ONE moves left and FLAG_ZERO moves right by speed, with no bounds; any other value
   * returns false without moving.
   */
  public boolean moveX(int direct, int speed) {
    if (direct == FLAG_ONE) {
      x -= speed;
      return true;
    } else if (direct == FLAG_ZERO) {
      x += speed;
      return true;
    }
    return false;
  }

  /**
   * Draws the first overlay image whatever the variant is; drawOverlayAlt draws the second.
   */
  public void drawOverlay(Graphics g, int xOffset) {
    g.drawImage(boatOverImage1, x + xOffset, y, Graphics.BOTTOM | Graphics.HCENTER);
  }

  public void drawOverlayAlt(Graphics g, int xOffset) {
    g.drawImage(boatOverImage2, x + xOffset, y, Graphics.BOTTOM | Graphics.HCENTER);
  }

  public void drawBoat(Graphics g, int xOffset) {
    if (variant == FLAG_ONE) {
      g.drawImage(boatImage1, x + xOffset, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
    if (variant == FLAG_ZERO) {
      g.drawImage(boatImage2, x + xOffset, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
  }
}
