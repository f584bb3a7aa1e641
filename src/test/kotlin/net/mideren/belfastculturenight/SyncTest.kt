/*
 * Robolectric tests of the feed sync. The first start stores every feed and each feed's highest
 * globalVersion. A second start sends those versions as "since", and the server returns only rows
 * above them. An events reply that cannot be read leaves the events version at 0 but still stores
 * and shows the other feeds. DatabaseManagerNonWrapper is tested on its own.
 */
package net.mideren.belfastculturenight

import android.view.View
import net.mideren.belfastculturenight.Managers.DatabaseManagerNonWrapper
import net.mideren.belfastculturenight.dataClasses.FeedType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File

class SyncTest : AppTest() {

    @Test
    fun startUpSyncStoresTheFeedsAndTheNextStartAsksOnlyForNewerRows() {
        val activity = startSynced()
        val db = database()
        // FeedType order is news, events, goodies, as the since values below confirm: news 4,
        // events 7, goodies 6.
        assertEquals(listOf(4, 7, 6), FeedType.values().map { db.retrieveLatestGlobalVersion(it) })
        assertEquals(listOf(7, 3, 3, 6, 2), listOf(db.getAllEvents()!!.size, db.getCategories()!!.size, db.getAreas()!!.size,
                db.getAllGoodies()!!.size, db.getGroups()!!.size))
        assertEquals(listOf("Road closures", "Full programme online", "Welcome to Culture Night 2037"),
                texts(activity, R.id.newsScroller, R.id.title))

        val news = File(data, "news.json")
        // A news row with globalVersion 5 is added to the data file. The server reads the file
        // again on each request, so the second start sees the new row.
        news.writeText(news.readText().replace("\"news\": [", "\"news\": [{\"uid\": \"nw5\", \"localVersion\": 1, \"globalVersion\": 5, " +
                "\"title\": \"Late addition\", \"content\": \"One more stage\"},"))
        start()
        // Waits until the news version reaches 5, which shows that the second sync stored the new
        // row.
        waitFor("the second sync") { db.retrieveLatestGlobalVersion(FeedType.News) == 5 }

        // The last three requests that are not reports are the second start's three feed requests.
        // They are mapped from endpoint to the "since" each one sent.
        val asked = server.requests.filter { it.first != "report.php" }.takeLast(3).associate { it.first to it.second["since"] }
        assertEquals(mapOf("events.php" to "7", "news.php" to "4", "goodies.php" to "6"), asked)
        assertEquals(5, db.getAllNews()!!.size)
        // The open count rises by one with each start.
        assertEquals(2, db.getTimesOpened())
        assertTrue(db.getAllNews()!!.first().title == "Late addition")
    }

    @Test
    fun anEventsReplyThatCanNotBeReadLeavesTheVersionAndStillShowsTheFeeds() {
        val events = File(data, "events.json")
        // Removing the first "dropIn": 0 field leaves one event that the app cannot read. The
        // events version stays at 0 and the events tab shows its placeholder.
        events.writeText(events.readText().replaceFirst("\"dropIn\": 0,", ""))
        val activity = startSynced()
        val db = database()
        assertEquals(listOf(4, 0, 6), FeedType.values().map { db.retrieveLatestGlobalVersion(it) })
        showTab(activity, R.id.navigation_events)
        assertEquals(View.VISIBLE, row(activity, R.id.eventScroller, 0).findViewById<View>(R.id.emptyEvents).visibility)
    }

    @Test
    fun theSecondDatabaseHelperSavesAndReadsTheVersionsOfItsFirstRow() {
        // The helper is used without starting an activity. insertFirstVersionRow creates the row
        // that saveLatestGlobalVersion updates.
        val helper = DatabaseManagerNonWrapper(RuntimeEnvironment.getApplication())
        helper.insertFirstVersionRow()
        helper.saveLatestGlobalVersion(5, FeedType.Goodies)
        // Only the goodies version changes; the other feeds keep their 0.
        assertEquals(listOf(0, 0, 5), FeedType.values().map { helper.retrieveLatestGlobalVersion(it) })
        helper.close()
    }
}
