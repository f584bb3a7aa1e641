/*
 * Robolectric tests of the planner tab. Events are added through the event info screen, and the
 * tests check clash marking, reminders and the planner map. Reminders are set through AlarmManager
 * and posted as notifications, and removing an event cancels its reminder. The planner map places
 * a marker for each planned event. The last test calls ClashManager directly on the database to
 * pin down which pairs of planned events count as a clash. From the assertions, ev1 is "Harbour
 * Strings Quartet" and ev2 is "Open Print Studio".
 */
package net.mideren.belfastculturenight

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import net.mideren.belfastculturenight.Managers.ClashManager
import net.mideren.belfastculturenight.Managers.MapManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PlannerTest : AppTest() {

    /** Plans events as a user does: tap each in the events feed, add it, go back */
    private fun plan(activity: MainActivity, vararg names: String) {
        showTab(activity, R.id.navigation_events)
        for (name in names) {
            tap(rowWith(activity, R.id.eventScroller, R.id.event_title, name))
            tap(activity.findViewById(R.id.information_addtoplanner))
            tap(activity.findViewById(R.id.activity_info_back))
        }
        // The helper ends on the planner tab, so callers can read planner rows straight away.
        showTab(activity, R.id.navigation_planner)
    }

    /**
     * Returns the planner_title text of each planner row, in list order.
     */
    private fun titles(activity: MainActivity) = texts(activity, R.id.plannerScroller, R.id.planner_title)

    @Test
    fun plannerStarsClashingEventsAndRemoveRebuildsTheList() {
        val activity = startSynced()
        plan(activity, "Harbour Strings Quartet", "Open Print Studio", "Poetry on the Steps")

        // Clashing events get a leading "*". The quartet and the print studio overlap; the poetry
        // event overlaps neither.
        assertEquals(listOf("*Harbour Strings Quartet", "*Open Print Studio", "Poetry on the Steps"), titles(activity))
        val clashing = rowWith(activity, R.id.plannerScroller, R.id.planner_title, "*Open Print Studio")
        // Clashing titles are also drawn in this yellow colour.
        assertEquals(Color.parseColor("#e7df63"), clashing.findViewById<TextView>(R.id.planner_title).currentTextColor)
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.clash)))

        // Removing an event deletes it from the database and rebuilds the list. The quartet then
        // has no clash left, so it loses its star.
        tap(clashing.findViewById(R.id.planner_remove))
        assertFalse(database().checkIfInPlanner("ev2"))
        assertEquals(listOf("Harbour Strings Quartet", "Poetry on the Steps"), titles(activity))

        tap(rowWith(activity, R.id.plannerScroller, R.id.planner_title, "Poetry on the Steps"))
        // Tapping a planner row slides the event info panel fully into view (translationX 0) for
        // that event.
        assertEquals(0f, activity.findViewById<View>(R.id.informationItem).translationX)
        assertEquals("Poetry on the Steps", activity.findViewById<TextView>(R.id.information_fullname).text.toString())
    }

    @Test
    fun reminderPostsANotificationFifteenMinutesBeforeTheStartAndRemoveCancelsIt() {
        val activity = startSynced()
        plan(activity, "Harbour Strings Quartet")
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val reminder = row(activity, R.id.plannerScroller, 0).findViewById<Button>(R.id.planner_reminder)
        assertEquals("Reminder Off", reminder.text.toString())

        val tapped = System.currentTimeMillis()
        tap(reminder)
        assertEquals("Reminder On", reminder.text.toString())
        assertTrue(database().checkReminder("ev1"))
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The expected delay is the event's start time in seconds, less 900 seconds (15 minutes),
        // converted to milliseconds, less the moment of the tap.
        val delay = (2136906000L - 900) * 1000 - tapped
        // The trigger time is measured against elapsedRealtime. The 5000 ms tolerance covers the
        // time between the tap and this check.
        assertEquals(delay.toDouble(), (alarm.triggerAtMs - android.os.SystemClock.elapsedRealtime()).toDouble(), 5000.0)

        // The alarm's PendingIntent is fired directly instead of advancing the clock, and exactly
        // one notification must follow.
        alarm.operation!!.send()
        settle()
        val posted = notifications.allNotifications.single()
        assertEquals("Harbour Strings", posted.extras.getString(Notification.EXTRA_TITLE))

        // Turning the reminder off clears the database flag, cancels the alarm and removes the
        // posted notification.
        tap(reminder)
        assertEquals("Reminder Off", reminder.text.toString())
        assertFalse(database().checkReminder("ev1"))
        assertNull(alarms.peekNextScheduledAlarm())
        assertTrue(notifications.allNotifications.isEmpty())

        // The reminder is switched on again before the event is removed, so this checks that
        // removal also cancels a pending alarm.
        tap(reminder)
        tap(row(activity, R.id.plannerScroller, 0).findViewById(R.id.planner_remove))
        assertNull(alarms.peekNextScheduledAlarm())
        // An empty planner still shows one row, in which the emptyPlanner placeholder is visible.
        assertEquals(View.VISIBLE, row(activity, R.id.plannerScroller, 0).findViewById<View>(R.id.emptyPlanner).visibility)
    }

    @Test
    fun plannerMapSlidesTheListAndShowsEveryPlannedEvent() {
        val activity = startSynced()
        showTab(activity, R.id.navigation_planner)
        val button = activity.findViewById<TextView>(R.id.planner_textButton)
        // With nothing planned, the map centres on a fixed default point and shows no markers. The
        // second tap closes the map.
        tap(button)
        assertEquals(LatLng(54.597285, -5.930120), MapManager.largeMap!!.cameraTarget)
        assertTrue(MapManager.largeMap!!.markers.isEmpty())
        tap(button)

        plan(activity, "Harbour Strings Quartet", "Lantern Making Drop-In")
        val list = activity.findViewById<View>(R.id.plannerScroller)
        tap(button)
        assertEquals(activity.getString(R.string.planner_map_open), button.text.toString())
        // Opening the map slides the list down and changes the button text to planner_map_open.
        assertTrue(list.translationY > 0f)
        // There is one marker per planned event, in the order the events were planned, and the
        // camera is centred on the first one.
        assertEquals(listOf(LatLng(54.5963, -5.9301), LatLng(54.5858, -5.9349)), MapManager.largeMap!!.markers.map { it.position })
        assertEquals(LatLng(54.5963, -5.9301), MapManager.largeMap!!.cameraTarget)

        tap(button)
        assertEquals(activity.getString(R.string.planner_map), button.text.toString())
        assertEquals(0f, list.translationY)
    }

    @Test
    fun onlyOverlappingEventsThatAreNotDropInsClash() {
        // The activity is started only so the synced data is in place; clashes are then computed
        // directly from the planner rows in the database.
        startSynced()
        val db = database()
        db.addToPlanner("ev2")
        db.addToPlanner("ev4")
        // Per the assertion message, ev2 and ev4 touch end to start, and that is not a clash.
        assertNull("touching end to start", ClashManager.getClashes(db))
        db.removeFromPlanner("ev4")
        db.addToPlanner("ev3")
        // Per the assertion message, ev3 is a drop-in, and a drop-in never clashes here.
        assertNull("with a drop-in", ClashManager.getClashes(db))
        db.addToPlanner("ev1")
        // getClashes returns a single pair, or null when there is none. The pair's order is not
        // fixed, so it is compared as a set.
        val clash = ClashManager.getClashes(db)
        assertNotNull(clash)
        assertEquals(setOf("ev1", "ev2"), setOf(clash!!.eventAUID, clash.eventBUID))
    }
}
