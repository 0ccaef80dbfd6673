/*
 * Drives a device camera through the legacy android.hardware.Camera API. It opens the camera with
 * a fallback, configures preview and picture sizes, focus, flash, zoom and zero shutter lag, and
 * streams preview into a SurfaceTexture and into reusable NV21 frame buffers. openCamera first
 * releases any open device; initCamera then opens one through tryOpenCamera and openCameraHighApi
 * and writes a single parameter set. startPreview must follow: it builds the texture, buffers and
 * orientation, starts the stream and notifies the texture listener. stateLock guards the device
 * reference, textureLock guards the texture and its owning GL thread, and listenerLock guards the
 * listener callbacks; startPreview takes stateLock before textureLock.
 */
package com.lm.fucamera.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Build
import android.os.HandlerThread
import android.os.SystemClock
import android.text.TextUtils
import android.util.Pair
import android.view.Surface
import android.view.WindowManager
import com.sollanor.fuport.CameraOpenHook
import com.lm.camerabase.config.AppContext
import com.lm.camerabase.env.CameraConfig
import com.lm.camerabase.event2.EventBus
import com.lm.camerabase.event2.EventMessage
import com.lm.camerabase.utils.CameraSettings
import com.lm.camerabase.utils.GlUtils
import com.lm.camerabase.utils.Logger
import com.lm.camerabase.utils.RemoteLog
import com.lm.fucamera.checker.CameraChecker
import com.lm.fucamera.config.RenderConfig
import com.lm.fucamera.session.CameraInfo
import com.lm.fucamera.monitor.TakePictureMonitor
import com.lm.fucamera.mtk.MtkKit
import java.io.IOException
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor is private, and in this class only Holder creates an instance. The class also
 * receives preview frames as a Camera.PreviewCallback, which startPreview registers with
 * setPreviewCallbackWithBuffer.
 */
class CameraV1 private constructor() : CameraBase(), Camera.PreviewCallback {

    /**
     * Non-null exactly while a device is open. initCamera and releaseCamera write it under
     * stateLock, and isOpened and getCamera read it under that lock, while most other methods read
     * it without the lock.
     */
    private var camera: Camera? = null
    /**
     * Written by openCameraHighApi on every attempt, and set to backCameraId when tryOpenCamera
     * falls back. startPreview passes it to Camera.getCameraInfo to compute display orientation.
     */
    private var cameraId = -1

    /**
     * The driver's zoom ratios, in hundredths (100 means 1x), sorted ascending by initCamera. Null
     * when zoom is unsupported. setZoom sends the index of the chosen ratio to the driver, not the
     * ratio itself.
     */
    private var zoomRatios : MutableList<Int>? = null
    /**
     * Accumulated zoom in the same hundredths. It is reset to 100 on each open, multiplied by each
     * pinch factor in setZoom, and clamped there to the ratio range.
     */
    private var zoomValue = 100f

    /**
     * 0 means flash off, 1 means the driver's auto flash mode was set, and 2 means auto flash was
     * requested without the driver's auto mode. Only state 2 makes startAutoFocus switch on the
     * torch.
     */
    private var flashState = 0

    /**
     * Created in initCamera with the focus mode chosen there, and cleared by releaseCamera.
     * startAutoFocus refuses to run while it is null.
     */
    private var focusCallback: FocusCallback? = null

    /**
     * Set when startPreview finishes and reset to 0 by pausePreview. switchLight defers any call
     * made within 200 ms of a non-zero value.
     */
    private var lastSwitchLightTime: Long = 0
    /**
     * Makes startPreview add callback buffers only once per open. releaseCamera resets it, so the
     * next open allocates a fresh pool sized to the new preview size.
     */
    private val previewBufferAllocated = AtomicBoolean(false)
    private var retryCount = 0
    /**
     * startAutoFocus returns early while this is false. A failed autoFocus call sets it back to
     * true.
     */
    private var focusIdle = true
    /**
     * True when the driver reports "zsl", or "zsd-mode" on MTK platforms, as "on" after
     * configuration. getZslBurstPhase and isPreviewing read it.
     */
    private var zslEnabled = false
    /**
     * Milliseconds read from "zsl-burst-led-on-period". initCamera sets it to 0 when the key
     * cannot be read, and getZslBurstPhase treats 0 as no phase.
     */
    private var zslPeriod = 0L
    /**
     * Reported to callers as autoFlash in buildCameraState.
     */
    private var torchSupported = false
    /**
     * Set in initCamera from the driver's metering-area count.
     */
    private var meteringSupported = false

