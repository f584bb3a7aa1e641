/*
 * Fills a RecyclerView of planner rows from a nullable list of EventFeedData, inflating
 * planner_item for each holder and passing each position's event to ItemHolder.bindInfo. If the
 * event's name equals a fixed placeholder name, bindInfo shows the empty-planner message and hides
 * the row's controls; otherwise it writes the event's times, address, title, ids and description
 * into the row. Row taps, reminder taps and remove taps go to InfoActivityController, which is
 * also asked whether a reminder already exists so the button starts in the matching state. The
 * reminder button's label text serves as its on/off state between taps.
 */
package net.mideren.belfastculturenight.RecyclersContainer

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import net.mideren.belfastculturenight.Controllers.InfoActivityController
import net.mideren.belfastculturenight.MainActivity
import net.mideren.belfastculturenight.R
import net.mideren.belfastculturenight.dataClasses.EventFeedData

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

/**
 * The list is read with !!, so a null list throws on the first count or bind; an empty list simply
 * shows no rows.
 */
class PlannerRecyclerAdapter(private val informationPiece: List<EventFeedData>?) : RecyclerView.Adapter<PlannerRecyclerAdapter.ItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflateView = parent!!.inflate(R.layout.planner_item, false)
        return ItemHolder(inflateView)
    }

    override fun getItemCount() = informationPiece!!.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val itemInfo = informationPiece!![position]
        holder.bindInfo(itemInfo)
    }

    /**
     * Keeps the inflated row and looks up its children by id on every bind, so each bind rewrites
     * the views for the event now at that position.
     */
    class ItemHolder (v : View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view : View = v
        private var photo: String? = null

        companion object {
            private val PHOTO_KEY = "PHOTO"
        }

        /**
         * Starts MainActivity with the held photo string stored under PHOTO_KEY.
         */
        override fun onClick(v: View) {
            val context = itemView.context
            val showEventIntent = Intent(context, MainActivity::class.java)
            showEventIntent.putExtra(PHOTO_KEY, photo)
            context.startActivity(showEventIntent)
        }

        @SuppressLint("ResourceAsColor")
        fun bindInfo (addedInfo : EventFeedData) {
            photo = photo
            // For the placeholder entry, only the empty-planner text is shown, and the reminder,
            // remove and info controls are hidden.
            if (addedInfo.fullName == "Empty Event 17"){
                val emptyPlanner : TextView = view.findViewById(R.id.emptyPlanner)
                emptyPlanner.visibility = View.VISIBLE
                val reminderButton : Button = view.findViewById(R.id.planner_reminder)
                reminderButton.visibility = View.GONE
                val removeButton : Button = view.findViewById(R.id.planner_remove)
                removeButton.visibility = View.GONE
                val info : ImageView = view.findViewById(R.id.planner_info)
                info.visibility = View.GONE

            } else {

                val startTime = addedInfo.startTime
                // startTime and endTime are multiplied by 1000L because Date takes milliseconds,
                // e.g. 1,600,000,000 becomes 1,600,000,000,000.
                val startTimeTZ = Date(startTime * 1000L)

                val endTime = addedInfo.endTime
                val endTimeTZ = Date(endTime * 1000L)

                // "hh:mm a" gives a 12-hour time with an AM/PM marker in the device's default time
                // zone, such as "07:30 PM"; both strings go through parseTime before being joined
                // with " - " and the short address.
                var format = SimpleDateFormat("hh:mm a")
                format.timeZone = TimeZone.getDefault()
                val start = format.format(startTimeTZ)
                val end = format.format(endTimeTZ)

                val dateTimeAddress = start.toString().parseTime() + " - " + end.toString().parseTime() + ", " + addedInfo.shortAddress

                // A title starting with "*" is drawn in a highlight colour; the other branch
                // sets the plain colour back, for a recycled row.
                if (addedInfo.fullName.startsWith("*")) {
                    val title : TextView = view.findViewById(R.id.planner_title)
                    title.textColor = Color.parseColor("#e7df63")
                } else {
                    println("DOESNT BEGNI WITH *")
                    view.findViewById<TextView>(R.id.planner_title).textColor = Color.parseColor("#ffffff")
                }


                view.findViewById<TextView>(R.id.planner_uid).text = addedInfo.uid
                view.findViewById<TextView>(R.id.planner_localVersion).text = addedInfo.localVersion.toString()
                view.findViewById<TextView>(R.id.planner_globalVersion).text = addedInfo.globalVersion.toString()
                view.findViewById<TextView>(R.id.planner_dateTimeAddress).text = dateTimeAddress
                view.findViewById<TextView>(R.id.planner_title).text = addedInfo.fullName
                view.findViewById<TextView>(R.id.planner_body).text = addedInfo.shortDescription

                // Tapping the row calls slideIn first and then fillInformation with this row's
                // event.
                view.onClick {
                    InfoActivityController.slideIn()
                    InfoActivityController.fillInformation(addedInfo)
                }


                // The stored reminder state for this uid picks the initial look: on gets the
                // coloured border and orange text, off gets the plain border and white text.
                if (InfoActivityController.checkReminder(addedInfo.uid)) {
                    view.findViewById<Button>(R.id.planner_reminder).text = "Reminder On"
                            view.findViewById<Button>(R.id.planner_reminder).setBackgroundResource(R.drawable.border_for_button_colored)
                             view.findViewById<Button>(R.id.planner_reminder).textColor = Color.parseColor("#E87739")
                } else {
                    view.findViewById<Button>(R.id.planner_reminder).text = "Reminder Off"
                    view.findViewById<Button>(R.id.planner_reminder).setBackgroundResource(R.drawable.border_for_button)
                     view.findViewById<Button>(R.id.planner_reminder).textColor = Color.parseColor("#ffffff")
                }

                // The handler decides its direction by comparing the label, so the texts "Reminder
                // Off" and "Reminder On" set here and above must stay identical.
                view.findViewById<Button>(R.id.planner_reminder).onClick {
                    if (view.findViewById<Button>(R.id.planner_reminder).text == "Reminder Off"){
                        view.findViewById<Button>(R.id.planner_reminder).text = "Reminder On"
                        println("RAW REMINDER BUTTON")
                        // Delay until 15 minutes before the start, in milliseconds from now
                        val rn = System.currentTimeMillis()
                        // 900 seconds is 15 minutes. For an event starting 3600 s from now, ts is
                        // 2700 s from now and difference is about 2,700,000 ms; if the start is
                        // less than 15 minutes away, the difference is negative and is passed on
                        // unchanged.
                        val ts = addedInfo.startTime - 900
                        val tsl = ts*1000L
                        val difference = tsl - rn
                        InfoActivityController.reminderToggle(addedInfo.uid, true, difference, addedInfo.shortName, "It's starting in 15 minutes.", addedInfo.id)
                        view.findViewById<Button>(R.id.planner_reminder).setBackgroundResource(R.drawable.border_for_button_colored)
                        view.findViewById<Button>(R.id.planner_reminder).textColor = Color.parseColor("#E87739")
                    } else {
                        view.findViewById<Button>(R.id.planner_reminder).text = "Reminder Off"
                        // Switching off passes the false flag with a delay of 0 and empty title
                        // and message, along with the uid and id.
                        InfoActivityController.reminderToggle(addedInfo.uid, false, 0L, "", "", addedInfo.id)
                        view.findViewById<Button>(R.id.planner_reminder).setBackgroundResource(R.drawable.border_for_button)
                        view.findViewById<Button>(R.id.planner_reminder).textColor = Color.parseColor("#ffffff")
                    }
                }

                view.findViewById<Button>(R.id.planner_remove).onClick {
                    // Only the controller is called here; the adapter's own list and row count are
                    // not changed by this handler.
                    InfoActivityController.removeFromPlanner(addedInfo.uid, addedInfo.id)
                }
            }
        }
    }
}
