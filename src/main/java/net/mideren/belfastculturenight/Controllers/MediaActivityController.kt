/*
 * Runs a media panel that slides sideways over the main activity and plays a local video, while
 * moving the bottom navigation bar down out of view and back. All state sits in the companion
 * object: the activity reference, one shared interpolator, the slidePosition flag and a
 * MediaController, which must be assigned before openMedia or quitMedia runs. openMedia slides the
 * panel in, then wires the share and back buttons and starts the video from a file under
 * MainActivity.pathTo. The back button calls quitMedia, which pauses playback and slides the panel
 * out. flashOut instead moves a panel off-screen at once and stops playback.
 */
package net.mideren.belfastculturenight.Controllers

import android.animation.ValueAnimator
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.FileProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView

import java.io.File

import ie.n56.festivals.cnb.android.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import net.mideren.belfastculturenight.LinearLayoutSlid
import net.mideren.belfastculturenight.MainActivity

import org.jetbrains.anko.sdk25.coroutines.onClick

class MediaActivityController {

    companion object {

        /**
         * Must be set before these methods are used: slideIn and slideOut check it for null, but
         * flashOut, quitMedia, openMedia and the bottom-bar animations dereference it with !!.
         */
        var activity: MainActivity? = null
        /**
         * One ease-in-ease-out interpolator is shared by every animator in this object.
         */
        val interopolator = AccelerateDecelerateInterpolator()
        /**
         * True while the panel is shown. slideIn acts only when it is false, and slideOut and
         * flashOut act only when it is true, so repeated calls do not replay an animation.
         */
        var slidePosition: Boolean = false
        /**
         * openMedia and quitMedia both dereference this with !!, so it must be assigned first.
         */
        var mediaCon: MediaController? = null

        // scroll in bottom nav bar - ( the animation to show the bottom navigation )

        private fun scrollInBottomNav() {
            // The bar's height is read once, when the animator is built. For a height of 150 px,
            // translationY runs from 150 to 0 over 250 ms, which brings the bar back to its
            // resting place.
            val valueAnimator = ValueAnimator.ofFloat(activity!!.findViewById<BottomNavigationView>(R.id.navigation).height.toFloat(), 0f)
            valueAnimator!!.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                activity!!.findViewById<BottomNavigationView>(R.id.navigation).translationY = value
            }
            valueAnimator.interpolator = interopolator
            valueAnimator.duration = 250
            valueAnimator.start()
        }

        // scrolling out - ( the animation to hide the bottom nav )

