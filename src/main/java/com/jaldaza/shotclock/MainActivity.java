/*
 * Runs a shot clock. The remaining time is held in tenths of a second, and a java.util.Timer
 * counts it down every 100 ms on a background thread. Each change is posted as a what=1 Message to
 * a main-looper Handler, which draws seconds and tenths on three digit views. Buttons, flings and
 * taps change or toggle the count through synchronized methods that share the activity's monitor
 * with the timer task. Settings are reapplied and media players rebuilt on each resume and
 * released on pause. The count, the mode and the running flag are kept across recreation through
 * the saved-state bundle.
 */
package com.jaldaza.shotclock;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldaza.shotclock.components.DonutView;
import com.jaldaza.shotclock.components.DotView;
import com.jaldaza.shotclock.components.NumberView;

import java.util.Timer;
import java.util.TimerTask;

import utils.SettingsStore;
import utils.SoundSettings;
import utils.ThemeSettings;
import utils.VibrationHelper;

public class MainActivity extends AppCompatActivity implements Handler.Callback {
    private View rootLayout;
    private View tenthsWrapper;
    private View buttonsWrapper;
    private NumberView firstDigit;
    private NumberView secondDigit;
    private NumberView thirdDigit;
    private DotView dotView;

    private TextView primaryLabel;
    private TextView secondaryLabel;
    private TextView plusLabel;
    private TextView minusLabel;
    private DonutView primaryDonut;
    private DonutView secondaryDonut;
    private DonutView plusDonut;
    private DonutView minusDonut;

    /**
     * Bound to the main looper with this activity as callback, so messages sent from the timer
     * thread are handled by handleMessage on the UI thread, where views may be touched.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper(), this);
    private MediaPlayer tickPlayer;
    private MediaPlayer alarmPlayer;
    private Timer timer;
    private TimerTask timerTask;
    private FirebaseAnalytics analytics;
    /**
     * The countdown in tenths of a second, where 240 means 24.0 s. It is shared with the timer
     * thread, whose task changes it under this activity's monitor, the same lock the synchronized
     * methods take.
     */
    private int tenthsRemaining;
    private boolean running;
    /**
     * Records whether the count was last reset from the secondary value, so that a start from zero
     * reloads that value.
     */
    private boolean secondaryMode;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Does nothing when no timer exists, so onDestroy can call it after the task has already
     * stopped the clock. The task calls it while holding this lock, which works because Java
     * monitors are reentrant.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            running = false;
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

    private void selectPrimary(View view) { resetTime(false); }

    private void selectSecondary(View view) { resetTime(true); }

    private void onPlusClick(View view) { incrementTime(); }

    private void onMinusClick(View view) { decrementTime(); }

    private void onWizardStart(View view) {
        // Records through SettingsStore that the instructions were seen, then fades the wizard out
        // over 600 ms, after which HideOnAnimationEnd sets it GONE.
        SettingsStore.markInstructionsSeen(this);
        analytics.setCurrentScreen(this, "Shotclock", null);

        View wizard = findViewById(R.id.vs_wizard);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(wizard, View.ALPHA, 1f, 0f);

        fadeOut.setDuration(600);
        fadeOut.addListener(new HideOnAnimationEnd(this, wizard));
        fadeOut.start();
    }

    private synchronized void incrementTime() {
        // Ignored while the clock runs.
        if (!running) {
            // Rounds up to the next whole second: 47 (4.7 s) becomes 50, and 50 becomes 60.
            tenthsRemaining = (tenthsRemaining + 10) / 10 * 10;

            // The cap is the larger of the two reset values, so with 24 and 14 the count stops at
            // 240 tenths.
            int maxSeconds = Math.max(SettingsStore.getPrimaryValue(this), SettingsStore.getSecondaryValue(this));

            if (tenthsRemaining >= 10 * maxSeconds) {
                tenthsRemaining = 10 * maxSeconds;
            }

            sendDisplayUpdate(false);
        }
    }

