/*
 * Wraps the system vibrator to give a single 100 ms buzz, and reports to Firebase Analytics
 * whether the device can vibrate and whether the vibrate setting is on.
 */
package utils;

import android.content.Context;
import android.os.Vibrator;

import com.google.firebase.analytics.FirebaseAnalytics;

public class VibrationHelper {
    private static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static boolean canVibrate(Context context) {
        return getVibrator(context).hasVibrator();
    }

    /**
     * One short buzz.
     */
    public static void vibrate(Context context) {
        // Buzzes whenever it is called, so checking the vibrate setting is up to the caller.
        getVibrator(context).vibrate(100);
    }

    /**
     * Sets as user properties whether the device can vibrate and whether vibration is on.
     */
    public static void updateAnalytics(Context context, FirebaseAnalytics analytics) {
        // User properties take strings, so the booleans are sent as "true" or "false".
        analytics.setUserProperty("can_vibrate", String.valueOf(canVibrate(context)));
        analytics.setUserProperty("vibration_enabled", String.valueOf(SettingsStore.isVibrateEnabled(context)));
    }
}