    /**
     * Runs under listenerLock so the callback cannot change mid-frame. The frame goes to
     * previewCallback if one is set, otherwise it is only counted. The buffer is then handed back
     * with addCallbackBuffer; without that, the fixed pool from startPreview would run dry and
     * frames would stop arriving.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        synchronized(listenerLock) {
            previewCallback?.onPreviewFrame(data) ?: countPreviewFrame()
            camera.addCallbackBuffer(data)
        }
    }

    init {
        // Starts the camera thread and sets handler before any other call can use it.
        initCameraThread()
    }

    /**
     * Maps a touch point given in surface pixels into the driver's -1000..1000 area space, rotated
     * for display orientation and lens facing. It then builds a rectangle around the point, sets
     * it as focus and/or metering area, and starts a single autofocus scan.
     */
    override fun startAutoFocus(normalizeX: Float, normalizeY: Float, surfaceWidth: Int, surfaceHeight: Int, flashEnable: Boolean, setFocusArea: Boolean, setMeteringArea: Boolean) {
        if (!isOpened() || focusCallback == null) {
            Logger.e(TAG, "camera not initialized")
            return
        }
        if (!focusIdle) {
            Logger.d(TAG, "autofocusing...")
            return
        }
        // Read once into locals so the whole computation uses one consistent set of values.
        val displayOrientation = this.displayOrientation
        val previewSize = this.previewSize
        val isFront = isFront()
        // One side of the area is 300 of the 2000 units the view spans; the other side is scaled
        // to the surface's aspect ratio.
        val focusSize = 300

        /*
         *  Normalize coordinates to [-1000, 1000].
         *  The values always stay inside [-1000, 1000]. That is, if normalized values x or y are out of range, set them to the max or min value.
         */

        val previewWidth: Int
        val previewHeight: Int
        // previewSize is in sensor orientation, so at 90 or 270 degrees width and height are
        // swapped to match the surface.
        if (270 != displayOrientation && displayOrientation != 90) {
            previewWidth = previewSize.x
            previewHeight = previewSize.y
        } else {
            previewWidth = previewSize.y
            previewHeight = previewSize.x
        }
        // The previewWidth factors cancel, leaving normalizeX / surfaceWidth * 2000 - 1000. On a
        // 1080-wide surface, a tap at 0 gives -1000, at 540 gives 0, and at 1080 gives 1000; y
        // works the same way with the height.
        val x = (previewWidth.toFloat() * 1.0f / surfaceWidth.toFloat() * normalizeX / previewWidth.toFloat() * 2000f - 1000f).toInt()
        val y = (previewHeight.toFloat() * 1.0f / surfaceHeight.toFloat() * normalizeY / previewHeight.toFloat() * 2000f - 1000f).toInt()

        val rotatedX: Int
        val rotatedY: Int
        // Front camera example: at orientation 90, x = -500 and y = 200 become rotatedX = 200 and
        // rotatedY = -500. Any orientation other than 0, 90, 180 or 270 centres the area at 0,0.
        if (isFront) {
            if (displayOrientation == 0) {
                rotatedX = -x
                rotatedY = y
            } else if (displayOrientation == 90) {
                rotatedX = y
                rotatedY = x
            } else if (displayOrientation == 180) {
                rotatedX = x
                rotatedY = -y
            } else if (displayOrientation == 270) {
                rotatedX = -y
                rotatedY = -x
            } else {
                rotatedX = 0
                rotatedY = 0
            }
        } else {
            // Back camera example: at orientation 90, x = -500 and y = 200 become rotatedX = 200
            // and rotatedY = 500.
            if (displayOrientation == 0) {
                rotatedX = x
                rotatedY = y
            } else if (displayOrientation == 90) {
                rotatedX = y
                rotatedY = -x
            } else if (displayOrientation == 180) {
                rotatedX = -x
                rotatedY = -y
            } else if (displayOrientation == 270) {
                rotatedX = -y
                rotatedY = -x
            } else {
                rotatedX = 0
                rotatedY = 0
            }
        }
        // scale the focus area to the surface's aspect ratio
        val sWidth: Int
        val sHeight: Int
        // Example: at orientation 90 on a 1080x1920 surface, sWidth = 1080 / 1920 * 300 = 168 and
        // sHeight = 300.
        if (270 != displayOrientation && displayOrientation != 90) {
            sWidth = focusSize
            sHeight = (surfaceHeight.toFloat() * 1.0f / surfaceWidth.toFloat() * focusSize).toInt()
        } else {
            sWidth = (surfaceWidth.toFloat() * 1.0f / surfaceHeight.toFloat() * focusSize).toInt()
            sHeight = focusSize
        }

        // right and bottom are derived from the already clamped left and top. At the low edge the
        // area keeps its size and shifts inward: rotatedX = -950 with width 300 gives left -1000
        // and right -700. At the high edge it shrinks: rotatedX = 950 gives left 800 and right
        // 1000.
        val left = clamp(rotatedX - sWidth / 2, -1000, 1000)
        val right = clamp(sWidth + left, -1000, 1000)
        val top = clamp(rotatedY - sHeight / 2, -1000, 1000)
        val bottom = clamp(sHeight + top, -1000, 1000)
        val focusRect = Rect(left, top, right, bottom)

        val params: Camera.Parameters

        try {
            // getParameters can throw once the device is gone; the tap is then dropped without
            // starting a focus.
            params = camera!!.parameters ?: return
        } catch (e: Exception) {
            Logger.e(TAG, "camera getParameters exception %s", e.message)
            return
        }

        // One list is shared by focus and metering, so both use the same rectangle. 1000 is the
        // largest weight a Camera.Area accepts.
        var areas: ArrayList<Camera.Area>? = null
        //设值获焦区域
        if (params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO

            // The list is built even when setFocusArea is false, so metering below can reuse it.
            if (params.maxNumFocusAreas > 0) {
                areas = arrayListOf<Camera.Area>().apply {
                    add(Camera.Area(focusRect, 1000))
                }
                if (setFocusArea) {
                    params.focusAreas = areas
                }
            }

            // The torch is switched on for the scan and is not switched off here.
            if (2 == flashState && flashEnable) {
                params.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            }
        } else {
            Logger.e(TAG, "camera don't support auto focus")
        }

        // The error is also logged when the caller passed setMeteringArea false, not only when
        // metering is unsupported.
        if (params.maxNumMeteringAreas > 0 && setMeteringArea) { // check if meteringAreas
            // supported
            if (areas == null) areas = arrayListOf<Camera.Area>().apply {
                add(Camera.Area(focusRect, 1000))
            }
            params.meteringAreas = areas
        } else {
            Logger.e(TAG, "camera don't support metering")
        }

        try {
            // Parameters are applied and autoFocus is started under stateLock, and only if the
            // camera still exists. This guards against releaseCamera running between the read and the
            // write.
            synchronized(stateLock) {
                camera?.let {
                    it.parameters = params
                    it.autoFocus(focusCallback)
                }
            }
            Logger.i(TAG, "start autoFocus")
        } catch (e: Exception) {
            Logger.e(TAG, "autofocus failed, ${e.message}")
            // Lets the next tap try again after a failed start.
            focusIdle = true
        }

    }

    /**
     * Reads the device reference under stateLock, so the answer is consistent with a concurrent
     * open or release.
     */
    override fun isOpened(): Boolean {
        var open: Boolean
        synchronized(stateLock) {
            open = (null != camera)
        }
        return open
    }

    /**
     * Starts a HandlerThread named "camera_v1" and points handler at a new CameraHandler on its
     * looper. HandlerThread.getLooper waits until the looper exists. If the thread dies from an
     * uncaught exception, the counter is incremented and a fresh thread and handler replace it,
     * but only while the incremented count stays below 5.
     */
    private fun initCameraThread() {
        val cameraThread = object : HandlerThread("camera_v1") {
            override fun run() {
                setUncaughtExceptionHandler { t, e ->
                    reInitCount++
                    Logger.e(TAG, "uncaughtException, reInitCount: $reInitCount t: " + t, e)
                    if (reInitCount < 5) {
                        initCameraThread()
                    }
                }
                super.run()
            }
        }
        cameraThread.start()
        handler = CameraHandler(cameraThread.looper)
    }

