package com.google.android.gms.maps.model;

/**
 * Stand-in for the LatLng class of Google Play services, which Maven Central serves only inside the
 * Android archive play-services-maps, and a plain Maven build puts no such archive on its class
 * path: a point given by its latitude and longitude in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
