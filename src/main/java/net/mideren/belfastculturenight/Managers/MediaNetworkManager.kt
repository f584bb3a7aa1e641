/*
 * Downloads a media attachment from the server into the app's local folder and then opens it.
 * whichType picks the image, music or video path. Each path shows a progress bar, has Fuel write
 * the response to a file named from the attachment id and type, and in the response callback hides
 * the bar and either opens the file or deletes it. All state is shared in the companion object,
 * and activity must be set before any download starts because the loading-bar helpers dereference
 * it with !!.
 */
package net.mideren.belfastculturenight.Managers

import android.app.Activity
import android.content.Context
import android.support.v4.content.FileProvider
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.github.kittinunf.fuel.Fuel
import net.mideren.belfastculturenight.Controllers.MediaActivityController
import net.mideren.belfastculturenight.Controllers.WebActivityController
import net.mideren.belfastculturenight.MainActivity
import net.mideren.belfastculturenight.R
import java.io.File

class MediaNetworkManager : FileProvider(){
    companion object {

        /**
         * The getter reads ApiSetting.url on every access, so a change there applies to the next
         * request.
         */
        val url: String get() = ApiSetting.url
        val whereTo: String = "media.php"
        var ctx: Context? = null
        /**
         * Must be set before any download, to an activity whose layout holds goodies_progress and
         * goodies_linear_layout; a null value throws in the loading-bar helpers.
         */
        var activity: Activity? = null
        val pref: String = "cnb"

        /**
         * Any other type, including an empty string or a different casing such as "Video", falls
         * through to the image path.
         */
        fun whichType(attachment: String, type: String) {
            when (type) {
                "video" -> getVideoMedia(attachment)
                "music" -> getMusicMedia(attachment)
                else -> getImageMedia(attachment)
            }
        }

        /**
         * Making the layout non-clickable while the bar shows keeps taps from starting a second
         * download; closeLoadingBar undoes both changes.
         */
        fun openLoadingBar() {
            activity!!.findViewById<ProgressBar>(R.id.goodies_progress).visibility = LinearLayout.VISIBLE
            activity!!.findViewById<LinearLayout>(R.id.goodies_linear_layout).isClickable = false
        }

        fun closeLoadingBar() {
            activity!!.findViewById<ProgressBar>(R.id.goodies_progress).visibility = LinearLayout.GONE
            activity!!.findViewById<LinearLayout>(R.id.goodies_linear_layout).isClickable = true
        }

        fun getImageMedia(attachment: String) {
            println("Getting Image Media --------------------------------------------------------")
            // Appending the type keeps the kinds of one attachment apart: attachment "42" is saved
            // as 42image.jpg under MainActivity.pathTo.
            val splitAttachment: String = attachment + "image"
            openLoadingBar()
            // The destination lambda ignores its arguments and always returns the same path for a
            // given attachment. The progress lambda is empty, so only the bar signals activity.
            Fuel.download(url + whereTo, listOf("uid" to attachment, "type" to "image", "n56" to "yes", "pref" to pref))
                    .destination { response, url ->
                        File(MainActivity.pathTo, "$splitAttachment.jpg")
                    }
                    .progress { readBytes, totalBytes ->
                    }
                    .response { req, res, result ->
                        closeLoadingBar()
                        // The bar is closed whatever the result; the file is opened only after a
                        // successful download, and a failed one leaves no file behind, so the next
                        // tap downloads it again.
                        result.fold({ WebActivityController.openFile(splitAttachment + ".jpg", "image") },
                                { File(MainActivity.pathTo, "$splitAttachment.jpg").delete() })
                    }
        }

        /**
         * Follows getImageMedia with type "music" and a .mp3 file, so "42" becomes 42music.mp3.
         */
        fun getMusicMedia(attachment: String) {
            println("Getting Image Media --------------------------------------------------------")
            val splitAttachment: String = attachment + "music"
            openLoadingBar()
            Fuel.download(url + whereTo, listOf("uid" to attachment, "type" to "music", "n56" to "yes", "pref" to pref))
                    .destination { response, url ->
                        File(MainActivity.pathTo, "$splitAttachment.mp3")
                    }
                    .progress { readBytes, totalBytes ->
                    }
                    .response { req, res, result ->
                        closeLoadingBar()
                        result.fold({ WebActivityController.openFile(splitAttachment + ".mp3", "music") },
                                { File(MainActivity.pathTo, "$splitAttachment.mp3").delete() })
                    }
        }

        /**
         * Differs from the other two paths only on success, which goes to
         * MediaActivityController.openMedia with just the file name and no type.
         */
        fun getVideoMedia(attachment: String) {
            println("Getting Image Media --------------------------------------------------------")
            val splitAttachment: String = attachment + "video"
            openLoadingBar()
            Fuel.download(url + whereTo, listOf("uid" to attachment, "type" to "video", "n56" to "yes", "pref" to pref))
                    .destination { response, url ->
                        File(MainActivity.pathTo, "$splitAttachment.mp4")
                    }
                    .progress { readBytes, totalBytes ->
                    }
                    .response { req, res, result ->
                        closeLoadingBar()
                        result.fold({ MediaActivityController.openMedia(splitAttachment + ".mp4") },
                                { File(MainActivity.pathTo, "$splitAttachment.mp4").delete() })
                    }
        }
    }
}
