/*
 * One volatile static flag, so a write from any thread is visible to all others.
 */
package com.lemon.faceu.plugin.camera.location;

/**
 * The app's location service switch: the application turns it on at start-up.
 */
public final class AppLocationServiceImp {
    public static volatile boolean locationEnable;
}
