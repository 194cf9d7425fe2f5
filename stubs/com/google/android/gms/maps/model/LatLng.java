package com.google.android.gms.maps.model;

/**
 * Stand-in for the LatLng class of Google Play services, which no registry reachable here serves:
 * a point given by its latitude and longitude in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
