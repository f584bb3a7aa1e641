/*
 * Shows links and local media files in a WebView panel that slides in over the main activity while
 * the bottom navigation animates off screen, and slides it back out when closed. All state sits in
 * the companion object: the activity reference, the slidePosition flag that records whether the
 * panel is in view, and the swipe coordinates. openLink and openFile each call slideIn, then set
 * up the WebView, toolbar buttons and URL text before loading. slideOut, flashOut, the back button
 * and the swipe handler installed by setClose hide the panel again. A top-level helper pulls
 * URL-like words out of free text.
 */
package net.mideren.belfastculturenight.Controllers

import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.FileProvider
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import net.mideren.belfastculturenight.LinearLayoutSlid
import net.mideren.belfastculturenight.MainActivity
import net.mideren.belfastculturenight.R

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onTouch

import java.io.File

class WebActivityController {
    companion object {
        /**
         * Must be assigned before any method here is called. Most methods dereference it with !!
         * and throw while it is null; slideIn and slideOut instead skip their work when it is
         * null.
         */
        var activity : MainActivity? = null
        /**
         * Raw screen X of the last ACTION_DOWN and ACTION_UP on the web page, compared by the
         * swipe handler in setClose.
         */
        var startPos = 0F
        var endPos = 0F

        /** Returns the space left for the web page (below the banner, above the navigation) and the banner width */
        fun getHeightAndWidth() : List<Int> {
            val bannerLayout : FrameLayout = activity!!.findViewById(R.id.web_banner)
            val container : LinearLayoutSlid = activity!!.findViewById(R.id.webContainer)
            val bottomNav : BottomNavigationView = activity!!.findViewById(ie.n56.festivals.cnb.android.R.id.navigation)
            // Height left between the banner and the navigation bar, e.g. container 1800, nav 150,
            // banner 200 gives 1450; the list is [height, bannerWidth].
            val webViewHeight = (container.height - (bottomNav.height + bannerLayout.height))
            return listOf(webViewHeight,bannerLayout.width)
        }

        /**
         * Shared by every animation here, each of which runs for 250 ms.
         */
        val interopolator = AccelerateDecelerateInterpolator()

        /**
         * Animates translationY from 0 up to the bar's own height, which moves it down by its full
         * height and off the bottom edge; the view is looked up again on every frame.
         */
        private fun scrollOutBottomNav() {
            val navigation = activity!!.findViewById<BottomNavigationView>(ie.n56.festivals.cnb.android.R.id.navigation)

            ValueAnimator.ofFloat(0F, navigation.height.toFloat()).apply {
                addUpdateListener {
                    val progress = it.animatedValue as Float
                    val navigation = activity!!.findViewById<BottomNavigationView>(ie.n56.festivals.cnb.android.R.id.navigation)
                    navigation.translationY = progress
                }
                interpolator = interopolator
                duration = 250L
            }.start()

        }

        /**
         * Reverse of scrollOutBottomNav: translationY runs from the bar's height back to 0, so the
         * bar returns to its laid-out place.
         */
        private fun scrollInBottomNav() {
            val navigation = activity!!.findViewById<BottomNavigationView>(ie.n56.festivals.cnb.android.R.id.navigation)

            ValueAnimator.ofFloat(navigation.height.toFloat(), 0F).apply {
                addUpdateListener {
                    val progress = it.animatedValue as Float
                    val navigation = activity!!.findViewById<BottomNavigationView>(ie.n56.festivals.cnb.android.R.id.navigation)
                    navigation.translationY = progress
                }
                interpolator = interopolator
                duration = 250L
            }.start()
        }

        private fun slideIn() {
            // The slidePosition guard makes a second open while the panel is already shown skip
            // the animation, so the panel does not jump back off screen first.
            if (activity != null && !slidePosition) {
                scrollOutBottomNav()
                val bannerLayout : FrameLayout = activity!!.findViewById(R.id.web_banner)

                // webItem starts one banner width to the right and eases to 0, entering from the
                // right edge.
                ValueAnimator.ofFloat(bannerLayout.width.toFloat(), 0F).apply {
                    addUpdateListener {
                        val progress = it.animatedValue as Float
                        val item : LinearLayoutSlid = activity!!.findViewById(R.id.webItem)
                        item.translationX = progress
                    }
                    interpolator = interopolator
                    duration = 250L
                }.start()
                // Set as soon as the animation starts, not when it ends, so a close that comes
                // right away is still accepted.
                slidePosition = true
            }
        }

        fun slideOut() {
            println("------------------------ SLIDING")
            if (activity != null && slidePosition) {

                println("THE FUCKERS SLIDIGN ")
                // While InfoActivityController.slidePosition is true the navigation bar is left
                // hidden, and only the web panel moves.
                if (!InfoActivityController.slidePosition) {
                    scrollInBottomNav()
                }
                val bannerLayout : FrameLayout = activity!!.findViewById(R.id.web_banner)

                // Mirror of slideIn: translationX goes from 0 to the banner width, pushing the
                // panel off the right edge.
                ValueAnimator.ofFloat(0F, bannerLayout.width.toFloat()).apply {
                    addUpdateListener {
                        val progress = it.animatedValue as Float
                        val item : LinearLayoutSlid = InfoActivityController.activity!!.findViewById(R.id.webItem)
                        item.translationX = progress
                    }
                    interpolator = interopolator
                    duration = 250L
                }.start()
                slidePosition = false;

            }
        }

        /**
         * Closes without animating the panel: it jumps straight to its off-screen offset. The
         * navigation bar is still animated back in every time, with no check of the other panel.
         */
        fun flashOut() {
            if (slidePosition) {

                println("<!________ MOVING WEB VIEW")
                val item : LinearLayoutSlid = activity!!.findViewById(R.id.webItem)
                val bannerLayout : FrameLayout = activity!!.findViewById(R.id.web_banner)
                item.translationX = bannerLayout.width.toFloat()
                scrollInBottomNav()
                slidePosition = false;
                val webpage : WebView = activity!!.findViewById(R.id.webpage)
                // Replaces the closed page's content with a fixed address, so the old page is not
                // left loaded behind the panel.
                webpage.loadUrl("http://festival-app.example")

            }
        }

        /**
         * True while the panel is in view (translationX at or heading to 0); read and written by
         * slideIn, slideOut and flashOut.
         */
        var slidePosition = false;

        fun openLink(url : String) {

            slideIn()
            val webpage : WebView = activity!!.findViewById(R.id.webpage)
            val url_text : TextView = activity!!.findViewById(R.id.webview_urltext)
            val back_button : ImageButton = activity!!.findViewById(R.id.webview_backbutton)
            val browser_button : ImageButton = activity!!.findViewById(R.id.webview_browserbutton)
            val share_button : ImageButton = activity!!.findViewById(R.id.webview_sharebutton)

            println(url + " THIS IS THE FIRST URL")

            // Links can be opened in an external browser but not shared; openFile flips both
            // buttons.
            browser_button.visibility = View.VISIBLE
            share_button.visibility = View.GONE
            webpage.webViewClient = WebViewClient()
            webpage.settings.javaScriptEnabled = true

            /** Webpage loading bar support */
            webpage.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, progress: Int) {
                    // WebView reports 0–100, and the scale of 100 maps that onto the 0–10000 range
                    // Activity.setProgress takes, e.g. 45 becomes 4500.
                    activity!!.setProgress(progress * 100)
                }
            }

