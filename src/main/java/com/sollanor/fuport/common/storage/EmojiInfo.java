/*
 * Holds one emoji row (id, name and two URLs) and records in a bit mask which fields were set
 * through the setters, so getDatabaseContentValues emits only those columns. The copy constructor
 * copies the four data fields but neither valid nor the mask, so a copy starts with an empty mask.
 */
package com.sollanor.fuport.common.storage;

import android.content.ContentValues;

public final class EmojiInfo {
    long mId;
    String mName;
    public String shortUrl;
    public String thumbUrl;
    public boolean valid = false;

    /**
     * Bits 1, 2, 4 and 8 mark id, name, shortUrl and thumbUrl as set.
     */
    int updateMask = 0;

    public EmojiInfo(){

    }

    public EmojiInfo(EmojiInfo src){
        this.mId = src.mId;
        this.mName = src.mName;
        this.shortUrl = src.shortUrl;
        this.thumbUrl = src.thumbUrl;
    }



    /**
     * Example: after setId and setShortUrl the mask is 5, so only id and shorturl are put. Unset
     * fields are left out rather than written as null.
     */
    public ContentValues getDatabaseContentValues() {
        int updateMask = this.updateMask;
        ContentValues contentValues = new ContentValues();
        if ((updateMask & 1) > 0) {
            contentValues.put("id", Long.valueOf(this.mId));
        }
        if ((updateMask & 2) > 0) {
            contentValues.put("name", this.mName);
        }
        if ((updateMask & 4) > 0) {
            contentValues.put("shorturl", this.shortUrl);
        }
        if ((updateMask & 8) > 0) {
            contentValues.put("thumburl", this.thumbUrl);
        }
        return contentValues;
    }

    public void setShortUrl(String message){
        updateMask = updateMask |= 4;
        this.shortUrl = message;
    }

    public void setThumbUrl(String message){
        updateMask = updateMask |= 8;
        this.thumbUrl = message;
    }

    public void setName(String message){
        updateMask = updateMask |= 2;
        this.mName = message;
    }

    public long getId(){
        return mId;
    }

    public void setId(long message){
        updateMask = updateMask |= 1;
        this.mId = message;
    }
}
