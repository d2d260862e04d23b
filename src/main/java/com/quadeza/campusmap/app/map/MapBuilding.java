package com.quadeza.campusmap.app.map;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.R;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object to hold all building data.
 *
 */
public class MapBuilding implements Parcelable, Comparable {

    /**
     * These keys are shared by toJSON and the JSONObject constructor. Renaming one stops
     * previously saved JSON from reading back.
     */
    public static final String LONGITUDE_KEY = "Longitude";
    public static final String LATITUDE_KEY = "Latitude";
    public static final String NUMBER_KEY = "Number";
    public static final String NAME_KEY = "Name";
    public static final String SYNONYM_KEY = "Synonyms";
    public static final String PARKING_KEY = "Parking";
    public static final String ID_KEY = "Id";

    /**
     * A creator class to decode a Parceled building.
     *
     */
    public static final Parcelable.Creator<MapBuilding> CREATOR = new Parcelable.Creator<MapBuilding>() {
        // Fields must be read in exactly the order writeToParcel writes them: latitude, longitude,
        // id, name, number, parking, synonyms.
        @Override
        public MapBuilding createFromParcel(Parcel source) {
            BuildingBuilder builder = MapBuilding.getBuilder();
            builder.setLatitude(source.readDouble());
            builder.setLongitude(source.readDouble());
            builder.setId(source.readString());
            builder.setName(source.readString());
            builder.setNumber(source.readString());
            // Parking travels as an int, 1 for true and 0 for false.
            builder.setParking(source.readInt() != 0);
            List<String> synonyms = new ArrayList<>();
            source.readStringList(synonyms);
            builder.setSynonyms(synonyms);
            // This is null when the builder is invalid. For example, a building stored with
            // latitude -1, or with both name and number null, does not survive a parcel round
            // trip.
            return builder.getBuilding();
        }

        @Override
        public MapBuilding[] newArray(int size) {
            return new MapBuilding[size];
        }
    };

    private final double mLatitude;
    private final double mLongitude;
    private String mId = null;
    private String mNumber = null;
    private String mName = null;
    private boolean mIsParking = false;
    private List<String> mSynonyms = null;

    /**
     * A class to use for the different markers for a MapBuilding.
     *
     */
    public class MapDisplay {
        public String primaryDisplay;
        public String secondaryDisplay;
    }

    /**
     * A private building constructor that ensures valid data for latitude and longitude.
     *
     * @param latitude the latitude of the building
     * @param longitude the longitude of the building
     */
    private MapBuilding(double latitude, double longitude) {
        // An out-of-range latitude is stored as -1, the value BuildingBuilder.isValid treats as
        // unset. For example, 95 becomes -1.
        if (latitude >= -90 && latitude <= 90) {
            mLatitude = latitude;
        } else {
            mLatitude = -1;
        }

        // The range is half-open: -180 is kept but 180 becomes -1.
        if (longitude >= -180 && longitude < 180) {
            mLongitude = longitude;
        } else {
            mLongitude = -1;
        }
    }

    /**
     * Create a MapBuilding instance from a JSON formatted object, such as from a file.
     *
     * @param JSONBuilding the building as a JSONObject
     */
    public MapBuilding(JSONObject JSONBuilding) {
        // optDouble gives NaN for a missing coordinate. NaN fails both range checks, so it is
        // stored as -1. A missing name or number becomes "", which hasName and hasNumber treat as
        // absent.
        this(JSONBuilding.optDouble(LATITUDE_KEY), JSONBuilding.optDouble(LONGITUDE_KEY), JSONBuilding.optString(NAME_KEY), JSONBuilding.optString(NUMBER_KEY), JSONBuilding
                .optBoolean(PARKING_KEY, false));
        setId(JSONBuilding.optString(ID_KEY));
        List<String> synonyms = new LinkedList<>();
        // Synonyms are copied one by one into a new list that the building owns. A missing entry
        // gives an empty list.
        if (JSONBuilding.optJSONArray(SYNONYM_KEY) != null) {
            for (int x = 0; x < JSONBuilding.optJSONArray(SYNONYM_KEY).length(); x++) {
                synonyms.add(JSONBuilding.optJSONArray(SYNONYM_KEY).optString(x));
            }
        }
        mSynonyms = synonyms;
    }

