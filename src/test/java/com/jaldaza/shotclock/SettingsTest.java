/*
 * Drives SettingsActivity under Robolectric and checks that each row writes SettingsStore and
 * shows the stored value. It also checks that the clock, the sounds and the navigation follow
 * these settings. Number rows open a dialog with a NumberPicker, theme and horn rows open a popup
 * list, and switch rows toggle on a tap of either the row or its switch. Helpers reach into
 * dialogs, popups and the views' private paints to read what a user would see.
 */
package com.jaldaza.shotclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import utils.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Marks the instructions as seen, so the MainActivity built in the theme test opens on the
        // clock and not on the instructions.
        SettingsStore.markInstructionsSeen(context);
        // Each sound reports a 1000 ms duration so its player can prepare, and every player
        // created is kept for the horn preview check.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static String value(Activity activity, int row) {
        // Each settings row is a layout with its own tv_value child, which holds the shown value.
        return ((TextView) activity.findViewById(row).findViewById(R.id.tv_value)).getText().toString();
    }

    private static void pick(Activity activity, int row, int value, int button) {
        activity.findViewById(row).performClick();
        // The latest dialog is the one the row click just opened, and its NumberPicker is the
        // first child of the custom frame.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setValue(value);
        dialog.getButton(button).performClick();
        // Runs what the button click posted to the main thread before the caller reads the row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choosePopupItem(int position) {
        // The theme and horn rows show their choices in a popup whose content is a ListView, and
        // the latest popup is the one just opened.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int paintColor(View view, String field) throws Exception {
        // getDeclaredField looks only at the view's own class, so the paint field must be declared
        // there and not in a superclass.
        Field paint = view.getClass().getDeclaredField(field);
        paint.setAccessible(true);
        return ((Paint) paint.get(view)).getColor();
    }

    @Test
    public void pickersStoreOnOkAndShowTheStoredValue() {
        // rows and stored are parallel lists: row i is read back through getter i.
        int[] rows = {R.id.si_primary_value, R.id.si_secondary_value, R.id.si_start_vibration};
        List<ToIntFunction<Context>> stored = List.of(SettingsStore::getPrimaryValue, SettingsStore::getSecondaryValue,
                SettingsStore::getStartVibrationSeconds);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The start vibration default of 5 is shown with its unit.
        assertEquals("5 seconds", value(activity, R.id.si_start_vibration));

        for (int i = 0; i < rows.length; i++) {
            pick(activity, rows[i], 30, DialogInterface.BUTTON_POSITIVE);
            assertEquals(30, stored.get(i).applyAsInt(context));
            // startsWith allows a unit after the number, as in "30 seconds".
            assertTrue(value(activity, rows[i]).startsWith("30"));

            // Cancelling with 40 picked must leave both the store and the row at 30.
            pick(activity, rows[i], 40, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(30, stored.get(i).applyAsInt(context));
            assertTrue(value(activity, rows[i]).startsWith("30"));
        }
    }

    @Test
    public void switchRowsFlipOnATapOfTheRowOrTheSwitchAndTheValueLasts() {
        int[] rows = {R.id.si_secondary_value_auto_start, R.id.si_tenths, R.id.si_buttons, R.id.si_vibrate, R.id.si_sound_effects};
        List<Function<Context, Boolean>> stored = List.of(SettingsStore::isSecondaryAutoStartEnabled, SettingsStore::isTenthsEnabled,
                SettingsStore::isButtonsEnabled, SettingsStore::isVibrateEnabled, SettingsStore::isSoundEffectsEnabled);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();

        for (int i = 0; i < rows.length; i++) {
            // The starting value is read from the store because the defaults differ: auto start is
            // false and the other four are true.
            boolean before = stored.get(i).apply(context);
            View row = controller.get().findViewById(rows[i]);
            Switch toggle = row.findViewById(R.id.s_switch);
            assertEquals(before, toggle.isChecked());

            row.performClick();
            assertEquals(!before, stored.get(i).apply(context));
            assertEquals(!before, toggle.isChecked());

            // A tap on the switch itself also flips the value and stores it.
            toggle.performClick();
            assertEquals(before, stored.get(i).apply(context));

            row.performClick();
            // A new activity must show the last flipped value, read back from the store.
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            assertEquals(!before, ((Switch) controller.get().findViewById(rows[i]).findViewById(R.id.s_switch)).isChecked());
        }
    }

    @Test
    public void aChosenThemeIsStoredNamedAndColoursTheClockOnReturn() throws Exception {
        // The clock is already running when the theme changes, so it must pick up the new colours
        // on resume.
        ActivityController<MainActivity> clock = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.si_theme).performClick();
        // Position 1 is the second theme, named Light.
        choosePopupItem(1);
        assertEquals(1, SettingsStore.getThemeIndex(context));
        assertEquals("Light", value(settings, R.id.si_theme));

        clock.pause().resume();
        MainActivity main = clock.get();
        int foreground = context.getColor(R.color.light_foreground);
        int background = context.getColor(R.color.light_background);
        // The clock uses the background colour for its container and for the digit outlines, and
        // the foreground colour for text, digit fill, the dot and the minus button's background
        // shape.
        assertEquals(background, ((ColorDrawable) main.findViewById(R.id.ll_container).getBackground()).getColor());
        assertEquals(foreground, ((TextView) main.findViewById(R.id.tv_plus)).getCurrentTextColor());
        assertEquals(foreground, paintColor(main.findViewById(R.id.n_digit1), "fillPaint"));
        assertEquals(background, paintColor(main.findViewById(R.id.n_digit1), "strokePaint"));
        assertEquals(foreground, paintColor(main.findViewById(R.id.v_dot), "paint"));
        assertEquals(foreground, paintColor(main.findViewById(R.id.dv_minus_bg), "paint"));
    }

    @Test
    public void aChosenHornIsStoredNamedAndPreviewed() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Buzzer", value(activity, R.id.si_horn));
        activity.findViewById(R.id.si_horn).performClick();
        choosePopupItem(1);

        assertEquals(1, SettingsStore.getHornIndex(context));
        assertEquals("Whistle", value(activity, R.id.si_horn));
        // Choosing a horn must start a preview of its sound at once.
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.horn_whistle
                && p.getState() == ShadowMediaPlayer.State.STARTED));
    }

    @Test
    public void vibrationRowsShowOnlyWhenTheDeviceCanVibrate() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_vibrate_wrapper).getVisibility());

        // The shadow's setting affects activities built after it, so a new activity is built to
        // check that the rows are hidden.
        shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_vibrate_wrapper).getVisibility());
    }

    private static void assertLeadsTo(Class<? extends Activity> target, Activity from) {
        // Leaving means both finishing this activity and starting the target.
        assertTrue(from.isFinishing());
        assertEquals(target.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upAndBackLeadFromSettingsToTheClockAndFromAboutToSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.si_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertLeadsTo(MainActivity.class, settings);
        // Up and Back are each tried on a fresh activity, because the first one has already
        // finished.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onBackPressed();
        assertLeadsTo(MainActivity.class, settings);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About", about.getSupportActionBar().getTitle().toString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertLeadsTo(SettingsActivity.class, about);
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.onBackPressed();
        assertLeadsTo(SettingsActivity.class, about);
    }
}
