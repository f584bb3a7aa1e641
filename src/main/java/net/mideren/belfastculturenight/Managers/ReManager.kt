/*
 * Reads news, events, goodies and planner events from the DatabaseManager singleton, filters them,
 * and binds each resulting list to a RecyclerView in the given activity through a newly built
 * adapter. Each populate method follows the same path: load rows, drop those whose marker field
 * equals deletedType, apply any feed-specific filters, put in a placeholder row when nothing is
 * loaded, then set a LinearLayoutManager and the adapter on the scroller found by id. Apart from
 * ctx, activity and deletedType, the methods share only the adapter fields, which each call
 * overwrites. They can therefore run in any order and be repeated to refresh a feed, as long as
 * the activity's current layout holds the scroller ids they look up.
 */
package net.mideren.belfastculturenight.Managers

import android.app.Activity
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.Toast

import net.mideren.belfastculturenight.R
import net.mideren.belfastculturenight.RecyclersContainer.EventsRecyclerAdapter
import net.mideren.belfastculturenight.RecyclersContainer.GoodiesRecyclerAdapter
import net.mideren.belfastculturenight.RecyclersContainer.NewsRecyclerAdapter
import net.mideren.belfastculturenight.RecyclersContainer.PlannerRecyclerAdapter
import net.mideren.belfastculturenight.RecyclersContainer.ReRecyclerView
import net.mideren.belfastculturenight.Controllers.WebActivityController
import net.mideren.belfastculturenight.dataClasses.EventFeedData
import net.mideren.belfastculturenight.dataClasses.GoodiesFeedData
import net.mideren.belfastculturenight.dataClasses.NewsFeedData

import org.jetbrains.anko.sdk25.coroutines.onTouch

/**
 * ctx is passed to the database lookup and the layout managers; activity is used only to find the
 * scroller views by id.
 */
class ReManager(val ctx: Context, val activity: Activity) {

    /**
     * Each lateinit adapter is assigned only by its populate method, so reading one before that
     * method has run throws UninitializedPropertyAccessException.
     */
    private lateinit var eventAdapter : EventsRecyclerAdapter
    private lateinit var goodiesAdapter : GoodiesRecyclerAdapter
    private lateinit var plannerAdapter : PlannerRecyclerAdapter
    private lateinit var newsAdapter: NewsRecyclerAdapter

    /**
     * Sentinel text that marks a row as removed: news rows are checked on title, events and
     * planner rows on fullName, and goodies on bodyText.
     */
    private var deletedType : String = "deleted"



    /**
     * Shows every news row that is not marked deleted, in database order, with no group or date
     * filtering.
     */
    fun populateNewsFeed() {
        val data = DatabaseManager.getInstance(ctx)
        val dataLoad = data.getAllNews()
        val finalList = ArrayList<NewsFeedData>()

        // IF NEWS IS NOT EMPTY, ADD ALL CONTENT THAT (NOT MARKED ASA DELETEDTYPE) TO THE FINALLIST FOR POPULATION
        if (dataLoad != null && !dataLoad.isEmpty()) {

            // A row is kept only when its title is exactly "deleted"-free, so a row whose title
            // merely contains deletedType still appears.
            for (i in dataLoad.indices) {

                if (dataLoad[i].title != deletedType) {
                    finalList.add(dataLoad[i])
                }
            }

            println("FINAL LIST IS NOT EMPTY " + finalList)
        }
        else {
            // LOAD THE LOADING...MESSAGE USING AN EMPTY NEWS OBJECT
            finalList.add(NewsFeedData(0,"test",0,0,"Empty News 17", " "))
        }

        // IF THE FINAL LIST IS EMPTY, ADD A NEWSFEEDDATA replacement
        if (finalList.isEmpty()) {

            println("FINAL LIST IS EMPTY")
            // Reached when rows exist but every title equals deletedType, so the feed shows the
            // placeholder instead of an empty list.
            finalList.add(NewsFeedData(0,"test",0,0,"Empty News 17", " "))
        }

        // set scrollview for news
        val newsScrollView = activity.findViewById<ReRecyclerView>(R.id.newsScroller)
        // A new layout manager is set on every call, which replaces any earlier one on the same
        // view.
        newsScrollView.setLayoutManager(LinearLayoutManager(ctx))

        // populate news with final list
        newsAdapter = NewsRecyclerAdapter(finalList)
        // Looks up the same newsScroller view as above, so the adapter goes onto the view that
        // just received the layout manager.
        val newRecyclerView = activity.findViewById<ReRecyclerView>(R.id.newsScroller)
        newRecyclerView.setAdapter(newsAdapter)

    }

