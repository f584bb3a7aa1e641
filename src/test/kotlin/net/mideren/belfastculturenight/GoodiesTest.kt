/*
 * Checks the goodies feed and its unlock dialog against the test server, whose logs show which
 * thumbnails the app fetched and which stats reports it sent.
 */
package net.mideren.belfastculturenight

import android.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class GoodiesTest : AppTest() {

    private fun goodies(activity: MainActivity) = texts(activity, R.id.goodiesScroller, R.id.goodies_text)

    /**
     * Each logged request is an endpoint name with its parameters; only the thumbnail downloads
     * from media.php count, by uid.
     */
    private fun thumbnailRequests() = server.requests.filter { it.first == "media.php" }.map { it.second["uid"] }

    @Test
    fun goodiesOfTheEnabledGroupsShowWithThumbnailsDownloadedOnce() {
        val activity = startSynced()
        showTab(activity, R.id.navigation_goodies)
        // newest first, not the group 1 goodie nor the deleted one
        assertEquals(listOf("www.festival-app.example.org/map", "Watch the festival trailer.",
                "The festival anthem, recorded by the Midnight Choir.", "The official festival poster, free to download."), goodies(activity))

        val thumbnails = listOf("map-thumb", "trailer-thumb", "anthem-thumb", "poster-thumb")
        // Thumbnails load in the background, so the test waits until every row shows a bitmap 64
        // pixels wide.
        waitFor("the thumbnails shown") {
            thumbnails.indices.all {
                val shown = row(activity, R.id.goodiesScroller, it).findViewById<ImageView>(R.id.thumbImage).drawable
                shown is BitmapDrawable && shown.bitmap.width == 64
            }
        }
        assertTrue(thumbnails.all { File(MainActivity.pathTo, "$it.jpg").exists() })
        assertEquals(thumbnails.sorted(), thumbnailRequests().sortedBy { it })

        // After the feed is rebuilt there are still four requests, so the saved files are reused
        // rather than fetched again.
        activity.reManager!!.populateGoodiesFeed()
        settle()
        assertEquals(4, goodies(activity).size)
        assertEquals(4, thumbnailRequests().size)
    }

    @Test
    fun aMatchingUnlockCodeEnablesItsGroupAndAWrongOrEmptyOneNothing() {
        // a reply that holds a single group
        val file = File(data, "goodies.json")
        // Drops the group numbered 2 together with the comma before it, leaving one group in the
        // reply.
        file.writeText(file.readText().replace(Regex(",\\s*\\{\\s*\"number\": 2,[^}]*\\}"), ""))
        val activity = startSynced()
        assertEquals(1, database().getGroups()!!.size)
        showTab(activity, R.id.navigation_goodies)
        // A wrong code, an empty one, the right one, then the right one again. The ge parameter
        // lists group 1 only after a match, and repeating the match does not add it twice.
        for (code in listOf("nope", "", "owl37", "owl37")) {
            tap(activity.findViewById(R.id.goodies_unlock))
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            val input = shadowOf(dialog).view as EditText
            assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, input.inputType)
            input.setText(code)
            val reports = server.reports.size
            tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
            waitFor("the stats report") { server.reports.size == reports + 1 && !activity.networkManager!!.statsBeingSent }
            assertEquals(if (code == "owl37") "0,1" else "0", server.reports.last()["ge"])
        }
        // The database keeps the enabled groups separated by spaces, while the report sends them
        // separated by commas.
        assertEquals("0 1", database().getEnabledGroups())
        assertEquals("A poster signed by this year's artists, for Festival Club members.", goodies(activity)[0])
    }
}
