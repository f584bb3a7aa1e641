/*
 * Drives the event information panel and the planner list on the main screen through static state
 * held in a companion object. Callers must set activity first; nearly every method then looks up
 * its views by id and animates them with 250 ms ValueAnimators that share one interpolator.
 * slidePosition tracks whether the information panel is shown, and slideDownPosition tracks
 * whether the planner list is in its lowered place. fillInformation writes an event into the panel
 * and wires its description, map and planner buttons, while the planner and reminder methods pass
 * changes on to the activity's database manager and to NotificationCreationManager.
 */
package net.mideren.belfastculturenight.Controllers

import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.text.util.Linkify
import android.util.Patterns
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.regex.Pattern

import net.mideren.belfastculturenight.LinearLayoutSlid
import net.mideren.belfastculturenight.MainActivity
import net.mideren.belfastculturenight.R
import net.mideren.belfastculturenight.Managers.ClashManager
import net.mideren.belfastculturenight.Managers.DatabaseManager
import net.mideren.belfastculturenight.Managers.MapManager
import net.mideren.belfastculturenight.Notifications.NotificationCreationManager
import net.mideren.belfastculturenight.RecyclersContainer.parseTime
import net.mideren.belfastculturenight.dataClasses.EventFeedData

import org.jetbrains.anko.sdk25.coroutines.onClick

class InfoActivityController {

