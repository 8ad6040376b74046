/*
 * Forwards every launch to HomeActivity with all extras of the launching intent, then finishes so
 * this screen does not stay on the back stack.
 */
package com.zenvator.patient.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvator.patient.HomeActivity;

/**
 * The app's entry (launcher icon and desktop shortcuts): opens HomeActivity with the extras it was
 * started with (a shortcut's bundle) and closes.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, HomeActivity.class);
        // putExtras(Intent) copies the whole extras bundle, so shortcut data reaches HomeActivity
        // unchanged.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
