/*
 * Wraps a MapDatabase of campus buildings, holding updates that arrive before the building list is
 * loaded and keeping an on-disk JSON search file in step with it. onCreate must run before
 * generateDatabase or bufferedBuildingUpdate, since it creates the update queue. generateDatabase
 * loads the buildings, replays queued updates and marks the handler loaded; later updates are
 * applied at once. Each search file rewrite runs on an AsyncTask, which then raises a
 * shared-preferences flag for the search suggestion provider.
 */
package com.quadeza.campusmap.app.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.map.MapDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDatabaseHandler {
	
	private MapDatabase mDatabase;
	
	private Context mContext;
	
	/**
	 * Buildings received before generateDatabase; drained in arrival order and left empty once
	 * loaded.
	 */
	private List<MapBuilding> mUpdateQueue;
	
	private boolean mIsLoaded = false;
	
	public MapDatabaseHandler(Context context) {
		mContext = context;
		mDatabase = new MapDatabase();
	}
	
	public void onCreate() {
		mDatabase.onCreate();
		mUpdateQueue = new ArrayList<MapBuilding>();
	}
	
	public void generateDatabase(List<MapBuilding> buildings, boolean rebuildSearchFile) {
		mDatabase.addBuildings(buildings);
		// The search file is rewritten when queued updates were replayed or the caller asks; with
		// an empty queue and false it is left as is.
		if(updateBuildings(mUpdateQueue) || rebuildSearchFile) {
			updateSearchDatabase();
		}
		mIsLoaded = true;
	}
    
	public List<MapBuilding> getBuildings() {
		return mDatabase.getBuildings();
	}
	
    public MapBuilding findBuilding(String name) {
    	return mDatabase.findBuilding(name);
    }
    
    public List<MapBuilding> findAllBuildings(String query) {
    	return mDatabase.findAllBuildings(query);
    }
    
    public MapBuilding findClosestParking(LatLng pos) {
    	return mDatabase.findClosestParking(pos);
    }
    
    public void addBuilding(MapBuilding building) {
    	mDatabase.addBuilding(building);
    }
    
    public void removeBuilding(String parseId) {
    	mDatabase.removeBuilding(parseId);
    }
    
    public void bufferedBuildingUpdate(MapBuilding updateBuilding) {
    	// Before loading, the update is only queued; generateDatabase replays it after the bulk
    	// add.
    	if(mIsLoaded) {
    		Log.v("Hegemony.MapDatabaseHandler", 
    				"Map database is loaded, updating building with id: " + updateBuilding.getId());
    		updateBuilding(updateBuilding, true);
    	} else {
    		Log.v("Hegemony.MapDatabaseHandler", 
    				"Map database isn't loaded, building with id " + updateBuilding.getId() + " added to update queue.");
    		mUpdateQueue.add(updateBuilding);
    	}
    }
    
    private void updateBuilding(MapBuilding updateBuilding, boolean rebuildSearchDatabase) {
    	Log.v("Hegemony.MapDatabaseHandler", "Updating building");
    	// Replacement is a remove by id followed by an add of the new object.
    	removeBuilding(updateBuilding.getId());
    	addBuilding(updateBuilding);
    	if(rebuildSearchDatabase) {
    		updateSearchDatabase();
    	}
    }
    
    private boolean updateBuildings(List<MapBuilding> updateBuildings) {
    	boolean result = false;
    	if(updateBuildings.size() != 0) {
    		// Takes from the front so updates apply in arrival order; each skips its own file
    		// write, and one write follows the whole batch.
    		while(!updateBuildings.isEmpty()) {
    			updateBuilding(updateBuildings.get(0), false);
    			updateBuildings.remove(0);
    		}
    		updateSearchDatabase();
    		result = true;
    	}
    	return result;
    }
    
    /**
     * Writes the search file; once it is written, the writer sets the flag the suggestion provider
     * checks, so its next query reloads from the file.
     */
    public void updateSearchDatabase() {
    	// The JSON text is built here, on the calling thread, so the background task works only on
    	// a string snapshot.
    	new SearchFileWriter(getBuildingJSONArray().toString()).execute();
    }
    
    public JSONArray getBuildingJSONArray() {
    	return mDatabase.getBuildingJSONArray();
    }
    
    public MapDatabase getMapDatabase() {
    	return mDatabase;
    }
    
    private class SearchFileWriter extends AsyncTask<Void, Void, Void> {
    	
    	private String mBuildingArray;
    	
    	public SearchFileWriter(String buildingArray) {
    		mBuildingArray = buildingArray;
    	}

		@Override
		protected Void doInBackground(Void... params) {
			FileOutputStream toFile = null;
			JSONObject saveObject = new JSONObject();
			
			try {
				toFile = mContext.openFileOutput(
						mContext.getResources().getString(R.string.search_file_reference), 
						Context.MODE_PRIVATE);
				
				// The array is parsed back from the string and wrapped under the search database
				// key, the layout the suggestion provider reads.
				saveObject.put(mContext.getResources().getString(R.string.search_database_key), new JSONArray(mBuildingArray));
				
				toFile.write(saveObject.toString().getBytes());
				toFile.flush();
				// The update flag is set only after the write and flush succeed; on a JSON or IO
				// error it is left as it was.
				mContext.getApplicationContext().getSharedPreferences(mContext.getResources().getString(R.string.app_name), 0)
						.edit().putBoolean(mContext.getResources().getString(R.string.search_update_key), true).commit();
				
				Log.i("Hegemony.MapDatabase", "Search database constructed");
			} catch (JSONException e) {
				Log.e("Hegemony.MapDatabase", "Unable to process database json during pre-write processing");
			} catch (IOException e) {
				Log.e("Hegemony.MapDatabase", "Unknown write error occurred");
				Log.e("Hegemony.MapDatabase", e.getMessage());
			} finally {
				try {
					toFile.close();
				} catch(IOException e) {
					/* Swallow */
				}
			}
			
			return null;
		}
    }
}