    /**
     * A null filter means no restriction on that dimension; with areaFilter 2 and categoryFilter
     * null, only non-deleted events whose area is 2 pass the first stage.
     */
    fun populateEventsFeed(areaFilter: Int?, categoryFilter: Int?) {
        val data = DatabaseManager.getInstance(ctx)
        val dataLoad = data.getAllEvents()
        val finalList = ArrayList<EventFeedData>()

        val semiFinalList = ArrayList<EventFeedData>()
        val finalListGroups = ArrayList<EventFeedData>()

        println("FINAL LIST CHECK")

        // IF EVENTS ARE NOT EMPTY, FILTER THEM BY THE SELECTED AREA AND CATEGORY
        if (dataLoad != null && !dataLoad.isEmpty()) {
            for (i in dataLoad.indices) {

                // The four branches cover every null/non-null pairing of the two filters, so each
                // non-deleted row is tested by exactly one of them.
                if (areaFilter != null && categoryFilter == null) {
                    if (dataLoad[i].fullName != deletedType && dataLoad[i].area == areaFilter)
                        finalList.add(dataLoad[i])
                } else if (categoryFilter != null && areaFilter == null) {
                    if (dataLoad[i].fullName != deletedType && dataLoad[i].category == categoryFilter)
                        finalList.add(dataLoad[i])
                } else if (areaFilter != null && categoryFilter != null) {
                    if (dataLoad[i].fullName != deletedType && dataLoad[i].category == categoryFilter && dataLoad[i].area == areaFilter)
                        finalList.add(dataLoad[i])
                }else if (areaFilter == null && categoryFilter == null) {
                    if (dataLoad[i].fullName != deletedType)
                        finalList.add(dataLoad[i])
                }
            }

            // Unix time in seconds, the unit that releaseDate is compared against below.
            var currentTimeStamp = System.currentTimeMillis() / 1000L
            println(currentTimeStamp.toString() + " -- UNIX TIME")

            // ONLY SHOW EVENTS WHOSE RELEASE DATE HAS PASSED
            for (i in finalList.indices) {
                println("this is $i")
                // The comparison is strict: with releaseDate 1000, an event is hidden at second
                // 1000 and shown from second 1001.
                if (currentTimeStamp > finalList[i].releaseDate) {
                    println(finalList[i].fullName + finalList[i].releaseDate + " -- ITEM RELEASE TIME")
                    semiFinalList.add(finalList[i])
                }
            }

            // SORT GROUP FILTER
            // get group string from user settings and build list so that it can be checked against current item
            val userGroupData = data.getEnabledGroups()
            // The enabled groups are stored as one space-separated string; "1 3" becomes ["1",
            // "3"], and a double space yields an empty token that matches no group.
            val groupFilter : List<String> = userGroupData.split(" ")


            for (i in semiFinalList.indices) {
                var groupFound : Boolean = false
                for (j in groupFilter.indices) {
                    // Groups are compared as text, so an event in group 3 matches the token "3"
                    // but not "03". An event is kept once even if several tokens match.
                    if (semiFinalList[i].group.toString() == groupFilter[j]) {
                        groupFound = true
                    }
                }
                if (groupFound) {
                    finalListGroups.add(semiFinalList[i])
                }
            }


        } else {

            // SHOW A LOADING PLACEHOLDER EVENT
            println("NO EVENTS TO SHOW")
            // The adapter is given finalListGroups, not finalList, so with no events loaded the
            // feed shows the placeholder added by the empty check below.
            finalList.add(EventFeedData(
                    id = 0,
                    uid = "test",
                    localVersion = 1221,
                    globalVersion = 122,
                    category = 0,
                    area = 1,
                    fullName = "Empty Events 17",
                    shortName = "Loading Events..",
                    startTime = 1528313028,
                    endTime = 1528316627,
                    longDescription = "",
                    shortDescription = "",
                    organiser =  "",
                    latitude = 54.964235,
                    longitude = -7.733166,
                    fullAddress = "",
                    shortAddress = "",
                    image = "",
                    bookingLink = "",
                    dropIn = false,
                    group = 0,
                    onPlanner = false,
                    releaseDate = 1))
        }

        // IF THE FINAL LIST GROUP LIST IS EMPTY, MEANING THERE ARE EVENTS BUT CURRENT VIEW GROUPS SET BY USER NOT FOUND,
        // UPDATE TO LOADING VIEW
        if (finalListGroups.isEmpty()) {
            // Covers every case where no event survives the deleted, area, category, release-time
            // and group filters, as well as the case where none were loaded.
            finalListGroups.add(EventFeedData(
                    id = 0,
                    uid = "test",
                    localVersion = 1221,
                    globalVersion = 122,
                    category = 0,
                    area = 1,
                    fullName = "Empty Events 17",
                    shortName = "Loading Events..",
                    startTime = 1528313028,
                    endTime = 1528316627,
                    longDescription = "",
                    shortDescription = "",
                    organiser =  "",
                    latitude = 54.964235,
                    longitude = -7.733166,
                    fullAddress = "",
                    shortAddress = "",
                    image = "",
                    bookingLink = "",
                    dropIn = false,
                    group = 0,
                    onPlanner = false,
                    releaseDate = 1))

        }

        // set scrollview for event
        val eventScrollView = activity.findViewById<RecyclerView>(R.id.eventScroller)
        // As with news, the layout manager and adapter are replaced on each call to this method.
        eventScrollView.setLayoutManager(LinearLayoutManager(ctx))

        // populate events with final list
        eventAdapter = EventsRecyclerAdapter(finalListGroups)
        val newRecyclerView = activity.findViewById<RecyclerView>(R.id.eventScroller)
        newRecyclerView.setAdapter(eventAdapter)

    }

