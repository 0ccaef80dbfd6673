/*
 * Defines the integer codes shared by the tracking and effects library, grouped into several
 * separate numbering schemes. Feature switches (mostly LM_TT_) are single bits that are ORed into
 * one mask. Parameter and model ids are small numbers (2 to 29) or fall in 1000 to 1017.
 * Tracking-result slots and the one-frame hand action ids are plain sequential numbers, not bits.
 * The nested classes give codes for screen orientation, pixel format and the success result. The
 * same number recurs across schemes, so a value only means something within the scheme it was read
 * from.
 */
package com.lm.cvlib;

/**
 * Only constants live here. Values collide across groups: 16 is the face-attribute feature bit,
 * the cat-face parameter id, the palm-up tracking slot and the big-V hand action. Check which
 * group an API expects before passing one.
 */
public class CvlibDefinition {

    /*** Face ,Hand Matting **************************************************/
    public final static int LM_TT_HUMAN_FACE = 8;
    /**
     * The human face, face attribute and hand feature switches are bits 3, 4 and 5. They combine
     * by OR: face plus hand is 8 | 32 = 40, and (mask & 32) != 0 tests for hand.
     */
    public final static int LM_TT_HUMAN_FACEATTRIBUTE = 16;
    public final static int LM_TT_HUMAN_HAND = 32;

    /**
     * Face action flags take bits 0 to 5 and can be ORed into one mask. For example, blink plus
     * head pitch is 1 | 8 = 9.
     */
    public final static int LM_ACTION_HUMAN_EYE_BLINK = 1;                        // 眨眼
    public final static int LM_ACTION_HUMAN_MOUTH_AH = 1 << 1;                    // 大笑
    public final static int LM_ACTION_HUMAN_HEAD_YAW = 1 << 2;                    // 摇头
    public final static int LM_ACTION_HUMAN_HEAD_PITCH = 1 << 3;                // 点头
    /**
     * This is bit 24 of the LM_TT_ feature space, 16777216, sitting next to the red-envelope and
     * feast bits 22 and 23. It is not one of the face action bits around it.
     */
    public final static int LM_TT_DUMPLINGS = 1 << 24;
    public final static int LM_ACTION_HUMAN_BROW_JUMP = 1 << 4;                    // 眉毛挑动
    public final static int LM_ACTION_HUMAN_MOUTH_POUT = 1 << 5;                // 嘟嘴

    // cat face actions
    public final static int LM_ACTION_CAT_OPEN_LEFT_EYE = 1;
    /**
     * Cat actions are bits in their own small mask. Both eyes open is 1 | 2 = 3, and all three
     * actions are 7.
     */
    public final static int LM_ACTION_CAT_OPEN_RIGHT_EYE = 2;
    public final static int LM_ACTION_CAT_OPEN_MOUTH = 4;

    // RENDER 特效相关常量
    public final static int LM_TRACKING_HUMAN_MOUTH_MASK = 101;            //mask

    /**
     * Tracking slots are indexes, not bits. The face slots 0 to 5 line up with the face action
     * bits above, so slot n matches bit 1 << n. Head pitch, for example, is slot 3 and action 1 <<
     * 3 = 8.
     */
    public final static int LM_TRACKING_HUMAN_EYE_BLINK = 0;                            // 眨眼,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_MOUTH_AH = 1;                             // 大笑,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HEAD_YAW = 2;                             // 摇头,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HEAD_PITCH = 3;                           // 点头,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_BROW_JUMP = 4;                            // 眉毛挑动,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_MOUTH_POUT = 5;                           // 嘟嘴,  人体状态, int,  0-1

    /**
     * Hand gesture slots 6 to 25 pair by name with the one-frame hand action ids further down,
     * which are 5 less. Heart A is slot 6 and action 1, and two-index-finger is slot 25 and action
     * 20.
     */
    public final static int LM_TRACKING_HUMAN_HAND_HEART_A = 6;                         // 单手比心（大拇指和食指构成一个心）,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_HEART_B = 7;                         // 双手比心（大拇指和食指构成一个心）,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_HEART_C = 8;                         // 单手比心（食指中指拇指构成一个心）,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_HEART_D = 9;                         // 双手比心（食指中指拇指构成一个心）,  人体状态, int,  0-1

