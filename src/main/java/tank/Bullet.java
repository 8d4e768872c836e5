/*
 * Moves one shell along an integer parabola and draws it or one of three bomb frames. The caller
 * creates it on the ground line and then calls stepForward or stepBackward once per step, with a
 * counter that starts at 1. Each step recomputes the velocities from that counter, the base
 * velocities and vent, then adds them to x and y. The images are static, so all bullets share
 * them.
 */
package tank;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet implements GameConstants {

  public int x;
  public int y;
  /**
   * Per-step velocities, rebuilt from scratch on every step rather than accumulated.
   */
  private int velocityX;
  private int velocityY;
  public int angle;
  public int baseVelocityX;
  public int baseVelocityY;
  public static Image bulletImage;
  public static Image bombImage1;
  public static Image bombImage2;
  public static Image bombImage3;

  public Bullet(int vx, int vy, int cannonAngle, int gunX, int gunY) {

    baseVelocityX = vx;
    baseVelocityY = vy;
    angle = cannonAngle;
    x = gunX;
    y = gunY;
    // Each construction reloads the shared images; if a load fails, that image and the later ones
    // keep their earlier values.
    try {
      bulletImage = Image.createImage("/pic/bullet-b.png");
      bombImage1 = Image.createImage("/pic/bomb1a.png");
      bombImage2 = Image.createImage("/pic/bomb2a.png");
      bombImage3 = Image.createImage("/pic/bomb3a.png");
    } catch (IOException e) {
      System.out.println("Can't Create bullet Image!");
    }
  }

  public void stepForward(int i, int vent) {
    // The wind term is vent*(2i-1)/2/2 with integer division toward zero: vent=3 and i=2 give
    // 9/2=4, then 4/2=2.
    velocityX = (baseVelocityX + (vent * (2 * i - FLAG_ONE)) / STEP_TWO / STEP_TWO);
    // On odd steps a nonzero vent adds one more unit in its own direction, so at i=1 with vent=3
    // the shell still drifts by 1 even though 3/2/2 is 0.
    if ((i % STEP_TWO) == FLAG_ONE) {
      if (vent > FLAG_ZERO) {
        velocityX++;
      } else if (vent < FLAG_ZERO) {
        velocityX--;
      }
    }
    // This equals 2i-1 minus baseVelocityY, so after n steps y has moved n*n - n*baseVelocityY;
    // with baseVelocityY=8 the shell is back on its start line after 8 steps.
    velocityY = -baseVelocityY + ((2 * (2 * i - FLAG_ONE)) / STEP_TWO);
    x += velocityX;
    y += velocityY;

  }

  public void stepBackward(int i, int vent) {
    // Mirrors stepForward on x only; the vertical term is the same.
    velocityX = (-baseVelocityX - (vent * (2 * i - FLAG_ONE)) / STEP_TWO / STEP_TWO);
    if ((i % STEP_TWO) == FLAG_ONE) {
      if (vent > FLAG_ZERO) {
        velocityX--;
      } else if (vent < FLAG_ZERO) {
        velocityX++;
      }
    }
    velocityY = ((2 * (2 * i - FLAG_ONE)) / STEP_TWO) - baseVelocityY;

    x += velocityX;
    y += velocityY;

  }

  public int getY() {
    return y;
  }

  public int getX() {
    return x;
  }

  public void drawBullet(Graphics g, int xOffset) {
    if (y > GROUND_Y) {
      g.drawImage(bulletImage, x + xOffset, GROUND_Y, Graphics.BOTTOM | Graphics.RIGHT);
    } else {
      g.drawImage(bulletImage, x + xOffset, y, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  public void drawBomb1(Graphics g, int xOffset) {
    // Bomb frames always sit on GROUND_Y, whatever y is.
    g.drawImage(bombImage1, x + xOffset, GROUND_Y, Graphics.BOTTOM | Graphics.HCENTER);
  }

  public void drawBomb2(Graphics g, int xOffset) {

    g.drawImage(bombImage2, x + xOffset, GROUND_Y, Graphics.BOTTOM | Graphics.LEFT);
  }

  public void drawBomb3(Graphics g, int xOffset) {
    g.drawImage(bombImage3, x + xOffset, GROUND_Y, Graphics.BOTTOM | Graphics.LEFT);
  }
}
