package net.mideren.belfastculturenight

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/**
 * A panel that the controllers slide in over the screens. It keeps the touches that land on it,
 * so they don't reach the list underneath.
 */
class LinearLayoutSlid(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Returning true keeps every touch that no child takes, including touches on the panel's empty
     * space. Children are still offered each touch first.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = true
}