    public final static int LM_TRACKING_HUMAN_HAND_OK = 10;                             // OK 行为,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_PALM = 11;                           // 手掌,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_GOOD = 12;                           // 大拇指,  人体状态, int,  0-1

    public final static int LM_TRACKING_HUMAN_HAND_BAD = 13;                            // 大拇指朝下,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_ROCK = 14;                           // Rock表示,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_NAMASTE = 15;                        // 双手合十,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_PALM_UP = 16;                        // 手掌朝上,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_FIST = 17;                           // 拳头,  人体状态, int,  0-1

    public final static int LM_TRACKING_HUMAN_HAND_SINGLE_FINGER_UP = 18;               // 食指向上,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_DOUBLE_FINGER_UP = 19;               // 食指中指向上,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_VICTORY = 20;                        // 食指中指构成V,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_BIG_V = 21;                          // 食指和拇指构成一个大写的V,  人体状态, int,  0-1

    public final static int LM_TRACKING_HUMAN_HAND_PHONE_CALL = 22;                     // 打电话,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_BEG = 23;                            // Namaste,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_THANK = 24;                          // 比拳头,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_TWO_INDEX_FINGER = 25;               // two finger,  人体状态, int,  0-1

    /**
     * From 66 to 75 the pairing with the hand action ids changes to a difference of 45. Cabbage is
     * slot 66 and action 21, and pray is slot 75 and action 30. No single formula converts slots
     * to action ids, so convert by name.
     */
    public final static int LM_TRACKING_HUMAN_HAND_FOUR = 68;                           // four,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_THREE = 67;                          // three,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_CABBAGE = 66;                        // cabbage,  人体状态, int,  0-1

    public final static int LM_TRACKING_HUMAN_HAND_PISTOL = 69;                         // good (pistol),  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_ROCK2 = 70;                          // rock2,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_SWEAR = 71;                          // swear,  人体状态, int,  0-1，元宝
    public final static int LM_TRACKING_HUMAN_HAND_HOLDFACE = 72;                       // hold face,  人体状态, int,  0-1

    public final static int LM_TRACKING_HUMAN_HAND_SALUTE = 73;                         // salute,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_SPREAD = 74;                         // spread,  人体状态, int,  0-1
    public final static int LM_TRACKING_HUMAN_HAND_PRAY = 75;                           // pray,  人体状态, int,  0-1
    /**
     * Seq punching pairs by name with the sequence id 1, not with a one-frame action id.
     */
    public final static int LM_TRACKING_HUMAN_HAND_SEQ_PUNCHING = 76;                   // seq punching,  人体状态, int,  0-1

    /**
     * This is a second flag space in which face is bit 0. An LM_ST_ mask therefore cannot be read
     * with LM_TT_ bits: face here is 1, but 8 there.
     */
    public final static int LM_ST_HUMAN_FACE = 1;
    public final static int LM_ST_HUMAN_FACEATTRIBUTE = 2;
    public final static int LM_ST_HUMAN_HAND = 4;
    /**
     * These are model indexes, not bits, so face model 0 cannot be ORed into a mask.
     */
    public final static int LM_ST_FACE_MODEL = 0;
    public final static int LM_ST_FACEATTRI_MODEL = 1;

    // hand config
    public static final int LM_TT_HAND_DETETION_PARAM = 13;
    /**
     * Configuration ids use two ranges. Model and parameter ids run from 2 to 29, and mode or
     * threshold ids from 1000 to 1017. Within each range, no two constants in this class share a
     * value.
     */
    public static final int LM_TT_HAND_IS_USE_DOUBLE_GESTURE = 1007;

    /**
     * The hand algorithm settings take the consecutive ids 1008 to 1011.
     */
    public static final int LM_TT_HAND_DETECT_LIMIT = 1002;
    public static final int LM_TT_HAND_KEYPOINT_PARAM = 15;
    public static final int LM_TT_HAND_ALGO_LOW_POWER_MODE = 1008;
    public static final int LM_TT_HAND_ALGO_AUTO_MODE = 1009;
    public static final int LM_TT_HAND_ALGO_TIME_ELAPSED_THRESHOLD = 1010;
    public static final int LM_TT_HAND_ALGO_MAX_TEST_FRAME = 1011;
    public static final int LM_TT_HAND_GESTURE_PARAM = 14;
    public static final int LM_TT_HAND_REG_PARAM = 12;
    public static final int LM_HAND_KEYPOINT = 1;                                    // 21个关键点
    /**
     * This is bit 17 of the feature space (1 << 17), written in decimal.
     */
    public static final int LM_TT_HUMAN_FACE_VERIFY = 131072;
    public final static int LM_FACE_VERIFY_FEATURE_DIM = 128;        // size of the feature vector,  人脸比对, int,  128

