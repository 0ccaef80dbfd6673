/*
 * Turns per-frame option flags into enable switches on a CvlibManager, and copies a TTDetectResult
 * from the vision library into a camera-side DetectResult. syncConfig compares the previous and
 * new FaceOptions, pushes only the changed flags to the Ability and Track editors, commits both
 * and reports whether anything changed. convertResult fills dst in a fixed order: faces, hands,
 * face attributes, skeletons, then the background mask and the result handle. Every coordinate
 * step multiplies library points by dst.width / dst.rowStride horizontally and dst.height /
 * dst.pixelStride vertically, writing into objects dst already holds.
 */
package com.lm.faceutil;

import android.graphics.PointF;
import android.graphics.Rect;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceAttributes;
import com.lm.camerabase.detect.FaceBuffer;
import com.lm.camerabase.detect.FaceOptions;
import com.lm.camerabase.detect.FaceSlot;
import com.lm.camerabase.detect.ImageFrame;
import com.lm.camerabase.detect.PointInfo;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTAttribute;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.common.TTFaceAttributeInfo;
import com.lm.cvlib.common.TTFaceInfoBase;
import com.lm.cvlib.common.TTFaceInfoExtra;
import com.lm.cvlib.common.TTHand;
import com.lm.cvlib.common.TTPoint;
import com.lm.cvlib.common.TTPointFInfo;
import com.lm.cvlib.common.TTRect;
import com.lm.cvlib.common.TTSkeletonInfo;
import com.lm.cvlib.common.TTSkeletonResult;

public final class DetectResultConverter {

