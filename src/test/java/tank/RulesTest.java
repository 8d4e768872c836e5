/*
 * Checks the rule arithmetic the play tests depend on: hit distances, the computer's seeded speed
 * and angle, status bar bounds, bullet steps in wind, top-five insertion, multi-tap letters and
 * sound priority. Some tests run in the shared game; others construct StatusBar, Bullet and
 * SoundPlayer directly.
 */
package tank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules that the jobs rest on, in the running game. */
public class RulesTest extends Emulator {

  @Test
  public void hitWindows() {
    newGame();
    StatusBar player = BeerThrowCanvas.playerTarget;
    StatusBar computer = BeerThrowCanvas.enemyTarget;
    // from 40 at 10 degrees: power 40 lands at 313, 3 from the computer at 310
    shoot(10, 40);
    // Seeded right after firing, so the computer's next turn walks it to 253 as the following shot
    // assumes.
    BeerThrowCanvas.random.setSeed(1);
    waitUntil("the landing", () -> state() == COMPUTER_TURN);
    assertEquals(4, computer.health);
    assertEquals(6, player.health);
    // the computer walked to 253; power 35 lands at 278, 25 past it
    shoot(10, 35);
    BeerThrowCanvas.random.setSeed(1);
    waitUntil("the landing", () -> state() == COMPUTER_TURN);
    assertEquals(3, computer.health);
    // flat at power 5 lands at 45, on the player's own boat
    shoot(0, 5);
    BeerThrowCanvas.random.setSeed(1);
    waitUntil("the landing", () -> state() == COMPUTER_TURN);
    // A shell 5 from the player's own boat takes 2 from the player and leaves the computer
    // unharmed.
    assertEquals(4, player.health);
    assertEquals(3, computer.health);
    // seed 12 lands the computer's shell at 54, 14 from the player
    computerTurn(12);
    waitUntil("the computer's landing", () -> state() == PLAYER_TURN);
    // A shell 14 away costs one health point.
    assertEquals(3, player.health);
  }

  @Test
  public void computerSpeedSearchAndAngle() {
    newGame();
    // seed 1 takes eight draws to find a speed, a steep shot
    computerTurn(1);
    // These are read as the computer's turn begins, before its shell lands.
    assertEquals(10, num("enemyVelocity"));
    assertEquals(9, num("projectileRange"));
    assertEquals(0, num("windX"));
    assertEquals(60, num("enemyAngle"));
    waitUntil("the computer's landing", () -> state() == PLAYER_TURN);
    // seed 98 shoots against the wind, fast and flat
    computerTurn(98);
    assertEquals(25, num("enemyVelocity"));
    assertEquals(7, num("projectileRange"));
    assertEquals(-1, num("windX"));
    assertEquals(30, num("enemyAngle"));
  }

  @Test
  public void statusBarBounds() {
    StatusBar player = new StatusBar(1);
    player.reset(22);
    // The bounds are checked against the amount before each step, so 22 steps down to 17, 98 steps
    // up to 103, and the next step each way is refused; direction 2 is always refused here.
    assertTrue(player.adjustAmount(1, 5));
    assertEquals(17, player.getAmount());
    assertFalse(player.adjustAmount(1, 5));
    player.reset(98);
    assertTrue(player.adjustAmount(0, 5));
    assertFalse(player.adjustAmount(0, 5));
    assertEquals(103, player.getAmount());
    assertFalse(player.adjustAmount(2, 5));

    StatusBar computer = new StatusBar(0);
    computer.reset(10);
    // The computer's bar accepts these values, from -10 up to 490.
    assertTrue(computer.adjustAmount(1, 20));
    assertEquals(-10, computer.getAmount());
    assertTrue(computer.adjustAmount(0, 500));
    assertEquals(490, computer.getAmount());
  }

