/*
 * Stand-in for the Nokia UI API's DeviceControl. The vibrator is a device, so stopping it does
 * nothing here.
 */
package com.nokia.mid.ui;

public class DeviceControl {

  public static void stopVibra() {
  }
}
