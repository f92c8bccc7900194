/*
 * Holds the flashlight permission name as a string constant for code to use.
 */
package com.telvebex;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
