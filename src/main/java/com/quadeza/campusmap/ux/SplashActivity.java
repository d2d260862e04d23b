package com.quadeza.campusmap.ux;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quadeza.campusmap.R;

/**
 * Define the first activity called when the application is initialized. The primary activity is looked up
 * by the class name held in the opening_class resource.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Log.v("Hegemony.SplashActivity", "Instantiating class: " + getString(R.string.opening_class));
            // opening_class must hold a fully qualified class name for Class.forName to find it.
            startActivity(new Intent(this, Class.forName(getString(R.string.opening_class))));
        } catch (ClassNotFoundException e) {
            Log.e("Hegemony.SplashActivity", "Error instantiating primary class: " + e.getMessage());
            finish();
        }

        // The splash always finishes, so back from the opened activity never returns here.
        finish();
    }
}
