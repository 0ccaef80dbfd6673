/*
 * Data holder for one effect: display name, type, enabled flag, the list of its stickers and a
 * background music path; the list starts empty rather than null.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 特效的结构体
 *
 */
public final class StickerConfig extends FilterBase {
    /** 特效中展示的名字 */
    public String displayName;
    public int stickerType;
    public boolean enabled;
    /** 贴纸列表 */
    public List<StickerInfo> stickers;
    /** 特效配置包含的背景音乐 */
    public String bgmPath;

    public StickerConfig() {
        super();
        this.stickers = new ArrayList<>();
    }
}
