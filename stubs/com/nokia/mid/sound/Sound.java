/*
 * Stand-in for the Nokia UI API's Sound, the phone's tone player. The player is a device, so this
 * one keeps its state (playing after play, stopped after stop) and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {

  public static final int FORMAT_TONE = 1;
  public static final int SOUND_PLAYING = 0;
  private static final int SOUND_STOPPED = 1;

  private int state = SOUND_STOPPED;

  public Sound(byte[] data, int type) {
    init(data, type);
  }

  public void init(byte[] data, int type) {
    state = SOUND_STOPPED;
  }

  public void play(int loop) {
    state = SOUND_PLAYING;
  }

  public void stop() {
    state = SOUND_STOPPED;
  }

  public void setGain(int gain) {
  }

  public int getState() {
    return state;
  }
}
