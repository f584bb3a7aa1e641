/*
 * Downloads the events, news and goodies feeds from the backend, stores them through
 * DatabaseManager, and posts usage statistics back. refreshAllData checks connectivity and then
 * fires three independent POST requests. Each request sends that feed's stored global version as
 * "since", writes every returned item to the database, and saves a newer version when one came
 * back. The three callbacks share the firstLoad flags, so each feed in reManager is populated once
 * per instance, after its first reply. ctx and reManager must both be set before any reply
 * arrives, because both are dereferenced with !!.
 */
package net.mideren.belfastculturenight.Managers

import android.content.Context
import android.net.ConnectivityManager
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.android.extension.responseJson
import org.json.JSONException
import net.mideren.belfastculturenight.MainActivity
import net.mideren.belfastculturenight.dataClasses.FeedType
import net.mideren.belfastculturenight.dataClasses.UsersData

class NetworkManager(passedCtx: Context) {

    var networkGlobalNumber = 0
    /**
     * Must be assigned before refreshAllData's replies come back, because each feed callback calls
     * it with !! on its first reply.
     */
    var reManager: ReManager? = null
    /**
     * Used both for DatabaseManager.getInstance and for the connectivity lookup. Every method here
     * dereferences it with !!, so clearing it makes the next refresh or version save throw.
     */
    var ctx: Context? = passedCtx
    /**
     * Keeps sendStats to one report request in flight. It is set before posting and cleared in the
     * reply callback.
     */
    var statsBeingSent = false

    /**
     * Read from ApiSetting on every access, so each request uses whatever value is current.
     * Endpoint file names are appended with no separator in between.
     */
    val url get() = ApiSetting.url


    //Preferences used for backend of App to differentiate between clients
    val pref = "cnb"

    //Different network/json fields
    val deletedType = "deleted"
    /**
     * One flag per feed: index 0 is events, 1 is news and 2 is goodies. A 0 means this instance
     * has not populated that feed yet. The callback sets it to 1 after populating, so later
     * refreshes only write to the database.
     */
    var firstLoad = arrayListOf(0, 0, 0)

    /**
     * Starts the three feed requests one after another without waiting. Their replies arrive
     * asynchronously and may finish in any order. With no network nothing is sent, and the
     * firstLoad populate calls do not run either.
     */
    fun refreshAllData() {
        //If network available, put data into database

        val dbMan: DatabaseManager = DatabaseManager.getInstance(ctx!!)

        if (isNetworkAvailable()) {
            retrieveEventsFromServer(dbMan)
            retrieveNewsFromServer(dbMan)
            retrieveGoodiesFromServer(dbMan)
        }
    }

    /**
     * Persists the new version for one feed. The next retrieve call for that feed sends it as
     * "since", so the server is asked only for items after it.
     */
    private fun updateGlobalVersion(version: Int, type: FeedType) {

        println("UPDATING............................... " + type + " NEW NUMBER " + version)
        DatabaseManager.getInstance(ctx!!).saveLatestGlobalVersion(version, type)
    }

