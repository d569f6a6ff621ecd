/*
 * Launch screen that applies the game's saved orientation, shows SplashFragment, and after a fixed
 * delay starts AppActivity and finishes itself, so Back from the game does not return here.
 */
package com.telrano.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.telrano.game.fragment.SplashFragment;
import com.telrano.game.utils.Util;

import org.cocos2dx.javascript.AppActivity;

/**
 * Launcher: shows the splash in the saved orientation, then hands over to the game.
 */
public class SplashActivity extends FragmentActivity {
    private static final long SPLASH_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the fragment is added, so the splash already appears in the orientation
        // the game will use.
        setRequestedOrientation(Util.getSavedOrientationType(this));
        // After a recreation the FragmentManager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SplashFragment())
                    .commit();
        }

        // Runs on the main thread once SPLASH_MILLIS (1500 ms) has passed.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, AppActivity.class));
                finish();
            }
        }, SPLASH_MILLIS);
    }
}
