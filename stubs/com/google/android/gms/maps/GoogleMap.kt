// Stand-in for the Google Maps map model (com.google.android.gms.maps), which draws nothing
// without Google Play services: it keeps the camera and the markers that the app sets.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {
    var cameraTarget: LatLng? = null
        private set
    var cameraZoom = 0f
        private set
    val markers = ArrayList<MarkerOptions>()

    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
        cameraZoom = update.zoom
    }

    /**
     * This stub returns nothing, where Google's addMarker returns the Marker.
     */
    fun addMarker(options: MarkerOptions) {
        markers.add(options)
    }

    fun clear() {
        markers.clear()
    }
}

class CameraUpdate(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}
