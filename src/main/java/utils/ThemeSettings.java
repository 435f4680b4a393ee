/*
 * Looks up the stored theme index in three parallel arrays, so a single index picks a theme's
 * name, foreground and background together.
 */
package utils;

import android.content.Context;

import com.jaldaza.shotclock.R;

/**
 * The clock's themes. Each theme has a name, a colour for digits, dot, rings and labels, and a
 * background colour, which also outlines the digits' segments.
 */
public class ThemeSettings {
    private static final int[] NAMES = {R.string.theme_classic, R.string.theme_light};
    private static final int[] COLORS = {R.color.classic_foreground, R.color.light_foreground};
    private static final int[] BACKGROUND_COLORS = {R.color.classic_background, R.color.light_background};

    public static String getThemeName(Context context) {
        return context.getString(NAMES[SettingsStore.getThemeIndex(context)]);
    }

    /**
     * Both colour getters return colour resource ids, not colour values, and callers resolve them
     * with Context.getColor, as the tests do.
     */
    public static int getThemeColor(Context context) {
        return COLORS[SettingsStore.getThemeIndex(context)];
    }

    public static int getBackgroundColorRes(Context context) {
        return BACKGROUND_COLORS[SettingsStore.getThemeIndex(context)];
    }
}
