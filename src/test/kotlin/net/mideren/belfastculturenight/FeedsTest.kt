/*
 * Checks the feeds against the sample data. A news link opens the web panel, and a news list whose
 * rows are all deleted shows the placeholder. The events feed hides the events it must not show,
 * and the two spinners filter it by the id of the stored category or area row.
 */
package net.mideren.belfastculturenight

import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import net.mideren.belfastculturenight.Controllers.WebActivityController
import net.mideren.belfastculturenight.RecyclersContainer.NewsRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class FeedsTest : AppTest() {

    @Test
    fun tappingANewsBodyWithALinkOpensTheLinkInTheWebPanel() {
        val activity = startSynced()
        // rowWith finds the row by its title text, and the tap goes to that row's body.
        tap(rowWith(activity, R.id.newsScroller, R.id.title, "Full programme online").findViewById(R.id.body))

        assertTrue(WebActivityController.slidePosition)
        assertEquals(0f, activity.findViewById<View>(R.id.webItem).translationX)
        assertEquals("https://festival-app.example.org/programme", activity.findViewById<TextView>(R.id.webview_urltext).text.toString())
        assertEquals("https://festival-app.example.org/programme", shadowOf(activity.findViewById<WebView>(R.id.webpage)).lastLoadedUrl)

        // a row recycled for news without a link opens nothing
        tap(activity.findViewById(R.id.webview_backbutton))
        // sortedBy puts nw2 first, because false orders before true. One holder is bound to it and
        // then to position 1, as when a row is recycled, so the tap tests the second binding.
        val adapter = NewsRecyclerAdapter(database().getAllNews()!!.filter { it.title != "deleted" }.sortedBy { it.uid != "nw2" })
        val holder = adapter.onCreateViewHolder(list(activity, R.id.newsScroller), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        tap(holder.itemView.findViewById(R.id.body))
        assertFalse(WebActivityController.slidePosition)
    }

    @Test
    fun newsWhoseRowsAreAllDeletedShowsThePlaceholder() {
        val activity = startSynced()
        for (news in database().getAllNews()!!) {
            // Rewrites every news row with the title "deleted" while keeping its uid and versions,
            // so no news is left to show.
            database().addToNews(news.uid, news.globalVersion, news.localVersion, "deleted", "")
        }
        activity.reManager!!.populateNewsFeed()
        settle()
        // One row, the placeholder, rather than an empty list.
        assertEquals(1, list(activity, R.id.newsScroller).adapter!!.itemCount)
        assertEquals(View.VISIBLE, row(activity, R.id.newsScroller, 0).findViewById<View>(R.id.emptyNews).visibility)
    }

    @Test
    fun eventsFeedShowsReleasedEventsOfEnabledGroupsAndTheSpinnersFilterIt() {
        val activity = startSynced()
        showTab(activity, R.id.navigation_events)
        val categories = activity.findViewById<Spinner>(R.id.spinner)
        val areas = activity.findViewById<Spinner>(R.id.spinner1)
        // Showing the events tab fills the spinners; position 0 is the ALL entry, and the stored
        // rows follow it.
        assertEquals(listOf("ALL CATEGORIES", "MUSIC", "VISUAL ARTS", "LITERATURE"), items(categories))
        assertEquals(listOf("ALL AREAS", "CITY CENTRE", "CATHEDRAL QUARTER", "QUEEN'S QUARTER"), items(areas))
        // not the group 1 event, the one released in September 2037, nor the deleted one
        assertEquals(listOf("Harbour Strings Quartet", "Lantern Making Drop-In", "Open Print Studio", "Poetry on the Steps"), titles(activity))

        // Position 2 is VISUAL ARTS. Adding area 2, CATHEDRAL QUARTER, narrows the list to one
        // event, and MUSIC in that area matches nothing, which leaves the placeholder row.
        select(categories, 2)
        assertEquals(listOf("Lantern Making Drop-In", "Open Print Studio"), titles(activity))
        select(areas, 2)
        assertEquals(listOf("Open Print Studio"), titles(activity))
        select(categories, 1)
        assertEquals(View.VISIBLE, row(activity, R.id.eventScroller, 0).findViewById<View>(R.id.emptyEvents).visibility)
        assertEquals("Loading Events..", row(activity, R.id.eventScroller, 0).findViewById<TextView>(R.id.emptyEvents).text.toString())
        select(categories, 0)
        assertEquals(listOf("Open Print Studio", "Poetry on the Steps"), titles(activity))

        // Enabling group 1 makes its event appear at the next filter, here CITY CENTRE.
        database().updateEnabledGroups("1")
        select(areas, 1)
        assertEquals(listOf("Harbour Strings Quartet", "Members' Backstage Tour"), titles(activity))
    }

    @Test
    fun aSpinnerPositionFiltersByTheIdOfItsStoredRow() {
        val events = File(data, "events.json")
        // Moves Cathedral Quarter from id 2 to id 8, both in its area row and in every event that
        // points at it, so its spinner position no longer equals its id. The captured group keeps
        // the name line.
        events.writeText(events.readText().replace("\"area\": 2,", "\"area\": 8,")
                .replace(Regex("\"id\": 2,(\\s*\"name\": \"Cathedral Quarter\")"), "\"id\": 8,$1"))
        val activity = startSynced()
        showTab(activity, R.id.navigation_events)
        val areas = activity.findViewById<Spinner>(R.id.spinner1)
        select(areas, items(areas).indexOf("CATHEDRAL QUARTER"))
        assertEquals(listOf("Open Print Studio", "Poetry on the Steps"), titles(activity))
    }

    private fun items(spinner: Spinner) = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }

    private fun titles(activity: MainActivity) = texts(activity, R.id.eventScroller, R.id.event_title)

    private fun select(spinner: Spinner, position: Int) {
        spinner.setSelection(position)
        // settle lets the listener's feed rebuild run before the rows are read.
        settle()
    }
}
