package com.sollanor.fuport.online;

import com.sollanor.fuport.audiodb.SongInfo;

public final class MusicItemFactory {

    public static SongInfo create(int id, String name, String typeName, String path) {
        SongInfo songInfo = new SongInfo();
        songInfo.setId(id);
        songInfo.setName(name);
        songInfo.setTypeName(typeName);
        songInfo.setUsed(1);
        // The prefix routes playback to app assets; url stays empty for these built-in tracks.
        songInfo.setPath("assets://" + path);
        songInfo.setUrl("");
        return songInfo;
    }
}
