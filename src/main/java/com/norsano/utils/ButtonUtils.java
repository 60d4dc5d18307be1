/*
 * Flags a click as a fast repeat when the same button id was the last recorded click and less than
 * the gap has passed; any other click is recorded in shared static state.
 */
package com.norsano.utils;

import android.util.Log;

public class ButtonUtils {

  private static long lastClickTime = 0;
  private static int lastButtonId = -1;
  private final static long DIFF = 1000;

  public static boolean isFastDoubleClick( int buttonId, long diff ) {
    long time = System.currentTimeMillis();
    long timeD = time - lastClickTime;
    // Example: id 5 at 1000 ms, then id 5 at 1600 ms with the 1000 ms gap returns true; a rejected
    // click never updates the state.
    if ( lastButtonId == buttonId && lastClickTime > 0 && timeD < diff ) {
      Log.v( "isFastDoubleClick", "multiple" );
      return true;
    }
    lastClickTime = time;
    lastButtonId = buttonId;
    return false;
  }

  public static boolean isFastDoubleClick( int buttonId ) {
    return isFastDoubleClick( buttonId, DIFF );
  }

}