    /**
     * Keeps non-deleted goodies whose group appears among the user's enabled groups, in database
     * order.
     */
    fun populateGoodiesFeed() {
        val data = DatabaseManager.getInstance(ctx)
        val dataLoad = data.getAllGoodies()
        val finalList = ArrayList<GoodiesFeedData>()

        // Read before the emptiness check, because the group string decides below whether any
        // goodies are shown at all.
        val userGroupData = data.getEnabledGroups()

        // IF GOODIES ARE NOT EMPTY, ADD ALL CONTENT THAT (NOT MARKED ASA DELETEDTYPE) AND IN AN ENABLED GROUP TO THE FINALLIST FOR POPULATION
        if (dataLoad != null && dataLoad.size > 0) {
            // When the enabled-groups string is "default" or empty, no goodies are added, and the
            // list falls through to the placeholder below.
            if (userGroupData != "default" && userGroupData != "") {
                val groupFilter : List<String> = userGroupData.split(" ")

                for (i in dataLoad.indices) {


                    if (dataLoad[i].bodyText != deletedType) {
                        for (j in groupFilter.indices) {
                            // Each token is converted with toInt, so a non-numeric token throws
                            // NumberFormatException. A repeated token such as "2 2" adds an item
                            // in group 2 twice.
                            if (dataLoad[i].group == groupFilter[j].toInt()) {
                                finalList.add(dataLoad[i])
                            }
                        }



                    }

                }
            }
        }
        else {
            // LOAD THE LOADING...MESSAGE USING AN EMPTY OBJECT
            finalList.add(GoodiesFeedData(0,"", 0,0,"","","Empty Goodies 17", 0,0))
        }

        // IF THE FINAL LIST IS EMPTY, ADD A Goodies replacement
        if (finalList.isEmpty()) {

            // Reached when goodies exist but none are non-deleted and in an enabled group, or when
            // the group string is "default" or empty.
            finalList.add(GoodiesFeedData(0,"",0,0,"","","Empty Goodies 17", 0,0))
        }

        // set scrollview for goodies
        val goodiesScrollView = activity.findViewById<RecyclerView>(R.id.goodiesScroller)
        goodiesScrollView.setLayoutManager(LinearLayoutManager(ctx))

        // populate goodies with final list
        goodiesAdapter = GoodiesRecyclerAdapter(finalList)
        val newRecyclerView = activity.findViewById<RecyclerView>(R.id.goodiesScroller)
        newRecyclerView.setAdapter(goodiesAdapter)

    }

