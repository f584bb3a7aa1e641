/*
 * Checks that the app starts with the API unreachable. The database still gets its seed values:
 * feed versions of 0, the user uid "default", enabled groups "0", and one recorded start. Each of
 * the four tabs then shows exactly one row, with its empty-feed placeholder visible.
 */
package net.mideren.belfastculturenight

import android.view.View
import android.widget.TextView
import net.mideren.belfastculturenight.dataClasses.FeedType
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun startsWithSeedRowsAndShowsPlaceholdersWhenTheApiCantBeReached() {
        // The server is stopped before the start, so every sync request fails.
        server.stop()
        val activity = startSynced()

        val db = database()
        // There is one stored version per FeedType, and all are 0 because no feed reply was read.
        assertEquals(listOf(0, 0, 0), FeedType.values().map { db.retrieveLatestGlobalVersion(it) })
        assertEquals("default", db.getUserUID())
        assertEquals("0", db.getEnabledGroups())
        assertEquals(1, db.getTimesOpened())

        for ((tab, list, empty) in listOf(
                Triple(R.id.navigation_news, R.id.newsScroller, R.id.emptyNews),
                Triple(R.id.navigation_events, R.id.eventScroller, R.id.emptyEvents),
                Triple(R.id.navigation_planner, R.id.plannerScroller, R.id.emptyPlanner),
                Triple(R.id.navigation_goodies, R.id.goodiesScroller, R.id.emptyGoodies))) {
            showTab(activity, tab)
            // The only row is the placeholder row, not a list of feed rows.
            assertEquals(1, list(activity, list).adapter!!.itemCount)
            assertEquals(View.VISIBLE, row(activity, list, 0).findViewById<TextView>(empty).visibility)
        }
    }
}
