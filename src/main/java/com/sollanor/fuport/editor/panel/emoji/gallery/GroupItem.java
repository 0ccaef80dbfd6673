/*
 * Holds the normal and selected icon paths of one emoji group, plus whether its tab is selected,
 * for PasterAdapter.
 */
package com.sollanor.fuport.editor.panel.emoji.gallery;

import com.sollanor.fuport.editor.panel.emoji.EmojiManager;

public final class GroupItem {
    boolean selected = false;
    String mImagePath;
    String selectedImagePath;

    public GroupItem(EmojiManager.EmojiGroup emojiGroup) {
        this.mImagePath = emojiGroup.groupKey;
        this.selectedImagePath = emojiGroup.folderName;
    }
}
