/*
 * Holds one group's pasters for the gallery grid and the number of rows they occupy.
 */
package com.sollanor.fuport.editor.panel.emoji.gallery;

import com.sollanor.fuport.common.storage.EmojiInfo;

public final class GalleryPage {
    int size;
    EmojiInfo[] items;
    String mGroupName;
    int mItemCount;

    final int getItemCount() {
        return this.mItemCount;
    }

    public GalleryPage(EmojiInfo[] items, String groupName) {
        this.mGroupName = groupName;
        this.items = items;
        this.size = this.items.length;
        // i is 1 only when the items fill whole rows, and i ^ 1 adds a row for any remainder: 9
        // items give 2 + 1 + 1 = 4 rows, and 8 give 3.
        int i = this.size % 4 == 0 ? 1 : 0;
        // one title row plus one row per four items
        this.mItemCount = (this.size / 4) + (i ^ 1) + 1;
    }
}
