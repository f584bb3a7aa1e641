package net.mideren.belfastculturenight

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An image that fills the width it is given and takes the height that keeps its picture's
 * proportions.
 */
class ProportionalImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val picture = drawable
        // A missing drawable or a zero intrinsic width would leave no ratio or divide by zero, so
        // the normal measuring is used instead.
        if (picture == null || picture.intrinsicWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // For example, a width of 1080 and a 400×300 picture give a height of 1080 × 300 / 400 =
        // 810.
        setMeasuredDimension(width, width * picture.intrinsicHeight / picture.intrinsicWidth)
    }
}