        private fun scrollOutBottomNav() {
            // This is the reverse of scrollInBottomNav: translationY runs from 0 to the bar's
            // height, which pushes the bar below its resting place.
            val valueAnimator = ValueAnimator.ofFloat(0f, activity!!.findViewById<BottomNavigationView>(R.id.navigation).height.toFloat())
            valueAnimator!!.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                activity!!.findViewById<BottomNavigationView>(R.id.navigation).translationY = value
            }
            valueAnimator.interpolator = interopolator
            valueAnimator.duration = 250
            valueAnimator.start()
        }

        // Animation for the slide in - (show mediaplayer)

        private fun slideIn() {

            var direction: Float = 0f

            when(slidePosition) {
                false -> {
                    if(activity != null) {
                        scrollOutBottomNav()
                        // The item starts offset by the banner's width and animates to direction,
                        // which is 0. For a banner 1080 px wide, translationX runs from 1080 to 0.
                        val valueAnimator = ValueAnimator.ofFloat(activity!!.findViewById<FrameLayout>(net.mideren.belfastculturenight.R.id.media_banner).width.toFloat(), direction)
                        valueAnimator!!.addUpdateListener { animation ->
                            val value = animation.animatedValue as Float
                            activity!!.findViewById<LinearLayoutSlid>(net.mideren.belfastculturenight.R.id.mediaItem).translationX = value
                        }
                        valueAnimator.interpolator = interopolator
                        valueAnimator.duration = 250
                        valueAnimator.start()
                        // The flag is set when the animation starts, not when it ends, so a
                        // slideOut called during the slide still runs.
                        slidePosition = true
                    }
                }
                else -> {}
            }
        }

        // Slide out the media player

        fun slideOut() {

            println("------------------------ SLIDING")

            when(slidePosition) {
                true -> {

                    if(activity != null) {

                        println("THE FUCKERS SLIDIGN ")

                        // The bottom bar is brought back only when
                        // InfoActivityController.slidePosition is not true.
                        if (InfoActivityController.slidePosition != true) {
                            scrollInBottomNav()
                        }

                        // This mirrors slideIn: translationX runs from 0 out to the banner's
                        // width.
                        var direction: Float = activity!!.findViewById<FrameLayout>(net.mideren.belfastculturenight.R.id.media_banner).width.toFloat()

                        val valueAnimator = ValueAnimator.ofFloat(0f, direction)
                        valueAnimator!!.addUpdateListener { animation ->
                            val value = animation.animatedValue as Float
                            InfoActivityController.activity!!.findViewById<LinearLayoutSlid>(net.mideren.belfastculturenight.R.id.mediaItem).translationX = value
                        }

                        valueAnimator.interpolator = interopolator
                        valueAnimator.duration = 250
                        valueAnimator.start()

                        slidePosition = false

                    }

                }
                else -> {}
            }

        }

        // move the media player out instantly and stop playback

        fun flashOut() {

            when(slidePosition) {
                true -> {
                    println("<!________ MOVING WEB VIEW")
                    // translationX is set straight to the banner's width, with no animator, so the
                    // panel leaves the screen at once.
                    activity!!.findViewById<LinearLayoutSlid>(net.mideren.belfastculturenight.R.id.linear_media).translationX = activity!!.findViewById<FrameLayout>(net.mideren.belfastculturenight.R.id.media_banner).width.toFloat()
                    scrollInBottomNav()
                    slidePosition = false

                    // Playback is stopped here, whereas quitMedia only pauses it.
                    activity!!.findViewById<VideoView>(net.mideren.belfastculturenight.R.id.media_video_player).stopPlayback()

                }
                else -> {}
            }

        }

        /**
         * Runs from the back button: it pauses the video, hides the controls, then slides the
         * panel out.
         */
        fun quitMedia() {
            activity!!.findViewById<VideoView>(net.mideren.belfastculturenight.R.id.media_video_player).pause()
            mediaCon!!.hide()
            slideOut()
        }

        /**
         * url is a file name relative to MainActivity.pathTo, and the share and play paths are
         * both built from it.
         */
        fun openMedia(url: String) {
            // slideIn runs at once on the caller's thread, while the coroutine body is dispatched
            // to the main thread to run afterwards.
            slideIn()
            GlobalScope.async(Dispatchers.Main) {
                val videoBox = activity!!.findViewById<VideoView>(net.mideren.belfastculturenight.R.id.media_video_player)
                val urlLabel = activity!!.findViewById<TextView>(net.mideren.belfastculturenight.R.id.media_urltext)
                val backButton = activity!!.findViewById<ImageButton>(net.mideren.belfastculturenight.R.id.media_backbutton)
                val shareButton = activity!!.findViewById<ImageButton>(net.mideren.belfastculturenight.R.id.media_sharebutton)

                urlLabel.text = "Goodies"

                // Each call to openMedia assigns new listeners, which replace the earlier ones, so
                // the buttons act on the current url.
                shareButton.onClick {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    val targetFile = File(MainActivity.pathTo, url)
                    // Sharing goes ahead only when the file exists; otherwise the tap just logs
                    // the path.
                    if (targetFile.exists()) {
                        shareIntent.type = "video/mp4"
                        // FileProvider turns the file into a content URI, and the read-permission
                        // flag lets the receiving app open it.
                        val uri = FileProvider.getUriForFile(
                                WebActivityController.activity!!,
                                "net.exampledev.belfastculturenight.GenericFileProvider", File(MainActivity.pathTo, url))
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...")
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...")
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        println("SHARING HTIS FILE " + MainActivity.pathTo + "/" + url)
                        println("TRYING TO SHARE")
                        WebActivityController.activity!!.startActivity(Intent.createChooser(shareIntent, "Share File"))
                    } else {
                        println("$targetFile TRYING TO AHARE")
                    }
                }

                backButton.onClick {
                    quitMedia()
                }

                videoBox.setVideoPath("file://" + MainActivity.pathTo + "/" + url)

                /* media controller setup */

                mediaCon!!.isActivated = false
                // The shared controller is attached before start, so its playback controls work
                // with this video.
                videoBox.setMediaController(mediaCon)
                videoBox.start()

            }
        }

    }

}
