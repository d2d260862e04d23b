/*
 * Holds the app's cloud-message permission name as a nested constant.
 */
package com.quadeza.campusmap;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quadeza.gsumap.permission.C2D_MESSAGE";
    }
}
