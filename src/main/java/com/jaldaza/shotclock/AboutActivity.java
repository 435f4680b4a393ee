/*
 * Shows the about screen with a toolbar whose up arrow and the back key both close it and open the
 * settings screen. Each resume reports the screen to Firebase Analytics as About.
 */
package com.jaldaza.shotclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AboutActivity extends AppCompatActivity {
    private FirebaseAnalytics analytics;

    /**
     * Starts this screen with the fade animations in place of the default transition.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Finishing first and then starting SettingsActivity makes back lead to settings whatever
        // launched this screen.
        finish();
        SettingsActivity.start(this);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_about);

        // Set here because onResume uses it on every resume.
        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = findViewById(R.id.t_toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.about);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow arrives as android.R.id.home and takes the same path as the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "About", null);
    }
}