    /**
     * This equals 1 << 16, so it is the feature bit just below face verify.
     */
    public static final int LM_TT_LIPSEG = 65536;                                        // 嘴唇分割特效
    /**
     * This is a parameter id. It equals the face-attribute feature bit only by value and must not
     * be used in a feature mask.
     */
    public static final int LM_TT_CATFACE_PARAM = 16;

    /**
     * Cat face is bit 6, which is 64.
     */
    public static final int LM_TT_CAT_FACE = (1 << 6);

    // New Effect here:计算特效而不处理去耦合
    public static final int LM_TT_MUG = (1 << 7);
    /**
     * Portrait, hair and sky are the consecutive bits 8, 9 and 10 (256, 512 and 1024).
     */
    public static final int LM_TT_PORTRAIT = (1 << 8);
    public static final int LM_TT_HAIR = (1 << 9);
    public static final int LM_TT_SKY = (1 << 10);

    /**
     * This parameter id has the same value as the human face feature bit. It is only valid where a
     * parameter id is expected.
     */
    public static final int LM_TT_MUG_PARAM = 8;

    /**
     * The three portrait configuration ids are consecutive, 3 to 5.
     */
    public static final int LM_TT_PORTRAIT_PARAM = 3;
    public static final int LM_TT_PORTRAIT_METAL_PARAM = 4;
    public static final int LM_TT_PORTRAIT_METAL_SHADER = 5;

    public static final int LM_TT_SKY_PARAM = 6;

    public static final int LM_TT_HAIR_PARAM = 2;
    /**
     * Skeleton is bit 13, which is 8192. Its parameter id is the unrelated number 17.
     */
    public static final int LM_TT_SKELETON = (1 << 13);
    public static final int LM_TT_SKELETON_PARAM = 17;

    /**
     * This sits in the 1000-range of mode ids, as do the other force-detect and interval switches.
     */
    public static final int LM_TT_SKELETON_FORCE_DETECT = 1014;        // 强制每帧检测或者隔帧检测

    /**
     * This is a parameter id, not a tracking slot, even though hand OK slot is also 10.
     */
    public final static int LM_TT_FACEATTRI_PARAM = 10;

    // bling效果
    public final static int LM_TT_BLING = (1 << 14);

    // 滤镜
    public final static int LM_TT_GRAIN_NOISE = (1 << 28);
    /**
     * Grain noise and atmosphere are bits 28 and 29; atmosphere is 536870912.
     */
    public final static int LM_TT_ATMOSPHERE = (1 << 29);

    /**
     * Red envelope and feast take bits 22 and 23, directly below the dumplings bit 24.
     */
    public final static int LM_TT_RED_ENVELOPE = (1 << 22);
    public final static int LM_TT_FEAST = (1 << 23);

    /**
     * 1 << 30 = 1073741824 is the highest bit that keeps an int positive. Shifting to bit 31 would
     * give a negative int.
     */
    public final static int LM_TT_HEAD_SEG = (1 << 30);        // 无背景分割
    public final static int LM_TT_HEAD_SEG_MODEL = 27;

    // Slam
    public final static int LM_TT_SLAM = (1 << 12);
    /**
     * This parameter id goes with the SLAM feature bit 12.
     */
    public final static int LM_TT_SLAM_PARAM = 7;        // Slam

    // Face condition
    public final static int LM_TT_FACE_PARAM = 9;

    // Face detect interval
    public final static int LM_TT_FACE_DETECT_INTERVAL = 1000;

    // Face Extra
    public final static int LM_TT_FACE_EXTRA_PARAM = 11;
    /**
     * Both smoothing levels are ids in the 1000 range, 1001 and 1012, and are not level values
     * themselves.
     */
    public final static int LM_TT_FACE_EXTRA_SMOOTH_LEVEL = 1001;
    public final static int LM_TT_FACE_BASE_SMOOTH_LEVEL = 1012;

    // Face beauty
    public static final int LM_TT_FACE_BEAUTY = (1 << 15);
    public final static int LM_TT_FACE_BEAUTY_MODEL = 18;            // 美型模型路径

