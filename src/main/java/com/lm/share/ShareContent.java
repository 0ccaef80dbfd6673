package com.lm.share;

/**
 * Plain data holder with public fields and no validation.
 */
public final class ShareContent {
    public int count;
    public String desc;
    public String fileName;
    public String hint;
    public String imagePath;
    public boolean isEnabled;
    public String platform;
    public String shareText;
    public String title;
    public String videoPath;
    // The unlock key and the entry point of a share that unlocks an effect.
    public String unlockKey;
    public String sourceTag;
}
