/*
 * Creates an empty file at the given path. An existing file is left as it is, and any IOException
 * is ignored.
 */
package com.lm.components.network.ttnet.boe;

import java.io.File;
import java.io.IOException;

/**
 * The flag file that marks the network stack's BOE (test environment) mode; NetModuleInit writes it
 * when the assist setting asks for it and deletes it otherwise.
 */
public final class BoeUtils {

    private BoeUtils() {
    }

    public static void createFlagFile(String path) {
        try {
            // If the parent directory does not exist, createNewFile throws an IOException, which
            // lands in the catch below.
            new File(path).createNewFile();
        } catch (IOException e) {
            // no flag: the stack stays in its normal mode
        }
    }
}
