/*
 * Checks the event information panel: what it shows for an event, its map and the external maps
 * link, adding to the planner with clash detection, when the add button is offered, and how
 * description links open, in the web panel or as outgoing intents.
 */
package net.mideren.belfastculturenight

import android.content.Intent
import android.text.util.Linkify
import android.util.Patterns
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import net.mideren.belfastculturenight.Controllers.InfoActivityController
import net.mideren.belfastculturenight.Controllers.WebActivityController
import net.mideren.belfastculturenight.Managers.MapManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

class InfoPanelTest : AppTest() {

    @Before
    fun londonTime() = TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"))

    @Test
    fun tappingAnEventSlidesInItsInformationAndAddsItToThePlanner() {
        val activity = startSynced()
        showTab(activity, R.id.navigation_events)
        tap(rowWith(activity, R.id.eventScroller, R.id.event_title, "Open Print Studio"))

        val panel = activity.findViewById<View>(R.id.informationItem)
        // translationX 0 means fully slid in, and the category spinner is disabled while the panel
        // covers the list.
        assertEquals(0f, panel.translationX)
        assertFalse(activity.findViewById<Spinner>(R.id.spinner).isEnabled)
        assertEquals(listOf("Hill Street Print Workshop", "Open Print Studio", "7:00pm - 8:00pm, 18 Sep 2037",
                "4 Hill Street, Cathedral Quarter, Belfast BT1 2LA"),
                listOf(R.id.information_organiser, R.id.information_fullname, R.id.information_time, R.id.information_fulladdress)
                        .map { activity.findViewById<TextView>(it).text.toString() })
        // The info map is centred on the event and carries a single marker.
        assertEquals(LatLng(54.6015, -5.9265), MapManager.infoMap!!.cameraTarget)
        assertEquals(1, MapManager.infoMap!!.markers.size)

        tap(activity.findViewById(R.id.information_openmap))
        // Open map starts an ACTION_VIEW intent with a geo URI of the event's coordinates, aimed
        // at the Google Maps app.
        val maps = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        assertEquals("geo:54.6015,-5.9265", maps.dataString)
        assertEquals("com.google.android.apps.maps", maps.`package`)

        val add = activity.findViewById<View>(R.id.information_addtoplanner)
        assertEquals(View.VISIBLE, add.visibility)
        tap(add)
        // ev2 is Open Print Studio. Adding it also marks the planner as used, and as the only
        // planned event it causes no clash.
        assertTrue(database().checkIfInPlanner("ev2"))
        assertTrue(database().getPlannerUsed())
        assertEquals("Event added to planner", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowToast.showedToast("Clash was detected"))

        tap(activity.findViewById(R.id.activity_info_back))
        // Back slides the panel out by its own width and enables the spinner again.
        assertEquals(panel.width.toFloat(), panel.translationX)
        assertTrue(activity.findViewById<Spinner>(R.id.spinner).isEnabled)

        // Harbour Strings Quartet overlaps the planned Open Print Studio
        tap(rowWith(activity, R.id.eventScroller, R.id.event_title, "Harbour Strings Quartet"))
        tap(add)
        assertTrue(ShadowToast.showedToast("Clash was detected"))
    }

    @Test
    fun informationShowsDropInsAndShortDescriptionsAndOffersAddOnlyForFutureUnplannedEvents() {
        val activity = startSynced()
        val now = (System.currentTimeMillis() / 1000).toInt()
        // A finished event that started two hours ago and ended one hour ago. With ev1 also in the
        // planner, the feed is rebuilt so the new row shows.
        database().addToEvents("past", 1, 99, false, 1, 1, "Morning Rehearsal", "Rehearsal", now - 7200, now - 3600, "Hall",
                "Hall", 54.6, -5.93, "", "", "Choir", "", false, 1, 0)
        database().addToPlanner("ev1")
        showTab(activity, R.id.navigation_events)
        activity.reManager!!.populateEventsFeed(null, null)
        settle()
        val organiser = activity.findViewById<TextView>(R.id.information_organiser)
        val description = activity.findViewById<TextView>(R.id.information_description)
        val add = activity.findViewById<View>(R.id.information_addtoplanner)

        tap(rowWith(activity, R.id.eventScroller, R.id.event_title, "Lantern Making Drop-In"))
        // A drop-in event's organiser line ends in " | drop-in".
        assertEquals("Queen's Quarter Makers | drop-in", organiser.text.toString())
        assertEquals(View.VISIBLE, add.visibility)

        tap(activity.findViewById(R.id.activity_info_back))
        tap(rowWith(activity, R.id.eventScroller, R.id.event_title, "Poetry on the Steps"))
        assertEquals("Open mic poetry. Sign up at www.festival-app.example.org/poetry", description.text.toString())
        tap(description)
        // Linkify gives the www link an http scheme, so that prefix is stripped and only the
        // address is compared.
        assertEquals("www.festival-app.example.org/poetry", activity.findViewById<TextView>(R.id.webview_urltext).text.toString().removePrefix("http://"))

        // The planned event and the finished one both hide the add button; the title serves as the
        // assertion's failure message.
        for (notOffered in listOf("Harbour Strings Quartet", "Morning Rehearsal")) {
            tap(activity.findViewById(R.id.activity_info_back))
            tap(rowWith(activity, R.id.eventScroller, R.id.event_title, notOffered))
            assertEquals(notOffered, View.GONE, add.visibility)
        }
        // a description without a link opens nothing, not the link of an earlier event
        tap(activity.findViewById(R.id.webview_backbutton))
        // The last panel shown is Morning Rehearsal, whose description is empty, so tapping it
        // must not reopen the poetry link from earlier.
        tap(description)
        assertFalse(WebActivityController.slidePosition)
    }

    @Test
    fun openingTheLinksOfADescriptionKeepsTheirSchemeAndAddsOneWhereItIsMissing() {
        val activity = startSynced()
        val description = TextView(activity)
        description.text = "See https://festival-app.example.org/programme or www.festival-app.example.org/poetry"
        Linkify.addLinks(description, Patterns.WEB_URL, "http")
        InfoActivityController.openLink(description)
        assertEquals(setOf("https://festival-app.example.org/programme", "http://www.festival-app.example.org/poetry"),
                List(2) { shadowOf(activity).nextStartedActivity.dataString }.toSet())
    }
}