            var url_display = url;
            if (!url_display.startsWith("http")) {
                url_display = "http://${url_display}"
            }

            /** Set the url text to the link to load */
            url_text.text = url_display
            url_text.alpha = 0.6F
            // Click listeners are set again on each open, so they always capture this call's
            // url_display.
            url_text.onClick {
                val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Fesitival App URL", url_display)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(activity!!,"URL Copied", Toast.LENGTH_SHORT).show()
            }
            back_button.onClick {
                slideOut()
            }

            browser_button.onClick {
                // Hands the same normalised URL to whichever app handles ACTION_VIEW for it.
                var i: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url_display));
                activity!!.startActivity(i);
            }
            webpage.loadUrl(url_display)

        }

        /** A swipe to the right across the page closes it */
        fun setClose() {
            val webpage : WebView = activity!!.findViewById(R.id.webpage)
            // Closes only when the finger lifts more than 200 px to the right of where it went
            // down: down at 100 and up at 350 closes (350 > 300), while up at 250 does not. The
            // listener is installed only once setClose has been called.
            webpage.onTouch {v, event ->

                if (event.action == MotionEvent.ACTION_DOWN) {
                    startPos = event.rawX
                    println("DOWN $startPos")
                }

                if (event.action == MotionEvent.ACTION_UP) {
                    endPos = event.rawX
                    println("UP $endPos")
                    if (endPos > startPos + 200) {
                        // Reset so a stale start point cannot count toward the next gesture.
                        startPos = 0F
                        endPos = 0F
                        slideOut()
                    }
                }
            }
        }

        /**
         * Here url is a file name relative to MainActivity.pathTo, and type picks both the HTML
         * wrapper and the share MIME type.
         */
        fun openFile(url : String, type : String) {
            slideIn()

            val webpage : WebView = activity!!.findViewById(R.id.webpage)
            val url_text : TextView = activity!!.findViewById(R.id.webview_urltext)
            val back_button : ImageButton = activity!!.findViewById(R.id.webview_backbutton)
            val browser_button : ImageButton = activity!!.findViewById(R.id.webview_browserbutton)
            val share_button : ImageButton = activity!!.findViewById(R.id.webview_sharebutton)
            browser_button.visibility = View.GONE
            share_button.visibility = View.VISIBLE

            webpage.webChromeClient = WebChromeClient()
            webpage.settings.allowFileAccessFromFileURLs = true
            webpage.settings.allowUniversalAccessFromFileURLs = true
            webpage.settings.builtInZoomControls = true
            webpage.settings.loadWithOverviewMode = true
            webpage.settings.useWideViewPort = true
            webpage.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            webpage.setInitialScale(10);

            webpage.settings.pluginState = WebSettings.PluginState.ON;
            webpage.settings.pluginState = WebSettings.PluginState.ON_DEMAND;

            webpage.webViewClient = WebViewClient()
            webpage.settings.javaScriptEnabled = true

            share_button.onClick {
                // Sharing a File
                val file = File(MainActivity.pathTo, url);
                // Sharing is skipped, with only a log line, when the file is missing.
                if (file.exists()) {
                    val intent = Intent(Intent.ACTION_SEND);
                    // Known types map to a fixed MIME type; any other type is shared as
                    // image/jpeg.
                    val mime = when (type) {
                        "video" -> "video/mp4";
                        "music" -> "audio/mpeg";
                        "image" -> "image/jpeg";
                        else -> {
                            "image/jpeg"
                        }
                    }
                    intent.type = mime;
                    // FileProvider.getUriForFile throws IllegalArgumentException unless this
                    // authority is a FileProvider set up to expose the file's directory.
                    val fileUri = FileProvider.getUriForFile(activity!!, "example.festivalguide.GenericFileProvider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                    intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                    // Gives the receiving app temporary read access to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    println("SHARING HTIS FILE " + MainActivity.pathTo + "/" + url)
                    println("TRYING TO SHARE")
                    activity!!.startActivity(Intent.createChooser(intent, "Share File"));
                } else {
                    println("$file TRYING TO AHARE")
                }
            }

            url_text.text = "Goodie"
            url_text.alpha = 0.6F
            // Besides closing, resets the page so the media stops showing behind the hidden panel.
            back_button.onClick {
                slideOut()
                webpage.loadUrl("http://festival-app.example")
            }

            val localUrl = "file://" + MainActivity.pathTo + "/" + url;

            println(localUrl + " THIS IS THE PATH")

            // Escapes characters such as quotes and ampersands so the path can sit inside the
            // src="…" attributes below.
            val localUrlAttr = TextUtils.htmlEncode(localUrl)

            // Detect the type of file
            val html = when (type) {

                "video" -> "<html style=\"padding:0px;margin:0px;height=100%;width=100%;background:#000;\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=10\"></head><body style=\"padding:0px;margin:0px;height=100%;width=100%;\"> <video style=\"width=90%;margin-right:5%;margin-left:5%;margin-top:20%;\" controls> <source src=\"${localUrlAttr}\" > </video></body></html>";

                "music" -> "<html style=\"padding:0px;margin:0px;height=100%;width=100%;background:#000;\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=10\"></head><body style=\"padding:0px;margin:0px;height=100%;width=100%;\"> <audio style=\"width=90%;margin-right:5%;margin-left:5%;margin-top:20%;\" controls> <source src=\"${localUrlAttr}\" > </audio></body></html>";

                "image" -> "<html style=\"padding:0px;margin:0px;height=100%;width=100%;background:#000;\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=10\"></head><body style=\"padding:0px;margin:0px;height=100%;width=100%;\"> <img src=\"${localUrlAttr}\" style=\"width=90%;object-fit:contain;\"> </body></html>";

                else -> "<html style=\"padding:0px;margin:0px;height=100%;width=100%;\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=10\"></head><body style=\"padding:0px;margin:0px;height=100%;width=100%;\"> <img src=\"${localUrlAttr}\" style=\"width=90%;object-fit:contain;\"> </body></html>";

            }

            webpage.loadDataWithBaseURL(localUrl,html, "text/html", "utf-8", localUrl)

        }
    }
}

fun extractUrls(input: String): List<String>
{
    val result = mutableListOf<String>()
    // dropLastWhile removes the empty string that split leaves for trailing whitespace or empty
    // input; a leading empty word can still appear.
    val words = input.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }

    val pattern = Patterns.WEB_URL

    for (word in words) {

        if (pattern.matcher(word).find()) {
            var url = word
            if (!word.toLowerCase().contains("http://") && !word.toLowerCase().contains("https://"))
                url = "http://" + word
            result.add(url)
        }
    }

    return result
}