  @Test
  public void bulletStepsWithWind() {
    Bullet forward = new Bullet(5, 10, 0, 0, 130);
    // With wind 2 each step adds 6 to x, and with wind -2 it adds 4; y falls by 9 and then by 7.
    forward.stepForward(1, 2);
    assertEquals(6, forward.getX());
    assertEquals(121, forward.getY());
    forward.stepForward(2, 2);
    assertEquals(12, forward.getX());
    assertEquals(114, forward.getY());
    Bullet against = new Bullet(5, 10, 0, 0, 130);
    against.stepForward(1, -2);
    assertEquals(4, against.getX());
    against.stepForward(2, -2);
    assertEquals(8, against.getX());

    Bullet backward = new Bullet(5, 10, 0, 300, 130);
    // Backward steps take the same amounts off x, starting from 300.
    backward.stepBackward(1, 2);
    assertEquals(294, backward.getX());
    assertEquals(121, backward.getY());
    backward.stepBackward(2, -2);
    assertEquals(290, backward.getX());
  }

  @Test
  public void top5Insert() throws Exception {
    // The table is full and the new score of 30 ties row three, so it goes in at row four and the
    // old row five drops off.
    writeTable(new long[] {50, 40, 30, 20, 10}, new int[][] {{1, 1, 1}, {2, 2, 2}, {3, 3, 3}, {4, 4, 4}, {5, 5, 5}});
    set("keyDigits", new int[] {26, 25, 24});
    set("score", 30L);
    game.saveScore();
    assertEquals(3, num("newRecordIndex"));
    long[] kept = {50, 40, 30, 30, 20};
    for (int row = 0; row < 5; row++) {
      assertEquals(kept[row], read("BeerTop5", row + 1));
    }
    assertEquals("the tie goes below", 3, read("BeerTop5-1", 3));
    // The new letters go to record 4, and the old fourth row (4, 4, 4) moves to record 5.
    assertEquals(26, read("BeerTop5-1", 4));
    assertEquals(24, read("BeerTop5-3", 4));
    assertEquals(4, read("BeerTop5-2", 5));

    set("score", 20L);
    game.saveScore();
    assertEquals(-1, num("newRecordIndex"));
    assertEquals(20, read("BeerTop5", 5));

    set("score", 0x1234567L);
    game.saveScore();
    assertEquals(0x1234567L, read("BeerTop5", 1));
    assertEquals(50, read("BeerTop5", 2));
  }

  @Test
  public void multiTapCycles() {
    menuItem(0);
    int[] name = (int[]) get("keyDigits");
    // Key 2 cycles letters 1 to 3 and wraps; a different key moves on, and key 7 then cycles 16 to
    // 19 at the next position.
    int[] abc = {1, 2, 3, 1};
    for (int letter : abc) {
      press(Canvas.KEY_NUM2);
      assertEquals(letter, name[0]);
    }
    int[] pqrs = {16, 17, 18, 19, 16};
    for (int letter : pqrs) {
      press(Canvas.KEY_NUM7);
      assertEquals(letter, name[1]);
    }
    assertEquals(1, name[0]);
    // the same key after 10 s starts a new letter at the next position
    BeerThrowCanvas.comboTimes[6] = 0;
    press(Canvas.KEY_NUM7);
    assertArrayEquals(new int[] {1, 16, 16}, name);
    // at the third position it writes nothing, and erase clears all three
    BeerThrowCanvas.comboTimes[6] = 0;
    press(Canvas.KEY_NUM7);
    assertEquals(2, num("keyCount"));
    press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
    assertArrayEquals(new int[3], name);
  }

  @Test
  public void soundPriority() {
    SoundPlayer player = new SoundPlayer();
    // Both secondary and tertiary run at priority 1, and a call that does not outrank the playing
    // sound leaves it in place.
    player.playSecondary();
    Object first = get(player, "sound");
    assertEquals(1, num(player, "priority"));
    player.playTertiary();
    assertSame(first, get(player, "sound"));
    assertEquals(1, num(player, "priority"));
    player.playPrimary();
    assertEquals(3, num(player, "priority"));
    player.playSecondary();
    assertEquals(3, num(player, "priority"));
    player.playOnOff(false);
    assertEquals(4, num(player, "priority"));
    // After stop, a tertiary call starts a fresh sound at priority 1.
    player.stop();
    player.playTertiary();
    assertEquals(1, num(player, "priority"));
    assertNotSame(first, get(player, "sound"));
    player.disable();
    // Once disabled, playOnOff leaves the priority at 1.
    player.playOnOff(true);
    assertEquals(1, num(player, "priority"));
  }
}