    companion object {

        /**
         * Host screen that every lookup runs against; most methods dereference it with !!, so it
         * must be set before they are called.
         */
        var activity : MainActivity? = null
        /**
         * True while the information panel is slid in; slideIn and slideOut use it so that
         * repeated calls do not animate twice.
         */
        var slidePosition = false
        /**
         * True while the planner list and its text button sit at translation 0; false once they
         * have been pushed down by the list height.
         */
        var slideDownPosition = true
        /**
         * One interpolator instance shared by every animator in this object.
         */
        val interopolator = AccelerateDecelerateInterpolator()

        /**
         * Animates the bottom navigation's translationY from its own height to 0, bringing it back
         * on screen; it reads the view through WebActivityController.activity rather than this
         * object's activity.
         */
        private fun scrollInBottomNav() {
            var slide = ValueAnimator.ofFloat(WebActivityController.activity!!.findViewById<BottomNavigationView>(ie.n56.festivals.cnb.android.R.id.navigation).height.toFloat(), 0F)
            slide.addUpdateListener {

                val value = it.animatedValue
                val realval = value as Float

                val view = WebActivityController.activity!!.findViewById<BottomNavigationView>(ie.n56.festivals.cnb.android.R.id.navigation)
                view.setTranslationY(realval)
            }
            slide.setInterpolator(interopolator)
            slide.setDuration(250)
            slide.start()
        }

        /**
         * Reverse of scrollInBottomNav: moves the navigation from 0 down by its own height, so a
         * 56 px bar ends at translationY 56 and leaves the screen.
         */
        private fun scrollOutBottomNav() {
            var slide = ValueAnimator.ofFloat(0F, WebActivityController.activity!!.findViewById<BottomNavigationView>(ie.n56.festivals.cnb.android.R.id.navigation).height.toFloat())
            slide.addUpdateListener {

                val value = it.animatedValue
                val realval = value as Float

                val view = WebActivityController.activity!!.findViewById<BottomNavigationView>(ie.n56.festivals.cnb.android.R.id.navigation)
                view.setTranslationY(realval)
            }
            slide.setInterpolator(interopolator)
            slide.setDuration(250)
            slide.start()
        }

        /**
         * Runs only when activity is set and the panel is not already in, so a second call while
         * shown does nothing.
         */
        fun slideIn() {
            // Disable the spinners while the info view is shown
            if(activity != null && slidePosition == false) {
                val spinnerDate = activity!!.findViewById<Spinner>(R.id.spinner)
                val spinnerType = activity!!.findViewById<Spinner>(R.id.spinner1)

                spinnerDate.setEnabled(false)
                spinnerType.setEnabled(false)

                scrollOutBottomNav()

                // The panel starts offset by the width of the back button and slides to 0; only
                // Throwables of type Error are caught here, so exceptions still reach the caller.
                try {
                    // Animate the info view into place
                    var slide = ValueAnimator.ofFloat(activity!!.findViewById<Button>(R.id.activity_info_back).width.toFloat(), 0F)
                    slide.addUpdateListener {
                        // Get the value from the animator
                        val value = it.animatedValue
                        val realval = value as Float

                        activity!!.findViewById<LinearLayoutSlid>(R.id.informationItem).setTranslationX(realval.toFloat())
                    }
                    // Setting the animator with parameters
                    slide.setInterpolator(interopolator)
                    slide.setDuration(250)
                    // Start the animation
                    slide.start()

                    // Set straight after start(), so the flag is true while the animation is still
                    // running.
                    slidePosition = true
                } catch (e: Error) {
                    System.out.println(e)
                }
            }
        }

        /**
         * Restores everything slideIn changed: spinners enabled, bottom navigation back, panel
         * moved out by the back button's width.
         */
        fun slideOut() {
            System.out.println("------------------------ SLIDING")
            if(activity != null) {

                if (slidePosition) {
                    val spinnerDate = activity!!.findViewById<Spinner>(R.id.spinner)
                    val spinnerType = activity!!.findViewById<Spinner>(R.id.spinner1)
                    spinnerDate.setEnabled(true)
                    spinnerType.setEnabled(true)

                    scrollInBottomNav()

                    // Animate the info view back out to the side
                    var slide = ValueAnimator.ofFloat(0F, activity!!.findViewById<Button>(R.id.activity_info_back).width.toFloat())
                    slide.addUpdateListener {
                        // Get the value from the animator
                        val value = it.animatedValue
                        val realval = value as Float

                        activity!!.findViewById<LinearLayoutSlid>(R.id.informationItem).setTranslationX(realval.toFloat())
                    }
                    // Setting the animator with parameters
                    slide.setInterpolator(interopolator)
                    slide.setDuration(250)
                    // Start the animation
                    slide.start()

                    slidePosition = false

                }
            }
        }


        /**
         * Toggles the planner area; the label and arrow icon describe the action that the next tap
         * will take.
         */
        fun openPlannerMap() {
            var textButton = activity!!.findViewById<TextView>(R.id.planner_textButton)
            // Order matters here: slideUpRecycler sets slideDownPosition to false before
            // slideUpTextView checks it for false, and slideDownRecycler sets it to true before
            // slideDownTextView checks for true, so each pair moves together.
            if(slideDownPosition) {
                slideUpRecycler()
                slideUpTextView()
                textButton.setText(activity!!.getString(R.string.planner_map_open))
                textButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up, 0, 0, 0);
            } else {
                slideDownRecycler()
                slideDownTextView()
                textButton.setText(activity!!.getString(R.string.planner_map))
                textButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow, 0, 0, 0);
            }
        }

        /**
         * Runs only when the list is pushed down; it animates translationY back from the offset to
         * 0.
         */
        fun slideDownRecycler() {
            System.out.println("-- Sliding Down")
            if(activity != null) {

                if (slideDownPosition == false) {

                    // View to slide to
                    var list = activity!!.findViewById<RecyclerView>(R.id.plannerScroller)
                    // Offset = list height minus 2.5 times the text layout's height; for a 1000 px
                    // list and 40 px text that is 1000 - 100 = 900 px.
                    var textView = activity!!.findViewById<TextView>(R.id.planner_textButton)

                    // Interopolate to slide out the view
                    var slide = ValueAnimator.ofFloat((list.height.toDouble() - (textView.layout.height * 2.5)).toFloat(), 0F)
                    slide.addUpdateListener {

                        // Get the value from the animator
                        val value = slide.animatedValue
                        val realval = value as Float

                        list.setTranslationY(realval)
                    }
                    // Setting the animator with parameters
                    slide.setInterpolator(interopolator)
                    slide.setDuration(250)
                    // Start the animation
                    slide.start()

                    slideDownPosition = true

                }
            }
        }

        /**
         * Moves the text button from the same offset as the list back to 0, so both end aligned;
         * it needs slideDownPosition already true, which slideDownRecycler sets.
         */
        fun slideDownTextView() {
            System.out.println("Sliding Down text View")
            if (activity != null && slideDownPosition) {
                var textView = activity!!.findViewById<TextView>(R.id.planner_textButton)
                var list = activity!!.findViewById<RecyclerView>(R.id.plannerScroller)
                var listHeight = list.height
                System.out.println(listHeight.toString() + " " + textView.height + " List Height")

                // Interopolate to slide out the view
                var slide = ValueAnimator.ofFloat((list.height.toDouble() - (textView.layout.height * 2.5)).toFloat(), 0F)
                slide.addUpdateListener {

                    // Get the value from the animator
                    val value = slide.animatedValue
                    val realval = value as Float

                    textView.setTranslationY(realval)
                }
                // Setting the animator with parameters
                slide.setInterpolator(interopolator)
                slide.setDuration(250)
                // Start the animation
                slide.start()

                slideDownPosition = true
            }
        }

        /**
         * Runs only from the lowered state; it pushes the list down from 0 to the offset and marks
         * slideDownPosition false, so the following slideUpTextView passes its check.
         */
        fun slideUpRecycler() {
            if(activity != null) {

                if (slideDownPosition == true) {


                    // View to slide to
                    var list = activity!!.findViewById<RecyclerView>(R.id.plannerScroller)
                    var textView = activity!!.findViewById<TextView>(R.id.planner_textButton)
                    var dpI = Resources.getSystem().getDisplayMetrics().density
                    // Interopolate to slide out the view
                    var slide = ValueAnimator.ofFloat(0F, (list.height.toDouble() - (textView.layout.height * 2.5)).toFloat())
                    slide.addUpdateListener {

                        // Get the value from the animator
                        val value = it.animatedValue
                        val realval = value as Float

                        list.setTranslationY(realval)
                    }
                    // Setting the animator with parameters
                    slide.setInterpolator(interopolator)
                    slide.setDuration(250)
                    // Start the animation
                    slide.start()

                    slideDownPosition = false

                }
            }
        }

        /**
         * Moves the text button down by the same offset as the list; it needs slideDownPosition
         * already false, which slideUpRecycler sets.
         */
        fun slideUpTextView() {
            if(activity != null) {
                if (slideDownPosition == false) {
                    System.out.println("SLIDING TEXTVIEW SOME")

                    // View to slide to
                    var textView = activity!!.findViewById<TextView>(R.id.planner_textButton)
                    var list = activity!!.findViewById<RecyclerView>(R.id.plannerScroller)
                    var dpI = Resources.getSystem().getDisplayMetrics().density
                    // Interopolate to slide out the view
                    var slide = ValueAnimator.ofFloat(0F, (list.height.toDouble() - (textView.layout.height * 2.5)).toFloat())
                    slide.addUpdateListener {

                        // Get the value from the animator
                        val value = it.animatedValue
                        val realval = value as Float

                        textView.setTranslationY(realval)
                    }
                    // Setting the animator with parameters
                    slide.setInterpolator(interopolator)
                    slide.setDuration(250)
                    // Start the animation
                    slide.start()

                    slideDownPosition = false

                }
            }
        }

        /**
         * Hides the panel at once by setting its offset without an animation; unlike slideOut it
         * leaves the spinners and bottom navigation as they are.
         */
        fun flashOut() {
            if(slidePosition) {
                // View to slide to
                var info = activity!!.findViewById<LinearLayoutSlid>(R.id.informationItem)
                info.setTranslationX(activity!!.findViewById<Button>(R.id.activity_info_back).width.toFloat())

                slidePosition = false
            }
        }

        /**
         * Short confirmation toast shown after a successful add from the panel's planner button.
         */
        fun addedToPlanner() {
            val toast : Toast = Toast.makeText(activity!!,
                "Event added to planner", Toast.LENGTH_SHORT)
            toast.show()
        }


        /**
         * Fills the information panel from one event and replaces the click handlers on the
         * description, map button and planner button, so the panel reflects only the last event
         * passed in.
         */
        fun fillInformation(event : EventFeedData) {
            System.out.println(event)
            val organiser = activity!!.findViewById<TextView>(R.id.information_organiser)
            val name = activity!!.findViewById<TextView>(R.id.information_fullname)
            val time = activity!!.findViewById<TextView>(R.id.information_time)
            val address = activity!!.findViewById<TextView>(R.id.information_fulladdress)
            val description = activity!!.findViewById<TextView>(R.id.information_description)
            val mapButton = activity!!.findViewById<Button>(R.id.information_openmap)
            val plannerButton = activity!!.findViewById<Button>(R.id.information_addtoplanner)

            // Event times are in epoch seconds; 3600 becomes 3,600,000 ms for Date.
            val start = Date(event.startTime * 1000L)
            val end = Date(event.endTime * 1000L)

            // Both formats use the device's time zone; the time is formatted as hour, minute and
            // AM/PM marker before parseTime rewrites it.
            val timeFormat = SimpleDateFormat("hh:mma")
            val dateFormat = SimpleDateFormat("d MMM y")
            timeFormat.timeZone = TimeZone.getDefault()
            dateFormat.timeZone = TimeZone.getDefault()

            val startfinal = timeFormat.format(start).toString().parseTime()
            val endfinal = timeFormat.format(end).toString().parseTime()
            val date = dateFormat.format(start)


            // Drop-in events get a suffix after the organiser, for example "Organiser | drop-in".
            if(event.dropIn) {
                organiser.setText(event.organiser + " | " + "drop-in")
            } else {
                organiser.setText(event.organiser)
            }
            name.setText(event.fullName)
            time.setText(startfinal + " - " + endfinal + ", " + date)
            address.setText(event.fullAddress)


            MapManager.setPosition(event.latitude, event.longitude)

            // An empty long description falls back to the short one.
            if(event.longDescription == "") {
                description.setText(event.shortDescription)
            } else {
                description.setText(event.longDescription)
            }
            // Linkify turns web URLs into links with "http" as the default scheme; of the two link
            // colour calls below, the later one sets white, so white is the colour that shows.
            Linkify.addLinks(description, Patterns.WEB_URL, "http")
            description.setLinkTextColor(R.color.textColor)
            description.setLinksClickable(false)
            description.setLinkTextColor(Color.WHITE)
            val urlPattern : Pattern = Pattern.compile(
                "((http:\\/\\/|https:\\/\\/)?(www.)?(([a-zA-Z0-9-]){2,}\\.){1,4}([a-zA-Z]){2,6}(\\/([a-zA-Z-_\\/\\.0-9#:?=&;,]*)?)?)")
            // The first URL found is captured now, when the information is filled in. Tapping
            // anywhere in the description opens that one link; a description without one drops
            // the handler that an earlier event set.
            val matcher = urlPattern.matcher(description.text)
            if (matcher.find()) {
                System.out.println("String contains URL")
                description.onClick {
                    WebActivityController.openLink(matcher.group(0))
                }
            } else {
                description.setOnClickListener(null)
            }

            // Builds a geo URI from the coordinates, for example "geo:54.6,-5.9", and opens it in
            // a view intent.
            val geoUri = "geo:" + event.latitude + "," + event.longitude
            val gmmIntentUri = Uri.parse(geoUri)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Setting a package makes the intent go only to that app rather than to any app that
            // handles geo URIs.
            mapIntent.setPackage("com.google.android.apps.maps")

            mapButton.onClick {
                activity!!.startActivity(mapIntent)
            }

            // The add button is shown only when the event is not yet in the planner and has not
            // started; current is in seconds to match startTime.
            val inPlanner = activity!!.databaseManager!!.checkIfInPlanner(event.uid)
            System.out.println("------------ PLANNER RESULT " + inPlanner)
            val current = System.currentTimeMillis() / 1000

            if(inPlanner == false && current <= event.startTime) {
                plannerButton.setVisibility(View.VISIBLE)
                plannerButton.setAlpha(1F)
                // The start time is checked again at click time with a strict less-than, because
                // the panel may stay open past the start; a click at or after it only logs.
                plannerButton.onClick {
                    System.out.println("Clicked")
                    if(System.currentTimeMillis() / 1000 < event.startTime) {
                        activity!!.databaseManager!!.addToPlanner(event.uid)
                        // Clash detection runs after the insert, so the new event is part of the
                        // set that ClashManager checks.
                        if(checkIfClashOnAdd()) {
                            val toast : Toast = Toast.makeText(activity!!,
                                "Clash was detected", Toast.LENGTH_SHORT)
                            toast.show()
                        }

                        if(activity!!.databaseManager!!.getPlannerUsed() == false) {
                            activity!!.databaseManager!!.setPlannerUsed()
                        }
                        addedToPlanner()
                        // The button stays visible and clickable, only dimmed to half opacity,
                        // after the add.
                        plannerButton.setAlpha(.5F)
                    } else {
                        System.out.println("It's not " + System.currentTimeMillis() / 1000 + " " + event.startTime)
                    }

                }
            } else {
                plannerButton.setVisibility(View.GONE)
            }
        }

        /**
         * Flips the stored reminder flag for the event whichever way set points, then schedules or
         * deletes the notification under id; the same id must be used to cancel it later.
         */
        fun reminderToggle(uid : String, set : Boolean, delay : Long, title : String, content : String, id : Int) {
            activity!!.databaseManager!!.toggleReminder(uid)
            if(set) {
                System.out.println("IT's BEEN CLICKED")
                NotificationCreationManager.scheduleNotification(activity!!,delay,id,title,content)
            } else {
                NotificationCreationManager.deleteNotification(activity!!,id)
            }
        }

        /**
         * Reads the stored reminder flag for the event from the database manager.
         */
        fun checkReminder(uid : String) : Boolean {

            return activity!!.databaseManager!!.checkReminder(uid)
        }


        /**
         * With no activity set it only logs; otherwise any reminder is cleared first so its
         * notification is cancelled, then the event is removed and the planner feed is rebuilt.
         */
        fun removeFromPlanner(uid : String, id : Int) {
            if(activity == null) {
                System.out.println("ACTIVITY UNSET")
            } else {
                if(checkReminder(uid)) {
                    activity!!.databaseManager!!.toggleReminder(uid)
                    NotificationCreationManager.deleteNotification(activity!!,id)

                }
                activity!!.databaseManager!!.removeFromPlanner(uid)
                activity!!.reManager!!.populatePlannerFeed()
            }
        }

        /**
         * Opens an ACTION_VIEW intent for every link span in the text view, so a body with two
         * links starts two activities.
         */
        fun openLink(givenBody : TextView) {
            var spans = givenBody.getUrls()
            for (span in spans) {
                var url = span.getURL()
                // Linkify prepends a bare "http" to links without a scheme; links that have one
                // are opened as they are
                if(url.startsWith("http") && !url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url.removePrefix("http")
                }
                System.out.println(url)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity!!.startActivity(intent)
                System.out.println(url)
            }
        }

        /**
         * Fetches clashes from the shared database instance and, when ClashManager returns
         * non-null, reads the planner list and its adapter only for logging.
         */
        fun checkIfClash() {
            val db = DatabaseManager.getInstance(activity!!)
            val clashes = ClashManager.getClashes(db)
            if(clashes != null) {
                System.out.println("Clash")
                val listcount = activity!!.findViewById<RecyclerView>(R.id.plannerScroller).layoutManager!!.itemCount
                var list = activity!!.findViewById<RecyclerView>(R.id.plannerScroller)
                System.out.println("--------------- list nu  " + list.adapter)

            }
        }

        /**
         * A clash counts as present whenever ClashManager returns any non-null value.
         */
        fun checkIfClashOnAdd() : Boolean
        {
            val db = DatabaseManager.getInstance(activity!!)
            return ClashManager.getClashes(db) != null
        }
    }
}
