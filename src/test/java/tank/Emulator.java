/*
 * Boots the game MIDlet in MicroEmulator's headless runner the first time start runs, and keeps
 * the game canvas in a static field that every subclass test shares. Tests drive it by sending key
 * codes through the emulator's display access, and settle blocks after each batch until the event
 * thread has come round. Tests read and write the canvas's private fields by reflection, both to
 * check state and to steer it. Before each test, toMenu walks the screen state back to the menu.
 * The record store helpers read and write the top-five tables in the game's sixteen-nibble record
 * format.
 */
package tank;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs PirateMIDlet in MicroEmulator's headless emulator, once a test JVM, and hands keys to it the
 * way the emulator's keypad does. Each test starts on the menu.
 */
abstract class Emulator {

  /**
   * Game-action codes passed straight to keyPressed; digit keys come from the Canvas.KEY_NUM
   * constants instead.
   */
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int SELECT = -5;
  static final int LEFT_SOFT = -6;
  static final int RIGHT_SOFT = -7;

  /** BeerThrowCanvas.screenState values. */
  static final int MENU = 0;
  static final int STAGE = 1;
  static final int PLAYER_TURN = 2;
  static final int PLAYER_PAUSED = 3;
  static final int RESULT = 4;
  static final int LEAVE = 5;
  static final int TOP5 = 6;
  static final int NAME = 7;
  static final int SETTINGS = 9;
  static final int COMPUTER_TURN = 11;
  static final int STAGE_WON = 12;
  static final int RANKING = 13;
  static final int COMPUTER_PAUSED = 14;

  /**
   * The first store holds the scores and the other three hold one name letter each, with one
   * record per table row in the order writeTable adds them.
   */
  static final String[] STORES = {"BeerTop5", "BeerTop5-1", "BeerTop5-2", "BeerTop5-3"};

  /**
   * Stays null until start boots the emulator, and the null check there stops a second test class
   * in the same JVM from launching it again.
   */
  static BeerThrowCanvas game;
  static boolean splashShown;

  @BeforeClass
  public static void startEmulator() {
    start();
  }

  @Before
  public void backToMenu() {
    toMenu();
  }

