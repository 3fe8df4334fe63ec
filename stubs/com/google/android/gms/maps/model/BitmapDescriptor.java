// Plain stand-in for the Google Maps SDK, which needs Google Play services: the image of a marker,
// by its drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