    // Face feagpu params
    public final static int LM_TT_FACE_FITTING = (1 << 18);
    /**
     * Face fitting uses feature bit 18 with model id 19. The second fitting variant below uses bit
     * 25 with model id 29.
     */
    public final static int LM_TT_FACE_FITTING_MODEL = 19;
    public final static int LM_TT_FACE_FITTING_1220 = (1 << 25);
    public final static int LM_TT_FACE_FITTING_1220_MODEL = 29;

    // 削脸模型中用到未归一化的五官位置特征
    public final static int LM_TRACKING_FACEFITTING_USE_NORMAL = 100;

    /**
     * Model ids 20, 24, 25 and 26 share the low range with the parameter ids.
     */
    public static final int LM_TT_OBJECT_DETECTION_MODEL = 20;

    public static final int LM_TT_FACE_BEAUTY_V3_MODEL = 25;

    public static final int LM_TT_ATMOSPHERE_MODEL = 26;

    public final static int LM_TT_FACE_VERIFY_MODEL = 24;

    /**
     * These head segmentation settings take the last two ids of the 1000 range, 1016 and 1017.
     */
    public final static int LM_TT_HEAD_SEG_ENABLE_TRACKING = 1016;
    public final static int LM_TT_HEAD_SEG_MAX_FACE_PARAM = 1017;

    // extra face attribute params
    public final static int LM_TRACKING_FACEATTRIBUTE_GENDER = 33 + 6;               //性别
    /**
     * The sums are computed at compile time. Gender is 39, age 60, racial 64, attractive 62,
     * expression 63 and happy score 61. So 60 to 64 is one run of slots, with gender apart at 39.
     */
    public final static int LM_TRACKING_FACEATTRIBUTE_AGE = 33 + 2 + 25;             //年龄
    public final static int LM_TRACKING_FACEATTRIBUTE_RACIAL = 33 + 31;              //人种
    /**
     * Face attribute force detect takes 1013 in the 1000-range of mode ids.
     */
    public final static int LM_TT_FACE_ATTRIBUTE_FORCE_DETECT = 1013;

    /**
     * These face attribute slots are the middle of the 60 to 64 run.
     */
    public final static int LM_TRACKING_FACEATTRIBUTE_ATTRATIVE = 33 + 29;           //颜值
    public final static int LM_TRACKING_FACEATTRIBUTE_EXPRESSION = 33 + 30;          //表情
    public final static int LM_TRACKING_FACEATTRIBUTE_HAPPY_SCORE = 33 + 28;         //smileScore

    // ARTtr
    public final static int LM_TT_ARTTR_DETECT_STEP = 1005;
    /**
     * The ARTtr settings occupy 1003 to 1006 out of order, with the detect step at 1005.
     */
    public final static int LM_TT_ARTTR_GENDER_ATTRATIVE_THRESHOLD = 1004;
    public final static int LM_TT_ARTTR_MALE_SCORE_RANGE = 1003;
    public final static int LM_TT_ARTTR_FEMALE_SCORE_RANGE = 1006;

    /**
     * This is a 1000-range config id (1015), not one of the Naruto action ids.
     */
    public static final int LM_TT_HAND_NARUTO_GESTURE = 1015;

    // hand action(one frame mode)
    public static final int LM_ACTION_HUMAN_HAND_HEART_A = 1;                         // 单手比心（大拇指和食指构成一个心）,  人体状态, int,  0-1
    /**
     * One-frame hand actions are sequential ids counting up from 1. Each frame reports one id
     * rather than a combined mask, so these values must not be ORed.
     */
    public static final int LM_ACTION_HUMAN_HAND_HEART_B = 2;                         // 双手比心（大拇指和食指构成一个心）,  人体状态, int,  0-1
    public static final int LM_ACTION_HUMAN_HAND_HEART_C = 3;                         // 单手比心（食指中指拇指构成一个心）,  人体状态, int,  0-1

    public static final int LM_ACTION_HUMAN_HAND_HEART_D = 4;                         // 双手比心（食指中指拇指构成一个心）,  人体状态, int,  0-1
    public static final int LM_ACTION_HUMAN_HAND_OK = 5;                              // OK 行为,  人体状态, int,  0-1
    public static final int LM_ACTION_HUMAN_HAND_PALM = 6;                            // 手掌,  人体状态, int,  0-1
    public static final int LM_ACTION_HUMAN_HAND_GOOD = 7;                            // 大拇指,  人体状态, int,  0-1

