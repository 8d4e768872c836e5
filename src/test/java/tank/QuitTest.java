package tank;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quitting ends the MIDlet, so it runs in a JVM of its own. */
public class QuitTest extends Emulator {

  @Test
  public void quitFromTheMenuEndsTheMidlet() {
    press(UP);
    access().keyPressed(SELECT);
    waitUntil("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof PirateMIDlet));
    assertNull(BeerThrowCanvas.playerCannon);
  }
}