    /**
     * Creates a MapBuilding instance from a ParseObject, such as from the receiving a JSON message from a
     * Parse server.
     *
     * @param context a context to get resource strings
     * @param parseBuilding the building to copy from
     */
    public MapBuilding(Context context, ParseObject parseBuilding) {
        // Both coordinates come from the single geo point column whose name is held in resources.
        this(parseBuilding.getParseGeoPoint(context.getResources().getString(R.string.building_location)).getLatitude
                (), parseBuilding.getParseGeoPoint(context.getResources().getString(R.string.building_location))
                .getLongitude());
        // If the name column is missing, mName stays null and hasName reports false. The number
        // column is handled the same way.
        if (parseBuilding.getString(context.getResources().getString(R.string.building_name)) != null) {
            mName = parseBuilding.getString(context.getResources().getString(R.string.building_name));
        }
        if (parseBuilding.getString(context.getResources().getString(R.string.building_number)) != null) {
            mNumber = parseBuilding.getString(context.getResources().getString(R.string.building_number));
        }
        mIsParking = parseBuilding.getBoolean(context.getResources().getString(R.string.building_parking));
        // The id is the Parse object id, not a column value.
        mId = parseBuilding.getObjectId();
        List<String> synonyms = new LinkedList<>();
        // After this constructor, synonyms are never null; a missing column gives an empty list.
        if (parseBuilding.getJSONArray(context.getResources().getString(R.string.building_synonyms)) != null) {
            for (int x = 0; x < parseBuilding.getJSONArray(context.getResources().getString(R.string
                    .building_synonyms)).length(); x++) {
                synonyms.add(parseBuilding.getJSONArray(context.getResources().getString(R.string.building_synonyms))
                        .optString(x));
            }
        }
        mSynonyms = synonyms;
    }

    /**
     * Creates a MapBuilding without synonyms.
     *
     * @param latitude the latitude of the building
     * @param longitude the longitude of the building
     * @param name the name of the building
     * @param number the number of the building
     * @param isParking if the building is specifically for parking
     */
    public MapBuilding(double latitude, double longitude, String name, String number, boolean isParking) {
        // Synonyms stay null here, so hasSynonyms reports false.
        this(latitude, longitude);
        mName = name;
        mNumber = number;
        mIsParking = isParking;
    }

    /**
     * Creates a MapBuilding without a number.
     *
     * @param latitude the latitude of the building
     * @param longitude the longitude of the building
     * @param name the name of the building
     * @param isParking if the building is specifically used for parking
     * @param synonyms a list of synonyms for the building
     */
    public MapBuilding(double latitude, double longitude, String name, boolean isParking, List<String> synonyms) {
        this(latitude, longitude);
        mName = name;
        // The caller's list is stored as is. Later changes to it show up in this building.
        mSynonyms = synonyms;
        mIsParking = isParking;
    }

    /**
     * Creates a MapBuilding with the given data.
     *
     * @param latitude the latitude of the building
     * @param longitude the longitude of the building
     * @param name the name of the building
     * @param number the number of the building
     * @param isParking if the building is specifically used for parking
     * @param synonyms a list of synonyms for the building
     */
    public MapBuilding(double latitude, double longitude, String name, String number, boolean isParking, List<String>
            synonyms) {
        this(latitude, longitude);
        mNumber = number;
        mName = name;
        mIsParking = isParking;
        mSynonyms = synonyms;
    }

    /**
     * Returns whether the building has a number.
     *
     * @return if the building has a number
     */
    public boolean hasNumber() {
        // An empty string counts as no number, matching the "" that the JSON constructor yields
        // for a missing key.
        return ((mNumber != null) && (!mNumber.equals("")));
    }

    /**
     * Returns whether the building has a name.
     *
     * @return if the building has a name
     */
    public boolean hasName() {
        return ((mName != null) && (!"".equals(mName)));
    }

    /**
     * Returns whether the building has synonyms.
     *
     * @return if the building has a synonyms list
     */
    public boolean hasSynonyms() {
        // An empty list still counts as having synonyms. Only null does not.
        return (mSynonyms != null);
    }

    /**
     * Returns the building's id.
     *
     * @return the building's id
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns the longitude of the building.
     *
     * @return the longitude of the building
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Returns the latitude of the building.
     *
     * @return the latitude of the building
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Returns the number of the building.
     *
     * @return the number of the building
     */
    public String getNumber() {
        return mNumber;
    }

    /**
     * Returns the building's name.
     *
     * @return the name of the building
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns if the building is a parking lot.
     *
     * @return if the building is a parking lot
     */
    public boolean isParking() {
        return mIsParking;
    }

    /**
     * Return the list as supplied.
     *
     * @return the list of synonyms
     */
    public List<String> getSynonyms() {
        return mSynonyms;
    }

    /**
     * Return the list of synonyms as a sorted list.
     *
     * @return a sorted list of the synonyms
     */
    public List<String> getSortedSynonyms() {
        // A copy is sorted, so the stored list keeps its supplied order.
        List<String> returnValue = new ArrayList<>(mSynonyms);
        Collections.sort(returnValue);
        return returnValue;
    }

