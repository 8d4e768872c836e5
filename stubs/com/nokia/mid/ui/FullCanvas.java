/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It hands on to
 * MIDP's full screen mode, so the canvas takes the whole screen and the soft keys reach
 * keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