    private synchronized void decrementTime() {
        if (!running) {
            // Truncates to whole seconds, then drops one: 47 becomes 30 and 50 becomes 40. A count
            // of 5 becomes -10, which the next check clamps to 0.
            tenthsRemaining = (tenthsRemaining / 10 - 1) * 10;

            if (tenthsRemaining <= 0) {
                tenthsRemaining = 0;
            }

            sendDisplayUpdate(false);
        }
    }

    private synchronized void resetTime(boolean secondary) {
        // Choosing the secondary value pauses a running clock unless secondary auto-start is
        // enabled. In every other case a running clock keeps counting from the new value.
        if (running && secondary && !SettingsStore.isSecondaryAutoStartEnabled(this)) {
            toggleTimer();
        }

        secondaryMode = secondary;
        // Reloads whole seconds from settings, so a primary value of 24 gives 240 tenths.
        tenthsRemaining = 10 * (secondary ? SettingsStore.getSecondaryValue(this) : SettingsStore.getPrimaryValue(this));
        sendDisplayUpdate(false);
    }

    private synchronized void toggleTimer() {
        if (running) {
            running = false;
            timer.cancel();
            timer = null;
            timerTask = null;
        } else {
            // Starting from zero first reloads the current mode's value, so a tap after the alarm
            // starts a fresh count.
            if (tenthsRemaining == 0) {
                resetTime(secondaryMode);
            }

            running = true;

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so it takes the activity's monitor
                    // before touching the count.
                    synchronized (MainActivity.this) {
                        tenthsRemaining--;

                        // At zero the timer is cancelled from inside its own task, the count is
                        // clamped and the alarm plays. Otherwise a tick may sound on a whole
                        // second.
                        if (tenthsRemaining <= 0) {
                            stopTimer();
                            tenthsRemaining = 0;
                            playAlarm();
                        } else {
                            playTickIfDue();
                        }

                        sendDisplayUpdate(false);
                    }
                }
            };

