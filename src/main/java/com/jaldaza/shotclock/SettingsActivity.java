/*
 * Lets the user view and change the shot clock's stored preferences. onCreate finds each
 * SettingItem row, fills its label and current value from SettingsStore, and attaches click and
 * check listeners. Value rows open a 1–99 NumberPicker dialog, theme and horn rows open a popup
 * menu, and switch rows flip a boolean. Each change is written to SettingsStore first, and the row
 * is then rebound from the store, so the screen shows what was saved. Each dialog or popup reports
 * its own screen name to Firebase Analytics when shown and resets it to "Settings" when dismissed.
 */
package com.jaldaza.shotclock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldaza.shotclock.components.SettingItem;

import utils.SettingsStore;
import utils.SoundSettings;
import utils.ThemeSettings;
import utils.VibrationHelper;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate. Every handler that sets the current screen uses it, so none of them
     * may run before onCreate.
     */
    private FirebaseAnalytics analytics;
    private SettingItem primaryValueItem;
    private SettingItem secondaryValueItem;
    private SettingItem secondaryAutoStartItem;
    private SettingItem themeItem;
    private SettingItem tenthsItem;
    private SettingItem buttonsItem;
    private SettingItem vibrateItem;
    private SettingItem startVibrationItem;
    private SettingItem soundEffectsItem;
    private SettingItem hornItem;

    /**
     * Anchors the popup to the row's arrow icon rather than to the whole row. The stored theme
     * index is used as a menu position to pre-check an item, so it must be below the menu's item
     * count or getItem throws.
     */
    private void showThemePopup(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor.findViewById(R.id.iv_arrow));
        popupMenu.getMenuInflater().inflate(R.menu.theme_poupup_menu, popupMenu.getMenu());
        popupMenu.getMenu().getItem(SettingsStore.getThemeIndex(this)).setChecked(true);
        popupMenu.setOnMenuItemClickListener(this::onThemeSelected);
        popupMenu.setOnDismissListener(this::onThemeMenuDismiss);
        popupMenu.show();
        analytics.setCurrentScreen(this, "Theme", null);
    }

    private void onThemeMenuDismiss(PopupMenu menu) {
        analytics.setCurrentScreen(this, "Settings", null);
    }

    private boolean onThemeSelected(MenuItem menuItem) {
        // Stores the item's order attribute, not its position or id. For the pre-check in
        // showThemePopup to mark the right item, each item's order must equal its position.
        SettingsStore.setThemeIndex(this, menuItem.getOrder());
        updateThemeItem();
        menuItem.setChecked(true);
        return true;
    }

    private void updateThemeItem() {
        themeItem.bind(getString(R.string.theme), ThemeSettings.getThemeName(this));
    }

    /**
     * Called by the row's switch through setCheckListener, and stores the switch state exactly as
     * given.
     */
    private void onSecondaryAutoStartChecked(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.setSecondaryAutoStartEnabled(this, isChecked);
    }

    /**
     * Row-click path: flips the stored value, then pushes the re-read value into the switch so the
     * switch and the store agree.
     */
    private void toggleSecondaryAutoStart(View view) {
        SettingsStore.setSecondaryAutoStartEnabled(this, !SettingsStore.isSecondaryAutoStartEnabled(this));
        secondaryAutoStartItem.setChecked(SettingsStore.isSecondaryAutoStartEnabled(this));
    }

    /**
     * Range is 1 to 99 with wrapping, so scrolling up past 99 lands on 1.
     */
    private void showSecondaryValuePicker(View anchor) {
        final NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(1);
        picker.setMaxValue(99);
        picker.setValue(SettingsStore.getSecondaryValue(this));
        picker.setWrapSelectorWheel(true);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.pick_a_value);
        alertBuilder.setView(picker);
        // The lambda captures the picker, so OK reads its value at the moment of the click. Cancel
        // leaves the store unchanged.
        alertBuilder.setPositiveButton(R.string.ok, (dialogInterface, i) -> onSecondaryValuePicked(picker, dialogInterface, i));
        alertBuilder.setNegativeButton(R.string.cancel, SettingsActivity::onSecondaryValueCancel);
        // The dismiss listener runs however the dialog closes (OK, Cancel or a tap outside), so
        // the analytics screen returns to "Settings" in every case.
        alertBuilder.setOnDismissListener(this::onSecondaryValueDismiss);
        alertBuilder.show();
        analytics.setCurrentScreen(this, "Secondary value", null);
    }

    private void onSecondaryValueDismiss(DialogInterface dialogInterface) {
        analytics.setCurrentScreen(this, "Settings", null);
    }

    private static void onSecondaryValueCancel(DialogInterface dialogInterface, int i) {
        // Do nothing. It will just close the dialog;
    }

    /**
     * Saves first and then rebinds the row from the store, so the row shows the stored value.
     */
    private void onSecondaryValuePicked(NumberPicker picker, DialogInterface dialogInterface, int i) {
        SettingsStore.setSecondaryValue(this, picker.getValue());
        updateSecondaryValueItem();
    }

    /**
     * Same flow as showSecondaryValuePicker, but for the primary value. Its analytics screen name
     * is "Initial value".
     */
    private void showPrimaryValuePicker(View anchor) {
        final NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(1);
        picker.setMaxValue(99);
        picker.setValue(SettingsStore.getPrimaryValue(this));
        picker.setWrapSelectorWheel(true);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.pick_a_value);
        alertBuilder.setView(picker);
        alertBuilder.setPositiveButton(R.string.ok, (dialogInterface, i) -> onPrimaryValuePicked(picker, dialogInterface, i));
        alertBuilder.setNegativeButton(R.string.cancel, SettingsActivity::onPrimaryValueCancel);
        alertBuilder.setOnDismissListener(this::onPrimaryValueDismiss);
        alertBuilder.show();
        analytics.setCurrentScreen(this, "Initial value", null);
    }

    private void onPrimaryValueDismiss(DialogInterface dialogInterface) {
        analytics.setCurrentScreen(this, "Settings", null);
    }

    private static void onPrimaryValueCancel(DialogInterface dialogInterface, int i) {
        // Do nothing. It will just close the dialog;
    }

    private void onPrimaryValuePicked(NumberPicker picker, DialogInterface dialogInterface, int i) {
        SettingsStore.setPrimaryValue(this, picker.getValue());
        updatePrimaryValueItem();
    }

    /**
     * Stores the horn index from the item's order, the same way as onThemeSelected, then refreshes
     * the row and plays the chosen sound once as a preview.
     */
    private boolean onHornSelected(MenuItem menuItem) {
        SettingsStore.setHornIndex(this, menuItem.getOrder());
        updateHornItem();
        menuItem.setChecked(true);
        // Play a preview of the selected horn.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, SoundSettings.getHornSound(this));
        // Uses the music stream, which matches setVolumeControlStream in onCreate, so the hardware
        // volume keys control the preview.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Each selection creates a new player, so each one is released when its playback
        // completes.
        mediaPlayer.setOnCompletionListener(mp -> releaseMediaPlayer(mediaPlayer, mp));
        mediaPlayer.start();
        return true;
    }

    /**
     * Releases the captured player. The callback's mp argument is the same player and is not used.
     */
    private static void releaseMediaPlayer(MediaPlayer mediaPlayer, MediaPlayer mp) {
        mediaPlayer.release();
    }

    private void onHornMenuDismiss(PopupMenu menu) {
        analytics.setCurrentScreen(this, "Settings", null);
    }

    /**
     * Same anchoring and pre-check as the theme popup, but using the stored horn index.
     */
    private void showHornMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor.findViewById(R.id.iv_arrow));
        popupMenu.getMenuInflater().inflate(R.menu.horn_poupup_menu, popupMenu.getMenu());
        popupMenu.getMenu().getItem(SettingsStore.getHornIndex(this)).setChecked(true);
        popupMenu.setOnMenuItemClickListener(this::onHornSelected);
        popupMenu.setOnDismissListener(this::onHornMenuDismiss);
        popupMenu.show();
        analytics.setCurrentScreen(this, "Horn sound", null);
    }

    private void onSoundEffectsChecked(CompoundButton button, boolean checked) {
        SettingsStore.setSoundEffectsEnabled(this, checked);
    }

    /**
     * Same row-click pattern as toggleSecondaryAutoStart, applied to sound effects.
     */
    private void toggleSoundEffects(View view) {
        SettingsStore.setSoundEffectsEnabled(this, !SettingsStore.isSoundEffectsEnabled(this));
        soundEffectsItem.setChecked(SettingsStore.isSoundEffectsEnabled(this));
    }

    /**
     * Same dialog flow as the value pickers, with range 1 to 99, but it edits the start-vibration
     * seconds and uses its own title.
     */
    private void showStartVibrationPicker(View anchor) {
        final NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(1);
        picker.setMaxValue(99);
        picker.setValue(SettingsStore.getStartVibrationSeconds(this));
        picker.setWrapSelectorWheel(true);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.start_vibration);
        alertBuilder.setView(picker);
        alertBuilder.setPositiveButton(R.string.ok, (dialogInterface, i) -> applyVibrationSeconds(picker, dialogInterface, i));
        alertBuilder.setNegativeButton(R.string.cancel, SettingsActivity::onStartVibrationCancel);
        alertBuilder.setOnDismissListener(this::onStartVibrationDismiss);
        alertBuilder.show();
        analytics.setCurrentScreen(this, "Vibration seconds", null);
    }

    private void onStartVibrationDismiss(DialogInterface dialogInterface) {
        analytics.setCurrentScreen(this, "Settings", null);
    }

    private static void onStartVibrationCancel(DialogInterface dialogInterface, int i) {
        // Do nothing. It will just close the dialog;
    }

    private void applyVibrationSeconds(NumberPicker picker, DialogInterface dialogInterface, int i) {
        SettingsStore.setStartVibrationSeconds(this, picker.getValue());
        updateStartVibrationItem();
    }

    private void updateStartVibrationItem() {
        // The seconds text is appended with no separator. For example, a stored 5 shows as "5"
        // followed directly by the R.string.seconds text.
        startVibrationItem.bind(getString(R.string.start_vibration), SettingsStore.getStartVibrationSeconds(this) + getString(R.string.seconds));
    }

    private void onVibrateChecked(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.setVibrateEnabled(this, isChecked);
    }

    private void onButtonsChecked(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.setButtonsEnabled(this, isChecked);
    }

    private void onTenthsChecked(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.setTenthsEnabled(this, isChecked);
    }

    private void updateSecondaryValueItem() {
        // The stored int is converted with String.valueOf because bind takes text. For example, 24
        // shows as "24".
        secondaryValueItem.bind(getString(R.string.secondary_value), String.valueOf(SettingsStore.getSecondaryValue(this)));
    }

    private void updatePrimaryValueItem() {
        primaryValueItem.bind(getString(R.string.primary_value), String.valueOf(SettingsStore.getPrimaryValue(this)));
    }

    private void updateHornItem() {
        hornItem.bind(getString(R.string.horn), SoundSettings.getHornName(this));
    }

    private void toggleButtons(View anchor) {
        SettingsStore.setButtonsEnabled(this, !SettingsStore.isButtonsEnabled(this));
        buttonsItem.setChecked(SettingsStore.isButtonsEnabled(this));
    }

    private void toggleTenths(View anchor) {
        SettingsStore.setTenthsEnabled(this, !SettingsStore.isTenthsEnabled(this));
        tenthsItem.setChecked(SettingsStore.isTenthsEnabled(this));
    }

    private void openAbout(View anchor) {
        AboutActivity.open(this);
    }

    private void toggleVibrate(View anchor) {
        SettingsStore.setVibrateEnabled(this, !SettingsStore.isVibrateEnabled(this));
        vibrateItem.setChecked(SettingsStore.isVibrateEnabled(this));
    }

    /**
     * Starts this screen from the given activity with a fade. overridePendingTransition is called
     * right after startActivity so the fade applies to this launch.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the toolbar's Up arrow down the same path as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and Up both finish this screen and then start MainActivity explicitly through its
        // start method, instead of relying on the default back behaviour.
        finish();
        MainActivity.start(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        analytics = FirebaseAnalytics.getInstance(this);

        // Uses the layout's toolbar as the action bar. getSupportActionBar can return null, hence
        // the check.
        setSupportActionBar(findViewById(R.id.t_toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.settings);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        primaryValueItem = findViewById(R.id.si_primary_value);
        secondaryValueItem = findViewById(R.id.si_secondary_value);
        secondaryAutoStartItem = findViewById(R.id.si_secondary_value_auto_start);
        themeItem = findViewById(R.id.si_theme);
        tenthsItem = findViewById(R.id.si_tenths);
        buttonsItem = findViewById(R.id.si_buttons);
        vibrateItem = findViewById(R.id.si_vibrate);
        startVibrationItem = findViewById(R.id.si_start_vibration);
        soundEffectsItem = findViewById(R.id.si_sound_effects);
        hornItem = findViewById(R.id.si_horn);
        SettingItem aboutItem = findViewById(R.id.si_about);

        // The value rows are bound through the same update helpers that the pickers and menus call
        // later, so their initial text has the same format.
        updatePrimaryValueItem();
        updateSecondaryValueItem();
        updateThemeItem();

        // Switch rows get a null value text, and their checked state comes from the store.
        secondaryAutoStartItem.bind(getString(R.string.secondary_value_auto_start), null);
        secondaryAutoStartItem.setChecked(SettingsStore.isSecondaryAutoStartEnabled(this));

        tenthsItem.bind(getString(R.string.tenths_of_second), null);
        tenthsItem.setChecked(SettingsStore.isTenthsEnabled(this));

        buttonsItem.bind(getString(R.string.buttons), null);
        buttonsItem.setChecked(SettingsStore.isButtonsEnabled(this));

        vibrateItem.bind(getString(R.string.vibrate), null);
        vibrateItem.setChecked(SettingsStore.isVibrateEnabled(this));
        updateStartVibrationItem();

        soundEffectsItem.bind(getString(R.string.sound_effects), null);
        soundEffectsItem.setChecked(SettingsStore.isSoundEffectsEnabled(this));

        updateHornItem();

        aboutItem.bind(getString(R.string.about), "");

        // Each switch row gets two listeners: clicking the row toggles the value through the
        // store, and changing the switch writes its new state.
        aboutItem.setOnClickListener(this::openAbout);
        primaryValueItem.setOnClickListener(this::showPrimaryValuePicker);
        secondaryValueItem.setOnClickListener(this::showSecondaryValuePicker);
        secondaryAutoStartItem.setOnClickListener(this::toggleSecondaryAutoStart);
        secondaryAutoStartItem.setCheckListener(this::onSecondaryAutoStartChecked);
        themeItem.setOnClickListener(this::showThemePopup);
        tenthsItem.setOnClickListener(this::toggleTenths);
        tenthsItem.setCheckListener(this::onTenthsChecked);
        buttonsItem.setOnClickListener(this::toggleButtons);
        buttonsItem.setCheckListener(this::onButtonsChecked);
        vibrateItem.setOnClickListener(this::toggleVibrate);
        vibrateItem.setCheckListener(this::onVibrateChecked);
        startVibrationItem.setOnClickListener(this::showStartVibrationPicker);
        soundEffectsItem.setOnClickListener(this::toggleSoundEffects);
        soundEffectsItem.setCheckListener(this::onSoundEffectsChecked);
        hornItem.setOnClickListener(this::showHornMenu);

        // On devices that cannot vibrate, the whole vibrate wrapper view is hidden.
        if (!VibrationHelper.canVibrate(this)) {
            findViewById(R.id.ll_vibrate_wrapper).setVisibility(View.GONE);
        }
        // While this screen is in front, the volume keys adjust the music stream, which is the
        // stream the horn preview uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this screen's analytics instance to VibrationHelper.updateAnalytics when the
        // screen is destroyed, after any changes made here.
        VibrationHelper.updateAnalytics(this, analytics);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the screen name each time the activity comes back to the foreground, for example
        // on returning from About.
        analytics.setCurrentScreen(this, "Settings", null);
    }


}
