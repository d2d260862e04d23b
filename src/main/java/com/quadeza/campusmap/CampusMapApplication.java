package com.quadeza.campusmap;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the Parse SDK to the backend named by the parse_* string resources before any activity runs.
 */
public class CampusMapApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