            timer = new Timer();
            // The first decrement comes after 100 ms, then one every 100 ms. Fixed-rate scheduling
            // catches up after delays, keeping the total run time close to the count.
            timer.scheduleAtFixedRate(timerTask, 100, 100);
        }
    }

    private void sendDisplayUpdate(boolean force) {
        // Sends when forced, when tenths are shown, or on a whole second. With tenths hidden, 239
        // is skipped and 230 is sent, so the display changes once per second.
        if (force || SettingsStore.isTenthsEnabled(this) || (!SettingsStore.isTenthsEnabled(this) && tenthsRemaining % 10 == 0)) {
            int seconds = tenthsRemaining / 10;
            int tenths = tenthsRemaining % 10;

            // arg1 carries the whole seconds, arg2 the tenths of a second
            Message message = new Message();
            message.what = 1;
            message.arg1 = seconds;
            message.arg2 = tenths;

            uiHandler.sendMessage(message);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            // Splits the seconds into digits: arg1 24 with arg2 3 shows 2, 4 and 3. A tens digit
            // of 0 is hidden, so 5.0 shows without a leading zero.
            int tens = message.arg1 / 10;

            firstDigit.setNumber(tens);

            firstDigit.setVisibility(tens <= 0 ? View.INVISIBLE : View.VISIBLE);

            secondDigit.setNumber(message.arg1 % 10);
            thirdDigit.setNumber(message.arg2);

            return true;
        } else {
            // Returning false lets the Handler fall back to its own handleMessage for other
            // message codes.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Window features have to be requested before setContentView, which fixes the order here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        analytics = FirebaseAnalytics.getInstance(this);

        rootLayout = findViewById(R.id.ll_container);

        View digitsWrapper = findViewById(R.id.fl_digits_wrapper);

        firstDigit = findViewById(R.id.n_digit1);
        secondDigit = findViewById(R.id.n_digit2);
        thirdDigit = findViewById(R.id.n_digit3);

        dotView = findViewById(R.id.v_dot);

        tenthsWrapper = findViewById(R.id.ll_tenths_wrapper);

        buttonsWrapper = findViewById(R.id.ll_buttons_wrapper);

        View primaryButton = findViewById(R.id.fl_primary_btn);
        View secondaryButton = findViewById(R.id.fl_secondary_btn);
        View plusButton = findViewById(R.id.fl_plus_btn);
        View minusButton = findViewById(R.id.fl_minus_btn);

        primaryLabel = findViewById(R.id.tv_primary);
        secondaryLabel = findViewById(R.id.tv_secondary);
        plusLabel = findViewById(R.id.tv_plus);
        minusLabel = findViewById(R.id.tv_minus);

        primaryDonut = findViewById(R.id.dv_primary_bg);
        secondaryDonut = findViewById(R.id.dv_secondary_bg);
        plusDonut = findViewById(R.id.dv_plus_bg);
        minusDonut = findViewById(R.id.dv_minus_bg);

        rootLayout.setBackgroundColor(getResources().getColor(ThemeSettings.getBackgroundColorRes(this)));

        primaryButton.setOnClickListener((view) -> this.selectPrimary(view));
        secondaryButton.setOnClickListener((view) -> this.selectSecondary(view));
        plusButton.setOnClickListener((view) -> this.onPlusClick(view));
        minusButton.setOnClickListener((view) -> this.onMinusClick(view));

        GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // The detector keeps receiving a gesture only when onDown returns true; without
                // it, flings, taps and long presses would not be reported.
                return true;
            }

            public boolean onFling(MotionEvent first, MotionEvent last, float velx, float vely) {

                // A mostly vertical fling adjusts a stopped clock: downward (positive y velocity)
                // takes off a second and upward adds one.
                if (Math.abs(vely) > Math.abs(velx)) {
                    if (vely > 0f) {
                        decrementTime();
                    } else {
                        incrementTime();
                    }
                }

                // A mostly horizontal fling resets the clock: rightward selects the secondary
                // value and leftward the primary. Equal velocities change nothing.
                if (Math.abs(velx) > Math.abs(vely)) {
                    resetTime(velx > 0f);
                }

                return true;
            }

            public void onLongPress(MotionEvent event) {
                // A long press pauses a running clock before opening settings.
                if (running) {
                    toggleTimer();
                }

                SettingsActivity.start(MainActivity.this);
            }

            public boolean onSingleTapUp(MotionEvent event) {
                // A single tap starts or pauses the clock.
                toggleTimer();

                return true;
            }
        });

        // Only touches on the digits area reach the gesture detector.
        digitsWrapper.setOnTouchListener((view, event) -> onDetectorTouch(detector, view, event));

        // Loads the primary value as a default, which a saved state then overwrites with its own
        // count and mode.
        resetTime(false);

        if (bundle != null) {
            tenthsRemaining = bundle.getInt("TENTHS_SECOND");
            secondaryMode = bundle.getBoolean("SECONDARY");

            // Forced because a restored count may fall between whole seconds, which
            // sendDisplayUpdate would skip when tenths are hidden.
            sendDisplayUpdate(true);
        }

        if (bundle != null && bundle.getBoolean("TIMER_RUNNING")) {
            // A new instance starts with running false, so this toggle restarts the countdown from
            // the restored count.
            toggleTimer();
        }

        if (SettingsStore.shouldShowInstructions(this)) {
            // While instructions are due the screen is reported as Instructions; onResume skips
            // its Shotclock report in that case, and the wizard's start button sends it later.
            analytics.setCurrentScreen(this, "Instructions", null);

            View wizardStub = findViewById(R.id.vs_wizard);

            wizardStub.setVisibility(View.VISIBLE);

            findViewById(R.id.tv_start_btn).setOnClickListener((view) -> this.onWizardStart(view));
        }

        // The hardware volume keys then adjust the music stream, which the tick and alarm players
        // also use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private static boolean onDetectorTouch(GestureDetector detector, View view, MotionEvent event){
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so the timer thread does not outlive the activity.
        stopTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Players are released here and rebuilt in onResume; the countdown itself is not stopped
        // on pause.
        if (tickPlayer != null) {
            tickPlayer.release();
        }

        if (alarmPlayer != null) {
            alarmPlayer.release();
        }

        tickPlayer = null;
        alarmPlayer = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!SettingsStore.shouldShowInstructions(this)) {
            analytics.setCurrentScreen(this, "Shotclock", null);
        }

        // Layout, labels and colors are reapplied on every resume so that changes made in the
        // settings screen show on return.
        if (SettingsStore.isTenthsEnabled(this)) {
            tenthsWrapper.setVisibility(View.VISIBLE);
        } else {
            tenthsWrapper.setVisibility(View.GONE);
        }

        if (SettingsStore.isButtonsEnabled(this)) {
            buttonsWrapper.setVisibility(View.VISIBLE);

            primaryLabel.setText(String.valueOf(SettingsStore.getPrimaryValue(this)));
            secondaryLabel.setText(String.valueOf(SettingsStore.getSecondaryValue(this)));

            primaryLabel.setTextColor(ContextCompat.getColor(this, ThemeSettings.getThemeColor(this)));
            secondaryLabel.setTextColor(ContextCompat.getColor(this, ThemeSettings.getThemeColor(this)));
            plusLabel.setTextColor(ContextCompat.getColor(this, ThemeSettings.getThemeColor(this)));
            minusLabel.setTextColor(ContextCompat.getColor(this, ThemeSettings.getThemeColor(this)));

            primaryDonut.updateColor();
            secondaryDonut.updateColor();
            plusDonut.updateColor();
            minusDonut.updateColor();
        } else {
            buttonsWrapper.setVisibility(View.GONE);
        }

        rootLayout.setBackgroundColor(getResources().getColor(ThemeSettings.getBackgroundColorRes(this)));

        dotView.updateColor();
        firstDigit.updateColors();
        secondDigit.updateColors();
        thirdDigit.updateColors();

        // Hide the navigation bar in sticky immersive mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        tickPlayer = MediaPlayer.create(this, R.raw.tick);
        tickPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The alarm sound resource comes from SoundSettings. Both players use the music stream
        // chosen in onCreate.
        alarmPlayer = MediaPlayer.create(this, SoundSettings.getHornSound(this));
        alarmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        // These keys must match the ones read in onCreate.
        out.putBoolean("TIMER_RUNNING", running);
        out.putInt("TENTHS_SECOND", tenthsRemaining);
        out.putBoolean("SECONDARY", secondaryMode);

        super.onSaveInstanceState(out);
    }

    /**
     * Called from the timer thread when the count reaches zero. Sound and vibration are each gated
     * by their own setting.
     */
    private void playAlarm() {
        if (SettingsStore.isSoundEffectsEnabled(this)) {
            try {
                // Exceptions from start are swallowed, so a playback failure does not propagate
                // into the timer thread.
                alarmPlayer.start();
            } catch (Exception exception) {
                // Ignore the exception.
            }
        }

        if (SettingsStore.isVibrateEnabled(this)) {
            VibrationHelper.vibrate(this);
        }
    }

    private void playTickIfDue() {
        // Ticks only on whole seconds at or below the configured start. With a setting of 5, ticks
        // fall at 50, 40, 30, 20 and 10 tenths, while zero takes the alarm branch instead.
        if (tenthsRemaining % 10 == 0 && tenthsRemaining <= 10 * SettingsStore.getStartVibrationSeconds(this)) {
            playTick();
        }
    }

    private void playTick() {
        if (SettingsStore.isSoundEffectsEnabled(this)) {
            try {
                // Gated and guarded the same way as the alarm, since this also runs on the timer
                // thread.
                tickPlayer.start();
            } catch (Exception exception) {
                // Ignore the exception.
            }
        }

        if (SettingsStore.isVibrateEnabled(this)) {
            VibrationHelper.vibrate(this);
        }
    }
}
