/*
 * Carries a status code and a set of boolean face-state flags, with copy building a new instance
 * that matches field for field. Only smileEnabled defaults to true; status and every other flag
 * start at zero or false.
 */
package com.lm.camerabase.detect;

public final class FaceOptions {
    /**
     * Plain int with no range check here; copy carries it over unchanged.
     */
    public int status;
    /**
     * The only flag declared true, so a fresh FaceOptions has this on and every other flag off.
     */
    public boolean smileEnabled = true;

    public boolean hatOn;
    public boolean headTurned;
    public boolean glassesOn;
    public boolean noseWrinkled;
    public boolean mouthOpen;
    public boolean hairCovered;
    public boolean necklaceOn;
    public boolean makeupOn;
    public boolean beardOn;
    public boolean eyeClosed;
    public boolean headTilted;
    public boolean maskOn;
    public boolean earringsOn;
    public boolean cheekPuffed;
    public boolean chinRaised;
    public boolean tongueOut;
    public boolean grinning;
    public boolean lipsPursed;
    public boolean lipsParted;
    public boolean jawOpen;
    public boolean eyesWide;
    public boolean eyesNarrow;
    public boolean frowning;
    public boolean pouting;
    public boolean squinting;
    public boolean winking;
    public boolean sneering;
    public boolean blushing;
    public boolean dimpled;
    public boolean smirking;
    public boolean scowling;
    public boolean yawning;
    public boolean browRaised;

    /**
     * Every field is a primitive, so the returned object shares no state with this one and later
     * changes to either do not affect the other.
     */
    public final FaceOptions copy() {
        // Starts from a fresh instance, so a field that is added to the class but not to this list
        // would silently take its declared default (true for smileEnabled, false otherwise) in the
        // copy.
        FaceOptions result = new FaceOptions();
        result.status = status;
        result.smileEnabled = smileEnabled;
        result.hatOn = hatOn;
        result.headTurned = headTurned;
        result.glassesOn = glassesOn;
        result.noseWrinkled = noseWrinkled;
        // Copied out of declaration order; each assignment is independent, so the order has no
        // effect.
        result.browRaised = browRaised;
        result.mouthOpen = mouthOpen;
        result.hairCovered = hairCovered;
        result.necklaceOn = necklaceOn;
        result.makeupOn = makeupOn;
        result.beardOn = beardOn;
        result.eyeClosed = eyeClosed;
        result.headTilted = headTilted;
        result.maskOn = maskOn;
        result.earringsOn = earringsOn;
        result.cheekPuffed = cheekPuffed;
        result.chinRaised = chinRaised;
        result.tongueOut = tongueOut;
        result.grinning = grinning;
        result.lipsPursed = lipsPursed;
        result.lipsParted = lipsParted;
        result.jawOpen = jawOpen;
        result.eyesWide = eyesWide;
        result.eyesNarrow = eyesNarrow;
        result.frowning = frowning;
        result.pouting = pouting;
        result.squinting = squinting;
        result.winking = winking;
        result.sneering = sneering;
        result.blushing = blushing;
        result.dimpled = dimpled;
        result.smirking = smirking;
        result.scowling = scowling;
        result.yawning = yawning;
        return result;
    }
}
