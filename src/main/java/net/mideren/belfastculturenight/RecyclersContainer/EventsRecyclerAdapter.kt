/*
 * Binds each event row. The placeholder row shows only its message. Any other row gets its title,
 * a short time range with the address, the short description, and a tap that opens the information
 * panel for that event.
 */
package net.mideren.belfastculturenight.RecyclersContainer

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import net.mideren.belfastculturenight.Controllers.InfoActivityController
import net.mideren.belfastculturenight.R
import net.mideren.belfastculturenight.dataClasses.EventFeedData

import org.jetbrains.anko.sdk25.coroutines.onClick

class EventsRecyclerAdapter(private val informationPiece: List<EventFeedData>) : RecyclerView.Adapter<EventsRecyclerAdapter.ItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
            ItemHolder(parent.inflate(R.layout.event_item, false))

    override fun getItemCount() = informationPiece.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bindInfo(informationPiece[position])
    }

    class ItemHolder(v: View) : RecyclerView.ViewHolder(v) {
        private var view: View = v

        fun bindInfo(addedInfo: EventFeedData) {
            // The placeholder row shows only its short name, the loading message
            if (addedInfo.fullName == "Empty Events 17") {
                val emptyEvents: TextView = view.findViewById(R.id.emptyEvents)
                emptyEvents.text = addedInfo.shortName
                emptyEvents.visibility = View.VISIBLE
            } else {
                // Twelve-hour clock in the device's time zone; parseTime then turns "07:00 PM"
                // into "7:00pm", giving row text such as "7:00pm - 8:00pm, " followed by the
                // address.
                val format = SimpleDateFormat("hh:mm a")
                format.timeZone = TimeZone.getDefault()
                // Times are stored in seconds. Multiplying by the Long 1000L keeps the
                // milliseconds from overflowing Int, which would happen for any value above
                // 2147483 seconds.
                val start = format.format(Date(addedInfo.startTime * 1000L)).parseTime()
                val end = format.format(Date(addedInfo.endTime * 1000L)).parseTime()

                view.findViewById<TextView>(R.id.event_title).text = addedInfo.fullName
                view.findViewById<TextView>(R.id.event_dateTimeAddress).text = start + " - " + end + ", " + addedInfo.shortAddress
                view.findViewById<TextView>(R.id.event_body).text = addedInfo.shortDescription

                // Tapping the row slides in the info panel and fills it with this event
                view.onClick {
                    InfoActivityController.slideIn()
                    InfoActivityController.fillInformation(addedInfo)
                }
            }
        }
    }
}
