// Stand-in for the Google Maps view (see GoogleMap.kt): a plain view that holds one map model.
package com.google.android.gms.maps

import android.content.Context
import android.util.AttributeSet
import android.view.View

class MapView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val map = GoogleMap()

    /**
     * This stub calls back at once. Google's view calls back later on the main thread.
     */
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}