    /**
     * A convenience method to return the building as a LatLng object.
     *
     * @return the building as a LatLng object
     */
    public LatLng getLatLng() {
        return new LatLng(mLatitude, mLongitude);
    }

    /**
     * Sets the MapBuilding's Id.
     *
     * @param id the id of the MapBuilding
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * Provides the MapBuilding with the information that will be displayed on the map.
     *
     * @param context the context of the map fragment
     * @return a MapDisplay object
     */
    public MapDisplay getDisplay(Context context) {
        MapDisplay display = new MapDisplay();
        if (hasName()) {
            display.primaryDisplay = getName();
            if (hasNumber()) {
                display.secondaryDisplay = context.getResources().getString(R.string.building_snippet) + getNumber();
            } else {
                display.secondaryDisplay = context.getResources().getString(R.string.no_building_number);
            }
        } else {
            // Without a name, both lines show the snippet text followed by the number.
            display.primaryDisplay = context.getResources().getString(R.string.building_snippet) + getNumber();
            display.secondaryDisplay = context.getResources().getString(R.string.building_snippet) + getNumber();
        }
        return display;
    }

    /**
     * Encode this MapBuilding as a JSONObject.
     *
     * @return the MapBuilding as a JSONObject
     */
    public JSONObject toJSON() {
        JSONObject output = new JSONObject();
        try {
            output.put(LATITUDE_KEY, mLatitude);
            output.put(LONGITUDE_KEY, mLongitude);
            output.put(ID_KEY, mId);
            output.put(NAME_KEY, mName);
            output.put(NUMBER_KEY, mNumber);
            output.put(PARKING_KEY, mIsParking);
            // The synonyms are copied into a new JSON array.
            output.put(SYNONYM_KEY, new JSONArray(mSynonyms));
        } catch (JSONException e) {
            // The coordinates cannot be NaN or infinite here, because the constructor maps such
            // values to -1. When an error is caught, the object is returned with only the keys put
            // before the failure.
            Log.e("Hegemony.MapBuilding", "Unable to encode values as JSON.");
        }
        return output;
    }

    /**
     * Returns a new building builder to build this class.
     *
     * @return a new BuildingBuilder instance
     */
    public static BuildingBuilder getBuilder() {
        return BuildingBuilder.getBuilder();
    }

    /**
     * A static builder class that is used to construct a MapBuilding object when it cannot be constructed with a
     * single constructor.
     *
     */
    public static class BuildingBuilder {
        private String mId = null;
        /**
         * -1 marks a coordinate as unset; isValid rejects it.
         */
        private double mLongitude = -1;
        private double mLatitude = -1;
        private String mNumber = null;
        private String mName = null;
        private boolean mIsParking = false;
        private List<String> mSynonyms = null;

        /**
         * Prevent creating a BuildingBuilder without using the {@code getBuilder} method.
         */
        private BuildingBuilder() {
        }

        /**
         * Returns a building builder instance.
         *
         * @return a BuildingBuilder instance
         */
        public static BuildingBuilder getBuilder() {
            return new BuildingBuilder();
        }

        /**
         * Returns a new BuildingBuilder matching the supplied building.
         *
         * @param building the building to use to initialize the Builder
         * @return a BuildingBuilder instance matching the supplied building
         */
        public static BuildingBuilder getBuilder(MapBuilding building) {
            // An empty name or number is not copied, so "" becomes null in the builder. The
            // synonym list is shared with the source building, not copied.
            BuildingBuilder builder = new BuildingBuilder();
            builder.setLongitude(building.getLongitude());
            builder.setLatitude(building.getLatitude());
            builder.setId(building.getId());
            builder.setParking(building.isParking());
            if (building.hasName()) {
                builder.setName(building.getName());
            }
            if (building.hasNumber()) {
                builder.setNumber(building.getNumber());
            }
            if (building.hasSynonyms()) {
                builder.setSynonyms(building.getSynonyms());
            }
            return builder;
        }

        /**
         * Sets a BuildingBuilders longitude.
         *
         * @param longitude the new longitude
         */
        public void setLongitude(double longitude) {
            mLongitude = longitude;
        }

        /**
         * Returns a BuildingBuilder's longitude.
         *
         * @return a BuildingBuilder's longitude
         */
        public double getLongitude() {
            return mLongitude;
        }

        /**
         * Sets the latitude of a BuildingBuilder.
         *
         * @param latitude the new latitude
         */
        public void setLatitude(double latitude) {
            mLatitude = latitude;
        }

