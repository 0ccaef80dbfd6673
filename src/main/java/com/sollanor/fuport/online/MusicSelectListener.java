/*
 * Callback reporting which song was picked, with its id, url and name.
 */
package com.sollanor.fuport.online;

public interface MusicSelectListener {
    void onMusicItemSelected(int audioId, String url, String name);
}
