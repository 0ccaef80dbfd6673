/*
 * Static helpers that reach a CameraViewHost's fuCameraCore and its filterEngine controller,
 * returning false or doing nothing whenever any link in that chain is null. takePicture builds a
 * CaptureAction with a Semaphore, and applyConfig applies the beauty setting before queueing that
 * action on the controller. The caller can acquire the returned semaphore to wait until capture or
 * its animation finishes.
 */
package com.lemon.faceu.plugin.camera.view

import android.graphics.Point
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.events.ReqResetCameraAllEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import com.lemon.faceu.plugin.camera.hqcapture.HqTakePictureHelper
import com.lemon.faceu.sdk.utils.Logger
import com.lm.camerabase.detect.DetectResult
import com.lm.components.thread.event.EventBus
import com.lm.fucamera.camera.CameraBase
import com.lm.fucamera.camera.CameraParameters
import com.lm.fucamera.capture.CaptureAction
import com.lm.fucamera.display.CameraViewHost
import com.lm.fucamera.display.FaceFrame
import com.lm.fucamera.display.FrameAnimator
import com.lm.fucamera.display.FrameRenderTarget
import com.lm.fucamera.display.GpuImageProvider
import com.lm.fucamera.display.RenderCallbacks
import com.lm.fucamera.display.RenderConfig
import com.lm.fucamera.session.CameraInfo
import com.lm.fucamera.session.PreviewController
import java.util.concurrent.Semaphore

/**
 * access the fuCameraCore of a [CameraViewHost] on behalf of callers
 */
class CameraViewHelper {

    companion object Helper {

        private var TAG = "CameraViewHelper"

        @JvmField
        var cameraView: CameraViewHost? = null

        fun getController(cameraView: CameraViewHost?): PreviewController? {
            return cameraView?.fuCameraCore?.filterEngine
        }

        /** The listener is told after each preview frame drawn; null removes it. */
        fun setFrameListener(cameraView: CameraViewHost?, listener: RenderCallbacks.FrameListener?) {
            getController(cameraView)?.renderer?.frameListener = listener
        }

        fun getCameraInfo(cameraView: CameraViewHost?): CameraInfo? {
            return getController(cameraView)?.cameraInfo
        }

        /**
         * Returns the camera info's continuousFocus flag, or false when the view, core, controller
         * or info is null.
         */
        fun isReady(cameraView: CameraViewHost?): Boolean {
            return getCameraInfo(cameraView)?.continuousFocus ?: false
        }

        fun isCameraOpened(cameraView: CameraViewHost?): Boolean {
            return getController(cameraView)?.isOpened() ?: false
        }

        /**
         * return false if app has fallen in background
         */
        fun startCamera(cameraView: CameraViewHost?): Boolean {
            // When the app is in the background the controller is not asked to start at all.
            return if (!FuCore.getCore().isAppForeground) {
                false
            } else {
                getController(cameraView)?.start() ?: false
            }
        }

        fun resumeCamera(cameraView: CameraViewHost?) {
            getController(cameraView)?.resume()
        }

        fun openCamera(cameraView: CameraViewHost?, autoRestart: Boolean, listener: CameraBase.ReleaseListener) {
            getController(cameraView)?.release(autoRestart, listener)
        }

        fun queueProviderCallback(cameraView: CameraViewHost?, callback: GpuImageProvider.ProviderCallback?) {
            getController(cameraView)?.queueProviderCallback(callback)
        }

        fun applyConfig(cameraView: CameraViewHost?, action: CaptureAction) {
            // The beauty option is enabled only when the stored value is exactly 1; a missing key
            // defaults to 1, so enabled.
            val enabled = SettingsStore.getInstance()
                .getInt("sys_enable_beauty_opt", 1)

            cameraView?.fuCameraCore?.settings?.setEnabled(enabled == 1)

            // Applying settings before queueing means the queued action runs with the current
            // beauty option.
            getController(cameraView)?.queueAction(action)
        }

        fun setPictureSize(cameraView: CameraViewHost?, size: Point, width: Int, height: Int) {
            getController(cameraView)?.setFocusPoint(size, width, height)
        }

        fun publishResetEvent() {
            EventBus.getInstance().dispatch(ReqResetCameraAllEvent())
        }

        fun runOnCameraThread(cameraView: CameraViewHost?, action: Runnable) {
            cameraView?.queueOnGlThread(action)
        }

        fun takePicture(cameraView: CameraViewHost?, playAnim: Boolean, hqMode: Boolean, config: RenderConfig?, listener: FrameRenderTarget.ResultListener?): Semaphore {
            val semaphore = Semaphore(0)
            // hqMode adds 16 and playAnim adds 1: both give 17, hqMode alone 16, playAnim alone 1,
            // neither 0.
            val result: Int = if(hqMode) 16 + (if (playAnim) 1 else 0)
                else if (playAnim) 1 else 0

            // Before forwarding to the caller's listener, the capture result is handed to
            // DecorateManager and its size to HqTakePictureHelper.
            val action = CaptureAction(result, config, object: FrameRenderTarget.ResultListener {
                override fun onResult(frame: FaceFrame, result: DetectResult) {
                    Logger.i(TAG, "capture onCaptured ~~ $semaphore")
                    DecorateManager.getInstance().setSource(frame)
                    HqTakePictureHelper.setBitmapSize(frame.width, frame.height);
                    listener?.onResult(frame, result)
                    // With an animation, the release waits for onAnimationEnd instead, so the
                    // semaphore is released once per capture either way.
                    if (!playAnim) {
                        semaphore.release()
                    }
                }
            })

            if (playAnim) {
                action.actions.add(object: FrameAnimator.AnimationListener {
                    override fun onAnimationEnd() {
                        semaphore.release()
                    }
                })
            }

            // If the view or its controller is null, no action is queued and nothing releases the
            // semaphore, so an acquire on it blocks.
            applyConfig(cameraView, action)

            return semaphore
        }

        fun bindSurface(cameraView: CameraViewHost?, parameters: CameraParameters, callback: PreviewController.ResultCallback) {
            getController(cameraView)?.takePicture(parameters, callback)
        }

        /**
         * Does the same DecorateManager and HqTakePictureHelper work as takePicture's listener but
         * forwards nothing and releases the semaphore on every result.
         */
        class CaptureReleaser(private val semaphore: Semaphore): FrameRenderTarget.ResultListener {
            override fun onResult(frame: FaceFrame, result: DetectResult) {
                Logger.i(TAG, "capture onCaptured ~~ $semaphore")
                DecorateManager.getInstance().setSource(frame)
                HqTakePictureHelper.setBitmapSize(frame.width, frame.height);
                semaphore.release()
            }
        }

    }

}