    /**
     * A single reply carries three arrays: events, categories and areas.
     */
    private fun retrieveEventsFromServer(dbMan: DatabaseManager) {
        // A feed that has never been stored gives null, which is sent as 0, so the request asks
        // for everything.
        val latestGlobalVersion = dbMan.retrieveLatestGlobalVersion(FeedType.Events) ?: 0
        // Stays 0 unless some item's globalVersion beats the stored one. In that case it holds the
        // version of the last such item in array order. Example: stored 5, items 7 then 9 leave 9,
        // which is saved after the loops.
        var eventsGlobalVersion: Int = 0

        println("<!------------ EVENTS GLOBAL ${latestGlobalVersion}")

        // Sent as form fields. n56 and pref go on every request in this class, and "since" carries
        // the stored version.
        Fuel.post(
            "${url}events.php",
            listOf(
                "n56" to "yes",
                "pref" to pref,
                "since" to latestGlobalVersion.toString()
            )
        )
            .responseJson { _, response, _ ->

                val jsonString = String(response.data)

                //If there was no returned data
                if (response.statusCode == 404 || response.statusCode == 500) {
                } else {

                    println("<! ---------- ${jsonString} ------------ >")
                    // Any missing key or non-numeric field below ends the reading of the reply
                    // (as in the news and goodies replies): the remaining items are not stored and
                    // the stored version stays, so the next sync asks for them again.
                    if (jsonString != "") try {

                        // Events are written before the categories and areas arrays are read. So a
                        // reply with no "categories" key still stores its events but saves no new
                        // version.
                        val eventsArray = Json(jsonString).obj().getJSONArray("events")
                        val eventsCount = Json(jsonString).obj().getJSONArray("events").length() - 1
                        println("RETURNED EVENTS ${eventsArray}")
                        println("EVENTS LENGTH ${eventsCount}")

                        // The count is length minus one and serves as the inclusive loop end. An
                        // empty array gives -1, which skips the loop.
                        if (eventsCount >= 0) {
                            for (x in 0..eventsCount) {

                                //JSON IMPORT STUFF
                                val event =
                                    Json(eventsArray.get(x).toString()).obj()

                                //Retrieve value of variables
                                val uid = event.get("uid").toString()
                                val localVersion: Int =
                                    event.get("localVersion").toString().toInt()
                                val globalVersion: Int =
                                    event.get("globalVersion").toString().toInt()
                                // True only when the field's text is exactly "1". Values such as
                                // "true", "0" or "01" store false.
                                val dropIn = event.get("dropIn").toString() == "1"
                                val category: Int =
                                    event.get("category").toString().toInt()
                                val area: Int =
                                    event.get("area").toString().toInt()
                                val fullName: String = event.get("fullName").toString()
                                val shortName: String = event.get("shortName").toString()
                                // Times are parsed as whole numbers, so a value like "18.5" raises
                                // NumberFormatException and stops the reply at this event.
                                val startTime: Int =
                                    event.get("startTime").toString().toInt()
                                val endTime: Int = event.get("endTime").toString().toInt()
                                val fullAddress: String =
                                    event.get("fullAddress").toString()
                                val shortAddress: String =
                                    event.get("shortAddress").toString()
                                val latitude: Double =
                                    event.get("latitude").toString().toDouble()
                                val longitude: Double =
                                    event.get("longitude").toString().toDouble()
                                val longDescription: String =
                                    event.get("longDescription").toString()
                                val shortDescription: String =
                                    event.get("shortDescription").toString()
                                val organiser: String = event.get("organiser").toString()
                                val image: String = event.get("image").toString()
                                val releaseTime: Int =
                                    event.get("releaseDate").toString().toInt()
                                var group: Int = event.get("group").toString().toInt()

                                //Add to database
                                dbMan.addToEvents(
                                    uid,
                                    localVersion,
                                    globalVersion,
                                    dropIn,
                                    category,
                                    area,
                                    fullName,
                                    shortName,
                                    startTime,
                                    endTime,
                                    fullAddress,
                                    shortAddress,
                                    latitude,
                                    longitude,
                                    longDescription,
                                    shortDescription,
                                    organiser,
                                    image,
                                    false,
                                    releaseTime,
                                    group
                                )

                                println("EVENTS GLOBAL IN LOOP ${globalVersion}")
                                // The comparison is against the stored version, not against
                                // earlier items in this reply. Example: stored 5, items 9 then 6
                                // leave eventsGlobalVersion at 6.
                                if (globalVersion > latestGlobalVersion) {
                                    eventsGlobalVersion = globalVersion
                                }
                            }
                        }

                        //CATEGORIES
                        val categoriesArray =
                            Json(jsonString).obj().getJSONArray("categories")
                        val categoriesCount =
                            Json(jsonString).obj().getJSONArray("categories").length() - 1

                        // Categories and areas carry no version, so every reply's full lists are
                        // written again, whatever "since" was.
                        if (categoriesCount >= 0) {
                            for (x in 0..categoriesCount) {

                                //JSON IMPORT STUFF
                                val category =
                                    Json(categoriesArray.get(x).toString()).obj()

                                //Retrieve value of variables
                                val id: Int = category.get("id").toString().toInt()
                                val name: String = category.get("name").toString()

                                //Add to database
                                dbMan.addToCategories(id, name)
                            }
                        }

                        //AREAS
                        val areasArray = Json(jsonString).obj().getJSONArray("areas")
                        val areasCount =
                            Json(jsonString).obj().getJSONArray("areas").length() - 1

                        if (areasCount >= 0) {
                            for (x in 0..areasCount) {

                                //JSON IMPORT STUFF
                                val area = Json(areasArray.get(x).toString()).obj()

                                //Retrieve value of variables
                                val id: Int = area.get("id").toString().toInt()
                                val name: String = area.get("name").toString()

                                //Add to database
                                dbMan.addToAreas(id, name)
                            }
                        }

                        println("EVENTS GLOBAL OUTSIDE LOOP ${eventsGlobalVersion}")

                        //If getting Global Version worked correctly, and it's bigger than current version, update it
                        if (eventsGlobalVersion > latestGlobalVersion) {
                            // Saving only when larger means a reply whose items are all at or
                            // below the stored version leaves that version as it is.
                            updateGlobalVersion(eventsGlobalVersion, FeedType.Events)
                        }

                    } catch (e: JSONException) { println(e) } catch (e: NumberFormatException) { println(e) }
                }
                // Runs even when the request returned 404 or 500 or an unreadable body, so the events
                // feed is populated once from stored data regardless of the result. Requires
                // reManager to be set before the reply arrives, or the !! throws.
                if (firstLoad[0] == 0) {
                    // Runs after this reply's writes above, so the first populate sees whatever
                    // this reply stored. It is called with null for both arguments.
                    reManager!!.populateEventsFeed(null,null)
                    firstLoad[0] = 1
                }

            }
    }

