/*
 * Reads and writes each setting as one key in the private "settings" preferences file, and a fixed
 * default is returned while a key has never been written. Each getter and its setter share one key
 * string, so renaming it on one side alone loses the stored value. Writes use apply, which updates
 * the in-memory copy at once and saves to disk later, so a read right after a write already sees
 * the new value.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences. Settings writes them and the clock reads them.
 */
public class SettingsStore {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    private static void setInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The index is not range-checked here, and ThemeSettings uses it directly as a position in its
     * two-entry arrays, so only 0 and 1 are valid.
     */
    public static int getThemeIndex(Context context) { return getInt(context, "theme_index", 0); }

    public static void setThemeIndex(Context context, int index) { setInt(context, "theme_index", index); }

    /**
     * As with the theme, only 0 and 1 index the arrays in SoundSettings.
     */
    public static int getHornIndex(Context context) { return getInt(context, "horn_index", 0); }

    public static void setHornIndex(Context context, int index) { setInt(context, "horn_index", index); }

    /**
     * Values are whole seconds: 24 for the primary value and 14 for the secondary one until the
     * user picks others.
     */
    public static int getPrimaryValue(Context context) { return getInt(context, "primary_value", 24); }

    public static void setPrimaryValue(Context context, int seconds) { setInt(context, "primary_value", seconds); }

    public static int getSecondaryValue(Context context) { return getInt(context, "secondary_value", 14); }

    public static void setSecondaryValue(Context context, int seconds) { setInt(context, "secondary_value", seconds); }

    /**
     * Defaults to 5, which the settings screen shows as "5 seconds".
     */
    public static int getStartVibrationSeconds(Context context) { return getInt(context, "start_vibration_seconds", 5); }

    public static void setStartVibrationSeconds(Context context, int seconds) { setInt(context, "start_vibration_seconds", seconds); }

    public static boolean isSecondaryAutoStartEnabled(Context context) { return getBoolean(context, "secondary_auto_start", false); }

    public static void setSecondaryAutoStartEnabled(Context context, boolean enabled) { setBoolean(context, "secondary_auto_start", enabled); }

    public static boolean isTenthsEnabled(Context context) { return getBoolean(context, "tenths", true); }

    public static void setTenthsEnabled(Context context, boolean enabled) { setBoolean(context, "tenths", enabled); }

    public static boolean isButtonsEnabled(Context context) { return getBoolean(context, "buttons", true); }

    public static void setButtonsEnabled(Context context, boolean enabled) { setBoolean(context, "buttons", enabled); }

    public static boolean isVibrateEnabled(Context context) { return getBoolean(context, "vibrate", true); }

    public static void setVibrateEnabled(Context context, boolean enabled) { setBoolean(context, "vibrate", enabled); }

    public static boolean isSoundEffectsEnabled(Context context) { return getBoolean(context, "sound_effects", true); }

    public static void setSoundEffectsEnabled(Context context, boolean enabled) { setBoolean(context, "sound_effects", enabled); }

    /**
     * The stored flag records that the instructions were seen, so the getter negates it: a missing
     * key reads false and the instructions show, and after markInstructionsSeen they stay hidden.
     */
    public static boolean shouldShowInstructions(Context context) { return !getBoolean(context, "instructions_seen", false); }

    public static void markInstructionsSeen(Context context) { setBoolean(context, "instructions_seen", true); }
}