    /**
     * Returns false without touching opt or the config when config is null. Otherwise opt is
     * changed in place: beardOn can force four attribute flags on and is itself recomputed, so opt
     * may hold different values after the call than before it.
     */
    public static boolean syncConfig(FaceOptions last, FaceOptions opt, CvlibManager config) {
        if (config == null) {
            return false;
        }
        // Only bit 0x1 is ever set, so mask acts as a single changed flag, and the result is true
        // when at least one compared flag differed.
        int mask = 0;
        CvlibManager.Ability ability = config.editAbility();
        CvlibManager.Track track = config.editTrack();
        if (last.eyeClosed != opt.eyeClosed) {
            track.setEnableFaceExtra(opt.eyeClosed);
            mask |= 0x1;
        }
        if (last.mouthOpen != opt.mouthOpen) {
            track.setEnableIris(opt.mouthOpen);
            mask |= 0x1;
        }
        if (last.headTurned != opt.headTurned) {
            ability.setEnableTtPortrait(opt.headTurned);
            mask |= 0x1;
        }
        if (last.headTilted != opt.headTilted) {
            ability.setEnableTtHair(opt.headTilted);
            mask |= 0x1;
        }
        // Runs when glassesOn or noseWrinkled changed. Each gesture switch is on only when
        // glassesOn is true and its status bit is set; for example, glassesOn true with status
        // 0x800 and without 0x1000 enables setEnableHandGood and disables setEnableHandPalm.
        // blushing is pushed only from here, so a change in blushing alone is not sent.
        if (last.glassesOn != opt.glassesOn || last.noseWrinkled != opt.noseWrinkled) {
            ability.setEnableHand(opt.glassesOn);
            track.setEnableHand(opt.glassesOn);
            track.setEnableHandCongretulate(opt.glassesOn && (opt.status & 0x20000) > 0);
            track.setEnableHandFingerheart(opt.glassesOn && (opt.status & 0x40000) > 0);
            track.setEnableHandGood(opt.glassesOn && (opt.status & 0x800) > 0);
            track.setEnableHandHoldUp(opt.glassesOn && (opt.status & 0x8000) > 0);
            track.setEnableHandLove(opt.glassesOn && (opt.status & 0x4000) > 0);
            track.setEnableHandPalm(opt.glassesOn && (opt.status & 0x1000) > 0);
            ability.setEnableHandPair(opt.noseWrinkled);
            ability.setEnableNarutoGesture(opt.blushing);
            mask |= 0x1;
        }
        if (last.browRaised != opt.browRaised) {
            track.setEnableHandKeyPoint(opt.browRaised);
            mask |= 0x1;
        }
        // Applied before the four comparisons below, so beardOn being on makes chinRaised,
        // lipsPursed, lipsParted and eyesWide compare as true against last.
        if (opt.beardOn) {
            opt.chinRaised = true;
            opt.lipsPursed = true;
            opt.lipsParted = true;
            opt.eyesWide = true;
        }
        if (last.chinRaised != opt.chinRaised) {
            track.setEnableGender(opt.chinRaised);
            mask |= 0x1;
        }
        if (last.lipsPursed != opt.lipsPursed) {
            track.setEnableAge(opt.lipsPursed);
            mask |= 0x1;
        }
        if (last.lipsParted != opt.lipsParted) {
            track.setEnableAttrative(opt.lipsParted);
            mask |= 0x1;
        }
        if (last.eyesWide != opt.eyesWide) {
            track.setEnableExpression(opt.eyesWide);
            mask |= 0x1;
        }
        if (last.jawOpen != opt.jawOpen) {
            track.setEnableHappyScore(opt.jawOpen);
            mask |= 0x1;
        }
        if (last.eyesNarrow != opt.eyesNarrow) {
            track.setEnableRacial(opt.eyesNarrow);
            mask |= 0x1;
        }
        // beardOn becomes true if any of the six attribute flags is on, and is never cleared here.
        // Example: every flag off except jawOpen gives beardOn true, which enables
        // setEnableFaceAttribute when last.beardOn was false.
        opt.beardOn |= opt.chinRaised | opt.lipsPursed | opt.lipsParted | opt.eyesWide | opt.jawOpen | opt.eyesNarrow;
        if (last.beardOn != opt.beardOn) {
            ability.setEnableFaceAttribute(opt.beardOn);
            mask |= 0x1;
        }
        if (last.earringsOn != opt.earringsOn) {
            ability.setEnableSky(opt.earringsOn);
            mask |= 0x1;
        }
        if (last.makeupOn != opt.makeupOn) {
            ability.setEnableCatFace(opt.makeupOn);
            mask |= 0x1;
        }
        if (last.necklaceOn != opt.necklaceOn) {
            ability.setEnableMug(opt.necklaceOn);
            mask |= 0x1;
        }
        if (last.hairCovered != opt.hairCovered) {
            ability.setEnableSlam(opt.hairCovered);
            mask |= 0x1;
        }
        if (last.cheekPuffed != opt.cheekPuffed) {
            ability.setEnableSkeleton(opt.cheekPuffed);
            mask |= 0x1;
        }
        if (last.hatOn != opt.hatOn) {
            ability.setEnableBling(opt.hatOn);
            mask |= 0x1;
        }
        if (last.tongueOut != opt.tongueOut) {
            ability.setEnableFaceBeauty(opt.tongueOut);
            mask |= 0x1;
        }
        if (last.hatOn != opt.hatOn) {
            ability.setEnableBling(opt.hatOn);
            mask |= 0x1;
        }
        if (last.grinning != opt.grinning) {
            ability.setEnableFaceFitting(opt.grinning);
            mask |= 0x1;
        }
        if (last.sneering != opt.sneering) {
            track.setEnableFaceFittingLight(opt.sneering);
            mask |= 0x1;
        }
        if (last.dimpled != opt.dimpled) {
            track.setEnableMouthMask(opt.dimpled);
            mask |= 0x1;
        }
        if (last.frowning != opt.frowning) {
            ability.setEnableFeast(opt.frowning);
            mask |= 0x1;
        }
        if (last.squinting != opt.squinting) {
            ability.setEnableRedEnvelope(opt.squinting);
            mask |= 0x1;
        }
        if (last.pouting != opt.pouting) {
            ability.setEnableDumpling(opt.pouting);
            mask |= 0x1;
        }
        if (last.winking != opt.winking) {
            ability.setEnableFaceVerify(opt.winking);
            mask |= 0x1;
        }
        // scowling is read only when smirking changed, so a change in scowling alone is not
        // pushed.
        if (last.smirking != opt.smirking) {
            ability.setEnableHeadSeg(opt.smirking);
            ability.setEnableTwoHeadSeg(opt.scowling);
            mask |= 0x1;
        }
        if (last.yawning != opt.yawning) {
            ability.setEnableFaceFitting1220(opt.yawning);
            mask |= 0x1;
        }
        ability.commit();
        track.commit();
        return mask != 0;
    }

    /**
     * A null result or a non-zero resultCode resets dst and returns before any other field,
     * including cvResultHandle, is written.
     */
    public static void convertResult(DetectResult dst, TTDetectResult ttDetect, FaceOptions fOptions) {
        if (ttDetect == null || ttDetect.resultCode != 0) {
            dst.reset();
            return;
        }
        convertFaces(dst, ttDetect);
        convertHands(dst, ttDetect);
        convertFaceAttributes(dst, ttDetect);
        convertSkeletons(dst, ttDetect);

        //背景mask处理
        if (fOptions.headTurned && ttDetect.hasCvBgMask && ttDetect.cvBagMask != null) {
            ImageFrame imageFrame = new ImageFrame();
            imageFrame.data = ttDetect.cvBagMask;
            imageFrame.width = TTDetectResult.BgMask_W;
            imageFrame.height = TTDetectResult.BgMsk_H;
            imageFrame.top = dst.pixelStride;
            imageFrame.left = dst.rowStride;
            imageFrame.mirrored = false;
            dst.actionInfo = imageFrame;

        } else {
            dst.actionInfo.reset();
        }

        dst.cvResultHandle = ttDetect.cvResultHandle;
    }

