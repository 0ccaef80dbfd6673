/*
 * Holds one skeleton: an ID, a bounding Rect and 18 points, all allocated in the constructor.
 * Setters therefore only overwrite fields, and the getters return the internal objects themselves.
 */
package com.lm.cvlib.common;

import android.graphics.Rect;

public class TTSkeletonInfo {
  private static final int MAX_POINT_COUNT = 18;
  private long mID;
  private Rect mRect;
  private TTPointFInfo[] mPoints;
  public TTSkeletonInfo(){
      mRect = new Rect(0,0,0,0);
      mPoints = new TTPointFInfo[MAX_POINT_COUNT];
      for(int i = 0; i < mPoints.length; ++i){
          mPoints[i] = new TTPointFInfo();
      }
  }
  public void setID(long ID){
    mID = ID;
  }
  public void setRect(int left, int top, int right, int bottom){
    mRect.set(left, top, right, bottom);
  }
  /**
   * There is no bounds check here, so index must be 0..17; any positive isDetect counts as
   * detected.
   */
  public void setPoint(int index, float x, float y, int isDetect){
    mPoints[index].point.x = x;
    mPoints[index].point.y = y;
    mPoints[index].isDetect = isDetect > 0 ? true : false;
  }
  public long getID(){
    return mID;
  }
  public TTPointFInfo[] getPoints(){
    return mPoints;
  }
  public Rect getRect(){
    return mRect;
  }
}
