// Stand-in for Anko's view properties (org.jetbrains.anko), which no registry serves: the four
// that the app sets.
package org.jetbrains.anko

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView

var ImageView.imageBitmap: Bitmap?
    get() = (drawable as? BitmapDrawable)?.bitmap
    set(value) = setImageBitmap(value)

/** Set only: a view does not tell which resource its image came from. */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource can only be set")
    set(value) = setImageResource(value)

/**
 * This getter and the textColor getter return a value here. Anko's getters for them throw.
 */
var TextView.linkTextColor: Int
    get() = linkTextColors.defaultColor
    set(value) = setLinkTextColor(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
