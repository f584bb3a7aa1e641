/*
 * Shows a list of goodies feed entries in a RecyclerView, with each row showing a thumbnail and a
 * text that opens a link or a media attachment when tapped. The adapter only passes each list
 * entry by position to ItemHolder.bindInfo, which does all the work. Thumbnails are read from
 * files in MainActivity.pathTo when present; otherwise a placeholder is shown and
 * ImageNetworkManager fetches the image into the view. Taps on the text go to
 * WebActivityController or MediaActivityController, or to MediaNetworkManager when the attachment
 * file is not yet on disk.
 */
package net.mideren.belfastculturenight.RecyclersContainer

import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import java.io.File
import java.util.regex.Pattern

import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.sdk25.coroutines.onClick

import net.mideren.belfastculturenight.R
import net.mideren.belfastculturenight.Controllers.MediaActivityController
import net.mideren.belfastculturenight.Controllers.WebActivityController
import net.mideren.belfastculturenight.MainActivity
import net.mideren.belfastculturenight.Managers.ImageNetworkManager
import net.mideren.belfastculturenight.Managers.MediaNetworkManager
import net.mideren.belfastculturenight.dataClasses.GoodiesFeedData

/**
 * The list is used as given, so item count and positions stay in step with it only while the
 * caller does not change it.
 */
class GoodiesRecyclerAdapter(private val informationPiece: List<GoodiesFeedData>) : RecyclerView.Adapter<GoodiesRecyclerAdapter.ItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
            ItemHolder(parent!!.inflate(R.layout.goodies_item, false))


    override fun getItemCount(): Int = informationPiece.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bindInfo(informationPiece[position])
    }


    /**
     * Caches the row view and fills it again on every bind, since RecyclerView reuses holders for
     * different positions.
     */
    class ItemHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v
        private var photo: String? = null


        override fun onClick(v: View) {
            val context = itemView.context
            val showPhotoIntent = Intent(context, MainActivity::class.java)
            showPhotoIntent.putExtra(PHOTO_KEY, photo)
            context.startActivity(showPhotoIntent)
        }

        companion object {
            private val PHOTO_KEY ="PHOTO"
        }

        fun bindInfo(addedInfo: GoodiesFeedData) {

            photo = photo

            // An entry whose body text is exactly this sentinel only makes the emptyGoodies view
            // visible; its image, text and click handling are not set.
            if(addedInfo.bodyText  == "Empty Goodies 17") {
                val empty = view.findViewById<TextView>(R.id.emptyGoodies)
                empty.visibility = View.VISIBLE
            }
            else {

            // The cached thumbnail name is the entry's image value plus ".jpg" under
            // MainActivity.pathTo, for example image "abc" gives pathTo/abc.jpg.
            val file = File(MainActivity.pathTo + "/" + addedInfo.image + ".jpg")

            if (file.exists()) {

                println("IMAGE DOES EXIST")
                var bitmap = BitmapFactory.decodeFile(file.absolutePath)
                view.findViewById<ImageView>(R.id.thumbImage).imageBitmap = bitmap

            } else {

                println("IMAGE DOES NOT EXIST")
                // The placeholder is set before the download starts, so the row does not show an
                // old bitmap from a reused holder while it waits.
                view.findViewById<ImageView>(R.id.thumbImage).imageResource = R.drawable.headersmallx3
                ImageNetworkManager.getMedia(addedInfo.image, view.findViewById<ImageView>(R.id.thumbImage))
            }

            view.findViewById<TextView>(R.id.goodies_text).text = addedInfo.bodyText

            // Web URLs found in the text become clickable spans, with "http" added to matches that
            // have no scheme.
            Linkify.addLinks(view.findViewById<TextView>(R.id.goodies_text), Patterns.WEB_URL, "http")
            var mLinkMovementMethod = LinkMovementMethod.getInstance()
            view.findViewById<TextView>(R.id.goodies_text).movementMethod = mLinkMovementMethod
            view.findViewById<TextView>(R.id.goodies_text).linkTextColor = ContextCompat.getColor(view.context, R.color.textColor)
            val p = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$")

            if (p.matcher(view.findViewById<TextView>(R.id.goodies_text).text).find()) {
                view.findViewById<TextView>(R.id.goodies_text).onClick {
                    WebActivityController.openLink(view.findViewById<TextView>(R.id.goodies_text).text.toString())
                }
            }
            else {
                val whatType: String
                val whatFileType: String
                    // Types 0, 1 and 2 map to image/.jpg, music/.mp3 and video/.mp4; any other
                    // value falls back to image/.jpg.
                    when (addedInfo.type) {
                        0 -> {
                            whatType = "image"
                            whatFileType = ".jpg"
                        }
                        1 -> {
                            whatType = "music"
                            whatFileType = ".mp3"
                        }
                        2 -> {
                            whatType = "video"
                            whatFileType = ".mp4"
                        }
                        else -> {
                            whatType = "image"
                            whatFileType = ".jpg"
                        }
                }
                view.findViewById<TextView>(R.id.goodies_text).onClick {
                    // The tap is ignored while either controller's slidePosition is true.
                    if (!WebActivityController.slidePosition && !MediaActivityController.slidePosition) {
                        // The type word and extension are added straight to the attachment base
                        // name, for example "abc" with type 1 becomes "abcmusic.mp3".
                        val attachment = addedInfo.attachment + whatType + whatFileType
                        if (File(MainActivity.pathTo, attachment).exists()) {
                            println("Media Files Does Exist")
                            if (whatType == "video"){
                                MediaActivityController.openMedia(attachment)
                            } else {
                                WebActivityController.openFile(attachment, whatType)
                            }
                        } else {
                            // If the file is missing, the download is given the base attachment
                            // name and type, not the full file name.
                            MediaNetworkManager.whichType(addedInfo.attachment, whatType)
                        }
                    }
                }
            }
            }
        }


    }
}
