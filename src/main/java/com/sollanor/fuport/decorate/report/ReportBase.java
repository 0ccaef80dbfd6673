/*
 * Holds the values of one report as public mutable fields with no methods, so callers set and read
 * them directly. Most String fields start as empty strings. Fields such as sessionKey, osVersion,
 * imageUrl, imagePath, userAccount, deviceModel, userToken and channelCode start null. Boxed
 * Integer fields start null, while int fields start at 0 unless given a value. Subclasses such as
 * PhotoReport add further fields and inherit these defaults.
 */
package com.sollanor.fuport.decorate.report;

import com.sollanor.fuport.filter.FaceReshapeInfo;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateParams;

import java.util.ArrayList;
import java.util.List;

public class ReportBase {

    /**
     * Stays 0 until a caller assigns it, because nothing in the class fills in a time.
     */
    public long timestamp;

    // 会话唯一标识
    public String sessionKey;

    /**
     * 基础设备信息
     */
    // 操作系统版本
    public String osVersion;
    // app 版本
    public String appVersion;

    /**
     * 网络与环境
     */
    // 网络类型
    public String networkType;

    /**
     * 业务特有字段
     */
    // 耗时
    public Integer durationMs;

    // 错误次数
    public int errorCount;

    /* 上报结果 */
    // 结果码
    public Integer resultCode;
    // 消息体(json格式)
    public String jsonPayload;

    /**
     * 前端埋点
     */
    public String pageTitle = "";
    public String pageUrl = "";
    public String referrer = "";
    public String pageName = "";
    // 操作事件名称
    public String eventName = "";
    // 操作事件参数（json）
    public String eventParams = "";

    /**
     * 滤镜控制信息
     */
    // 滤镜名称
    public String filterName = "";
    // 滤镜参数
    public String filterParams = "";

    /**
     * 美装控制信息
     */
    // 美装名称
    public String styleName = "";
    // 美装参数
    public String styleParams = "";

    /**
     * 美妆控制信息
     */
    // 妆容名称
    public String makeupName = "";
    public String text = "";
    public String makeupParams = "";

    // 上下文信息
    public String location = "";
    /**
     * Starts as a new empty list for each instance, so callers can add tags without a null check.
     */
    public List<String> tagList = new ArrayList<>();

    /**
     * 智能参数预设
     */
    // 模型路径
    public String modelPath = "";
    public String modelVersion = "";

    public String sceneName = "";
    public String sceneTag = "";

    public String sceneCode = "";

    // 质量分数
    public int qualityScore = 100;

    /**
     * 贴纸
     */
    // 贴纸名称
    public String stickerName = "";
    // 贴纸路径
    public String stickerPath = "";
    // 贴纸 ID
    public String stickerId = "";
    // 帧索引
    public Integer frameIndex;
    // 人脸数
    public Integer faceCount;

    /**
     * 图片
     */
    public String imageUrl;
    /**
     * Like imageUrl, this has no initializer and stays null until set.
     */
    public String imagePath;

    // 唯一标识
    public String hashValue;
    public String traceId;

    /**
     * 用户信息
     */
    // accid

    public String userAccount;

    public String deviceModel;

    // token
    public String userToken;

    /**
     * 美颜信息
     */
    public FaceReshapeInfo reshapeInfo = null;
    /**
     * Both reshapeInfo and decorateParams are null until assigned, so readers must check before
     * using them.
     */
    public FaceDecorateParams decorateParams = null;

    // 美肤信息
    public String skinSmooth = "";
    public String skinWhiten = "";
    // 美型信息
    public String eyeEnlarge = "";
    public String faceSlim = "";
    public String noseSlim = "";
    // 美妆信息
    public String lipColor = "";
    public String blushLevel = "";
    public String browLevel = "";
    public String eyeShadow = "";
    public String eyeLiner = "";
    public String hairColor = "";
    public String hairStyle = "";
    public String contourLevel = "";
    // 素材信息(镜头)
    public String lensName = "";
    public String lensPath = "";
    public String lensId = "";

    /**
     * 渠道标识
     */
    public String channelCode;

    /**
     * 尺寸，默认值 200
     */
    public String targetWidth = "200";
    /**
     * The size fields hold text, not numbers, and all start as "200". Code that parses them gets
     * 200 unless a caller stores something else, and must cope with text that is not a number.
     */
    public String targetHeight = "200";
    public String maxWidth = "200";
    public String maxHeight = "200";
    public String minWidth = "200";
    public String minHeight = "200";
    public String cropWidth = "200";
    public String cropHeight = "200";

    /**
     * Also defaults to the text "200", in line with the size fields above.
     */
    public String scaleText = "200";
    /**
     * 默认 0.5f
     */
    public float threshold = 0.5f;

    /**
     * 额外信息
     */
    public String extraOne = "";
    /**
     * Each of extraOne to extraEight starts empty. PhotoReport's extraOne2 to extraSix2 are
     * separate fields and do not alias these.
     */
    public String extraTwo = "";
    public String extraThree = "";
    public String extraFour = "";
    public String extraFive = "";
    public String extraSix = "";
    public String extraSeven = "";
    public String extraEight = "";

    /**
     * What the decorate reports read; written by the setters of ReportRecorder and by the pages.
     */
    public String age = "", gender = "", takeNum = "", captureWay = "", touchingScreen = "", flash = "";
    /**
     * Each line declares several fields, and every one of them starts as an empty string.
     */
    public String camera = "", gird = "", optionType = "", id = "", orientation = "", exposureRate = "";
    public String identityGender = "", removeAcne = "", stickerCategory = "", sticker = "", stickerCornerMark = "", stickerCollection = "";
    public String filter = "", filterId = "", filterVer = "", filterCategory = "", filterCategoryId = "", filterCollection = "";
    public String smooth = "", smoothId = "", smoothVer = "", reshape = "", reshapeId = "", reshapeVer = "";
    public String reshapeCustomId = "", reshapeEnterFrom = "", beauty = "", makeupOne = "", makeupTwo = "", makeupThree = "";
    public String makeupFilterRate = "", lipstick = "", lipstickRate = "", blusher = "", blusherRate = "", eyebrow = "";
    public String eyebrowRate = "", facial = "", facialRate = "", eyeShadowRate = "", eyeLine = "", eyeLineRate = "";
    public String hairDye = "", hairDyeRate = "", pupil = "", pupilRate = "", bodyHead = "", bodyShoulder = "";
    public String bodyChest = "", bodyWaist = "", bodyHip = "", bodyArm = "", bodyLeg = "", bodyThinleg = "";
    public String bodyWhole = "", painting = "", brush = "", watermark = "", watermarkId = "", watermarkCategoryId = "";
    public String labelId = "", labelName = "", textLength = "";
    /**
     * filterRate and faceNum are primitive ints that default to 0. Unlike them, subId,
     * stickerBeauty, stickerFilter and stickerReshape are Integers that start null, so unboxing
     * them before they are set throws NullPointerException.
     */
    public int filterRate;
    public int faceNum;
    public Integer subId;
    public Integer stickerBeauty;
    public Integer stickerFilter;
    public Integer stickerReshape;
    /**
     * Starts as a new empty list for each instance, so entries are never shared between reports.
     */
    public List<String> emojiList = new ArrayList<>();
}
