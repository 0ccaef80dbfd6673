/*
 * Holds the logger's settings: directory size cap, per-file size, buffer size and directory, log
 * directory, compression, encryption and level. Builder collects values over defaults, and its
 * constructor stores the application context through ALog. build() copies each value into a new
 * config and fills empty directory paths from FileUtils using that stored context.
 */
package com.ss.android.agilelogger;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.agilelogger.constant.GlobalConfig;
import com.ss.android.agilelogger.utils.FileUtils;

public class ALogConfig {

    private int maxDirSize;
    private int perSize;
    private String bufferDirPath;
    private int bufferSize;
    private String logDirPath;
    private boolean compress;
    private boolean encrypt;
    /**
     * Starts at 3, matching the Builder's default, so both agree when setLevel is never called.
     */
    private int level = 3;

    /**
     * Private, so code outside this class gets an instance only through Builder.build().
     */
    private ALogConfig() {
    }

    public static class Builder {

        private int maxDirSize;
        private int perSize;
        private String bufferDirPath;
        private int bufferSize;
        private String logDirPath;
        private boolean compress;
        private boolean encrypt;
        private int level = 3;

        public Builder(@NonNull Context context) {
            maxDirSize = GlobalConfig.MAX_DIR_SIZE;
            perSize = GlobalConfig.DEFAULT_SHARDING_SIZE;
            bufferSize = 20 * 1024;
            compress = true;
            encrypt = true;
            // A null context throws RuntimeException, so no Builder exists without a context.
            if (context == null) {
                throw new RuntimeException("context must not be null");
            } else {
                // Keeps the application context rather than the caller's, and build() reads it
                // back to derive default paths.
                ALog.setContext(context.getApplicationContext());
            }
        }

        public Builder setBufferSize(int size) {
            bufferSize = size;
            return this;
        }

        public Builder setMaxDirSize(int dirSize) {
            maxDirSize = dirSize;
            return this;
        }

        public Builder setPerSize(int fileSize) {
            perSize = fileSize;
            return this;
        }

        public Builder setBufferDirPath(String path) {
            bufferDirPath = path;
            return this;
        }

        public Builder setLogDirPath(String path) {
            logDirPath = path;
            return this;
        }

        public Builder setCompress(boolean isCompress) {
            this.compress = isCompress;
            return this;
        }

        public Builder setEncrypt(boolean isEncrypt) {
            this.encrypt = isEncrypt;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so setLogDirPath("") still yields FileUtils'
         * default log directory as an absolute path. Other values are copied without checks.
         */
        public ALogConfig build() {
            ALogConfig config = new ALogConfig();
            config.setMaxDirSize(maxDirSize);
            config.setPerSize(perSize);
            config.setBufferDirPath(TextUtils.isEmpty(bufferDirPath) ? FileUtils
                    .getBufferDirPath(ALog.getContext()) : bufferDirPath);
            config.setBufferSize(bufferSize);
            config.setLogDirPath(
                    TextUtils.isEmpty(logDirPath) ? FileUtils.getDefaultLogDir(ALog.getContext())
                            .getAbsolutePath() : logDirPath);
            config.setCompress(compress);
            config.setEncrypt(encrypt);
            config.setLevel(level);
            return config;
        }
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * No range check here or in the Builder, so zero or negative sizes pass through, and calling
     * setters after build() changes this config directly.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBufferDirPath(String bufferDirPath) {
        this.bufferDirPath = bufferDirPath;
    }

    public void setLogDirPath(String logDirPath) {
        this.logDirPath = logDirPath;
    }

    public void setMaxDirSize(int maxDirSize) {
        this.maxDirSize = maxDirSize;
    }

    public void setPerSize(int perSize) {
        this.perSize = perSize;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public int getMaxDirSize() {
        return maxDirSize;
    }

    public int getPerSize() {
        return perSize;
    }

    public String getBufferDirPath() {
        return bufferDirPath;
    }

    public String getLogDirPath() {
        return logDirPath;
    }
}
