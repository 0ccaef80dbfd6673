/*
 * parse splits the flag string on '|' and hands each trimmed name to apply, which sets fields on
 * one fresh FaceOptions. The result is a union: booleans only ever go from unset to true and
 * status bits are only ORed in, so repeated names and any order give the same options.
 */
package com.lm.camerabase.utils;

import com.lm.camerabase.detect.FaceOptions;

/**
 * Turns an effect's detect flags into the detector's FaceOptions. The flags are the names the
 * enabled effects ask for, each followed by "|", e.g. "face|hand|ability_age|". Each name switches
 * on the option that DetectResultConverter pushes to the matching cvlib ability; hand gestures
 * also set their status bit. Unknown names and "face" (always detected) change nothing.
 */
public final class FaceOptionsParser {

    private FaceOptionsParser() {
    }

    public static FaceOptions parse(String flags) {
        FaceOptions options = new FaceOptions();
        // A null string yields a fresh FaceOptions with nothing switched on by this parser.
        if (flags == null) {
            return options;
        }
        // The regex escapes '|', which on its own would match the empty string. split drops
        // trailing empty pieces, so 'face|hand|' gives face and hand; an empty string gives one
        // empty piece, which apply ignores.
        for (String flag : flags.split("\\|")) {
            apply(options, flag.trim());
        }
        return options;
    }

    private static void apply(FaceOptions o, String flag) {
        // Matching is exact and case-sensitive after trimming, so 'Hand' is ignored. Example:
        // 'hand_good|hand_palm|' sets glassesOn and ORs 0x800 and 0x1000 into status, giving
        // 0x1800.
        switch (flag) {
            case "hand": o.glassesOn = true; break;
            case "hand_good": o.glassesOn = true; o.status |= 0x800; break;
            case "hand_palm": o.glassesOn = true; o.status |= 0x1000; break;
            case "hand_love": o.glassesOn = true; o.status |= 0x4000; break;
            case "hand_holdup": o.glassesOn = true; o.status |= 0x8000; break;
            case "hand_congratulate": o.glassesOn = true; o.status |= 0x20000; break;
            case "hand_fingerheart": o.glassesOn = true; o.status |= 0x40000; break;
            case "hand_pair": o.noseWrinkled = true; break;
            case "hand_keypoint": o.browRaised = true; break;
            case "naruto_gesture": o.blushing = true; break;
            case "face_extra": o.eyeClosed = true; break;
            case "iris": o.mouthOpen = true; break;
            case "seg_background": o.headTurned = true; break;
            case "seg_hair": o.headTilted = true; break;
            case "ability_gender": o.chinRaised = true; break;
            case "ability_age": o.lipsPursed = true; break;
            case "ability_attractive": o.lipsParted = true; break;
            case "ability_expression": o.eyesWide = true; break;
            case "ability_happy_score": o.jawOpen = true; break;
            case "ability_racial": o.eyesNarrow = true; break;
            case "face_attribute": o.beardOn = true; break;
            case "seg_sky": o.earringsOn = true; break;
            case "cat_face": o.makeupOn = true; break;
            case "mug": o.necklaceOn = true; break;
            case "slam": o.hairCovered = true; break;
            case "skeleton": o.cheekPuffed = true; break;
            case "bling": o.hatOn = true; break;
            default: break;
        }
    }
}