    /**
     * Lists the user's planner events and marks the events named in the clash result by putting
     * "*" before their fullName. Unlike the other feeds, a planner list made up only of deleted
     * rows reaches the adapter empty.
     */
    fun populatePlannerFeed() {
        val data = DatabaseManager.getInstance(ctx)
        val dataLoad = data.getPlannerEvents()
        val finalList = ArrayList<EventFeedData>()

        // CHECKING FOR CLASHES BETWEEN EVENTS
        val clashData = ClashManager.getClashes(data)


        // getClashes returns at most one clash record, so at most the two events whose uids it
        // names get the "*" mark.
        if (dataLoad != null && dataLoad.isNotEmpty()) {


            for (i in dataLoad.indices) {

                // Deleted rows are skipped before the clash check, so they neither get marked nor
                // count toward showing the toast.
                if (dataLoad[i].fullName != deletedType) {
                    // The toast is raised inside the loop, but only for the first non-deleted
                    // planner event (the list is still empty then), so it appears once whenever a
                    // clash exists.
                    if (clashData != null){

                        val toast: Toast
                        // A Toast is built on every iteration while a clash exists, but show() is
                        // called only while finalList is still empty.
                        toast = Toast.makeText(ctx, R.string.clash, Toast.LENGTH_SHORT)
                        if (finalList.isEmpty()) toast.show()

                        // A uid matching either side of the clash pair is enough; for an event
                        // with uid "a" and a clash of "a" with "b", a copy titled "*" + fullName
                        // is added in its place.
                        if (clashData.eventAUID == dataLoad[i].uid || clashData.eventBUID == dataLoad[i].uid) {

                            // PREFIX FULL NAME WITH * TO SIGNIFY CLASH IN PLANNER CELL
                            finalList.add(EventFeedData(
                                    id = dataLoad[i].id,
                                    uid = dataLoad[i].uid,
                                    localVersion = dataLoad[i].localVersion,
                                    globalVersion = dataLoad[i].globalVersion,
                                    category = dataLoad[i].category,
                                    area = dataLoad[i].area,
                                    fullName = "*" + dataLoad[i].fullName,
                                    shortName = dataLoad[i].shortName,
                                    startTime = dataLoad[i].startTime,
                                    endTime = dataLoad[i].endTime,
                                    longDescription = dataLoad[i].longDescription,
                                    shortDescription = dataLoad[i].shortDescription,
                                    organiser =  dataLoad[i].organiser,
                                    latitude = dataLoad[i].latitude,
                                    longitude = dataLoad[i].longitude,
                                    fullAddress = dataLoad[i].fullAddress,
                                    shortAddress = dataLoad[i].shortAddress,
                                    image = dataLoad[i].image,
                                    bookingLink = dataLoad[i].bookingLink,
                                    dropIn = dataLoad[i].dropIn,
                                    group = dataLoad[i].group,
                                    onPlanner = dataLoad[i].onPlanner,
                                    releaseDate = dataLoad[i].releaseDate))
                        } else {
                            // Events not involved in the clash are added unchanged.
                            finalList.add(dataLoad[i])
                        }
                    }
                    else {
                        // With no clash, every non-deleted planner event is added as loaded.
                        finalList.add(dataLoad[i])
                    }

                }

            }
        }
        else {
            // LOAD THE LOADING...MESSAGE USING AN EMPTY OBJECT
            finalList.add(EventFeedData(
                    id = 0,
                    uid = "",
                    localVersion = 0,
                    globalVersion = 0,
                    category = 0,
                    area = 0,
                    fullName = "Empty Event 17",
                    shortName = "",
                    startTime = 0,
                    endTime = 0,
                    longDescription = "",
                    shortDescription = "",
                    organiser =  "",
                    latitude = 0.0,
                    longitude = 0.0,
                    fullAddress = "",
                    shortAddress = "",
                    image = "",
                    bookingLink = "",
                    dropIn = false,
                    group = 0,
                    onPlanner = false,
                    releaseDate = 0))
        }

        // set scrollview for planner
        val goodiesScrollView = activity.findViewById<RecyclerView>(R.id.plannerScroller)
        // Same layout manager and adapter replacement as the other feeds, here on plannerScroller.
        goodiesScrollView.setLayoutManager(LinearLayoutManager(ctx))

        // populate planner with final list
        plannerAdapter = PlannerRecyclerAdapter(finalList)
        val newRecyclerView = activity.findViewById<RecyclerView>(R.id.plannerScroller)
        newRecyclerView.setAdapter(plannerAdapter)


    }

    /**
     * Attaches a touch listener only if the view's scrollY is 0 at the moment of the call; a view
     * already scrolled gets none.
     */
    fun addPullToRefresh(re: RecyclerView) {
        var startPos = 0f

        if (re.scrollY == 0)
        {
            // Uses Anko's coroutine onTouch. On ACTION_DOWN the local startPos captured by the
            // lambda records the raw screen Y in pixels.
            re.onTouch{
                v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    startPos = event.rawY


                }
                // On release the check compares WebActivityController.endPos and
                // WebActivityController.startPos rather than the local value: with startPos 100
                // and endPos 350, 350 > 300 holds.
                if (event.action == MotionEvent.ACTION_UP) {

                    if (WebActivityController.endPos > (WebActivityController.startPos + 200f))
                    {
                    }

                }
            }

        }


    }
}
