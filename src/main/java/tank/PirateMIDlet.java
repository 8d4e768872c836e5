/*
 * Starts on the splash screen and builds the game canvas on a background thread started by
 * startLoading. showGame then displays the canvas and starts it, and destroyApp releases it.
 */
package tank;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PirateMIDlet extends MIDlet implements Runnable {

  private BeerThrowCanvas game;

  protected void startApp() {
    Display.getDisplay(this).setCurrent(new SplashCanvas(this));
  }

  public void run() {
    ensureGame();
  }

  /** 延迟创建游戏画面 */
  private synchronized void ensureGame() {
    if (game == null) {
      game = new BeerThrowCanvas(this);
    }
  }

  public void showGame() {
    ensureGame();
    Display.getDisplay(this).setCurrent(game);
    game.startGame();
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    if (game != null) {
      game.releaseResources();
    }
    // Cleared so that a later showGame builds a fresh canvas.
    game = null;
  }

  public void quit() {
    destroyApp(true);
    this.notifyDestroyed();
  }

  public void startLoading() {
    new Thread(this).start();
  }
}