    /**
     * With zero faces, only faceCount and hasFrame are written, and per-face data and faceRect
     * keep their previous contents. dst.faces must hold at least faceCount entries.
     */
    private static void convertFaces(DetectResult dst, TTDetectResult ttDetect) {
        dst.faceCount = ttDetect.faceCount;
        if (ttDetect.faceCount == 0) {
            dst.hasFrame = false;
            return;
        }
        // Taken once per frame: the action from the first face, and hasFrame is true when the
        // library returned any extra face info.
        dst.faceAction = ttDetect.faceInfoBases[0].getSensetimeDefAction();
        dst.hasFrame = ttDetect.faceExtraCount != 0;
        int nfaces = ttDetect.faceCount;
        // Maps library coordinates to dst size. For example, width 720 with rowStride 360 gives
        // scaleX 2.0, so a point at x 100 lands at 200.
        float scaleX = dst.width * 1.0F / dst.rowStride;
        float scaleY = dst.height * 1.0F / dst.pixelStride;
        for (int idx = 0; idx < nfaces; idx++) {
            TTPoint[] pnts = ttDetect.faceInfoBases[idx].points_array;
            PointF[] ppnts = dst.faces[idx].landmarks;
            // Landmarks are copied up to the shorter of the two arrays, so a difference in point
            // counts truncates instead of throwing.
            int len = Math.min(pnts.length, ppnts.length);
            TTFaceInfoExtra info = ttDetect.faceInfoExtras[idx];
            TTFaceInfoBase base = ttDetect.faceInfoBases[idx];
            // Extra points are copied only for faces whose index is below faceExtraCount and whose
            // info is non-null, using fixed counts of 13, 22 and 64 that both source and target
            // arrays must reach. They land by position: eyebrowLeft into lipOuterPoints,
            // eyebrowRight into lipInnerPoints, eyeLeft and eyeRight into the eye arrays, and lips
            // into contourPoints.
            if (info != null && idx < ttDetect.faceExtraCount) {
                PointF[] eyeBrowsL = dst.faces[idx].lipOuterPoints;
                PointF[] eyeBrowsR = dst.faces[idx].lipInnerPoints;
                PointF[] eyesL = dst.faces[idx].leftEyePoints;
                PointF[] eyesR = dst.faces[idx].rightEyePoints;
                PointF[] lipsR = dst.faces[idx].contourPoints;
                TTPoint[] extraL = info.eyebrowLeft;
                TTPoint[] extraR = info.eyebrowRight;
                TTPoint[] extraEL = info.eyeLeft;
                TTPoint[] extraER = info.eyeRight;
                TTPoint[] extraLR = info.lips;
                for (int i = 0; i < 13; i++) {
                    eyeBrowsL[i].x = extraL[i].x * scaleX;
                    eyeBrowsL[i].y = extraL[i].y * scaleY;
                    eyeBrowsR[i].x = extraR[i].x * scaleX;
                    eyeBrowsR[i].y = extraR[i].y * scaleY;
                }
                for (int i = 0; i < 22; i++) {
                    eyesL[i].x = extraEL[i].x * scaleX;
                    eyesL[i].y = extraEL[i].y * scaleY;
                    eyesR[i].x = extraER[i].x * scaleX;
                    eyesR[i].y = extraER[i].y * scaleY;
                }
                for (int i = 0; i < 64; i++) {
                    lipsR[i].x = extraLR[i].x * scaleX;
                    lipsR[i].y = extraLR[i].y * scaleY;
                }
            }
            for (int k = 0; k < len; k++) {
                ppnts[k].x = pnts[k].x * scaleX;
                ppnts[k].y = pnts[k].y * scaleY;
            }

            dst.faces[idx].reset();
            dst.faces[idx].trackId = base.ID;
            dst.faces[idx].setPose(base.pitch, base.yaw, base.roll);
            dst.faces[idx].eyeDist = base.eye_dist;
            dst.faces[idx].faceDirection = base.faceDirection;
            TTRect rect = base.rect;
            // Corners are scaled and truncated toward zero by the int cast; for example, left 10.6
            // at scale 1.0 gives 10. A null rect leaves this face's rect unchanged, and only face
            // 0 feeds dst.faceRect.
            if (rect != null) {
                int r0 = (int) (rect.left * scaleX);
                int r1 = (int) (rect.top * scaleY);
                int r2 = (int) (rect.right * scaleX);
                int r3 = (int) (rect.bottom * scaleY);
                dst.faces[idx].setFaceRect(r0, r1, r2, r3);
                if (idx == 0) {
                    dst.faceRect.set(r0, r1, r2, r3);
                }
            }
        }
    }