    public static final int LM_ACTION_HUMAN_HAND_BAD = 8;                             // 大拇指朝下,  人体状态, int,  0-1
    public static final int LM_ACTION_HUMAN_HAND_ROCK = 9;
    public static final int LM_ACTION_HUMAN_HAND_NAMASTE = 10;                        // 双手合十,  人体状态, int,  0-1
    public static final int LM_ACTION_HUMAN_HAND_PALM_UP = 11;                        // 手掌朝上,  人体状态, int,  0-1

    public static final int LM_ACTION_HUMAN_HAND_FIST = 12;                           // 拳头,  人体状态, int,  0-1
    public static final int LM_ACTION_HUMAN_HAND_SINGLE_FINGER_UP = 13;
    public static final int LM_ACTION_HUMAN_HAND_DOUBLE_FINGER_UP = 14;

    public static final int LM_ACTION_HUMAN_HAND_VICTORY = 15;                        // 食指中指构成V,  人体状态, int,  0-1
    public static final int LM_ACTION_HUMAN_HAND_BIG_V = 16;                          // 食指和拇指构成一个大写的V,  人体状态, int,  0-1

    // 动态手势
    public static final int LM_ACTION_HUMAN_HAND_PHONE_CALL = 17;                     // 打电话,  人体状态, int,  0-1

    /**
     * This continues the same sequence; its tracking slot counterpart is 23.
     */
    public static final int LM_ACTION_HUMAN_HAND_BEG = 18;

    public static final int LM_ACTION_HUMAN_HAND_THANK = 19;                          // 比拳头,  人体状态, int,  0-1
    public static final int LM_ACTION_HUMAN_HAND_TWO_INDEX_FINGER = 20;

    /**
     * The action ids run on unbroken from 20 to 21, while the matching tracking slot jumps from 25
     * to 66.
     */
    public static final int LM_ACTION_HUMAN_HAND_CABBAGE = 21;                        // cabbage,  人体状态, int,  0-1

    public static final int LM_ACTION_HUMAN_HAND_THREE = 22;

    public static final int LM_ACTION_HUMAN_HAND_FOUR = 23;

    public static final int LM_ACTION_HUMAN_HAND_PISTOL = 24;                         //手指框
    public static final int LM_ACTION_HUMAN_HAND_ROCK2 = 25;
    public static final int LM_ACTION_HUMAN_HAND_SWEAR = 26;

    public static final int LM_ACTION_HUMAN_HAND_HOLDFACE = 27;                       // hold face,  人体状态, int,  0-1

    public static final int LM_ACTION_HUMAN_HAND_SALUTE = 28;                         //敬礼
    public static final int LM_ACTION_HUMAN_HAND_SPREAD = 29;
    public static final int LM_ACTION_HUMAN_HAND_PRAY = 30;                           //Namaste
    /**
     * Qigong, slide, palm down and pistol2 (31 to 34) have no tracking slot constant in this
     * class.
     */
    public static final int LM_ACTION_HUMAN_HAND_QIGONG = 31;
    public static final int LM_ACTION_HUMAN_HAND_SLIDE = 32;                          // 手势拖拽,  人体状态, int,  0-1
    public static final int LM_ACTION_HUMAN_HAND_PALM_DOWN = 33;
    public static final int LM_ACTION_HUMAN_HAND_PISTOL2 = 34;

    /**
     * These ids run from 35 to 45. After NARUTO5 (39), the name suffix no longer equals the id
     * minus 34: NARUTO7 is 40 and NARUTO12 is 45.
     */
    public static final int LM_ACTION_HUMAN_HAND_NARUTO1 = 35;            //停止动作
    public static final int LM_ACTION_HUMAN_HAND_NARUTO2 = 36;            //静音术
    public static final int LM_ACTION_HUMAN_HAND_NARUTO3 = 37;            //虚化术
    public static final int LM_ACTION_HUMAN_HAND_NARUTO4 = 38;            //光圈术
    public static final int LM_ACTION_HUMAN_HAND_NARUTO5 = 39;            //记录屏幕
    public static final int LM_ACTION_HUMAN_HAND_NARUTO7 = 40;            //召唤光歌
    public static final int LM_ACTION_HUMAN_HAND_NARUTO8 = 41;            //尾兽化
    public static final int LM_ACTION_HUMAN_HAND_NARUTO9 = 42;            //爆彩术
    public static final int LM_ACTION_HUMAN_HAND_NARUTO10 = 43;           //影分身
    public static final int LM_ACTION_HUMAN_HAND_NARUTO11 = 44;           //贴符纸
    public static final int LM_ACTION_HUMAN_HAND_NARUTO12 = 45;           //拍摄屏幕

