/*
 * Sets up the app's single screen in a fixed order: the layout first, then the static hooks (files
 * folder, activity references, media controller) that the controllers and managers read, then the
 * database, ReManager and network managers, and only then the sync and stats calls. Both maps
 * arrive later, through callbacks that fill MapManager. The rest of onCreate is wiring: the bottom
 * navigation shows one of four screens, two spinners feed one shared filter into the events feed,
 * and taps open the planner map or the unlock dialog, or close the info panel.
 */
package net.mideren.belfastculturenight

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.AdapterView
import android.widget.MediaController
import android.widget.Spinner

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng

import net.mideren.belfastculturenight.Controllers.InfoActivityController
import net.mideren.belfastculturenight.Controllers.MediaActivityController
import net.mideren.belfastculturenight.Controllers.WebActivityController
import net.mideren.belfastculturenight.Managers.DatabaseManager
import net.mideren.belfastculturenight.Managers.GoodieManager
import net.mideren.belfastculturenight.Managers.MapManager
import net.mideren.belfastculturenight.Managers.MediaNetworkManager
import net.mideren.belfastculturenight.Managers.NetworkManager
import net.mideren.belfastculturenight.Managers.ReManager
import net.mideren.belfastculturenight.Managers.SpinnerManager

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * The start: counts the open, syncs the feeds from the festival API, reports the stats and wires
 * the four screens, the sliding panels and the maps that the controllers and managers work on.
 */
class MainActivity : Activity() {

    /**
     * Process-wide state that outlives any one MainActivity; each onCreate overwrites it.
     */
    companion object {
        /** Folder of the downloaded thumbnails and goodies (the app's files folder) */
        var pathTo = ""
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var myFirebaseInstanceIDService: MyFirebaseInstanceIDService
    }

    var databaseManager: DatabaseManager? = null
    var reManager: ReManager? = null
    var networkManager: NetworkManager? = null

    /** Bottom navigation item to the screen it shows */
    private val screens = mapOf(
            R.id.navigation_news to R.id.newsScroller,
            R.id.navigation_events to R.id.events_screen,
            R.id.navigation_planner to R.id.planner_screen,
            R.id.navigation_goodies to R.id.goodies_linear_layout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Set before any manager is built, so nothing started below reads the empty default.
        pathTo = filesDir.absolutePath
        // The controllers and MediaNetworkManager keep this activity in statics, and these
        // assignments run before any listener below can call them.
        WebActivityController.activity = this
        InfoActivityController.activity = this
        MediaActivityController.activity = this
        MediaActivityController.mediaCon = MediaController(this)
        MediaNetworkManager.activity = this
        MediaNetworkManager.ctx = this
        myFirebaseInstanceIDService = MyFirebaseInstanceIDService(applicationContext)

        // getMapAsync answers later on the main thread, so MapManager.infoMap and largeMap stay
        // unset until these callbacks have run.
        findViewById<MapView>(R.id.information_map).getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                MapManager.infoMap = map
            }
        })
        findViewById<MapView>(R.id.planner_map).getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                MapManager.largeMap = map
            }
        })

        databaseManager = DatabaseManager.getInstance(this)
        reManager = ReManager(this, this)
        networkManager = NetworkManager(this)
        // Handed over before refreshAllData starts the sync.
        networkManager!!.reManager = reManager

        databaseManager!!.incrementTimesOpened()
        networkManager!!.refreshAllData()
        networkManager!!.sendStats(databaseManager!!)

        // The panels wait out of sight, one width to the right, until a controller slides them in
        for (panel in listOf(R.id.informationItem, R.id.webItem, R.id.mediaItem)) {
            val view = findViewById<View>(panel)
            // During onCreate the width is still 0; post runs after the first layout, so a panel
            // 1080 pixels wide ends at translationX 1080, just past the right edge.
            view.post { view.translationX = view.width.toFloat() }
        }
        WebActivityController.setClose()
        findViewById<View>(R.id.activity_info_back).onClick { InfoActivityController.slideOut() }

        findViewById<View>(R.id.planner_textButton).onClick {
            InfoActivityController.openPlannerMap()
            val positions = databaseManager!!.getPlannerEvents().map { LatLng(it.latitude, it.longitude) }
            // With nothing planned the map gets its initial position rather than an empty list of
            // positions.
            if (positions.isEmpty()) {
                MapManager.setInitialPosition()
            } else {
                MapManager.setAllPositions(positions.toMutableList())
            }
        }

        findViewById<View>(R.id.goodies_unlock).onClick {
            GoodieManager(this@MainActivity, this@MainActivity, reManager, networkManager).togglePasswordInput()
        }

        // One listener serves both spinners and reads both selections, whichever one changed, so
        // every change filters by category and area together; position 0 gives null, which means
        // no filter.
        val filter = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is "ALL ...", so stored row i sits at position i + 1
                val category = findViewById<Spinner>(R.id.spinner).selectedItemPosition
                val area = findViewById<Spinner>(R.id.spinner1).selectedItemPosition
                // Example: area position 2 uses getAreas()!![1].id, the stored row's id and not
                // the position, so an area stored with id 8 still filters by 8.
                reManager!!.populateEventsFeed(
                        if (area > 0) databaseManager!!.getAreas()!![area - 1].id else null,
                        if (category > 0) databaseManager!!.getCategories()!![category - 1].id else null)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = filter
        findViewById<Spinner>(R.id.spinner1).onItemSelectedListener = filter

        // The selected tab's screen becomes VISIBLE and the other three GONE; returning true lets
        // the tab show as selected.
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener { item ->
            for ((tab, screen) in screens) {
                findViewById<View>(screen).visibility = if (tab == item.itemId) View.VISIBLE else View.GONE
            }
            // The events tab refills the spinners from the database on each visit, and the planner
            // tab rebuilds its feed, so both follow the latest sync and planner changes.
            when (item.itemId) {
                R.id.navigation_events -> fillSpinners()
                R.id.navigation_planner -> reManager!!.populatePlannerFeed()
            }
            true
        }
    }

    /** The categories and areas stored by the last sync */
    private fun fillSpinners() {
        SpinnerManager.fillCategories(this, this)
        SpinnerManager.fillLocation(this, this)
    }
}
