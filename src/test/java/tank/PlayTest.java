/*
 * Plays the game through one feature per test, using key presses and field writes, and checks
 * screen states, fields and the ships' status bars. All tests share the one emulated game, which
 * toMenu returns to the menu first. Fixed power, zero wind and seeded randomness make the shots
 * repeat, and the inline comments trace their positions.
 */
package tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** One test a job, played through PirateMIDlet as MicroEmulator runs it. */
public class PlayTest extends Emulator {

  @Test
  public void splashThenMenu() {
    // The flag comes from the single boot in this JVM, whichever class triggered it.
    assertTrue(splashShown);
    assertSame(game, current());
    assertEquals(MENU, state());
  }

  @Test
  public void menuWrapsAtBothEnds() {
    set("menuIndex", 0);
    // UP from 0 wraps to 4 and DOWN from 4 wraps back to 0, so the menu has five items.
    press(UP);
    assertEquals(4, num("menuIndex"));
    press(DOWN);
    assertEquals(0, num("menuIndex"));
    // The two number keys move the cursor in opposite directions, so the pair ends where it began.
    press(Canvas.KEY_NUM8, Canvas.KEY_NUM2);
    assertEquals(0, num("menuIndex"));
  }

  @Test
  public void nameEntryTypesAndErases() {
    menuItem(0);
    assertEquals(NAME, state());
    // Two presses of 2 cycle a, b to letter 2; key 3 then starts the next letter at d, which is 4.
    press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM3);
    int[] name = (int[]) get("keyDigits");
    assertEquals("b", 2, name[0]);
    assertEquals("d", 4, name[1]);
    press(RIGHT_SOFT);
    assertEquals(0, name[1]);
    // Erasing with no letters left keeps keyCount at 0 and ends the multi-tap sequence.
    press(RIGHT_SOFT, RIGHT_SOFT);
    assertEquals(0, name[0]);
    assertEquals(0, num("keyCount"));
    assertFalse(flag("keySequenceActive"));
  }

  @Test
  public void mapChoiceThenStageScreen() {
    menuItem(0);
    set("mapIndex", 0);
    // DOWN counts down and UP counts up over three maps, wrapping: 0 goes to 2, then UP twice goes
    // 2 to 0 to 1.
    press(DOWN);
    assertEquals(2, num("mapIndex"));
    press(UP, UP);
    assertEquals(1, num("mapIndex"));
    set("leftSelected", true);
    // RIGHT moves off the left option, so select goes back to the menu.
    press(RIGHT, SELECT);
    assertEquals(MENU, state());
    menuItem(0);
    set("leftSelected", true);
    set("score", 50L);
    press(SELECT);
    assertEquals(STAGE, state());
    assertEquals(1, num("mapIndex"));
    assertEquals(1, num("stageNumber"));
    assertEquals(0, num("score"));
  }

  @Test
  public void playerMovesAimsAndFires() {
    newGame();
    StatusBar player = BeerThrowCanvas.playerTarget;
    hold(RIGHT);
    waitUntil("the right bound", () -> player.getAmount() >= 100);
    // The extra 200 ms with the key held shows the bar stops at its bound: 100 on the right, 19 on
    // the left.
    sleep(200);
    release(RIGHT);
    assertEquals(100, player.getAmount());
    hold(LEFT);
    waitUntil("the left bound", () -> player.getAmount() <= 20);
    sleep(200);
    release(LEFT);
    assertEquals(19, player.getAmount());
    // The cannon's x follows the ship's bar.
    assertEquals(19, BeerThrowCanvas.playerCannon.getX());

    // Whatever the starting angle, the results show it clamped at 90 going up and at 0 going down;
    // one UP from 0 gives 10.
    press(UP, UP, UP, UP, UP, UP);
    assertEquals(90, BeerThrowCanvas.playerCannon.angle);
    press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
    assertEquals(0, BeerThrowCanvas.playerCannon.angle);
    press(UP, SELECT);
    int frozen = num("powerLevel");
    // With the power frozen, holding RIGHT changes neither the power nor the ship.
    hold(RIGHT);
    sleep(200);
    release(RIGHT);
    assertEquals(frozen, num("powerLevel"));
    assertEquals(19, player.getAmount());

    // power 40 at 10 degrees flies 7 steps of 39: from 19 to 292, 18 short of the computer at 310
    set("powerLevel", 40);
    set("windForce", 0);
    press(SELECT);
    waitUntil("the landing", () -> state() == COMPUTER_TURN);
    // The near miss costs the computer health while the player stays at 6.
    assertEquals(5, BeerThrowCanvas.enemyTarget.health);
    assertEquals(6, player.health);
  }

  @Test
  public void computerWalksFiresAndHits() {
    newGame();
    computerTurn(0);
    waitUntil("the computer's shot to land", () -> state() == PLAYER_TURN);
    // With seed 0, the computer walks to 304 and its shell costs the player health.
    assertEquals(304, BeerThrowCanvas.enemyTarget.getAmount());
    assertEquals(304, BeerThrowCanvas.enemyCannon.getX());
    assertEquals(4, BeerThrowCanvas.playerTarget.health);
  }

  @Test
  public void sinkingAdvancesStagesAndWins() {
    newGame();
    int map = num("mapIndex");
    for (int sunk = 1; sunk <= 3; sunk++) {
      playerTurn();
      // Health 1 makes the next hit sink the ship, adding 10 to the score per sink; animationStep
      // 0 marks the end of the sinking.
      BeerThrowCanvas.enemyTarget.health = 1;
      shoot(10, 40);
      final int score = 10 * sunk;
      waitUntil("the sink", () -> num("score") == score && num("animationStep") == 0);
    }
    waitUntil("the stage result", () -> state() == STAGE_WON);
    // After three sinks the stage goes up, the map index moves on modulo 3, and three enemies are
    // queued again.
    assertEquals(2, num("stageNumber"));
    assertEquals((map + 1) % 3, num("mapIndex"));
    assertEquals(3, num("enemiesLeft"));
    press(SELECT);
    assertEquals(STAGE, state());
    press(SELECT);

    set("stageNumber", 3);
    set("enemiesLeft", 1);
    playerTurn();
    BeerThrowCanvas.enemyTarget.health = 1;
    shoot(10, 40);
    waitUntil("the win", () -> state() == RESULT && num("resultFlag") == 1);
    assertEquals(40, num("score"));
    assertEquals(1, num("stageNumber"));
  }

  @Test
  public void losingEveryLifeSavesTheScore() throws Exception {
    clearStores();
    // Keys 2 and 3 give the letters a and d, stored as 1 and 4; the third letter stays 0.
    newGame(Canvas.KEY_NUM2, Canvas.KEY_NUM3);
    set("score", 40L);
    set("leftLives", 1);
    // One life and one health let the seeded computer shot end the game, and the loss takes 10 off
    // the score of 40.
    BeerThrowCanvas.playerTarget.health = 1;
    computerTurn(0);
    waitUntil("the lost result", () -> state() == RESULT);
    assertEquals(30, num("score"));
    assertEquals(0, num("leftLives"));
    // The ranking screen saves the score to row 1 and then clears it.
    press(SELECT);
    assertEquals(RANKING, state());
    waitUntil("the save", () -> num("score") == 0);
    assertEquals(30, read("BeerTop5", 1));
    assertEquals("a", 1, read("BeerTop5-1", 1));
    assertEquals("d", 4, read("BeerTop5-2", 1));
    assertEquals(0, read("BeerTop5-3", 1));
    press(Canvas.KEY_NUM5);
    assertEquals(MENU, state());
  }

  @Test
  public void top5ReadFromTheStores() throws Exception {
    writeTable(new long[] {300, 20}, new int[][] {{3, 1, 2}, {26, 0, 5}});
    menuItem(1);
    assertEquals(TOP5, state());
    assertEquals(300, BeerThrowCanvas.topScores[0]);
    assertEquals(20, BeerThrowCanvas.topScores[1]);
    // Rows not written read as 0.
    assertEquals(0, BeerThrowCanvas.topScores[2]);
    // topNames is indexed by letter and then by row: [0][0] and [2][0] are row one's first and
    // third letters, and [0][1] is row two's first.
    assertEquals(3, BeerThrowCanvas.topNames[0][0]);
    assertEquals(2, BeerThrowCanvas.topNames[2][0]);
    assertEquals(26, BeerThrowCanvas.topNames[0][1]);
    press(Canvas.KEY_NUM5);
    assertEquals(MENU, state());
  }

  @Test
  public void soundSettingAppliesOnSelect() {
    menuItem(2);
    assertEquals(SETTINGS, state());
    // RIGHT changes only the pending setting; soundOn changes when select applies it.
    press(RIGHT);
    assertFalse(flag("soundEnabled"));
    assertTrue(game.soundOn);
    press(SELECT);
    assertFalse(game.soundOn);
    menuItem(2);
    press(LEFT, SELECT);
    assertTrue(game.soundOn);
  }

  @Test
  public void helpFormAndBack() {
    menuItem(3);
    waitUntil("the help form", () -> current() instanceof HelpForm);
    settle();
    HelpForm help = (HelpForm) current();
    // Sends the form's back command as if it were pressed; the menu cursor stays on help, so DOWN
    // gives 4.
    access().commandAction(help.backCommand, help);
    waitUntil("the canvas", () -> current() == game);
    assertFalse(game.helpShown);
    press(DOWN);
    assertEquals(4, num("menuIndex"));
  }

  @Test
  public void pauseAndLeaveInBothTurns() {
    newGame();
    // The first right soft key pauses and stops the power meter, and the second resumes it.
    press(RIGHT_SOFT);
    assertEquals(PLAYER_PAUSED, state());
    int power = num("powerLevel");
    sleep(200);
    assertEquals(power, num("powerLevel"));
    press(RIGHT_SOFT);
    waitUntil("the power meter", () -> num("powerLevel") != power);

    press(LEFT_SOFT);
    assertEquals(LEAVE, state());
    // UP then select takes the choice that goes back into the turn.
    press(UP, SELECT);
    assertEquals(PLAYER_TURN, state());
    waitUntil("the power meter", () -> num("powerLevel") != power);

    // seed 1 walks the computer from 310 to 253 before it fires
    computerTurn(1);
    // Pausing the computer's turn freezes its walk.
    press(RIGHT_SOFT);
    assertEquals(COMPUTER_PAUSED, state());
    int walked = BeerThrowCanvas.enemyTarget.getAmount();
    sleep(200);
    assertEquals(walked, BeerThrowCanvas.enemyTarget.getAmount());
    press(RIGHT_SOFT, LEFT_SOFT);
    assertEquals(LEAVE, state());
    // After resuming, the computer still finishes its seeded walk at 253.
    press(DOWN, SELECT);
    assertEquals(COMPUTER_TURN, state());
    waitUntil("the computer's landing", () -> state() == PLAYER_TURN);
    assertEquals(253, BeerThrowCanvas.enemyTarget.getAmount());

    playerTurn();
    // Select on the leave screen, with the choice as the screen offers it, ends the game and saves
    // the score.
    press(LEFT_SOFT, SELECT);
    assertEquals(RESULT, state());
    assertTrue(flag("scoreSaved"));
  }
}
