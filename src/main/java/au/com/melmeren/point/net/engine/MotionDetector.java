/*
 * Watches the accelerometer and notifies a listener when the smoothed change in acceleration
 * magnitude exceeds a threshold. One shared instance is built around the sensor manager; start
 * registers for accelerometer and, when present, magnetic field events and sets the listener, and
 * stop unregisters and drops it. onSensorChanged keeps a decaying sum of magnitude changes, so a
 * single jolt keeps reporting motion for several samples.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class MotionDetector implements SensorEventListener {

    private static MotionDetector instance;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private boolean enabled = false;
    private MotionListener listener;
    private boolean registered;
    private Context context;

    private float[] accelerometerValues = new float[3];
    private float[] magneticValues = new float[3];

    /**
     * Compared against the smoothed change in m/s²; motion is reported only when it is strictly
     * exceeded.
     */
    private float threshold = 0.36f;
    private float previousMagnitude; // m/s/s
    private float currentMagnitude; // m/s/s
    /**
     * Decaying running sum of magnitude changes, made non-negative after each accelerometer
     * sample.
     */
    private float smoothedDelta;
    private int sampleCount;

    public static MotionDetector getInstance(Context context) {
        if (instance == null) {
            instance = new MotionDetector(context);
        }
        return instance;
    }

    /**
     * Sensors are registered only once and only while enabled, but the listener is replaced on
     * every call. Both magnitudes start at standard gravity so the first sample from a still
     * device gives a change near zero.
     */
    public void start(MotionListener motionListener) {
        if (isEnabled() && !registered) {
            smoothedDelta = 0;
            previousMagnitude = SensorManager.GRAVITY_EARTH;
            currentMagnitude = SensorManager.GRAVITY_EARTH;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            if (magnetometer != null) {
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
            registered = true;
            sampleCount = 0;
        }
        listener = motionListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The detector is enabled only when the device has an accelerometer.
     */
    private MotionDetector(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if(accelerometer != null) {
            setEnabled(true);
        }
    }

    /**
     * Does nothing when not registered, so a listener set by start while disabled is kept.
     */
    public void stop() {
        if (registered) {
            sensorManager.unregisterListener(this);
            registered = false;
            listener = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Logs once every 166 events, counting both sensor types.
        if (sampleCount % 166 == 0) {
            SessionLog.log("ME onSensorChanged", context, false, true);
        }
        sampleCount++;
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(sensorEvent.values, 0, accelerometerValues, 0, 3);
            previousMagnitude = currentMagnitude;
            currentMagnitude = (float) Math.sqrt(x*x + y*y + z*z);
            float delta = currentMagnitude - previousMagnitude;
            // Example: a jump from 9.81 to 10.50 gives 0.69, above 0.36; with no further change it
            // decays to 0.621, 0.559, 0.503, 0.453, 0.407, 0.367 and then 0.330, so seven samples
            // report motion.
            smoothedDelta = smoothedDelta * 0.9f + delta;
            float change = Math.abs(smoothedDelta);
            smoothedDelta = change;
            if (change > threshold) {
                // Reads the field once so the null check and the call use the same reference.
                MotionListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onMotionDetected(change);
                }
            }
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(sensorEvent.values, 0, magneticValues, 0, 3);
        }
    }

    private static final String TAG = "z";
}
