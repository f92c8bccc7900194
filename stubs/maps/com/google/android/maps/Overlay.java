/*
 * Stand-in for Google's Maps v1 add-on (com.google.android.maps), which no registry serves.
 * It draws no map: it keeps what the app gives it so that a test or a run can read it back.
 */
package com.google.android.maps;

/** Something drawn over the map. */
public abstract class Overlay {
}
