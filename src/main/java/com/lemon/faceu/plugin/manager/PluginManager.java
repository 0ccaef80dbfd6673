/*
 * A public static slot that reads null until that init assigns it.
 */
package com.lemon.faceu.plugin.manager;

/**
 * The camera plugin's manager. The share module's init creates the one instance, once.
 */
public final class PluginManager {
    public static PluginManager instance;
}
