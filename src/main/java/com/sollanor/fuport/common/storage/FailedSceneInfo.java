/*
 * Holds one failed_scene row: type, data bytes, try count and status, plus the row id. Each setter
 * records its field in a bit mask, and getDatabaseContentValues writes only the marked fields. Bit
 * 1 (id) never becomes a column, so failed_id is left to the database. The copy constructor copies
 * the mask too and shares the same data array.
 */
package com.sollanor.fuport.common.storage;

import android.content.ContentValues;

public final class FailedSceneInfo {
    long id;
    int mType;
    byte[] mData;
    int tryCount;
    int mStatus;

    /**
     * Bits 2, 4, 8 and 16 mark type, data, try count and status. FailedSceneStorage sets bit 1
     * directly when it reads failed_id.
     */
    int updateMask = 0;

    public FailedSceneInfo(){

    }

    public FailedSceneInfo(FailedSceneInfo src){
        this.id = src.id;
        this.mType = src.mType;
        this.mData = src.mData;
        this.tryCount = src.tryCount;
        this.mStatus = src.mStatus;
        this.updateMask = src.updateMask;
    }

    /**
     * Example: a fresh object after setStatus(3) has mask 16 and yields only failed_status=3,
     * which is how updateStatus changes a single column.
     */
    public ContentValues getDatabaseContentValues() {
        int updateMask = this.updateMask;
        ContentValues contentValues = new ContentValues();
        if ((updateMask & 2) > 0) {
            contentValues.put("failed_type", Integer.valueOf(mType));
        }
        if ((updateMask & 4) > 0) {
            contentValues.put("failed_data", this.mData);
        }
        if ((updateMask & 8) > 0) {
            contentValues.put("failed_trycnt", Integer.valueOf(this.tryCount));
        }
        if ((updateMask & 16) > 0) {
            contentValues.put("failed_status", Integer.valueOf(this.mStatus));
        }
        return contentValues;
    }

    public void setType(int message){
        updateMask = updateMask |= 2;
        this.mType = message;
    }

    public byte[] getData(){
        return mData;
    }

    public void setData(byte[] message){
        updateMask = updateMask |= 4;
        this.mData = message;
    }

    public void setTryCount(int message){
        updateMask = updateMask |= 8;
        this.tryCount = message;
    }

    public void setStatus(int message){
        updateMask = updateMask |= 16;
        this.mStatus = message;
    }

    public int getStatus(){
        return this.mStatus;
    }
}
