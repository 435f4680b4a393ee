/*
 * Calls VibrationHelper.updateAnalytics once when the application is created, passing the Firebase
 * Analytics instance, before any activity starts.
 */
package com.jaldaza.shotclock;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import utils.VibrationHelper;

public class ShotClockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VibrationHelper.updateAnalytics(this, FirebaseAnalytics.getInstance(this));
    }
}
