/*
 * A RecyclerView that drags an externally assigned header view, bigPic, along with its scroll and
 * fades it out once scrolled past the header's big height minus its small height.
 * setHegihtAndMargin should run first, because both thresholds start at zero. isGone records the
 * fade state, so each fade starts only on a change of side.
 */
package net.mideren.belfastculturenight.RecyclersContainer

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

class ReRecyclerView : RecyclerView {
    var smallPictureHeight: Int = 0
    var bigPictureHeight: Int = 0
    /**
     * True after the fade-out; gates which fade may start next.
     */
    var isGone: Boolean = false
    var scrollAm = 0
    var bigPic: FrameLayout? = null
    var scrollingUp = true
    var scrollPos: Int = 0
    

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {

    }

    /**
     * Top padding of bigPicture makes the first item start below the header; the bottom gets
     * bottomNav plus 60 pixels.
     */
    fun setHegihtAndMargin(width: Int, height: Int, topMeasure: Int, bottomNav: Int, bigPicture: Int){
        smallPictureHeight = topMeasure
        bigPictureHeight = bigPicture
        setPadding(0,bigPictureHeight, 0,bottomNav+60)
    }

    /**
     * With bigPictureHeight 600 and smallPictureHeight 150, offset 500 fades out, 400 fades in,
     * and exactly 450 changes nothing.
     */
    override fun onScrolled(dx: Int, dy: Int) {
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.interpolator = DecelerateInterpolator()
        fadeIn.duration = 500
        // fillAfter keeps the header at its end alpha after the animation.
        fadeIn.fillAfter = true

        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.interpolator = AccelerateInterpolator()
        fadeOut.startOffset = 0
        fadeOut.duration = 500
        fadeOut.fillAfter = true

        val animation = AnimationSet(false)
        animation.addAnimation(fadeIn)
        animation.addAnimation(fadeOut)

        super.onScrolled(dx, dy)
        if(bigPic != null){
            println("BIG PIC TOP $dy ${computeVerticalScrollOffset()}")
            // A negative offset slides the header up one pixel per pixel scrolled.
            bigPic!!.top = -computeVerticalScrollOffset()
        }
        // Fade the big picture out once scrolled past it, and back in when scrolled above it
        if(computeVerticalScrollOffset() > bigPictureHeight - smallPictureHeight ){
            if(bigPic != null && !isGone ){
                bigPic!!.startAnimation(fadeOut)
            }
            isGone = true


        }else if (computeVerticalScrollOffset() < bigPictureHeight - smallPictureHeight ){
            if(bigPic != null && isGone ){
                bigPic!!.startAnimation(fadeIn)
            }
            isGone = false
        }

    }
}