        /**
         * Returns the BuildingBuilder's latitude.
         *
         * @return the BuildingBuilder's latitude
         */
        public double getLatitude() {
            return mLatitude;
        }

        /**
         * Sets the number of a BuildingBuilder.
         *
         * @param number the number of a BuildingBuilder
         */
        public void setNumber(String number) {
            mNumber = number;
        }

        /**
         * Returns the number of a BuildingBuilder.
         *
         * @return the number of a BuildingBuilder
         */
        public String getNumber() {
            return mNumber;
        }

        /**
         * Sets the name of a BuildingBuilder.
         *
         * @param name the new name
         */
        public void setName(String name) {
            mName = name;
        }

        /**
         * Returns the name of a BuildingBuilder.
         *
         * @return the name of a BuildingBuilder
         */
        public String getName() {
            return mName;
        }

        /**
         * Sets the id of the BuildingBuilder.
         *
         * @param id the new id
         */
        public void setId(String id) {
            mId = id;
        }

        /**
         * Sets the parking state of the BuildingBuilder.
         *
         * @param parking the parking state
         */
        public void setParking(boolean parking) {
            mIsParking = parking;
        }

        /**
         * Sets the synonyms of a BuildingBuilder.
         *
         * @param synonyms the list of new synonyms
         */
        public void setSynonyms(List<String> synonyms) {
            mSynonyms = synonyms;
        }

        /**
         * Adds a synonym to the BuildingBuilder.
         *
         * @param synonym the new synonym
         */
        public void addSynonym(String synonym) {
            // setSynonyms must be called first with a modifiable list, because the list starts as
            // null.
            mSynonyms.add(synonym);
        }

        /**
         * Returns the list of synonyms for the BuildingBuilder.
         *
         * @return an unmodifiable List of Strings
         */
        public List<String> getSynonyms() {
            // This returns a read-only view of the same list, so it reflects later additions. It
            // requires synonyms to have been set.
            return Collections.unmodifiableList(mSynonyms);
        }

        /**
         * Validates the BuildingBuilder to make sure both coordinates and a name or number are provided.
         *
         * @return if the Builder is valid
         */
        public boolean isValid() {
            // Both coordinates must differ from -1, and a name or a number must be non-null.
            // Unlike hasName, an empty string counts as present here.
            return (mLongitude != -1 && mLatitude != -1 && (mNumber != null || mName != null));
        }

        /**
         * Returns a MapBuilding matching the values.
         *
         * @return a MapBuilding matching the values, or null if the builder is not valid
         */
        public MapBuilding getBuilding() {
            MapBuilding building;
            if (isValid()) {
                // The constructor is chosen so that unset synonyms stay null in the built object.
                if (mSynonyms != null) {
                    building = new MapBuilding(mLatitude, mLongitude, mName, mNumber, mIsParking, mSynonyms);
                } else {
                    building = new MapBuilding(mLatitude, mLongitude, mName, mNumber, mIsParking);
                }
                building.setId(mId);
            } else {
                building = null;
            }
            return building;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mNumber);
        dest.writeInt(mIsParking ? 1 : 0);
        // The list is copied into an ArrayList before writing. createFromParcel reads it back as
        // an ArrayList; a building without synonyms writes none and reads back an empty list.
        List<String> writeList = mSynonyms == null ? null : new ArrayList<>(mSynonyms);
        dest.writeStringList(writeList);
    }

    @Override
    public int compareTo(Object object) {
        // A non-MapBuilding argument throws ClassCastException, as the Comparable contract allows.
        if (!(object instanceof MapBuilding)) {
            throw new ClassCastException();
        }
        MapBuilding comparable = (MapBuilding) object;
        // Named buildings sort first, by name ignoring case. Buildings without a name follow,
        // ordered by number ignoring case.
        if (hasName()) {
            if (comparable.hasName()) {
                return mName.compareToIgnoreCase(comparable.getName());
            } else {
                // Only the sign of these extreme results carries meaning. Integer.MIN_VALUE cannot
                // be negated without overflowing.
                return Integer.MIN_VALUE;
            }
        } else {
            if (comparable.hasName()) {
                return Integer.MAX_VALUE;
            } else {
                return mNumber.compareToIgnoreCase(comparable.getNumber());
            }
        }
    }

    @Override
    public boolean equals(Object otherBuilding) {
        // Two buildings are equal when their ids are set and match, or when both their names and
        // their numbers match, an absent value matching only an absent one.
        return (mId != null && mId.equals(((MapBuilding) otherBuilding).getId())) || (Objects.equals(((MapBuilding) otherBuilding).getName(), mName) && Objects.equals(((MapBuilding) otherBuilding).getNumber(),
                mNumber));
    }
}