    /**
     * args must be an Array with a nullable CameraParameters at index 0 and a nullable
     * OpenCallback at index 1; anything else throws a cast or index exception. Any open device is
     * released before initCamera runs. The outcome goes to the open callback as onOpened with a
     * fresh CameraInfo or as onFailed with resultCode, and on failure zoomListener also receives
     * -4. The numbered events are published around these steps.
     */
    override fun openCamera(args: Any?) {
        EventBus.instance.publisher.publish(EventMessage.obtain(5, 0))

        val params = (args as Array<*>).let{
            it[0] as CameraParameters? to it[1] as CameraController.OpenCallback?
        }
        val cameraParams = params.first

        val openCallback = params.second

        releaseCamera(true)

        val camera = initCamera(cameraParams)
        if (camera != null) {
            state = CameraBase.CameraState.OPENED
            resultCode = 0
            cameraParameters = cameraParams
            Logger.i(TAG, "open camera sucess :" + camera.toString())
        } else {
            // With no cameras on the device the code is 1001. Otherwise the code set by
            // tryOpenCamera or initCamera, such as 1002, 1003 or 1004, is kept. If it is still 0
            // from an earlier success, 1005 is used.
            resultCode = if (getCameraCount() == 0) 1001 else resultCode
            if (resultCode == 0) resultCode = 1005
            state = CameraBase.CameraState.UNOPEN
            Logger.i(TAG, "open camera fail code = %d ", resultCode)
            EventBus.instance.publisher.publish(EventMessage.obtain(7, 0))
        }
        val isOpened = state == CameraBase.CameraState.OPENED
        Logger.i(TAG, "notify open camera rst = %d ", resultCode)
        EventBus.instance.publisher.publish(EventMessage.obtain(8, 0))

        openCallback?.let {
            if (isOpened) {
                it.onOpened(this@CameraV1, buildCameraState())
            } else {
                it.onFailed(resultCode)
            }
        }

        zoomListener?.let {
            if (!isOpened) {
                it.onZoomChanged(-4)
            }
        }

        EventBus.instance.publisher.publish(EventMessage.obtain(9, 0))
        EventBus.instance.publisher.publish(EventMessage.obtain(6, 0))
    }

    /**
     * Multiplies zoomValue by the pinch factor and clamps it to the first and last ratio. A binary
     * search then narrows left and right to adjacent indices around the value, and the closer one
     * wins. Example: ratios [100, 120, 150, 200] and 100 * 1.4 = 140. The search moves left to 1
     * and right to 2; 140 is 20 from 120 but 10 from 150, so index 2 is written. An empty list
     * throws at index 0, and the catch logs it.
     */
    override fun setZoom(scaleFactor: Float) {
        if (zoomRatios != null && camera != null) {
            zoomValue *= scaleFactor

            try {
                if (zoomValue < zoomRatios!![0]) {
                    zoomValue = zoomRatios!![0].toFloat()
                }
                if (zoomValue > zoomRatios!![zoomRatios!!.size - 1]) {
                    zoomValue = zoomRatios!![zoomRatios!!.size - 1].toFloat()
                }

                val params = camera!!.parameters
                if (params != null) {
                    // binary search for the nearest zoom ratio
                    val outRatio = zoomValue.toInt()
                    var left = 0
                    var right = zoomRatios!!.size - 1
                    var mid: Int
                    while (right - left > 1) {
                        mid = (left + right) / 2
                        if (outRatio > zoomRatios!![mid])
                            left = mid
                        else
                            right = mid
                    }
                    if (Math.abs(outRatio - zoomRatios!![left]) > Math.abs(outRatio - zoomRatios!![right]))
                        left = right

                    // Parameters are written only when the index changes, which avoids a driver
                    // round trip on every small pinch.
                    if (params.zoom != left) {
                        params.zoom = left
                        camera!!.parameters = params
                    }
                    return
                } else {
                    Logger.e(TAG, "setZoom failed for getParameters null")
                }
            } catch (e: Exception) {
                Logger.e(TAG, "setZoom failed, " + e.message)
            }

        }
    }

    /**
     * Does nothing for a null or empty value or when no device is open. The value is applied only
     * if it is in the driver's supported list and the driver also reports auto white balance lock
     * support.
     */
    override fun setWhiteBalance(lock: Boolean, value: String?) {
        if (TextUtils.isEmpty(value) || camera == null) {
            return
        }
        try {
            val cameraParameters = camera!!.parameters
            if (cameraParameters == null) {
                Logger.e(TAG, "params == null cause setWhiteBalance failed")
                return
            }
            val supportWhiteBalance = cameraParameters.supportedWhiteBalance
            if (supportWhiteBalance == null || !supportWhiteBalance.contains(value) || !cameraParameters.isAutoWhiteBalanceLockSupported) {
                Logger.e(TAG, "input white balance value [$value] setting is not supported")
                return
            }
            cameraParameters.whiteBalance = value
            camera!!.parameters = cameraParameters
        } catch (e: Exception) {
            Logger.e(TAG, "setWhiteBalance failed, " + e.message)
        }

    }

    /**
     * Accepts either an Array of [key, value] or a Map of keys to values. Values are turned into
     * strings with a template, so a null value becomes "null". In the Map form every pair goes
     * into one setParameters call, and a non-String key throws before anything is applied. In both
     * forms, exceptions, including a too-short array, are caught and logged.
     */
    override fun handleSetParameter(params: Any?) {
        if (params is Array<*>) {
            try {
                Logger.i(TAG, "handleSetParameter: ${params.contentToString()}")
                val key = params[0] as String
                // This key only updates mSmoothZoom on DefaultCameraParameters, and it does so
                // even when no device is open. The key is still passed to the driver below when
                // one is.
                if ("fu_camera_enable_take_picture" == key && cameraParameters is DefaultCameraParameters) {
                    (cameraParameters as DefaultCameraParameters).mSmoothZoom = params[1] as Boolean
                }
                if (camera != null) {
                    // Picture size is not passed to the driver as a raw key. The value must parse
                    // as an Int, and then the preview and picture sizes are recalculated from
                    // cameraParameters.
                    if (key == "fu_camera_picture_size") {
                        // throws on a non-numeric value
                        "${params[1]}".toInt()
                        configureSizes()
                        return
                    }
                    val parameters = camera!!.parameters
                    parameters.set(key, "${params[1]}")
                    camera!!.parameters = parameters
                }
            } catch (e: Exception) {
                Logger.e(TAG, "handleSetParameter error, $params", e)
            }

        } else if (params is Map<*, *>) {
            try {
                Logger.i(TAG, "handleSetParameter: $params")
                if (camera != null) {
                    val parameters = camera!!.parameters
                    for ((k, v) in params) {
                        parameters.set(k as String, "$v")
                    }
                    camera!!.parameters = parameters
                }
            } catch (e: Exception) {
                Logger.e(TAG, "handleSetParameters error, $params", e)
            }

        }
    }

