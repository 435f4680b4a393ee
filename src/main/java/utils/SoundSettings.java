/*
 * Turns the stored horn index into a display name and a raw sound resource. NAMES and SOUNDS are
 * parallel arrays, so one index describes one horn, and only index 0 or 1 is valid.
 */
package utils;

import android.content.Context;

import com.jaldaza.shotclock.R;

/**
 * The horns that sound when the clock reaches 0: the name and raw sound of the stored horn.
 */
public class SoundSettings {
    private static final int[] NAMES = {R.string.horn_buzzer, R.string.horn_whistle};
    private static final int[] SOUNDS = {R.raw.horn_buzzer, R.raw.horn_whistle};

    public static String getHornName(Context context) {
        return context.getString(NAMES[SettingsStore.getHornIndex(context)]);
    }

    public static int getHornSound(Context context) {
        return SOUNDS[SettingsStore.getHornIndex(context)];
    }
}
