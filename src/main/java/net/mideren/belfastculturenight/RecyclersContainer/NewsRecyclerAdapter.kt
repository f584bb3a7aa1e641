/*
 * Binds a list of news records to RecyclerView rows. onCreateViewHolder inflates a news_item row,
 * and onBindViewHolder hands the record at that position to ItemHolder.bindInfo, which fills the
 * text views and makes the body tappable when it holds a URL. Tapping such a body passes the first
 * URL found to WebActivityController.openLink. Holders are reused, so each bind of a normal record
 * either sets or clears the body's click handler.
 */
package net.mideren.belfastculturenight.RecyclersContainer

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.util.Linkify
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.regex.Pattern

import net.mideren.belfastculturenight.Controllers.WebActivityController
import net.mideren.belfastculturenight.MainActivity
import net.mideren.belfastculturenight.R
import net.mideren.belfastculturenight.dataClasses.NewsFeedData

import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.sdk25.coroutines.onClick

class NewsRecyclerAdapter(private val informationPiece: List<NewsFeedData>?) : RecyclerView.Adapter<NewsRecyclerAdapter.ItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsRecyclerAdapter.ItemHolder {
        val inflatedView = parent!!.inflate(R.layout.news_item, false)
        return ItemHolder(inflatedView)
    }
    /**
     * The list is nullable, but the !! here and in onBindViewHolder throws NullPointerException
     * when it is null; an empty list yields zero rows.
     */
    override fun getItemCount(): Int {
        return informationPiece!!.size
    }
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val itemFeed = informationPiece!![position]
        holder.bindInfo(itemFeed)
    }
    class ItemHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v
        private var photo: String? = null
        companion object {
            private val PHOTO_KEY = "PHOTO"
        }
        /**
         * Starts MainActivity with the stored photo value under the PHOTO extra key.
         */
        override fun onClick(v: View) {
            val context = itemView.context
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(PHOTO_KEY, photo)
            context.startActivity(intent)
        }
        fun bindInfo(addedInfo: NewsFeedData) {
            photo = photo
            // A record titled "Empty News 17" only reveals the emptyNews label, and none of the
            // other fields are written for it.
            if(addedInfo.title == "Empty News 17"){
                view.findViewById<TextView>(R.id.emptyNews).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.uid).text = addedInfo.uid
                view.findViewById<TextView>(R.id.localVersion).text = addedInfo.localVersion.toString()
                view.findViewById<TextView>(R.id.globalVersion).text = addedInfo.globalVersion.toString()
                view.findViewById<TextView>(R.id.title).text = addedInfo.title
                view.findViewById<TextView>(R.id.body).text = addedInfo.content

                //CHECKS FOR URLS IN BODY AND IF YES CONVERTS TO CLICKABLE LINK
                Linkify.addLinks(view.findViewById<TextView>(R.id.body), Patterns.WEB_URL, "http")
                view.findViewById<TextView>(R.id.body).linkTextColor = R.color.textColor
                view.findViewById<TextView>(R.id.body).linksClickable = false;
                // Runs after the linkTextColor assignment above, so the link text ends up white.
                view.findViewById<TextView>(R.id.body).setLinkTextColor(Color.WHITE);
                val pattern= Pattern.compile("((http:\\/\\/|https:\\/\\/)?(www.)?(([a-zA-Z0-9-]){2,}\\.){1,4}([a-zA-Z]){2,6}(\\/([a-zA-Z-_\\/\\.0-9#:?=&;,]*)?)?)")
                val matcher = pattern.matcher(view.findViewById<TextView>(R.id.body).text)
                if(matcher.find()){ println("String contains URL")
                    // The handler is set only when a URL is found; a body without one drops the
                    // handler that a recycled row kept from an earlier item.
                    view.findViewById<TextView>(R.id.body).onClick { // CALLS WEB VIEW FOR HYPER LINK PERVIEW
                        view.findViewById<TextView>(R.id.body).text
                        // The matcher was captured at bind time after find() succeeded, so
                        // group(0) returns that first URL whenever the body is tapped.
                        val firstLink = matcher.group(0);
                        WebActivityController.openLink(firstLink);
                    }
                } else {
                    view.findViewById<TextView>(R.id.body).setOnClickListener(null)
                }
            }
        }

    }
}
