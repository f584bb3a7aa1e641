// Stand-in for the Google Maps position (see GoogleMap.kt).
package com.google.android.gms.maps.model

/**
 * This stub keeps the numbers as given. Google's LatLng clamps latitude and wraps longitude.
 */
data class LatLng(val latitude: Double, val longitude: Double)
