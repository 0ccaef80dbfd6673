/*
 * Feeds Android motion sensor readings into an LMDetector that is bound to a native handle, for
 * SLAM use. The constructor looks up the default accelerometer, gyroscope, gravity and rotation
 * vector sensors. start registers this listener at the fastest rate for each sensor present and
 * sets a flag, and onSensorChanged checks that flag before forwarding each reading with a type
 * code and a timestamp in seconds. The first gyroscope event stores a clock offset from
 * TimestampUtil, which updateImageTimestamp then uses to convert camera frame times. stop clears
 * the flag, unregisters the sensors and drops them, so calling start afterwards registers nothing.
 */
package com.lm.cvlib.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lm.cvlib.jni.LMDetector;

public class ImuManager implements SensorEventListener {
  private SensorManager mSensorManager;
  private Sensor mGyroscopeSensor;
  private Sensor mAcceleratorSeneor;
  private Sensor mGravitySensor;
  private Sensor mRotationVectorSensor;
  private boolean mStart = false;
  /**
   * The native handle, passed unchanged with every IMU update.
   */
  private long mHandle;
  /**
   * Passed as the image type to TimestampUtil.convertImageTimestamp and never changed here.
   */
  private int IMAGE_TYPE = -1;
  /**
   * Set once, on the first gyroscope event received while started. Until then imuDeltaTime stays 0
   * in timestamp conversion.
   */
  private boolean hasUpdateDelta = false;
  private long imuDeltaTime = 0;
  private long mImageTimestamp = -1;
  private LMDetector mDetector = new LMDetector();

  public ImuManager(Context context, long handle) {
    mHandle = handle;
    mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    mGyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    mAcceleratorSeneor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    mGravitySensor = mSensorManager.getDefaultSensor (Sensor.TYPE_GRAVITY);
    mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
  }

  /**
   * Stores the frame time and converts it using the offset found so far, which is 0 before any
   * gyroscope event has arrived.
   */
  public long updateImageTimestamp(long time) {
    synchronized(this) {
      this.mImageTimestamp = time;
      return TimestampUtil.convertImageTimestamp(this.mImageTimestamp, 0, IMAGE_TYPE, imuDeltaTime);
    }
  }

  public boolean hasGyroscopeSensor() {
    return mGyroscopeSensor != null;
  }

  public boolean hasAcceleratorSeneor() {
    return mAcceleratorSeneor != null;
  }

  public boolean hasGravitySensor() {
    return mGravitySensor != null;
  }

  public boolean hasRotationVectorSensor() {
    return mRotationVectorSensor != null;
  }

  /**
   * A registration failure is only logged, and mStart is still set, so sensors registered before
   * the failure keep delivering events.
   */
  public void start() {
    try {
      if (mAcceleratorSeneor != null)
        mSensorManager.registerListener(this, mAcceleratorSeneor, mSensorManager.SENSOR_DELAY_FASTEST);
      if (mGyroscopeSensor != null)
        mSensorManager.registerListener(this, mGyroscopeSensor, mSensorManager.SENSOR_DELAY_FASTEST);
      if (mGravitySensor != null)
        mSensorManager.registerListener(this, mGravitySensor, mSensorManager.SENSOR_DELAY_FASTEST);
      if (mRotationVectorSensor != null)
        mSensorManager.registerListener(this, mRotationVectorSensor, mSensorManager.SENSOR_DELAY_FASTEST);
    } catch (Throwable e) {
      CvlibLog.e("ImuManager", "registerListener fail", e);
    }
    mStart = true;
  }

  public void stop() {
    // The flag is cleared first, so onSensorChanged ignores events that are still delivered while
    // the sensors are being unregistered.
    mStart = false;
    try {
      // Each sensor is unregistered in its own try block, so one failure does not leave the others
      // registered. Nulling the field also makes the matching has* check return false afterwards.
      if (mAcceleratorSeneor != null) {
        mSensorManager.unregisterListener(this, mAcceleratorSeneor);
        mAcceleratorSeneor = null;
      }
    } catch (Throwable e) {

    }
    try {
      if (mGyroscopeSensor != null) {
        mSensorManager.unregisterListener(this, mGyroscopeSensor);
        mGyroscopeSensor = null;
      }
    } catch (Throwable e) {

    }
    try {
      if (mGravitySensor != null) {
        mSensorManager.unregisterListener(this, mGravitySensor);
        mGravitySensor = null;
      }
    } catch (Throwable e) {

    }
    try {
      if (mRotationVectorSensor != null) {
        mSensorManager.unregisterListener(this, mRotationVectorSensor);
        mRotationVectorSensor = null;
      }
    } catch (Throwable e) {

    }

  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (!mStart)
      return;
    // SensorEvent timestamps are in nanoseconds; dividing by 1e9 below gives seconds, so
    // 2500000000 becomes 2.5.
    long imuTime = event.timestamp;
    switch (event.sensor.getType()) {
      case Sensor.TYPE_ACCELEROMETER:
        float[] accelerometer = new float[]{
            event.values[0],
            event.values[1],
            event.values[2]
        };
        if (mStart) {
          // Codes 1 to 4 tell the detector which argument holds data: accelerometer, gyroscope,
          // gravity or rotation matrix. The other three arguments are null.
          mDetector.updateSLAMImuData(mHandle, accelerometer, null, null, null, 1,
              imuTime / 1000000000.0);
        }
        break;
      case Sensor.TYPE_GYROSCOPE:
        float[] gyro = new float[]{
            event.values[0],
            event.values[1],
            event.values[2]
        };
        if (mStart) {
            if (!hasUpdateDelta) {
                // The offset is taken only from the first gyroscope event, and all later frames
                // use that one value.
                imuDeltaTime = TimestampUtil.getDelta(imuTime);
                hasUpdateDelta = true;
            }
            mDetector.updateSLAMImuData(mHandle, null, gyro, null, null, 2,
                imuTime / 1000000000.0);
        }
        break;
      case Sensor.TYPE_GRAVITY:
        if (mStart) {
          float[] gravity = new float[]{
              event.values[0],
              event.values[1],
              event.values[2]
          };
          mDetector.updateSLAMImuData(mHandle, null, null, gravity, null, 3,
              imuTime / 1000000000.0);
        }
        break;
      case Sensor.TYPE_ROTATION_VECTOR:
        if (mStart) {
          // The rotation vector is turned into a 3x3 rotation matrix stored as 9 floats.
          float[] rMat = new float[9];
          SensorManager.getRotationMatrixFromVector(rMat, event.values);
          mDetector.updateSLAMImuData(mHandle, null, null, null, rMat, 4,
              imuTime / 1000000000.0);
        }
      default:
        break;
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {

  }
}