    /**
     * Returns null with resultCode set to 1004 for null params or 1001 for a device rejected by
     * CameraChecker. Otherwise it returns a Pair whose first element is null when both open paths
     * failed, in which case resultCode is 1002. initCamera treats a null first element as failure
     * too.
     */
    private fun tryOpenCamera(params: CameraParameters?): Pair<Camera?, Boolean>? {
        if (null == params) {
            resultCode = 1004
            return null
        }

        // isAutoFocus is what selects the camera here: true opens frontCameraId. The returned flag
        // tells whether that choice held or fell back.
        var useFrontFace = params.isAutoFocus
        Logger.i(TAG, "useFrontFace: $useFrontFace, tid: ${Thread.currentThread().id}")

        // Tries the selected id up to two times before falling back.
        var openCamera = openCameraHighApi(params)
        if (openCamera == null) {
            // fall back to the default camera
            try {
                CameraOpenHook.beforeOpen()
                // Camera.open() with no id opens the first back-facing camera. The flag is
                // therefore forced to false, and cameraId is recorded as backCameraId.
                openCamera = Camera.open()
                cameraId = params.backCameraId
                useFrontFace = false
            } catch (e: Exception) {
                Logger.e(TAG, "openCameraFailed, ${e.message}")
                Logger.e(TAG, "openCameraFailed", e)
                resultCode = 1002
            }
        }

        // A camera that fails CameraChecker is reported as 1001, the same code as having no
        // camera. It is released before null is returned, so the device is not left locked.
        if (openCamera != null && 0 == CameraChecker.check(openCamera)) {
            openCamera.release()
            resultCode = 1001
            return null
        }
        return Pair(openCamera, useFrontFace)
    }

    /**
     * Makes at most two attempts with Camera.open(id), each preceded by
     * CameraOpenHook.beforeOpen(). cameraId is written before the open, so it holds the attempted
     * id even when the attempt throws. If the first attempt throws and the second succeeds, that
     * device is returned; after two failures the result is null.
     */
    private fun openCameraHighApi(params: CameraParameters) : Camera? {
        var openCamera: Camera? = null
        var attempt = 0

        while (attempt < 2) {
            try {
                cameraId = if (params.isAutoFocus) {
                    params.frontCameraId
                } else {
                    params.backCameraId
                }
                val id = cameraId
                CameraOpenHook.beforeOpen()
                openCamera = Camera.open(id)
            } catch (e: Exception) {
                Logger.e(TAG, "openCamera by high api level failed, ${e.message}")
                Logger.e(TAG, "openCamera by high api level failed", e)
                attempt++
                continue
            }
            break
        }

        return openCamera
    }

    /**
     * NV21 matches the width * height * 3 / 2 buffer size that startPreview allocates.
     */
    private fun applyPreviewFormat(openCamera: Camera, parameters: Camera.Parameters) {
        parameters.previewFormat = ImageFormat.NV21
    }

    override fun startFaceDetection() {
        // Does nothing when no device is open.
        camera?.startFaceDetection()
    }

    override fun stopFaceDetection() {
        camera?.stopFaceDetection()
    }

    /**
     * Runs after each scan that startAutoFocus starts. It cancels the autofocus and, when a mode
     * was captured, restores it, undoing the switch to AUTO; the success flag is not used.
     */
    inner class FocusCallback(val focusMode: String?) : Camera.AutoFocusCallback {
        override fun onAutoFocus(success: Boolean, camera: Camera) {
            camera.cancelAutoFocus()
            if (!TextUtils.isEmpty(focusMode)) {
                val params = camera.parameters
                params.focusMode = focusMode
                camera.parameters = params
            }
        }

    }