    private static void convertHands(DetectResult dst, TTDetectResult ttDetect) {
        // At most five hands are converted whatever handCount the library reports. actionFlags
        // comes from the first hand and is set to 0 when there are none, and hand rects are scaled
        // and truncated like face rects.
        dst.handCount = Math.min(5, ttDetect.handCount);
        if (dst.handCount > 0) {
            dst.actionFlags = ttDetect.hands[0].getSensetimeDefAction();
            TTHand[] hands = ttDetect.hands;
            float scaleX = dst.width * 1.0F / dst.rowStride;
            float scaleY = dst.height * 1.0F / dst.pixelStride;
            for (int i = 0; i < dst.handCount; i++) {
                Rect rv = dst.hands[i].mRect;
                TTRect tr = hands[i].rect;
                rv.top = (int) (tr.top * scaleY);
                rv.bottom = (int) (tr.bottom * scaleY);
                rv.left = (int) (tr.left * scaleX);
                rv.right = (int) (tr.right * scaleX);
            }
        } else {
            dst.actionFlags = 0;
        }
    }

    private static void convertSkeletons(DetectResult dst, TTDetectResult ttDetect) {
        // The count is stored before the check, so a zero or negative count stays in
        // dst.frameCounter.count and no slot is touched.
        dst.frameCounter.count = ttDetect.skeletonResult.count;
        if (dst.frameCounter.count <= 0)
            return;
        TTSkeletonResult skeletonResult = ttDetect.skeletonResult;
        FaceBuffer faceBuffer = dst.frameCounter;
        float scaleX = dst.width * 1.0F / dst.rowStride;
        float scaleY = dst.height * 1.0F / dst.pixelStride;
        for (int i = 0; i < dst.frameCounter.count; i++) {
            TTSkeletonInfo infoEx = skeletonResult.infos[i];
            FaceSlot faceSlot = faceBuffer.faces[i];
            faceSlot.id = infoEx.getID();
            Rect rv = infoEx.getRect();
            Rect tr = faceSlot.rect;
            tr.top = (int) (rv.top * scaleY);
            tr.bottom = (int) (rv.bottom * scaleY);
            tr.left = (int) (rv.left * scaleX);
            tr.right = (int) (rv.right * scaleX);
            // Every point the library returns is copied, so faceSlot.points must be at least as
            // long as getPoints(). isDetect is carried over as is.
            for (int j = 0; j < infoEx.getPoints().length; j++) {
                TTPointFInfo pointFInfo = infoEx.getPoints()[j];
                PointInfo style1 = faceSlot.points[j];
                style1.point.x = pointFInfo.point.x * scaleX;
                style1.point.y = pointFInfo.point.y * scaleY;
                style1.isDetect = pointFInfo.isDetect;
            }
        }
    }

    private static void convertFaceAttributes(DetectResult dst, TTDetectResult ttDetect) {
        // The fitting handle is copied on every call. The attribute array is rebuilt only when
        // faceAttributeCount is positive, so with none, dst.extraInfos keeps its previous array.
        dst.cvFaceFittingResultHandle = ttDetect.cvFaceFittingResultHandle;
        if (ttDetect.faceAttributeCount > 0) {
            // New FaceAttributes and Attribute objects are allocated on each call and filled with
            // category, label and score, so dst keeps no reference to the library's TTAttribute
            // objects.
            dst.extraInfos = new FaceAttributes[ttDetect.faceAttributeCount];
            for (int i = 0; i < dst.extraInfos.length; i++) {
                TTFaceAttributeInfo info = ttDetect.attributeInfos[i];
                FaceAttributes fa = new FaceAttributes();
                fa.attributeCount = info.attributeCount;
                fa.attributes = new FaceAttributes.Attribute[fa.attributeCount];
                for (int j = 0; j < fa.attributeCount; j++) {
                    TTAttribute attr = info.attributes[j];
                    FaceAttributes.Attribute a = new FaceAttributes.Attribute();
                    a.category = attr.category;
                    a.label = attr.label;
                    a.score = attr.score;
                    fa.attributes[j] = a;
                }
                dst.extraInfos[i] = fa;
            }
        }
    }
}
