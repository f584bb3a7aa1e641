/*
 * Moves and marks two Google Maps held in shared static fields: setPosition acts on infoMap, while
 * the other methods act on largeMap. Both fields must be assigned before any method runs, since
 * each call dereferences them with !! and throws otherwise.
 */
package net.mideren.belfastculturenight.Managers

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class MapManager{
    companion object {
        var infoMap: GoogleMap? = null
        var largeMap: GoogleMap? = null

        var lastMarker = LatLng(0.0, 0.0)

        fun setPosition(lat: Double, lng: Double) {
            infoMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15.0f))
            // Clearing first leaves only the newest marker on the map.
            infoMap!!.clear()
            infoMap!!.addMarker(MarkerOptions().position(LatLng(lat, lng)).title("Marker"))
        }

        fun setInitialPosition() {
            largeMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(54.597285, -5.930120), 15.0f))
        }

        fun setAllPositions(positions: MutableList<LatLng>) {
            largeMap!!.clear()
            // The list must hold at least one position, because the camera centers on the first
            // one at zoom 15.
            largeMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(positions[0].latitude, positions[0].longitude), 15.0f))
            for (i in 0 until positions.size) {
                largeMap!!.addMarker(MarkerOptions().position(LatLng(positions[i].latitude, positions[i].longitude)))
            }
        }

        fun clearPositions() {
            largeMap!!.clear()
        }
    }
}