    /**
     * Follows the same request and parse steps as events, but reads only the news array and has no
     * lookup lists.
     */
    private fun retrieveNewsFromServer(dbMan: DatabaseManager) {

        // No stored version sends "since" as 0.
        val latestGlobalVersion = dbMan.retrieveLatestGlobalVersion(FeedType.News) ?: 0
        // Like the events counter, it ends up holding the last globalVersion in array order that
        // exceeds the stored one, or 0 if none does.
        var newsGlobalVersion = 0

        println("CURRENT GLOBAL VERSION NEWS ${latestGlobalVersion}")

        Fuel.post(
            "${url}news.php",
            listOf(
                "n56" to "yes",
                "pref" to pref,
                "since" to latestGlobalVersion.toString()
            )
        ).responseJson { _, response, _ ->

            println("<! ----------- NEWS ----------- >")
            val jsonString = String(response.data)

            //If there was no returned data
            if (response.statusCode != 404 && response.statusCode != 500) {

                // An empty body skips parsing but still reaches the first-load populate below.
                if (jsonString != "") try {

                    val newsArray = Json(jsonString).obj().getJSONArray("news")
                    val newsCount = Json(jsonString).obj().getJSONArray("news").length() - 1

                    println("NEWS LENGHT ----------------------- ${newsCount}")
                    println(newsArray)
                    if (newsCount >= 0) {
                        for (x in 0..newsCount) {

                            //JSON IMPORT STUFF
                            val newsJSON =
                                Json(newsArray.get(x).toString()).obj()

                            //Retrieve value of variables

                            val uid: String = newsJSON.get("uid").toString()
                            val localVersion: Int =
                                newsJSON.get("localVersion").toString().toInt()
                            val globalVersion: Int =
                                newsJSON.get("globalVersion").toString().toInt()
                            val title: String = newsJSON.get("title").toString()
                            val content: String = newsJSON.get("content").toString()
                            println("NEWS TITLE ------------------------- ${title}")

                            println("GLOBAL ________" + latestGlobalVersion + " NEW GLOBAL ____________ " + globalVersion)
                            if (globalVersion > latestGlobalVersion) {
                                println("FUCKIGN MAKE IT BIGGER YOU CUNT FUCK")
                                newsGlobalVersion = globalVersion
                            }

                            // The argument order here is globalVersion before localVersion, the
                            // reverse of the order they are read from the JSON above.
                            dbMan.addToNews(
                                uid,
                                globalVersion,
                                localVersion,
                                title,
                                content
                            )
                        }
                    }

                    println("$newsGlobalVersion   ---------______________------------- $latestGlobalVersion")
                    // A failure on any news item jumps to the catch before this line, so items
                    // stored before the failure stay, but the version is not raised.
                    if (newsGlobalVersion > latestGlobalVersion) {
                        updateGlobalVersion(newsGlobalVersion, FeedType.News)
                    }
                } catch (e: JSONException) { println(e) } catch (e: NumberFormatException) { println(e) }
            }

            // The news feed is populated once per instance, on the first reply, whatever its
            // status code or body.
            if (firstLoad[1] == 0) {
                reManager!!.populateNewsFeed()
                firstLoad[1] = 1
            }
        }
    }

