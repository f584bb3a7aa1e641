package net.mideren.belfastculturenight

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not one of the tests): starts MainActivity against the festival API
 * stand-in on the sample data, lets the start-up sync finish, prints what each feed shows and
 * saves a screenshot of the main screen to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun run() {
        println("Festival API stand-in at ${server.url}")
        val activity = startSynced()
        val screen = activity.window.decorView
        // The bitmap takes the size of the laid-out window. NATIVE graphics mode is what makes
        // draw render real pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Each entry is destructured as index, tab, list and text view ids. The index picks the
        // feed name printed below.
        for ((name, tab, list, text) in listOf(
                listOf(0, R.id.navigation_news, R.id.newsScroller, R.id.title),
                listOf(1, R.id.navigation_events, R.id.eventScroller, R.id.event_title),
                listOf(2, R.id.navigation_planner, R.id.plannerScroller, R.id.planner_title),
                listOf(3, R.id.navigation_goodies, R.id.goodiesScroller, R.id.goodies_text))) {
            showTab(activity, tab)
            // A row with empty text, as the placeholder has, prints as "(placeholder)".
            val shown = texts(activity, list, text).joinToString(" | ") { it.ifEmpty { "(placeholder)" } }
            println("== " + listOf("News", "Events", "Planner", "Goodies")[name] + ": " + shown)
        }
        println("Screenshot of the main screen: target/main-screen.png")
    }
}