    /**
     * Enabling below Lollipop, with the driver's auto mode available, uses that mode and sets
     * state 1. Otherwise enabling sets state 2 and leaves the flash mode unchanged, so
     * startAutoFocus lights the torch during focus when asked to. Disabling sets OFF and state 0.
     * A null supported-mode list throws, and the catch handles it.
     */
    override fun setAutoFlash(isSupport: Boolean) {
        if (null == camera) {
            return
        }
        Logger.i(TAG, "switch auto flash: $isSupport")
        try {
            val params = camera!!.parameters
            if (params == null) {
                Logger.i(TAG, "can't set flash mode for getParameters null ")
                return
            }
            if (isSupport) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && params.supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    params.flashMode = Camera.Parameters.FLASH_MODE_AUTO
                    flashState = 1
                } else {
                    flashState = 2
                }
            } else {
                params.flashMode = Camera.Parameters.FLASH_MODE_OFF
                flashState = 0
            }
            Logger.d(TAG, "flash mode: ${params.flashMode}")
            camera!!.parameters = params
        } catch (e: Exception) {
            Logger.e(TAG, "can't set flash mode")
        }

    }

    /**
     * Sets FLASH_MODE_ON or OFF without checking support and without changing flashState; a driver
     * that rejects the mode throws into the catch.
     */
    override fun setCameraLight(isSwitch: Boolean) {
        Logger.i(TAG, "handleSwitchCameraLight: $isSwitch")
        if (null == camera) {
            return
        }
        try {
            val params = camera!!.parameters
            if (params == null) {
                Logger.i(TAG, "can't switchLight for getParameters null ")
                return
            }
            if (isSwitch) {
                params.flashMode = Camera.Parameters.FLASH_MODE_ON
            } else {
                params.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
            camera!!.parameters = params
        } catch (e: Exception) {
            Logger.e(TAG, "light up failed, " + e.message)
        }

    }

    /**
     * With no new parameters and a device already open, only the preview is started. Otherwise
     * open runs with the given parameters, or the stored ones, and the preview is started when
     * that open succeeds. A non-zero code from startPreview, 2001 or 2002, releases the device and
     * is reported through onFailed.
     */
    override fun openCameraWithCallback(cameraParameters: CameraParameters?, params: CameraBase.PreviewParams?, openCallback: CameraController.OpenCallback?) {
        if (cameraParameters == null && isOpened()) {
            val result = startPreview(params)
            if (result != 0) {
                releaseCamera(false)
                openCallback?.onFailed(result)
            } else {
                openCallback?.onOpened(this@CameraV1, buildCameraState())
            }
            return
        }
        open(cameraParameters ?: this.cameraParameters, object : CameraController.OpenCallback {
            override fun onOpened(camera: CameraController, cameraInfo: CameraInfo?) {
                val result = startPreview(params)
                if (result != 0) {
                    releaseCamera(false)
                    openCallback?.onFailed(result)
                } else {
                    openCallback?.onOpened(camera, cameraInfo)
                }
            }

            override fun onFailed(resultCode: Int) {
                openCallback?.onFailed(resultCode)
            }
        })
    }

    /**
     * Calls made within 200 ms of lastSwitchLightTime are reposted to handler 200 ms later and
     * checked again. Example: preview started at t and a call arrives at t + 50, so it runs at t +
     * 250 and passes. A value of 0 disables the delay. The mode is only written when it changes.
     */
    override fun switchLight(light: Boolean) {
        if (camera == null) {
            return
        }

        val tracker = handler
        if (lastSwitchLightTime != 0L && System.currentTimeMillis() - lastSwitchLightTime < 200 && tracker != null) {
            tracker.postDelayed(object : Runnable {
                override fun run() {
                    switchLight(light)
                }
            }, 200.toLong())
            Logger.i(TAG, "handleSwitchLight not satisfy time")
            return
        }

        try {
            val params = camera!!.parameters
            if (params == null) {
                Logger.i(TAG, "can't switchLight for getParameters null ")
                return
            }
            Logger.i(TAG, "switch light = " + params.flashMode)
            if (light) {
                if (Camera.Parameters.FLASH_MODE_TORCH == params.flashMode) {
                    Logger.i(TAG, "not need open")
                    return
                }
                params.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            } else {
                if (Camera.Parameters.FLASH_MODE_OFF == params.flashMode) {
                    Logger.i(TAG, "not need close")
                    return
                }
                params.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
            camera!!.parameters = params
        } catch (e: Exception) {
            Logger.e(TAG, "light up failed, " + e.message)
        }

        try {
            // Blocks the calling thread for 200 ms after a switch, spacing consecutive changes;
            // the early returns above skip this wait.
            Thread.sleep(200)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    /**
     * init camera parameters
     */
    private fun initCamera(params: CameraParameters?): Camera? {
        // Opens through tryOpenCamera, publishes the device under stateLock, then fills one
        // Parameters object with frame rate, sizes, JPEG quality, ZSL, zoom, focus and flash
        // before a single setParameters call. Any exception during configuration releases the
        // device, clears the field, sets resultCode 1003 and returns null.
        Logger.d(TAG, "initCamera")
        Logger.debug(TAG, "open camera begin")
        val pair = tryOpenCamera(params)
        Logger.debug(TAG, "open camera end ,and rst = " + if (pair == null) "fail" else "success")
        val camera = pair?.first
        if (pair == null || camera == null) {
            Logger.e(TAG, "open camera failed")
            return null
        }
        // Starts from the requested facing and is replaced by the facing actually opened when
        // tryOpenCamera fell back.
        frontCamera = params!!.isAutoFocus
        if (params.isAutoFocus != pair.second) {
            Logger.i(TAG, "initCamera openCamera degrade, final front? " + pair.second)
            frontCamera = pair.second
        }
        synchronized(stateLock) {
            this.camera = camera
        }
        val actualCameraId: Int
        if (frontCamera) {
            // the same facing-to-id mapping as the selection in openCameraHighApi
            actualCameraId = params.frontCameraId
        } else {
            actualCameraId = params.backCameraId
        }

        // Publishes mirroring and display orientation through CameraSettings for code that reads
        // them there.
        CameraSettings.mirrored = frontCamera

        displayOrientation = params.calcDisplayOrientation(actualCameraId)
        CameraSettings.displayOrientation = displayOrientation
        Logger.i(TAG, "initCamera cameraId: " + actualCameraId + ", displayRotation: " + displayOrientation)

        try {
            val cameraParameters = camera.parameters
            val supportFrameRates = cameraParameters.supportedPreviewFrameRates
            // Applied only when positive; otherwise the driver's default rate stays.
            val previewFrameRate = params.calcPreviewFps(supportFrameRates)
            if (previewFrameRate > 0) {
                cameraParameters.setPreviewFrameRate(previewFrameRate)
            }
            // Driver sizes are converted to Point lists for the CameraParameters calculations, and
            // a null driver list is passed on as null.
            val supportPreviewSizes = cameraParameters.supportedPreviewSizes
            var pointSupportPreviewSizes: MutableList<Point>? = null
            if (supportPreviewSizes != null) {
                pointSupportPreviewSizes = ArrayList(supportPreviewSizes.size)
                for (size in supportPreviewSizes) {
                    pointSupportPreviewSizes.add(Point(size.width, size.height))
                }
            }
            val previewSize = params.calcPreviewSize(frontCamera, pointSupportPreviewSizes)

            // When no preview size is chosen, the driver default and the previous previewSize
            // field stay.
            if (previewSize != null) {
                this.previewSize = previewSize
                cameraParameters.setPreviewSize(previewSize.x, previewSize.y)

            }

            val supportPictureSizes = cameraParameters.supportedPictureSizes
            var supportPicturePointSizes: MutableList<Point>? = null
            if (supportPictureSizes != null) {
                supportPicturePointSizes = ArrayList(supportPictureSizes.size)
                for (size in supportPictureSizes) {
                    supportPicturePointSizes.add(Point(size.width, size.height))
                }
            }

            var pictureSize: Point? = null
            if (previewSize != null && supportPicturePointSizes != null) {
                pictureSize = params.calcPictureSize(supportPicturePointSizes, previewSize)
            }
            // pickMatchingSize is the fallback when no preview size is known or calcPictureSize
            // returns null. It receives the list even when that list is null. onPreviewSize is
            // given the final picture size, which may be null.
            if (pictureSize == null) pictureSize = pickMatchingSize(supportPicturePointSizes)
            params.onPreviewSize(pictureSize)

            this.pictureSize = pictureSize
            if (pictureSize != null) {
                cameraParameters.setPictureSize(pictureSize.x, pictureSize.y)
                cameraParameters.jpegQuality = 100
                // ZSL is switched on only when the driver reports "off" and lists "on" among its
                // values. zslEnabled comes from the value read back, so a driver already at "on"
                // also counts.
                if (params.isSmoothZoomSupported) {
                    val zslValues = cameraParameters.get("zsl-values")
                    if ("off" == cameraParameters.get("zsl") && zslValues != null && zslValues.contains("on")) {
                        cameraParameters.set("zsl", "on")
                    }
                    zslEnabled = ("on" == cameraParameters.get("zsl"))
                    // MTK platforms expose zero shutter delay through "zsd-mode" instead
                    if (!zslEnabled && TextUtils.isEmpty(zslValues) && CameraConfig.enableMtkZsd.get() && !TextUtils.isEmpty(MtkKit.platform)) {
                        // zsdSupported is computed once and cached in MtkKit. It is true when the
                        // platform is in neither the built-in unsupported list nor the
                        // ';'-separated configured list; for example, "a;b" adds "a" and "b".
                        if (MtkKit.zsdSupported == null) {
                            val platformList = MtkKit.unsupportedPlatforms.toMutableList()
                            val unsupported = CameraConfig.unsupportedMtkPlatforms.get()
                            if (!TextUtils.isEmpty(unsupported)) {
                                Logger.i("MTKKit", "unsupportedMtkPlatforms: $unsupported")
                                val split = unsupported!!.split(";")
                                if (!split.isEmpty()) {
                                    platformList.addAll(split)
                                }
                            }
                            MtkKit.zsdSupported = (platformList.indexOf(MtkKit.platform) < 0)
                        }
                        if (MtkKit.zsdSupported!!) {
                            val zsdValues = cameraParameters.get("zsd-mode-values")
                            if ("off" == cameraParameters.get("zsd-mode") && zsdValues != null && zsdValues.contains("on")) {
                                cameraParameters.set("zsd-mode", "on")
                            }
                            zslEnabled = ("on" == cameraParameters.get("zsd-mode"))
                        }
                    }
                }
                // Shutter sound is turned off from API 17, and a failure is only logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    try {
                        camera.enableShutterSound(false)
                    } catch (e: Exception) {
                        Logger.w(TAG, "unsupport disableShutterSound, " + e)
                    }

                }
            }

            applyPreviewFormat(camera, cameraParameters)

            // Reset on each open. The ratios are sorted because setZoom's clamp and binary search
            // rely on ascending order.
            zoomRatios = null
            if (cameraParameters.isZoomSupported) {
                zoomRatios = cameraParameters.zoomRatios
                Collections.sort(zoomRatios)
                Logger.d(TAG, "ratios: $zoomRatios")
                zoomValue = 100f
            } else {
                Logger.e(TAG, "camera don't support zoom")
            }

            //设置自动变焦
            val supportModes = cameraParameters.supportedFocusModes
            // Preference order is continuous video, then continuous picture, then auto. When none
            // is supported the driver's current mode is kept, and FocusCallback captures whichever
            // mode results.
            when {
                supportModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) -> cameraParameters.focusMode =
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                supportModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) -> cameraParameters.focusMode =
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                supportModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) -> cameraParameters.focusMode =
                        Camera.Parameters.FOCUS_MODE_AUTO
            }
            this.focusCallback = FocusCallback(cameraParameters.focusMode)
            Logger.i(TAG, "supportModes: $supportModes" + "focusMode: " + focusCallback!!.focusMode)

            //设置闪关灯
            val supportFlashModes = cameraParameters.supportedFlashModes
            Logger.i(TAG, "flashMode: $supportFlashModes")
            torchSupported = supportFlashModes != null && supportFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)


            meteringSupported = cameraParameters.maxNumMeteringAreas > 0

            // All settings go to the driver in one call, and if the driver rejects any of them the
            // catch below undoes the open.
            camera.parameters = cameraParameters

        } catch (e: Exception) {
            camera.release()
            Logger.e(TAG, "setParametersError false", e)
            synchronized(stateLock) {
                this.camera = null
            }
            resultCode = 1003
            return null
        }

        // Read after the parameters are applied. On failure the period is 0, so getZslBurstPhase
        // returns 0.
        if (zslEnabled) {
            try {
                zslPeriod = camera.parameters.getInt("zsl-burst-led-on-period").toLong()
                Logger.i(TAG, "zslPeriodTime: " + zslPeriod)
            } catch (e: Exception) {
                zslPeriod = 0
                Logger.w(TAG, "get zsl period time error, $e")
            }

        }

        return camera
    }

    /**
     * Runs entirely under stateLock, so startAutoFocus's final write, takePicture and startPreview
     * never see a half-released device. stopPreview and the callback reset are attempted before
     * release, and each step's exceptions are caught separately, so release still runs when
     * stopping fails. The buffer flag is reset so the next startPreview allocates a new pool.
     */
    override fun releaseCamera(forceQuit: Boolean) {
        synchronized(stateLock) {
            if(camera != null) {
                retryCount = 0
                Logger.debug(TAG, "release camera begin")
                Logger.i(TAG, "release camera begin")
                camera?.let {
                    try {
                        previewBufferAllocated.set(false)
                        it.stopPreview()
                        it.setPreviewCallback(null)
                    } catch (e: Exception) {
                        Logger.e(TAG, "exception on stopPreview, ", e)
                        Logger.e(TAG, "exception on stopPreview", e)
                    }

                    try {
                        it.release()
                    } catch (e: Exception) {
                        Logger.e(TAG, "exception on releaseCamera, ", e)
                        Logger.e(TAG, "exception on releaseCamera", e)
                    }

                }
                Logger.debug(TAG, "release camera end")
                Logger.i(TAG, "release camera end")
            }

            // These fields are cleared even when no camera was held, so releaseCamera can be called
            // repeatedly.
            camera = null
            this.focusCallback = null
            super.releaseCamera(forceQuit)
        }
    }

    /**
     * Stops the stream without releasing the device. State becomes PAUSE, so a later startPreview
     * restarts it, and the light-switch delay is cleared. If stopPreview throws, state is left
     * unchanged.
     */
    override fun pausePreview() {
        synchronized(stateLock) {
            Logger.i(TAG, "stopPreview")
            camera?.let {
                try {
                    it.stopPreview()
                    state = CameraBase.CameraState.PAUSE
                    lastSwitchLightTime = 0
                } catch (e: Exception) {
                    Logger.e(TAG, "stop preview exception " + e.message)
                }

            }
        }
    }

    private fun hasPictureSize(): Boolean {
        return camera != null && pictureSize != null
    }

    /**
     * Recomputes preview and picture sizes from the stored cameraParameters and writes them in one
     * setParameters call; the preview is not stopped or restarted here. Picture sizes are taken
     * from the driver only when isSmoothZoom is true, otherwise pickMatchingSize receives null.
     * Only the "zsl" key is checked, not the MTK path, and zslEnabled stays unchanged when
     * isSmoothZoomSupported is false.
     */
    private fun configureSizes() {
        val parameters = camera!!.parameters
        val supportPreviewSizes = parameters.supportedPreviewSizes
        var pictureSize: Point? = null
        var pointSupportPreviewSizes: MutableList<Point>? = null
        if (supportPreviewSizes != null) {
            pointSupportPreviewSizes = ArrayList(supportPreviewSizes.size)
            for (size in supportPreviewSizes) {
                pointSupportPreviewSizes.add(Point(size.width, size.height))
            }
        }
        val previewSize = cameraParameters.calcPreviewSize(frontCamera, pointSupportPreviewSizes)
        if (previewSize != null) {
            this.previewSize = previewSize
            parameters.setPreviewSize(previewSize.x, previewSize.y)
        }
        val supportPictureSizes = parameters.supportedPictureSizes
        var supportPicturePointSizes: MutableList<Point>? = null
        if (cameraParameters.isSmoothZoom && previewSize != null && supportPictureSizes != null) {
            supportPicturePointSizes = ArrayList(supportPictureSizes.size)
            for (size in supportPictureSizes) {
                supportPicturePointSizes.add(Point(size.width, size.height))
            }
        }
        if (previewSize != null && supportPicturePointSizes != null) {
            pictureSize = cameraParameters.calcPictureSize(supportPicturePointSizes, previewSize)
        }
        if (pictureSize == null) pictureSize = pickMatchingSize(supportPicturePointSizes)
        cameraParameters.onPreviewSize(pictureSize)
        if (pictureSize != null) {
            this.pictureSize = pictureSize
            StringBuilder("mPictureSize: ").append(this.pictureSize)
            parameters.setPictureSize(pictureSize.x, pictureSize.y)
            parameters.jpegQuality = 100
            if (cameraParameters.isSmoothZoomSupported) {
                val zslValues = parameters.get("zsl-values")
                if ("off" == parameters.get("zsl") && zslValues != null && zslValues.contains("on")) {
                    parameters.set("zsl", "on")
                }
                zslEnabled = ("on" == parameters.get("zsl"))
            }
            // Unlike initCamera, a failed read here keeps the previous zslPeriod instead of
            // setting it to 0.
            if (zslEnabled) {
                try {
                    zslPeriod = parameters.getInt("zsl-burst-led-on-period").toLong()
                    Logger.i(TAG, "zslPeriodTime: " + zslPeriod)
                } catch (e: Exception) {
                    Logger.w(TAG, "get zsl period time error, $e")
                }
            }
        }
        camera!!.parameters = parameters
    }

    /**
     * Returns null with no device. Otherwise it fills a CameraInfo from the current fields;
     * zoomSupported needs a non-empty ratio list. The local copy of zoomRatios lets the null check
     * smart-cast.
     */
    private fun buildCameraState(): CameraInfo? {
        if (camera == null) {
            return null
        } else {
            val zoomRatios = zoomRatios
            return CameraInfo().apply {
                fullScreen = this@CameraV1.isFront()
                previewSize = this@CameraV1.previewSize
                pictureSize = this@CameraV1.pictureSize
                autoFlash = this@CameraV1.torchSupported
                zoomSupported = (zoomRatios != null && !zoomRatios.isEmpty())
                continuousFocus = this@CameraV1.hasPictureSize()
                rotation = this@CameraV1.displayOrientation
            }
        }
    }

    /**
     * Returns 0 on success or when already in PREVIEW, 2001 when any step throws, and 2002 with no
     * device. It takes stateLock and then textureLock, and any code that needs both must keep that
     * order. The numbered events are published before and after, and the first one carries
     * previewSize.
     */
    override fun startPreview(previewParams: CameraBase.PreviewParams?): Int {
        EventBus.instance.publisher.publish(EventMessage.obtain(10, 0, 0, previewSize))

        if (null == eglCore) {
            // initGL runs once, before an external texture is created below.
            initGL()
        }
        var errorcode = 0
        synchronized(stateLock) {
            val before = System.currentTimeMillis()
            if (camera != null) {
                synchronized(textureLock) {
                    if (CameraBase.CameraState.PREVIEW == state) {
                        return 0
                    }
                    try {
                        // Each start gets a new SurfaceTexture and releases the old one. When the
                        // GL context is not kept, the texture is detached so getSurfaceTexture can
                        // attach it on the render thread. Clearing glThread makes the next caller
                        // of getSurfaceTexture its owner.
                        if (surfaceTexture != null) {
                            surfaceTexture.release()
                            surfaceTexture = null
                        }
                        surfaceTexture = SurfaceTexture(GlUtils.createExternalTexture())
                        if (!RenderConfig.keepGlContext()) {
                            surfaceTexture!!.detachFromGLContext()
                            Logger.e(TAG, "detachFromGLContext")
                        }
                        glThread = null
                        surfaceTexture!!.setDefaultBufferSize(previewSize.x, previewSize.y)

                        // flagOne turns frame callbacks off. Otherwise buffers are added only on
                        // the first start after an open, and onPreviewFrame recycles them.
                        if (previewParams != null && previewParams.flagOne) {
                            camera!!.setPreviewCallbackWithBuffer(null)
                        } else {
                            if (previewBufferAllocated.compareAndSet(false, true)) {
                                // NV21 frame: width * height * 3 / 2 bytes
                                val bufferSize = previewSize.run{
                                    x * y * 3 / 2
                                }
                                // A negative count gives one buffer, and 0 gives none. Example:
                                // 1280x720 gives 1,382,400 bytes per buffer, so 3 buffers take
                                // about 4.1 MB.
                                val bufferCount = cameraParameters.getBufferCount()
                                @Suppress("UNCHECKED_CAST")
                                val buffers = java.lang.reflect.Array.newInstance(
                                    java.lang.Byte.TYPE,
                                    (if (bufferCount < 0) 1 else bufferCount), bufferSize) as Array<ByteArray>
                                for (buffer in buffers) {
                                    camera!!.addCallbackBuffer(buffer)
                                }
                            }
                            camera!!.setPreviewCallbackWithBuffer(this@CameraV1)
                        }

                        if (previewParams != null) {
                            // flagTwo sets display orientation from the screen rotation and lens
                            // data. Front example: lens 270 and rotation 90 give (270 + 90) % 360
                            // = 0, then (360 - 0) % 360 = 0. Back example: lens 90 and rotation 0
                            // give 90.
                            if (previewParams.flagTwo && camera != null) {
                                val info = Camera.CameraInfo()
                                val windowManager = AppContext.mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                                val rotation = windowManager.defaultDisplay.rotation
                                var degree = 0
                                when (rotation) {
                                    Surface.ROTATION_0 -> degree = 0
                                    Surface.ROTATION_90 -> degree = 90
                                    Surface.ROTATION_180 -> degree = 180
                                    Surface.ROTATION_270 -> degree = 270
                                }

                                Camera.getCameraInfo(cameraId, info)
                                var result: Int
                                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                    result = (info.orientation + degree) % 360
                                    //compensate the mirror
                                    result = (360 - result) % 360
                                } else {
                                    // back-facing
                                    result = (info.orientation - degree + 360) % 360
                                }
                                camera!!.setDisplayOrientation(result)
                            }
                            // The texture is attached only when previewParams is non-null.
                            camera!!.setPreviewTexture(surfaceTexture)
                        }

                        camera!!.startPreview()
                        state = CameraBase.CameraState.PREVIEW
                        // previewStartTime is the origin that getZslBurstPhase measures from.
                        previewStartTime = SystemClock.elapsedRealtime()

                        // Face detection is started only when isSnapshotSupported is true, and its
                        // exceptions are ignored.
                        if (cameraParameters.isSnapshotSupported()) {
                            try {
                                camera!!.startFaceDetection()
                            } catch (e: Exception) {

                            }

                        }

                        Logger.i(TAG, "startPreview cost: " + (System.currentTimeMillis() - before))

                        synchronized(listenerLock) {
                            // The listener is notified only if the reference still holds one.
                            textureListenerRef?.get()?.apply {
                                onTextureReady(surfaceTexture)
                            }
                            errorcode = 0
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, "start preview exception ", e)
                        RemoteLog.w(e)
                        EventBus.instance.publisher.publish(EventMessage.obtain(12, 0))
                        if (surfaceTexture != null) {
                            surfaceTexture.release()
                            surfaceTexture = null
                        }
                        glThread = null

                        zoomListener?.let {
                            if (e is RuntimeException) {
                                it.onZoomChanged(-2)
                            } else if (e is IOException) {
                                it.onZoomChanged(-3)
                            }
                        }
                        errorcode = 2001
                    }

                    // Threads waiting on textureLock are woken whether the start succeeded or
                    // failed. The light-switch timer also starts here.
                    mQuit = false
                    (textureLock as java.lang.Object).notifyAll()
                    lastSwitchLightTime = System.currentTimeMillis()
                    Logger.i(TAG, "notifyall")
                }
            } else {
                errorcode = 2002
            }
        }
        EventBus.instance.publisher.publish(EventMessage.obtain(11, 0))
        return errorcode
    }

    /**
     * Requests only a JPEG callback, since shutter and raw are null. The callback later stops the
     * preview, sets PAUSE and passes the data, which may be null, to onFrame, so a new
     * startPreview is needed afterwards. If the request itself throws, onError runs first and then
     * the preview is stopped the same way.
     */
    override fun takePicture(callback: CameraController.FrameCallback?) {
        synchronized(stateLock) {
            if (camera == null) {
                Logger.i(TAG, "takePicture fail for camera null")
                return
            }
            Logger.i(TAG, "takePicture")
            try {
                TakePictureMonitor.eventTime1 = System.currentTimeMillis()
                camera!!.takePicture(null, null, object : Camera.PictureCallback {
                    override fun onPictureTaken(data: ByteArray?, camera: Camera) {
                        TakePictureMonitor.eventTime2 = System.currentTimeMillis()
                        Logger.i(TAG, "takePicture callback, data: " + data)

                        try {
                            // This reads the class field, not the callback argument. It throws if
                            // releaseCamera ran first, and the catch logs that.
                            this@CameraV1.camera!!.stopPreview()
                            state = CameraBase.CameraState.PAUSE
                        } catch (e: Exception) {
                            Logger.e(TAG, "takePicture stop preview exeption: ", e)
                        }
                        callback?.onFrame(data, this@CameraV1)
                    }
                })
            } catch (e: Exception) {
                Logger.e(TAG, "handleTakePicture error", e)

                callback?.onError(e)
                try {
                    camera!!.stopPreview()
                    state = CameraBase.CameraState.PAUSE
                } catch (sse: Exception) {
                    Logger.e(TAG, "takePicture stop preview exeption: ", sse)
                }

            }

            Logger.i(TAG, "takePicture end")
        }
    }

    override fun isPreviewing(): Boolean {
        // True only while a device is held and ZSL was enabled during configuration.
        return camera != null && zslEnabled
    }

    override fun getZslBurstPhase(): Long {
        // Gives the position within the ZSL burst period, offset by half a period. Example: a
        // period of 1000 ms and 2300 ms since preview start give (2300 + 500) % 1000 = 800.
        // Returns 0 when ZSL is off or the period is unknown.
        return if (zslEnabled && zslPeriod > 0) (SystemClock.elapsedRealtime() - previewStartTime + zslPeriod / 2) % zslPeriod else 0
    }

    override fun getCamera(): Any? {
        // Returns the device as Any under stateLock; it is null when nothing is open.
        synchronized(stateLock) { return camera }
    }

    /**
     * The first thread to call after a preview start becomes the texture's owner and attaches it
     * to its GL context, using textureId or, for -1, a newly created external texture. The owner
     * gets the texture again without another attach, and other threads get null. With no texture,
     * null is returned.
     */
    override fun getSurfaceTexture(textureId: Int): SurfaceTexture? {
        synchronized(textureLock) {
            surfaceTexture?.let {
                if (null == glThread) {
                    glThread = Thread.currentThread()
                    it.attachToGLContext((if (-1 == textureId) GlUtils.createExternalTexture() else textureId))
                } else if (glThread !== Thread.currentThread()) {
                    return null
                }
            }
            return surfaceTexture
        }
    }

    /**
     * The instance is created on first access to Holder, and its init block starts the camera
     * thread at that moment.
     */
    object Holder {
        val instance = CameraV1()
    }

    companion object {
        private const val TAG = "CameraV1"
    }

}