    /**
     * Reads groups first, then goodies. Groups carry no version: every group in each reply is
     * written, with 0 passed as the third argument.
     */
    private fun retrieveGoodiesFromServer(dbMan: DatabaseManager) {

        // No stored version sends "since" as 0.
        val latestGlobalVersion = dbMan.retrieveLatestGlobalVersion(FeedType.Goodies) ?: 0
        var goodiesGlobalVersion = 0

        Fuel.post(
            "${url}goodies.php",
            listOf(
                "n56" to "yes",
                "pref" to pref,
                "since" to latestGlobalVersion.toString()
            )
        ).responseJson { _, response, _ ->

            println("<! ---------- ${latestGlobalVersion} GOODIES ------------ >")
            val jsonString = String(response.data)
            println("<!-------- ${jsonString} -------->")
            //If there was no returned data
            if (response.statusCode == 404 || response.statusCode == 500) {
            } else {

                if (jsonString != "") try {

                    // A reply without a "groups" key throws here, before any goodies are read, so
                    // none of them are stored.
                    val groupsArray = Json(jsonString).obj().getJSONArray("groups")
                    val groupsCount = Json(jsonString).obj().getJSONArray("groups").length() - 1

                    // groupsCount is length minus one, so an empty array gives -1 and the loop is
                    // skipped.
                    if (groupsCount >= 0) {
                        if (groupsCount >= 0) {
                            for (x in 0..groupsCount) {

                                //JSON IMPORT STUFF
                                val groupsJSON =
                                    Json(groupsArray.get(x).toString()).obj()

                                //Retrieve value of variables
                                val number: Int =
                                    groupsJSON.get("number").toString().toInt()
                                val name: String = groupsJSON.get("name").toString()
                                val pass: String = groupsJSON.get("pass").toString()

                                //Save it to database
                                dbMan.addToGroups(number, name, 0, pass)
                            }
                        }

                    }

                    // This is reached only after every group has been read and written.
                    val goodiesArray = Json(jsonString).obj().getJSONArray("goodies")
                    val goodiesCount =
                        Json(jsonString).obj().getJSONArray("goodies").length() - 1
                    println("Goodies Length ${goodiesCount}")

                    if (goodiesCount >= 0) {

                        for (x in 0..goodiesCount) {

                            //JSON IMPORT STUFF
                            val goodiesJSON =
                                Json(goodiesArray.get(x).toString()).obj()

                            //Retrieve variables
                            val uid: String = goodiesJSON.get("uid").toString()
                            val localVersion = goodiesJSON.get("localVersion").toString().toInt()
                            val globalVersion =
                                goodiesJSON.get("globalVersion").toString().toInt()
                            val bodyText: String = goodiesJSON.get("bodyText").toString()
                            val image: String = goodiesJSON.get("image").toString()
                            val attachment: String =
                                goodiesJSON.get("attachment").toString()
                            // type and group are both parsed as integers, so non-numeric text ends
                            // the reply at this goodie.
                            var type = goodiesJSON.get("type").toString().toInt()
                            val group = goodiesJSON.get("group").toString().toInt()
                            println("Goodies ${x}")
                            // Uses the same rule as the other feeds: the last item in array order
                            // that exceeds the stored version sets goodiesGlobalVersion.
                            if (globalVersion > latestGlobalVersion) {
                                goodiesGlobalVersion = globalVersion
                                println("It's biggger")
                            }

                            // As with news, globalVersion is passed before localVersion, followed
                            // by group and type.
                            dbMan.addToGoodies(
                                uid,
                                globalVersion,
                                localVersion,
                                group,
                                type,
                                bodyText,
                                attachment,
                                image
                            )
                        }
                    }
                    // The version is saved only when every group and goodie parsed and the value
                    // grew.
                    if (goodiesGlobalVersion > latestGlobalVersion) {
                        updateGlobalVersion(goodiesGlobalVersion, FeedType.Goodies)
                    }
                } catch (e: JSONException) { println(e) } catch (e: NumberFormatException) { println(e) }
            }
            // Same first-load rule as events and news: the goodies feed is populated once per
            // NetworkManager, whether or not new goodies came back.
            if (firstLoad[2] == 0) {
                // The goodies feed is populated after this reply's groups and goodies have been
                // written.
                reManager!!.populateGoodiesFeed()
                firstLoad[2] = 1
            }
        }
    }

