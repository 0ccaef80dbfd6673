package com.sollanor.fuport.online;

/**
 * Abstract base, which lets AppContext2 hold any subclass as its listener.
 */
public abstract class MusicDownloadListener implements FaceStyleItemView {
}
