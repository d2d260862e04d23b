/*
 * Serves search-box suggestions as a content provider, backed by its own in-memory building
 * database loaded from the search file that MapDatabaseHandler writes. On each query it reloads
 * that file when it has no database yet or the shared-preferences update flag is set, then clears
 * the flag. Matches for the last path segment of the URI, lowercased, are returned as a
 * MatrixCursor of id, two display lines and the building object; if loading failed, null is
 * returned.
 */
package com.quadeza.campusmap.app.handler;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestionHandler extends ContentProvider {
	
	private MapDatabaseHandler mSearchDatabase;
	
	/**
	 * True after a failed load; it stays set, and queries return null, until a later load
	 * succeeds.
	 */
	private boolean mErrorFlag = false;

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// A missing update flag counts as set, so until a load succeeds and writes false, each
		// query tries the file again.
		Context appContext = getContext().getApplicationContext();
		
		/* Construct the searchable in-memory database */
		if((mSearchDatabase == null) || 
				(appContext.getSharedPreferences(appContext.getResources().getString(R.string.app_name), 
						Context.MODE_PRIVATE).getBoolean(
								appContext.getResources().getString(
										R.string.search_update_key), true))) {
			
			Log.i("Hegemony.SearchSuggest", "Instantiating search database");
			FileInputStream searchFile = null;
			
			try {
				searchFile = getContext().openFileInput(
						getContext().getResources().getString(R.string.search_file_reference)); 
				BufferedReader reader = new BufferedReader(new InputStreamReader(searchFile));
				
				StringBuilder readerBuilder = new StringBuilder();
				// Lines are joined without separators; the writer stores the JSON as one line, so
				// nothing is lost.
				while(reader.ready()) {
					readerBuilder.append(reader.readLine());
				}
				
				JSONObject searchDatabaseWrapper = new JSONObject(readerBuilder.toString());
				JSONArray map = searchDatabaseWrapper.getJSONArray(
						getContext().getResources().getString(R.string.search_database_key));
				List<MapBuilding> loadSet = new ArrayList<MapBuilding>();
				for(int x = 0; x < map.length(); x++) {
					MapBuilding building = new MapBuilding(map.getJSONObject(x));
					loadSet.add(building);
				}
				// A fresh handler is built per load, so its update queue is empty.
				mSearchDatabase = new MapDatabaseHandler(getContext().getApplicationContext());
				mSearchDatabase.onCreate();
				// With an empty queue and false, generateDatabase writes no search file, so
				// loading does not raise the flag it is about to clear.
				mSearchDatabase.generateDatabase(loadSet, false);
				
				// The in-memory database is now current; clear the update flag
				appContext.getSharedPreferences(
						appContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE)
					.edit()
					.putBoolean(appContext.getResources().getString(R.string.search_update_key), false)
					.commit();
				
				mErrorFlag = false;
				Log.i("Hegemony.SearchSuggest", "Search database loaded from file");
				Log.i("Hegemony.SearchSuggest", "Search database size: " + mSearchDatabase.getBuildings().size());
			} catch (FileNotFoundException e) {
				// A missing file, as before any search file has been written, disables suggestions
				// until a later query finds it.
				Log.e("Hegemony.SearchSuggest", "Unable to locate search database file with name: " 
						+ getContext().getResources().getString(R.string.search_file_reference));
				Log.e("Hegemony.SearchSuggest", "Autocomplete suggestions will be unavailable");
				mErrorFlag = true;
			} catch (JSONException e) {
				Log.e("Hegemony.SearchSuggest", "Unable to parse search database file");
				mErrorFlag = true;
			} catch (IOException e) {
				Log.e("Hegemony.SearchSuggest", "Unknown file read error occurred");
				Log.e("Hegemony.SearchSuggest", e.getMessage());
				mErrorFlag = true;
			} finally {
				try {
					if(searchFile != null) {
						searchFile.close();
					}
				} catch (IOException e) {
					/* Do nothing */
				}
			}
		}
		
		MatrixCursor cursor = null;
		
		if(!mErrorFlag) {
			cursor = new MatrixCursor(new String[] {
					BaseColumns._ID,
					SearchManager.SUGGEST_COLUMN_TEXT_1,
					SearchManager.SUGGEST_COLUMN_TEXT_2,
					SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
			});
		
			// The typed text arrives as the final URI segment; it is lowercased before matching.
			String query = uri.getLastPathSegment().toLowerCase();
			Log.v("Hegemony.SearchSuggest", "Autocomplete cursor called, query string: " + query);
			List<MapBuilding> resultSet = mSearchDatabase.findAllBuildings(query);
			Log.v("Hegemony.SearchSuggest", "Result set size: " + resultSet.size());
		
			// Row ids count from 0 within this cursor only, for example 0, 1, 2 for three matches.
			int id = 0;
			for(MapBuilding result : resultSet) {
				MapBuilding.MapDisplay display = result.getDisplay(getContext());
				// The MapBuilding object itself fills the intent-extra column.
				cursor.addRow(new Object[] {
					id++,
					display.primaryDisplay,
					display.secondaryDisplay,
					result
				});
			}
		}
		
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		/* Empty stub */
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		/* Empty stub */
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		/* Empty stub */
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		/* Empty stub */
		return 0;
	}

}
