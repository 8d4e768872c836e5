/*
 * Shows three logo images in turn on a background thread, then hands over to the game once. Each
 * paint also asks the midlet to start loading, and the midlet's null check keeps canvas creation
 * to one.
 */
package tank;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {

  private final PirateMIDlet midlet;
  /** logo 画面*/
  private Image logo;
  private volatile boolean started = false;

  public SplashCanvas(PirateMIDlet midlet) {
    this.midlet = midlet;
    new Thread(this).start();
  }

  public void run() {
    for (int i = 0; i < 3; ++i) {
      try {
        // A missing logo leaves the previous one on screen.
        logo = Image.createImage("/logo_" + i + ".png");
      } catch (IOException ignore) {
      }
      repaint();
      synchronized (this) {
        try {
          // The first logo shows for 1 s and the next two for 2 s each, about 5 s in all.
          this.wait((i == 0) ? 1000 : 2000);
        } catch (InterruptedException ex) {
        }
      }
    }
    startGame();
  }

  public void paint(Graphics g) {
    int w = getWidth();
    int h = getHeight();

    g.setColor(0x04044E);
    g.fillRect(0, 0, w, h);

    if (logo != null) {
      g.drawImage(logo, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
    midlet.startLoading();
  }

  private synchronized void startGame() {
    if (!started) {
      started = true;
      midlet.showGame();
    }
  }
}
