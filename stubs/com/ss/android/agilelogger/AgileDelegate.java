// Stand-in for the ALog SDK's native AgileDelegate (an mmap buffer behind the log file): this one
// buffers lines in memory and appends them to the log file as plain UTF-8 text when the buffer is
// full or on flush. Compression and encryption of the native writer are not rebuilt.
package com.ss.android.agilelogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AgileDelegate {
    private final int mBufferSize;
    private final StringBuilder mBuffer = new StringBuilder();
    private String mLogPath;

    /**
     * The bufferPath, compress and encrypt arguments are ignored in this stub, so no buffer file
     * is created and unflushed lines exist only in memory, whereas the SDK's delegate keeps its
     * buffer in a file at bufferPath.
     */
    public AgileDelegate(String bufferPath, int bufferSize, String logPath, boolean compress, boolean encrypt) {
        mBufferSize = bufferSize;
        mLogPath = logPath;
    }

    public void write(String log) {
        mBuffer.append(log);
        if (mBuffer.length() >= mBufferSize) {
            asyncFlush();
        }
    }

    public String getPresentLogPath() {
        return mLogPath;
    }

    public void changeLogPath(String path) {
        asyncFlush();
        mLogPath = path;
    }

    public void asyncFlush() {
        if (mBuffer.length() == 0) {
            return;
        }
        File file = new File(mLogPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(mBuffer.toString().getBytes(StandardCharsets.UTF_8));
            mBuffer.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        asyncFlush();
    }
}