    // hand action sequences
    public static final int LM_ACTION_HUMAN_HAND_SEQ_PUNCHING = 1;
    /**
     * Sequence actions have their own numbering from 1, so 1 means punching here but heart A among
     * the one-frame actions.
     */
    public static final int LM_ACTION_HUMAN_HAND_SEQ_CLAPPING = 2;       //鼓掌,  人体状态, int,  0-1

    /*** **************************************************/

    /** 方向　**/
    public static class LMScreenOrient {
        /**
         * Values 0 to 3 count quarter turns clockwise, so degrees are value × 90; for example,
         * 180° is 2.
         */
        public static final int eClockwiseRotate_0 = 0;
        public static final int eClockwiseRotate_90 = 1;
        public static final int eClockwiseRotate_180 = 2;
        public static final int eClockwiseRotate_270 = 3; //（左旋90度）
        /**
         * This code lies outside 0 to 3, so the × 90 conversion does not apply to it.
         */
        public static final int eClockwiseRotate_Unknown = 99;  //没有指定参数
    }

    /**
     * The 8888 formats use 4 bytes per pixel, the 888 formats 3, and gray 1.
     */
    public static class LMPixelFormatType {
        public static final int ePixelFormat_RGBA8888 = 0;        // RGBA格式
        public static final int ePixelFormat_BGRA8888 = 1;        // BGRA格式
        public static final int ePixelFormat_BGR888 = 2;        // BGR格式
        public static final int ePixelFormat_RGB888 = 3;        // RGB格式
        public static final int ePixelFormat_GRAY = 4;
    }

    /**
     * Only the success code is named here, so callers compare a result against OK (0).
     */
    public static class ResultCode {
        public static final int OK = 0;
    }


    /**
     * Tracking enable codes are plain ids, 26 to 38 plus 40 and 65. They are not bits, so two of
     * them cannot be ORed together.
     */
    public final static int LM_TRACKING_ENABLE_VIDEO                    = 26;
    public final static int LM_TRACKING_ENABLE_IMAGE                    = 27;
    public final static int LM_TRACKING_ENABLE_FACE                     = 28;                                // face
    public final static int LM_TRACKING_ENABLE_FACE_EXTRA         		= 29;                                // face extra
    public final static int LM_TRACKING_ENABLE_HAND					    = 30;                                // tracking enable hand type input
    public final static int LM_TRACKING_ENABLE_EYEBALL     		        = 31;                                // eyeball , 眼球转向角
    public final static int LM_TRACKING_ENABLE_IRISH            		= 32;                                // irish , 暂不用
    public final static int LM_TRACKING_ENABLE_EYE            		    = 33;                                // eye , 眼睛开闭大小
    public final static int LM_TRACKING_ENABLE_BROW            		    = 34;                                // brow , 眉毛挑动
    public final static int LM_TRACKING_ENABLE_MOUTH           		    = 35;                                // mouth , 嘴巴欠动
    public final static int LM_TRACKING_ENABLE_FACE_240_EXTRA           = 36;                                // enable 240 points facial extra
    /**
     * Hand keypoint enable is 37, the last of the consecutive run that starts at 26.
     */
    public final static int LM_TRACKING_ENABLE_HAND_KEYPOIN             = 37;                                // 开启21个关键点检测
    public final static int LM_TRACKING_ENABLE_IMAGE_SLOW               = 38;
    /**
     * This id sits well above the other enable codes, which otherwise stop at 40.
     */
    public final static int LM_TRACKING_ENABLE_HAIR_REFLECTOR           = 65;

    public final static int LM_TRACKING_ENABLE_240_FAST_MODEL                           = 40;

    /**
     * This is bit 11 of the LM_TT_ feature space (2048), between sky (bit 10) and SLAM (bit 12).
     */
    public static final int LM_APPLE_ARKIT 						= (1 << 11);
}
