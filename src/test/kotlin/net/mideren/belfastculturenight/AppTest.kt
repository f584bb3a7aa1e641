package net.mideren.belfastculturenight

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import example.festivalapi.FestivalApiServer
import net.mideren.belfastculturenight.Controllers.InfoActivityController
import net.mideren.belfastculturenight.Controllers.MediaActivityController
import net.mideren.belfastculturenight.Controllers.WebActivityController
import net.mideren.belfastculturenight.Managers.DatabaseManager
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Runs MainActivity as the program does, against the festival API stand-in serving a copy of the
 * sample data. The app keeps state in statics (the database helper, the controllers), which
 * Robolectric does not reset between tests, so each test ends by resetting them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val temp = TemporaryFolder()
    lateinit var data: File
    lateinit var server: FestivalApiServer

    @Before
    fun startServer() {
        data = temp.newFolder("api")
        // A fresh copy per test lets a test change the data without touching the stub folder. The
        // path is relative to the working directory.
        File("stubs/example/festivalapi/data").copyRecursively(data)
        server = FestivalApiServer(data).start()
        // This is set before start(), so the app's first sync already goes to this server.
        System.setProperty("festival.api.url", server.url)
    }

    @After
    fun resetApp() {
        server.stop()
        // The helper's private static instance is closed and cleared by reflection, so the next
        // test opens a fresh database.
        val instance = DatabaseManager::class.java.getDeclaredField("instance")
        instance.isAccessible = true
        (instance.get(null) as DatabaseManager?)?.close()
        instance.set(null, null)
        // The controllers keep their slide state in statics. Without this reset, a test that ends
        // with a panel open would start the next test with it open.
        InfoActivityController.slidePosition = false
        InfoActivityController.slideDownPosition = true
        WebActivityController.slidePosition = false
        MediaActivityController.slidePosition = false
    }

    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Starts the app and waits until the start-up sync and the stats report have been answered */
    fun startSynced(): MainActivity {
        val activity = start()
        waitFor("the start-up sync") {
            // The feeds count as synced once all three lists have an adapter, and the stats count
            // as answered once statsBeingSent is false.
            listOf(R.id.newsScroller, R.id.eventScroller, R.id.goodiesScroller).all { list(activity, it).adapter != null } &&
                    !activity.networkManager!!.statsBeingSent
        }
        return activity
    }

    /** Runs the main looper, where the replies are handled, until the condition holds */
    fun waitFor(what: String, condition: () -> Boolean) {
        // The deadline is ten seconds. The 10 ms sleep gives the server and network threads time
        // to post their replies.
        val deadline = System.currentTimeMillis() + 10000
        while (true) {
            // The replies are posted to the main looper, which runs them only when it is idled
            // here.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun database() = DatabaseManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())

    fun list(activity: MainActivity, id: Int): RecyclerView = activity.findViewById(id)

    /** Taps a bottom navigation tab and lets its screen lay out */
    fun showTab(activity: MainActivity, tab: Int) {
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = tab
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the slides and other animations run to their end */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))

    /** The row at that position, scrolled onto the screen */
    fun row(activity: MainActivity, list: Int, position: Int): View {
        list(activity, list).scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        // Only laid-out rows have a holder, so this fails if the position is out of range.
        return list(activity, list).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The row whose view holds that text */
    fun rowWith(activity: MainActivity, list: Int, view: Int, text: String): View =
            row(activity, list, texts(activity, list, view).indexOf(text))

    /** Taps a view as a user does and lets what it starts run */
    fun tap(view: View) {
        view.performClick()
        settle()
    }

    fun texts(activity: MainActivity, list: Int, view: Int): List<String> {
        val recycler = list(activity, list)
        // Each row is scrolled into view first, because the list binds only the rows on screen.
        return (0 until recycler.adapter!!.itemCount).map { row(activity, list, it).findViewById<android.widget.TextView>(view).text.toString() }
    }
}
