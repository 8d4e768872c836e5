/*
 * Integer constants that implementing classes use unqualified: the ground line at y=130 where
 * boats sit and shells start, the 0/1 flags that select variant and direction, and the 10-degree
 * angle step.
 */
package tank;

public interface GameConstants {

  static final int GROUND_Y = 130;
  static final int VALUE_ONE = 1;
  static final int VALUE_ZERO = 0;
  static final int FLAG_ONE = 1;
  static final int FLAG_ZERO = 0;
  static final int STEP_THREE = 3;
  static final int ANGLE_STEP = 10;
  static final int COUNT_THREE = 3;
  static final int FRAME_FOUR = 4;
  static final int PLAYER_MIN_X = 20;
  static final int SINK_SCORE = 10;
  static final int LIMIT_B = 20;
  static final int STEP_TWO = 2;
}
