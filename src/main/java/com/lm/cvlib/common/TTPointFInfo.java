/*
 * Pairs a PointF, starting at the origin, with a detected flag that starts false.
 */
package com.lm.cvlib.common;

import android.graphics.PointF;

public class TTPointFInfo {
  public PointF point;
  public boolean isDetect;

  public TTPointFInfo(){
    point = new PointF();
    isDetect = false;
  }
}
