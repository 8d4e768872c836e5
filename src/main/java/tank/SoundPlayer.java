/*
 * Plays short tone sequences in tone format through the Nokia Sound API, one sound object at a
 * time, and stop also halts the vibrator. Each play call carries a priority. While a sound is
 * playing, a new request replaces it only if its priority is higher, and otherwise the request is
 * dropped; when nothing is playing, any request plays. The on and off tunes use priority 4,
 * primary uses 3, and secondary and tertiary use 1.
 */
package tank;

import com.nokia.mid.ui.DeviceControl;

class SoundPlayer {

  /**
   * When false, play requests return at once, and a sound that is already playing is not stopped.
   */
  private volatile boolean enabled = true;
  private com.nokia.mid.sound.Sound sound = null;
  /**
   * Priority of the last sound started; it is only compared while that sound is still playing.
   */
  private volatile int priority = 0;

  private static final byte[] primaryTune = new byte[]{
    0x02, 0x4a, 0x3a, (byte) 0x80, 0x40, 0x00, (byte) 0xf3, 0x48, 0x22, (byte) 0xc3, 0x4c, 0x35, 0x02, (byte) 0xac, 0x22, (byte) 0xc0, 0x00
  };
  private static final byte[] tertiaryTune = new byte[]{
    0x02, 0x4a, 0x3a, (byte) 0x80, 0x40, 0x71, 0x49, 0x18, 0x20, (byte) 0xd4, 0x12, 0x72, 0x00, 0x00
  };
  private static final byte[] secondaryTune = new byte[]{
    0x02, 0x4a, 0x3a, (byte) 0x80, 0x40, 0x00, (byte) 0xd2, (byte) 0xc8, 0x31, 0x03, (byte) 0x90, 0x23, 0x12, (byte) 0xb0, 0x00
  };
  private static final byte[] offTune = new byte[]{
    0x02, 0x4a, 0x3a, (byte) 0x80, 0x40, 0x06, (byte) 0xb2, 0x08, 0x22, (byte) 0x82, (byte) 0xc8, 0x2c, (byte) 0xc3, 0x0c, 0x34, (byte) 0x83, 0x4c, 0x30, (byte) 0xc2, (byte) 0xc8, 0x2c, (byte) 0xc2, 0x6c, 0x22, (byte) 0x82, 0x2c, 0x2a, (byte) 0xc2, (byte) 0xc8, 0x2c, (byte) 0xc2, (byte) 0xcc, 0x2c, (byte) 0x83, 0x4c, 0x49, 0x16, 0x13, 0x21, 0x14, 0x10, (byte) 0x81, 0x14, 0x13, 0x41, 0x36, 0x11, 0x62, 0x0d, 0x20, (byte) 0xd3, 0x12, 0x45, (byte) 0x88, 0x38, (byte) 0xc3, 0x4c, 0x30, (byte) 0xc2, (byte) 0xcc, 0x26, (byte) 0x82, 0x2c, 0x26, (byte) 0xc2, (byte) 0xd0, 0x2c, (byte) 0xd3, 0x50, 0x49, 0x16, (byte) 0x93, 0x41, 0x16, 0x20, (byte) 0xd3, 0x0c, 0x10, (byte) 0xb1, 0x00, 0x00
  };
  private static final byte[] onTune = new byte[]{
    0x02, 0x4a, 0x3a, (byte) 0x80, 0x40, 0x04, 0x11, (byte) 0xe8, 0x2c, (byte) 0xd3, 0x10, 0x2c, (byte) 0xc2, 0x6c, 0x2c, (byte) 0xc3, 0x0c, 0x34, (byte) 0xc2, (byte) 0xcc, 0x2a, (byte) 0xd2, (byte) 0xd0, 0x2a, (byte) 0xc2, 0x6c, 0x22, (byte) 0xd2, 0x70, 0x2a, (byte) 0xc2, 0x0c, 0x2c, (byte) 0xd3, 0x10, 0x2c, (byte) 0xc2, 0x6c, 0x2c, (byte) 0xc3, 0x0c, 0x34, (byte) 0xc2, (byte) 0xcc, 0x2a, (byte) 0xc3, 0x4c, 0x30, (byte) 0xc3, (byte) 0x8c, 0x34, (byte) 0x83, 0x4c, 0x00
  };

  boolean isMusicOn() {
    // Returns true whatever the enabled state is.
    return true;
  }

  boolean isSfxOn() {
    return true;
  }

  private synchronized void setEnabled(boolean on) {
    enabled = on;
  }

  void stop() {
    // Re-enables playback as well as stopping the current sound.
    setEnabled(true);
    if (sound != null) {
      sound.stop();
    }
    DeviceControl.stopVibra();
  }

  void disable() {
    setEnabled(false);
  }

  /** 正在播放时，只有优先级更高的音效才会打断当前音效 */
  private void playTune(int priorityNew, byte[] soundData) {
    if (!enabled) {
      return;
    }
    try {
      if (sound != null && sound.getState() == com.nokia.mid.sound.Sound.SOUND_PLAYING) {
        // The test is strictly higher, so two priority-1 effects in a row leave the first one
        // playing, while the on tune (4) cuts off the primary tune (3).
        if (priorityNew > priority) {
          sound.stop();

          // Reuses the existing sound object, so the gain set when it was created still applies.
          sound.init(soundData, com.nokia.mid.sound.Sound.FORMAT_TONE);
          sound.play(1);

          priority = priorityNew;
        }
      } else {
        sound = new com.nokia.mid.sound.Sound(soundData, com.nokia.mid.sound.Sound.FORMAT_TONE);

        sound.setGain(200);

        sound.play(1);

        priority = priorityNew;
      }
    } catch (Exception e) {
      // Any failure is swallowed and the priority reset to 0, so a stale value does not block the
      // next request.
      priority = 0;
    }

  }

  void playPrimary() {
    playTune(3, primaryTune);
  }

  void playSecondary() {
    playTune(1, secondaryTune);
  }

  void playTertiary() {
    playTune(1, tertiaryTune);
  }

  void playOnOff(boolean on) {
    if (on) {
      playTune(4, onTune);
    } else {
      playTune(4, offTune);
    }
  }
}
