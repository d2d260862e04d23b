/*
 * Owns a Google Play services client with the location API and fans its events out to registered
 * listeners. onCreate builds the client and listener lists and must come first; onStart and onStop
 * connect and disconnect it. When the connection comes up, every PlayApiListener is notified, then
 * a location registration asked for while disconnected is carried out; each location fix is passed
 * to all PlayLocationListeners.
 */
package com.quadeza.campusmap.app.handler;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class PlayApiHandler implements 
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, 
		LocationListener {
	
	public interface PlayApiListener {
		public void onConnected();
	}
	
	public interface PlayLocationListener {
		public void locationCallback(Location location);
	}
	
	private Context mContext;
	
	private GoogleApiClient mGoogleApis;
	
	private List<PlayApiListener> mListeners;
	private List<PlayLocationListener> mLocationListeners;
	
	/**
	 * Set when registerForLocationUpdates runs before the client is connected; it is never
	 * cleared, so each later onConnected registers again.
	 */
	private boolean registerForLocationWhenPossible = false;
	
	public PlayApiHandler(Context context) {
		mContext = context;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Hegemony.PlayApiHandler", "onCreate()");
		
		mListeners = new ArrayList<PlayApiListener>();
		mLocationListeners = new ArrayList<PlayLocationListener>();
		
		mGoogleApis = new GoogleApiClient.Builder(mContext)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(LocationServices.API)
			.build();
	}
	
	public void onStart() {
		Log.i("Hegemony.PlayApiHandler", "onStart()");
		mGoogleApis.connect();
	}
	
	public void onStop() {
		Log.i("Hegemony.PlayApiHandler", "onStop()");
		mGoogleApis.disconnect();
	}
	
	public boolean isConnected() {
		return mGoogleApis.isConnected();
	}
	
	/**
	 * No duplicate check: a listener added twice is called twice.
	 */
	public void addListener(PlayApiListener listener) {
		mListeners.add(listener);
	}
	
	public void addLocationListener(PlayLocationListener listener) {
		mLocationListeners.add(listener);
		Log.v("Hegemony.PlayApiHandler", "Location listener added. Listener count: " + mLocationListeners.size());
	}
	
	public GoogleApiClient getGoogleApis() {
		return mGoogleApis;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
		Log.i("Hegemony.PlayApiHandler", "Google Play services connected");
		
		// Listeners are called in the order they were added, before any deferred location
		// registration.
		for(PlayApiListener listener : mListeners) {
			listener.onConnected();
		}
		
		if(registerForLocationWhenPossible) {
			registerForLocationUpdates();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i("Hegemony.PlayApiHandler", "Google Play services disconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e("Hegemony.PlayApiHandler", "Unable to connect to Google Play APIs: " + connectionResult.toString());
	}
	
	/**
	 * Reads the fused provider's cached fix through the shared client; the provider may return
	 * null when no fix is known.
	 */
	public Location getLastLocation() {
		return LocationServices.FusedLocationApi.getLastLocation(mGoogleApis);
	}
	
	public void registerForLocationUpdates() {
		if(isConnected()) {
			Log.v("Hegemony.PlayApiHandler", "Registered for Location Updates");
			// Low-power priority, with updates wanted about every 60000 ms (one minute) but
			// accepted as often as every 1000 ms (one second).
			LocationRequest request = new LocationRequest()
			.setPriority(LocationRequest.PRIORITY_LOW_POWER)
			.setInterval(1000 * 60)
			.setFastestInterval(1000 * 1);
			// This handler is the LocationListener, so fixes arrive in onLocationChanged.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApis, request, this);
		} else {
			registerForLocationWhenPossible = true;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.v("Hegemony.PlayApiHandler", "Location Updated. Listeners count: " + mLocationListeners.size());
		for(PlayLocationListener listener : mLocationListeners) {
			listener.locationCallback(location);
		}
	}
}
