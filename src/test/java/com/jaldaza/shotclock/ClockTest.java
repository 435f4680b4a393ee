/*
 * Drives MainActivity under Robolectric with clicks, flings and raw touch events, and checks the
 * time by reading the numbers the digit views hold. The clock runs in real time, so tests sleep,
 * then idle the main looper before reading, and waitFor polls for slower outcomes. Media players
 * are recorded as they are created so a test can ask whether a sound started. Settings are written
 * through SettingsStore before the activity starts, or before a pause and resume makes it read
 * them again.
 */
package com.jaldaza.shotclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldaza.shotclock.components.NumberView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import utils.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Robolectric's media player needs a duration for each source before it can prepare, so
        // every sound reports 1000 ms with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps every player the app creates, so played can later check which sounds were started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // Every test must assign controller, or this throws a NullPointerException.
        controller.pause().stop().destroy();
    }

    private MainActivity start() {
        // Without this, the first-run instructions would cover the clock.
        SettingsStore.markInstructionsSeen(context);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void idle() {
        // Runs the tasks posted to the main thread, so the views show the latest tick before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int digit(int id) throws Exception {
        // NumberView keeps its digit in a private field named number, which is read here by
        // reflection.
        Field number = NumberView.class.getDeclaredField("number");
        number.setAccessible(true);
        return number.getInt(controller.get().findViewById(id));
    }

    /** The time as the digits show it, such as "24.0" or "0.0". */
    private String shown() throws Exception {
        idle();
        // The tens digit is counted only while it is visible, so a hidden tens digit gives "0.0"
        // rather than "00.0".
        boolean tens = controller.get().findViewById(R.id.n_digit1).getVisibility() == View.VISIBLE;
        return (tens ? String.valueOf(digit(R.id.n_digit1)) : "") + digit(R.id.n_digit2) + "." + digit(R.id.n_digit3);
    }

    private String shownAfter(long millis) throws Exception {
        Thread.sleep(millis);
        return shown();
    }

    private void waitFor(String time) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds in all, then asserts, so a timeout
        // fails showing the last time read.
        for (int i = 0; i < 100 && !shown().equals(time); i++) {
            Thread.sleep(50);
        }
        assertEquals(time, shown());
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    private void touch(int action, long downTime, float x, float y) {
        View digits = controller.get().findViewById(R.id.fl_digits_wrapper);
        // All events of one gesture share downTime, so the view sees them as one sequence.
        digits.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void tap() {
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, downTime, 50, 50);
        touch(MotionEvent.ACTION_UP, downTime, 50, 50);
    }

    private void fling(float dx, float dy) {
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, downTime, 100, 100);
        // The 10 ms gaps give the gesture a duration, so 300 px in about 20 ms makes a fast fling,
        // and the signs of dx and dy set its direction.
        SystemClock.sleep(10);
        touch(MotionEvent.ACTION_MOVE, downTime, 100 + dx / 2, 100 + dy / 2);
        SystemClock.sleep(10);
        touch(MotionEvent.ACTION_UP, downTime, 100 + dx, 100 + dy);
    }

    private boolean played(int sound) {
        // A sound counts only while a player for that raw resource is in the STARTED state at the
        // moment of the check.
        return players.stream().anyMatch(p -> p.getSourceResId() == sound && p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void launcherOpensTheClockFullScreenAt24() throws Exception {
        SettingsStore.markInstructionsSeen(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();

        int flags = controller.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("24.0", shown());
    }

    @Test
    public void instructionsShowOnTheFirstRunUntilStartIsPressed() {
        // The instructions flag is not set here, so this is a first run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        View wizard = controller.get().findViewById(R.id.vs_wizard);
        assertEquals(View.VISIBLE, wizard.getVisibility());

        click(R.id.tv_start_btn);
        // Advances the looper's clock by a second, so any delayed hide has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, wizard.getVisibility());

        // A fresh activity reads the flag that the start button stored and keeps the instructions
        // hidden.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.GONE, controller.get().findViewById(R.id.vs_wizard).getVisibility());
    }

    @Test
    public void buttonsAndSidewaysFlingsResetToTheTwoValues() throws Exception {
        start();
        click(R.id.fl_secondary_btn);
        assertEquals("14.0", shown());
        // A leftward fling resets to the primary value and a rightward fling to the secondary
        // value, just like the two buttons.
        fling(-300, 0);
        assertEquals("24.0", shown());
        fling(300, 0);
        assertEquals("14.0", shown());
        click(R.id.fl_primary_btn);
        assertEquals("24.0", shown());
    }

    @Test
    public void plusAndMinusStepWholeSecondsWithinBoundsOnlyWhileStopped() throws Exception {
        SettingsStore.setSecondaryValue(context, 30);
        start();
        click(R.id.fl_plus_btn);
        assertEquals("25.0", shown());
        // A downward fling steps down one second and an upward fling steps up one.
        fling(0, 300);
        assertEquals("24.0", shown());
        fling(0, -300);
        assertEquals("25.0", shown());
        // Starting from 25, ten presses would reach 35, but the time stops at 30.
        for (int i = 0; i < 10; i++) {
            click(R.id.fl_plus_btn);
        }
        assertEquals("30.0", shown());
        // Thirty-one presses from 30 would reach -1, but the time stops at 0.0.
        for (int i = 0; i < 31; i++) {
            click(R.id.fl_minus_btn);
        }
        assertEquals("0.0", shown());

        // A tap at 0 starts again from the value of the current mode; a step while running is ignored.
        tap();
        // The mode is still primary, so the count restarts from 24 and the first digit is 2.
        assertTrue(shown().startsWith("2"));
        Thread.sleep(300);
        // After about 300 ms of running, this plus must change nothing, and the tap then pauses at
        // a time just under 24.
        click(R.id.fl_plus_btn);
        tap();
        String paused = shown();
        assertTrue(paused, paused.startsWith("23."));
        // The same reading 300 ms later shows that the clock is paused.
        assertEquals(paused, shownAfter(300));
    }

    @Test
    public void tickHornAndVibrationFollowTheirSettings() throws Exception {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A two-second count reaches 0.0 well inside waitFor's five seconds.
        SettingsStore.setPrimaryValue(context, 2);
        SettingsStore.setSoundEffectsEnabled(context, false);
        SettingsStore.setVibrateEnabled(context, false);
        start();
        tap();
        waitFor("0.0");
        assertFalse(played(R.raw.tick) || played(R.raw.horn_buzzer));
        // Zero milliseconds means the vibrator was never asked to buzz.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        SettingsStore.setSoundEffectsEnabled(context, true);
        SettingsStore.setVibrateEnabled(context, true);
        // Pause and resume make the activity read the new settings, and the next tap restarts from
        // 2 because the time is at 0.
        controller.pause().resume();
        tap();
        // Sleeps 1.5 s into the two-second count before checking the tick and the vibration.
        Thread.sleep(1500);
        assertTrue(played(R.raw.tick));
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
        waitFor("0.0");
        assertTrue(played(R.raw.horn_buzzer));
    }

    @Test
    public void secondaryResetWhileRunningStopsTheClockUnlessAutoStartIsOn() throws Exception {
        start();
        tap();
        click(R.id.fl_secondary_btn);
        // Without auto start, the reset stops the clock, so 300 ms later it still shows 14.0.
        assertEquals("14.0", shownAfter(300));

        SettingsStore.setSecondaryAutoStartEnabled(context, true);
        tap();
        click(R.id.fl_secondary_btn);
        // With auto start, the count goes on from 14, so 300 ms later the reading starts with
        // "13.".
        assertTrue(shownAfter(300).startsWith("13."));
    }

    @Test
    public void theClockShowsWhatSettingsStoredOnReturn() throws Exception {
        MainActivity activity = start();
        SettingsStore.setTenthsEnabled(context, false);
        SettingsStore.setButtonsEnabled(context, false);
        // Pause and resume act as the return from settings, and the activity reads the stored
        // flags again on resume.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_tenths_wrapper).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_buttons_wrapper).getVisibility());

        SettingsStore.setButtonsEnabled(context, true);
        SettingsStore.setPrimaryValue(context, 30);
        SettingsStore.setSecondaryValue(context, 10);
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_buttons_wrapper).getVisibility());
        // The button labels show the stored values in whole seconds.
        assertEquals("30", ((TextView) activity.findViewById(R.id.tv_primary)).getText().toString());
        assertEquals("10", ((TextView) activity.findViewById(R.id.tv_secondary)).getText().toString());
    }

    @Test
    public void recreationKeepsTheTimeTheModeAndARunningCount() throws Exception {
        SettingsStore.setSecondaryValue(context, 1);
        start();
        // With the secondary value set to 1, a rightward fling shows 1.0 and one minus brings it
        // to 0.0.
        fling(300, 0);
        click(R.id.fl_minus_btn);
        // Recreation must keep both the 0.0 time and the secondary mode.
        controller.recreate();
        assertEquals("0.0", shown());

        tap();
        // The tap restarts from the secondary value of 1, so the reading is 1.0 or already
        // 0.something.
        assertTrue(shown().matches("1\\.0|0\\.\\d"));
        controller.recreate();
        // The count goes on across recreation and still reaches 0.0.
        waitFor("0.0");
    }

    @Test
    public void longPressOpensSettingsAndPausesTheClock() throws Exception {
        MainActivity activity = start();
        tap();
        // A down with no up, held for a second of looper time, counts as a long press.
        touch(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The same reading 300 ms later shows that the clock paused when settings opened.
        String paused = shown();
        assertEquals(paused, shownAfter(300));
    }
}
