/*
 * Extends SwipeRefreshLayout with stored small and big picture heights and a method that positions
 * and pads the layout from those heights.
 */
package net.mideren.belfastculturenight

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet

class MySwipeToRefresh(context: Context?, attrs: AttributeSet?) : SwipeRefreshLayout(context!!, attrs){

    var scrollAm : Int = 0
    var scrollPos : Int = 0
    var bigPic: ProportionalImageView? = null
    var isGone : Boolean = false
    var smallPictureHeight : Int = 0
    var bigPictureHeight : Int = 0
    var scrollingUp : Boolean = true


    /**
     * Sets the view's top edge to topMeasure and pads its top by bigPicture minus topMeasure, so
     * content starts bigPicture below the parent's top. For example, 200 and 600 give top 200 and
     * padding 400.
     */
    fun setHegihtAndMargin(width: Int, height: Int, topMeasure : Int, bottomNav: Int, bigPicture : Int) {
        smallPictureHeight = topMeasure
        bigPictureHeight = bigPicture
        setMeasuredDimension(width, height)
        top = topMeasure
        setPadding(0,bigPicture-topMeasure,0,bottomNav)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {

        super.onScrollChanged(l,t,oldl,oldt)
    }
}