    /**
     * Reads the stored user data and posts it to report.php. When the server answers with text
     * starting with "id_", that text is stored as the user's uid. A call made while a report is
     * still in flight does nothing and is not retried.
     */
    fun sendStats(dbMan: DatabaseManager) {

        if (!statsBeingSent) {
            statsBeingSent = true

            // A null result leaves every field empty, and the request is still sent with blank
            // values.
            val statsArray: UsersData? = dbMan.reportStats()
            var uid = ""
            var timesOpened = ""
            var plannerUsed = ""
            var pushToken = ""
            var groups = ""
            // Built from pref, so changing pref changes both this id and the "pref" field.
            val id = "ie.example.festivals.$pref.android"

            if (statsArray != null) {
                uid = statsArray.uid
                timesOpened = statsArray.timesOpened.toString()
                plannerUsed = statsArray.plannerUsed.toString()
                pushToken = statsArray.userPushToken
                groups = statsArray.groups
            }

            if (groups != "") {
                // Example: "2 5 7" becomes "2,5,7". Each single space becomes one comma, so a
                // double space gives an empty entry between two commas.
                groups = groups.replace(" ", ",")
            }

            // A uid of "default" triggers a token refresh through MainActivity's shared service
            // instance. The report below still goes out with the values read above, so it carries
            // the token as it was before the refresh.
            if (uid == "default") {
                MainActivity.myFirebaseInstanceIDService.onTokenRefresh()
            }

            Fuel.post(
                "${url}report.php",
                listOf(
                    "uid" to uid,
                    "to" to timesOpened,
                    "pu" to plannerUsed,
                    "push" to pushToken,
                    "ge" to groups,
                    "plat" to "android",
                    "id" to id,
                    "n56" to "yes",
                    "pref" to pref
                )
            ).responseJson { _, response, _ ->
                val jsonString = String(response.data)

                // Reset on every reply, a failed one too, so a later sendStats can report again.
                statsBeingSent = false

                //If there was no returned data
                if (response.statusCode != 404 && response.statusCode != 500) {

                    println("STATS RETURNES --- ${jsonString}")
                    if (jsonString != "") {
                        // Only a body starting with "id_" is kept, whole and untrimmed, as the new
                        // uid. Any other reply is logged and not stored.
                        if (jsonString.startsWith("id_")) {
                            dbMan.setUserUID(jsonString)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when there is no active network at all, and true only when the active one
     * reports it is connected.
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = ctx!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
}
