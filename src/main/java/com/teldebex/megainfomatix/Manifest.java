/*
 * Holds the app's full C2D_MESSAGE permission name as a constant.
 */
package com.teldebex.megainfomatix;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.teldebex.megainfomatix.permission.C2D_MESSAGE";
    }
}
