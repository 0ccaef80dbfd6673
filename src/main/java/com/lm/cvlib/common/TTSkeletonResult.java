/*
 * Preallocates five TTSkeletonInfo slots so they can be filled without allocation; count gives how
 * many leading slots hold data.
 */
package com.lm.cvlib.common;

public class TTSkeletonResult {
  private static final int MAX_SKELETON_INFO_COUNT = 5;
  public int count;
  public TTSkeletonInfo[] infos;

  public TTSkeletonResult(){
    infos = new TTSkeletonInfo[MAX_SKELETON_INFO_COUNT];
    for(int i = 0; i < infos.length; ++i){
      infos[i] = new TTSkeletonInfo();
    }
  }
}
