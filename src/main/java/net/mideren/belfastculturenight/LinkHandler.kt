/*
 * Extends Linkify with a helper that attaches a URL span to a range of a Spannable.
 */
package net.mideren.belfastculturenight

import android.text.Spannable
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View

class LinkHandler : Linkify() {

    private fun applyLink(url: String, start: Int, end: Int, text: Spannable) {

        // The empty onClick override means a click on this span takes no action.
        text.setSpan(object : URLSpan(url) {
            override fun onClick(widget: View) {
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }


}