  static BeerThrowCanvas start() {
    if (game == null) {
      // The memory option keeps record stores in memory, so each JVM starts with empty tables.
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "tank.PirateMIDlet"});
      waitUntil("the game canvas", () -> {
        // The flag is or-ed in, so one sighting of the splash during the poll keeps it true.
        splashShown |= current() instanceof SplashCanvas;
        return current() instanceof BeerThrowCanvas;
      });
      game = (BeerThrowCanvas) current();
      // Waiting for threadStarted means the game loop is running before any test sends keys.
      waitUntil("the game thread", () -> flag("threadStarted"));
    }
    return game;
  }

  static DisplayAccess access() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current() {
    // Returns null instead of failing while the emulator has no display access yet.
    return access() == null ? null : access().getCurrent();
  }

  /** Presses and releases each key, then waits until the emulator's event thread has handled them. */
  static void press(int... keys) {
    for (int key : keys) {
      access().keyPressed(key);
      access().keyReleased(key);
    }
    settle();
  }

  /**
   * Leaves the key down so the game keeps acting on it until release is called.
   */
  static void hold(int key) {
    access().keyPressed(key);
    settle();
  }

  static void release(int key) {
    access().keyReleased(key);
    settle();
  }

  static void settle() {
    CountDownLatch done = new CountDownLatch(1);
    // The countdown runs on the emulator's event thread, so reaching it means that thread has got
    // past the earlier work.
    Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
    try {
      // The 10 s limit turns a stuck event thread into a test failure rather than a hang.
      if (!done.await(10, TimeUnit.SECONDS)) {
        fail("the emulator's event thread did not answer");
      }
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  static void waitUntil(String what, BooleanSupplier condition) {
    // The condition is tested before the deadline, so one that already holds returns at once;
    // otherwise it polls every 10 ms for up to 30 s.
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      sleep(10);
    }
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** A private field of the object, read by reflection. */
  static Object get(Object owner, String name) {
    try {
      return field(owner, name).get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static Object get(String name) {
    return get(game, name);
  }

  private static Field field(Object owner, String name) throws NoSuchFieldException {
    // getDeclaredField searches only the object's own class, not its superclasses.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  static int num(String name) {
    return num(game, name);
  }

  static int num(Object owner, String name) {
    // Accepts any numeric field, so long fields such as the score are read here as int.
    return ((Number) get(owner, name)).intValue();
  }

  static boolean flag(String name) {
    return (Boolean) get(name);
  }

  static void set(String name, Object value) {
    try {
      field(game, name).set(game, value);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static int state() {
    return num("screenState");
  }

  /** Walks back to the menu from wherever the last test left the game. */
  static void toMenu() {
    // Capped at 20 steps; if the menu is still not reached, the loop simply stops.
    for (int i = 0; i < 20 && state() != MENU; i++) {
      final int from = state();
      if (from == PLAYER_TURN || from == COMPUTER_TURN) {
        // Uses the same readiness test as playerTurn, unless the screen changes first, before the
        // soft key leaves the turn.
        waitUntil("keys in the turn", () -> !flag("roundReset") || state() != from);
        press(LEFT_SOFT);
      } else if (from == PLAYER_PAUSED || from == COMPUTER_PAUSED) {
        press(RIGHT_SOFT);
      } else {
        set("leftSelected", from == LEAVE);
        press(SELECT);
      }
    }
  }

  static void menuItem(int index) {
    // The index must be a menu position, or DOWN never reaches it and the loop does not end.
    while (num("menuIndex") != index) {
      press(DOWN);
    }
    press(SELECT);
  }

  /** From the menu: the name screen, the stage screen, then the player's first turn. */
  static void newGame(int... nameKeys) {
    menuItem(0);
    press(nameKeys);
    set("leftSelected", true);
    press(SELECT, SELECT);
    playerTurn();
  }

  static void playerTurn() {
    // While roundReset is set, the turn is still being set up.
    waitUntil("the player's turn", () -> state() == PLAYER_TURN && !flag("roundReset"));
  }

  /** Aims, freezes the power meter, sets the frozen power and a calm wind, and fires. */
  static void shoot(int angle, int power) {
    playerTurn();
    // The angle must be one the cannon reaches in single steps, or the loop never ends.
    while (BeerThrowCanvas.playerCannon.angle != angle) {
      press(BeerThrowCanvas.playerCannon.angle < angle ? UP : DOWN);
    }
    // The first select freezes the meter; the frozen value is then overwritten before the second
    // select fires.
    press(SELECT);
    sleep(100);
    set("powerLevel", power);
    set("windForce", 0);
    press(SELECT);
  }

  /** Seeds the computer's choices and runs the player's 20 s out, so the computer sets up its shot. */
  static void computerTurn(long seed) {
    playerTurn();
    // Seeding before the computer's turn begins makes its walk and shot repeat for a given seed.
    BeerThrowCanvas.random.setSeed(seed);
    waitUntil("the computer's turn", () -> {
      if (state() == PLAYER_TURN) {
        set("timerMillis", 20001L);
      }
      return state() == COMPUTER_TURN && !flag("roundReset");
    });
  }

  static void clearStores() throws Exception {
    for (String store : STORES) {
      try {
        RecordStore.deleteRecordStore(store);
      } catch (Exception e) {
        // not there yet
      }
    }
  }

  /** A record holds one value as 16 four-bit nibbles, lowest first. */
  static long read(String store, int id) throws Exception {
    // The true flag creates a missing store, so an absent table gives an empty store and getRecord
    // then fails; record ids start at 1.
    RecordStore records = RecordStore.openRecordStore(store, true);
    byte[] nibbles = records.getRecord(id);
    records.closeRecordStore();
    long value = 0;
    for (int i = 0; i < 16; i++) {
      // The cast comes before the shift so that nibbles 8 to 15 land above bit 31; for example,
      // nibbles 14, 1, 0… give 14 | 16 = 30.
      value |= (long) nibbles[i] << i * 4;
    }
    return value;
  }

  static void write(String store, long value) throws Exception {
    byte[] nibbles = new byte[16];
    for (int i = 0; i < 16; i++) {
      // Reads as (value >> i*4) & 0xF, so 30 becomes nibbles 14, 1, then zeros.
      nibbles[i] = (byte) (value >> i * 4 & 0xF);
    }
    RecordStore records = RecordStore.openRecordStore(store, true);
    // addRecord appends, so the nth write to a store becomes record n.
    records.addRecord(nibbles, 0, 16);
    records.closeRecordStore();
  }

  /** Fills the four stores with rows of score and three name letters, best first. */
  static void writeTable(long[] scores, int[][] names) throws Exception {
    // Clearing first makes table row r become record r + 1 in each store.
    clearStores();
    for (int row = 0; row < scores.length; row++) {
      write(STORES[0], scores[row]);
      for (int letter = 0; letter < 3; letter++) {
        write(STORES[letter + 1], names[row][letter]);
      }
    }
  }
}
