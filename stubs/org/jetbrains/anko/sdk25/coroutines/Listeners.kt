// Stand-in for Anko's listener helpers (org.jetbrains.anko.sdk25.coroutines), which no registry
// serves: plain listeners that run the handler on the main thread, where the view calls them.
package org.jetbrains.anko.sdk25.coroutines

import android.view.MotionEvent
import android.view.View

/**
 * This stub runs the handler directly. Anko's launches it as a coroutine.
 */
fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }

fun View.onTouch(returnValue: Boolean = false, handler: (v: View, event: MotionEvent) -> Unit) =
        setOnTouchListener { v, event ->
            handler(v, event)
            returnValue
        }
