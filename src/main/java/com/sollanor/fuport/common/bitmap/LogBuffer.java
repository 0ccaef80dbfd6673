/*
 * Keeps one process-wide queue of text lines, created lazily through the nested holder class, and
 * joins them into one string with each line followed by a newline; an empty queue gives "".
 */
package com.sollanor.fuport.common.bitmap;

import java.util.LinkedList;
import java.util.Queue;

public final class LogBuffer {
    Queue<String> lines = new LinkedList();

    static final class Holder {
        public static LogBuffer INSTANCE = new LogBuffer();

        Holder() {
        }
    }

    public static LogBuffer getInstance() {
        return Holder.INSTANCE;
    }

    public final String toLogString() {
        StringBuilder builder = new StringBuilder();
        for (String line : this.lines) {
            builder.append(line);
            builder.append("\n");
        }
        return builder.toString();
    }
}
