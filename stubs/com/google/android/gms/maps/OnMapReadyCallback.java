// Plain stand-in for the Google Maps SDK, which needs Google Play services: called with the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
