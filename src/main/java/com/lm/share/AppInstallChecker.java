package com.lm.share;

/**
 * Answers whether the app identified by the given string is installed.
 */
public interface AppInstallChecker {
    boolean isAppInstalled(String str);
}
