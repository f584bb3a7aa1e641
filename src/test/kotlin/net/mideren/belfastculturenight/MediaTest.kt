/*
 * Robolectric tests that tap goodies in the goodies tab and follow what each tap opens. Image and
 * music goodies are downloaded into MainActivity.pathTo and shown in the web panel; a video goodie
 * plays in the media panel, and a link goodie loads its address in the web panel. The tests also
 * cover sharing a downloaded file through a chooser and reopening it from the saved copy. The last
 * test covers the web panel's URL bar, its browser button, and closing it by swipe or back. The
 * static slidePosition flags on WebActivityController and MediaActivityController are true while a
 * panel is open, so the tests wait on them and assert them.
 */
package net.mideren.belfastculturenight

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import net.mideren.belfastculturenight.Controllers.MediaActivityController
import net.mideren.belfastculturenight.Controllers.WebActivityController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class MediaTest : AppTest() {

    /**
     * Switches to the goodies tab and returns the goodies_text view inside the row that shows the
     * given text, not the whole row. Clicks therefore go to that text view.
     */
    private fun goodie(activity: MainActivity, text: String): View {
        showTab(activity, R.id.navigation_goodies)
        return rowWith(activity, R.id.goodiesScroller, R.id.goodies_text, text).findViewById(R.id.goodies_text)
    }

    /**
     * Counts the media.php requests of one type and skips uids that end in "-thumb", so only full
     * downloads are counted. The uid is read only after the endpoint and type match, and a
     * matching request with no uid fails the test.
     */
    private fun mediaRequests(type: String) = server.requests.count { it.first == "media.php" && it.second["type"] == type && !it.second["uid"]!!.endsWith("-thumb") }

    /**
     * Takes the next activity the app started and checks that it is a chooser wrapping an
     * ACTION_SEND intent. It returns that intent's MIME type and its EXTRA_STREAM uri. Because the
     * started activity is consumed, a later null from nextStartedActivity means nothing new was
     * started.
     */
    private fun sharedStream(activity: MainActivity): Pair<String?, Uri?> {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.type to send.getParcelableExtra(Intent.EXTRA_STREAM)
    }

    @Test
    fun anImageGoodieIsDownloadedUnderTheProgressBarOpenedAndSharedAndThenOpenedFromTheCache() {
        val activity = startSynced()
        val webpage = shadowOf(activity.findViewById<WebView>(R.id.webpage))
        val progress = activity.findViewById<ProgressBar>(R.id.goodies_progress)
        goodie(activity, "The official festival poster, free to download.").performClick()
        // This is checked right after the click, before waiting, while the download is still
        // pending.
        assertEquals(View.VISIBLE, progress.visibility)
        // Polls until the web panel's flag turns true, which happens once the download has
        // finished and the panel has opened.
        waitFor("the download") { WebActivityController.slidePosition }
        settle()
        assertEquals(View.GONE, progress.visibility)
        // The saved name is the media uid followed by its type. For example, uid poster with type
        // image is saved as posterimage.jpg, although the server serves media/poster.jpg.
        val file = File(MainActivity.pathTo, "posterimage.jpg")
        // Equal lengths show that the whole body was written to the file.
        assertEquals(File("stubs/example/festivalapi/data/media/poster.jpg").length(), file.length())
        // The image is shown with loadDataWithBaseURL: the base URL is the local file, and the
        // HTML holds an img tag pointing at it.
        assertEquals("file://${file.path}", webpage.lastLoadDataWithBaseURL.baseUrl)
        assertTrue(webpage.lastLoadDataWithBaseURL.data.contains("<img src=\"file://${file.path}\""))
        // For a local file the panel offers sharing and hides the open-in-browser button.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.webview_sharebutton).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.webview_browserbutton).visibility)

        tap(activity.findViewById(R.id.webview_sharebutton))
        // The shared stream is a content uri for the saved file, not its file path.
        assertEquals("image/jpeg" to Uri.parse("content://example.festivalguide.GenericFileProvider/f/posterimage.jpg"), sharedStream(activity))

        // The back button closes the panel. Tapping the goodie again reopens it, and the image
        // request count stays at 1, so the saved file is reused.
        tap(activity.findViewById(R.id.webview_backbutton))
        assertFalse(WebActivityController.slidePosition)
        tap(goodie(activity, "The official festival poster, free to download."))
        assertTrue(WebActivityController.slidePosition)
        assertEquals(1, mediaRequests("image"))

        // a file that is gone is not shared
        file.delete()
        // Sharing checks that the file exists, so deleting it first means no chooser is started.
        tap(activity.findViewById(R.id.webview_sharebutton))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun musicOpensInTheWebPanelAndALinkGoodieOpensItsLink() {
        val activity = startSynced()
        val webpage = shadowOf(activity.findViewById<WebView>(R.id.webpage))
        goodie(activity, "The festival anthem, recorded by the Midnight Choir.").performClick()
        waitFor("the download") { WebActivityController.slidePosition }
        // Music is saved the same way, as uid plus type, and embedded in an audio tag.
        assertTrue(File(MainActivity.pathTo, "anthemmusic.mp3").exists())
        assertTrue(webpage.lastLoadDataWithBaseURL.data.contains("<audio"))
        tap(activity.findViewById(R.id.webview_backbutton))

        tap(goodie(activity, "www.festival-app.example.org/map"))
        assertEquals("http://www.festival-app.example.org/map", webpage.lastLoadedUrl)
    }

    @Test
    fun aVideoGoodieIsDownloadedAndPlaysInTheMediaPanel() {
        val activity = startSynced()
        goodie(activity, "Watch the festival trailer.").performClick()
        // The wait needs both the panel flag and the VideoView path, because the flag alone does
        // not show that the video has been handed to the player.
        waitFor("the download") { MediaActivityController.slidePosition && shadowOf(activity.findViewById<VideoView>(R.id.media_video_player)).videoPath != null }
        settle()
        val video = activity.findViewById<VideoView>(R.id.media_video_player)
        val file = File(MainActivity.pathTo, "trailervideo.mp4")
        assertTrue(file.exists())
        assertEquals("file://${file.path}", shadowOf(video).videoPath)
        assertTrue(video.isPlaying)
        // A translationX of 0 means the media panel has slid fully into view.
        assertEquals(0f, activity.findViewById<View>(R.id.mediaItem).translationX)
        // the web panel shows a video file in a player too
        WebActivityController.openFile("trailervideo.mp4", "video")
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.webpage)).lastLoadDataWithBaseURL.data.contains("<video"))

        tap(activity.findViewById(R.id.media_sharebutton))
        // The MIME type comes from the file's type, video/mp4 here.
        assertEquals("video/mp4" to Uri.parse("content://net.exampledev.belfastculturenight.GenericFileProvider/f/trailervideo.mp4"), sharedStream(activity))

        // Back stops playback, hides the media controller held in mediaCon, and clears the panel
        // flag.
        tap(activity.findViewById(R.id.media_backbutton))
        assertFalse(video.isPlaying)
        assertFalse(MediaActivityController.mediaCon!!.isShowing)
        assertFalse(MediaActivityController.slidePosition)
        val panel = activity.findViewById<View>(R.id.mediaItem)
        // A closed panel is moved right by its own width, which puts it off screen.
        assertEquals(panel.width.toFloat(), panel.translationX)
    }

    @Test
    fun webPanelCopiesItsUrlOpensTheBrowserAndClosesWithASwipeOrBack() {
        val activity = startSynced()
        WebActivityController.openLink("festival-app.example.org/faq")
        settle()
        val url = activity.findViewById<TextView>(R.id.webview_urltext)
        assertEquals("http://festival-app.example.org/faq", url.text.toString())
        // The second element returned by getHeightAndWidth is a width, and it must equal the
        // banner's width.
        assertEquals(activity.findViewById<View>(R.id.web_banner).width, WebActivityController.getHeightAndWidth()[1])

        // Tapping the URL text copies the URL to the clipboard and shows the "URL Copied" toast.
        tap(url)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("http://festival-app.example.org/faq", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("URL Copied", ShadowToast.getTextOfLatestToast())

        // The browser button starts an ACTION_VIEW intent with the panel's current URL.
        tap(activity.findViewById(R.id.webview_browserbutton))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://festival-app.example.org/faq", browser.action to browser.dataString)

        val webpage = activity.findViewById<WebView>(R.id.webpage)
        // Down and up are sent with the same time stamp and y, so only the horizontal distance
        // differs between the two swipes.
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_UP to 100f)) {
            webpage.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 100f, 0))
        }
        // A swipe of 80 px to the right (20 to 100) leaves the panel open. The swipe below covers
        // 280 px (20 to 300) and closes it.
        assertTrue("a short swipe keeps it open", WebActivityController.slidePosition)
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_UP to 300f)) {
            webpage.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 100f, 0))
        }
        settle()
        assertFalse(WebActivityController.slidePosition)
        val panel = activity.findViewById<View>(R.id.webItem)
        assertEquals(panel.width.toFloat(), panel.translationX)

        // A link that already has https is opened the same way, and the back button then closes
        // the panel.
        WebActivityController.openLink("https://festival-app.example.org/faq")
        settle()
        tap(activity.findViewById(R.id.webview_backbutton))
        assertFalse(WebActivityController.slidePosition)
    }
}
