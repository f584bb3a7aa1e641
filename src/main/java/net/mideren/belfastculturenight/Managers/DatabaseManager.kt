/*
 * Keeps the app's feed items (events, news, goodies), the area, category and group lists, the
 * user's planner with per-event reminders, the latest global version seen for each feed, and one
 * user record in a local SQLite database built with Anko's helpers. Callers reach one shared
 * instance through getInstance, and the public methods work on the single writable handle opened
 * when that instance is built. Opening a new file runs onCreate, which creates all tables and
 * seeds the version and user rows. Reads hand a Ref.ObjectRef to a cursor handler and return
 * whatever the handler left in it once exec finishes, so a null return means the handler stored
 * nothing. Feed and list writes are upserts, where a lookup by uid, group number or id picks
 * insert or update. The version and user tables are read as a single row with id 1, which is the
 * rowid the seed inserts receive on an empty table.
 */
package net.mideren.belfastculturenight.Managers

import android.content.Context
import android.database.CursorIndexOutOfBoundsException
import android.database.sqlite.SQLiteAbortException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import net.mideren.belfastculturenight.dataClasses.AreaData
import net.mideren.belfastculturenight.dataClasses.CategoriesData
import net.mideren.belfastculturenight.dataClasses.EventFeedData
import net.mideren.belfastculturenight.dataClasses.FeedType
import net.mideren.belfastculturenight.dataClasses.GoodiesFeedData
import net.mideren.belfastculturenight.dataClasses.GroupData
import net.mideren.belfastculturenight.dataClasses.NewsFeedData
import net.mideren.belfastculturenight.dataClasses.PlannerData
import net.mideren.belfastculturenight.dataClasses.UsersData
import net.mideren.belfastculturenight.dataClasses.VersionData
import org.jetbrains.anko.db.DEFAULT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.REAL
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import kotlin.jvm.internal.Ref

/**
 * The file name and schema version 1 go to the helper. On a device that already has the file,
 * raising the version calls onUpgrade instead of onCreate, so the create steps below run only for
 * a fresh file.
 */
class DatabaseManager(ctx: Context): ManagedSQLiteOpenHelper(ctx, "CultureNightDatabase", null, 1) {

    /**
     * This is assigned while the constructor runs, so building the manager opens the database at
     * once. For a new file, onCreate runs before this field holds a value.
     */
    private var datab: SQLiteDatabase  = this.writableDatabase

    companion object {
        var versionNumber = 0
        var globalVersionNumber = 0
        private var instance: DatabaseManager? = null

        /**
         * Synchronized, so two threads calling at once cannot each build an instance and open the
         * database twice. The application context is kept because the singleton outlives any
         * Activity that passes itself in.
         */
        @Synchronized
        fun getInstance(ctx: Context): DatabaseManager {
            if (instance == null) {
                instance = DatabaseManager(ctx.getApplicationContext());
            }
            return instance!!;

        }
    }

    /**
     * The helper calls this only when the database file does not exist yet, from inside its own
     * open call. The handle passed in must be used rather than datab, which is still unassigned at
     * this point.
     */
    override fun onCreate(db: SQLiteDatabase) {
        println("Wooo DATABASE ---------------->")

        createNewDatabase(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Here you could upgrade the database to be compatible with the new version
    }

    /**
     * Order matters for the last step: insertIntoUserTable selects from and inserts into the users
     * table, so createUserTable must already have run. Each create passes true for ifNotExists, so
     * a repeated call leaves existing tables alone.
     */
    private fun createNewDatabase(db: SQLiteDatabase) {
        createEventsTable(db)
        createNewsTable(db)
        createAreaTable(db)
        createCategoryTable(db)
        createUserTable(db)
        createGroupTable(db)
        createPlannerTable(db)
        createVersionTable(db)
        createGoodiesTable(db)
        insertIntoUserTable(db)
    }

    private fun deleteTable(db: SQLiteDatabase) {
        db.delete(VersionData.TABLE_NAME,
                "${VersionData.COLUMN_ID} = {userID}",
                "userID" to 1.toInt())
    }

    /**
     * Column order here is the order of EventFeedData's constructor, which classParser fills
     * positionally. Adding, removing or moving a column means changing the data class to match.
     */
    private fun createEventsTable(db: SQLiteDatabase) {

        // COLUMN_ID as INTEGER PRIMARY KEY is SQLite's rowid alias, so inserts that leave it out
        // get the next id. The UNIQUE uid column is the key that addToEvents, addToPlanner,
        // removeFromPlanner and getSingleEvent match on, and it keeps each of those matches to at
        // most one row.
        db.createTable(EventFeedData.TABLE_NAME, true,
                EventFeedData.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE,
                EventFeedData.COLUMN_UNIQUE_ID to TEXT + UNIQUE,
                EventFeedData.COLUMN_LOCAL_VERSION to INTEGER,
                EventFeedData.COLUMN_GLOBAL_VERSION to INTEGER,
                EventFeedData.COLUMN_DROPIN to INTEGER,
                EventFeedData.COLUMN_CATEGORY to INTEGER,
                EventFeedData.COLUMN_AREA to INTEGER,
                EventFeedData.COLUMN_FULLNAME to TEXT,
                EventFeedData.COLUMN_SHORTNAME to TEXT,
                EventFeedData.COLUMN_STARTTIME to INTEGER,
                EventFeedData.COLUMN_ENDTIME to INTEGER,
                EventFeedData.COLUMN_FULLADDRESS to TEXT,
                EventFeedData.COLUMN_SHORTADDRESS to TEXT,
                EventFeedData.COLUMN_LATITUDE to REAL,
                EventFeedData.COLUMN_LONGITUDE to REAL,
                EventFeedData.COLUMN_LONGDESCRIPTION to TEXT,
                EventFeedData.COLUMN_SHORTDESCRIPTION to TEXT,
                EventFeedData.COLUMN_ORGANISER to TEXT,
                EventFeedData.COLUMN_IMAGE to TEXT,
                EventFeedData.COLUMN_ON_PLANNER to INTEGER,
                EventFeedData.COLUMN_RELEASE_DATE to INTEGER,
                EventFeedData.COLUMN_BOOKING_LINK to TEXT,
                EventFeedData.COLUMN_GROUP to INTEGER)
    }

    private fun createNewsTable(db: SQLiteDatabase) {

        // Same id and uid layout as the events table. The global version column is the sort key
        // getAllNews uses.
        db.createTable(NewsFeedData.TABLE_NAME, true,
                NewsFeedData.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE,
                NewsFeedData.COLUMN_UNIQUE_ID to TEXT + UNIQUE,
                NewsFeedData.COLUMN_LOCAL_VERSION to INTEGER,
                NewsFeedData.COLUMN_GLOBAL_VERSION to INTEGER,
                NewsFeedData.COLUMN_TITLE to TEXT,
                NewsFeedData.COLUMN_CONTENT to TEXT)
    }

    private fun createAreaTable(db: SQLiteDatabase) {

        // Areas have no uid column; addToAreas writes the caller's id straight into the primary
        // key and matches rows by that id.
        db.createTable(AreaData.TABLE_NAME, true,
                AreaData.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE,
                AreaData.COLUMN_NAME to TEXT)
    }

    private fun createCategoryTable(db: SQLiteDatabase) {

        // Like areas, categories are keyed by the caller's id through addToCategories.
        db.createTable(CategoriesData.TABLE_NAME, true,
                CategoriesData.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE,
                CategoriesData.COLUMN_NAME to TEXT)
    }

    private fun createUserTable(db: SQLiteDatabase) {

        // One row of this table (id 1, seeded by insertIntoUserTable) holds the device's own
        // record. Groups is TEXT because updateEnabledGroups keeps a space-separated list of group
        // tokens in it.
        db.createTable(UsersData.TABLE_NAME, true,
                UsersData.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE,
                UsersData.COLUMN_UNIQUE_ID to TEXT + UNIQUE,
                UsersData.COLUMN_PUSH_TOKEN to TEXT,
                UsersData.COLUMN_PLATFORM to TEXT,
                UsersData.COLUMN_TIMES_OPENED to INTEGER,
                UsersData.COLUMN_PLANNER_USED to INTEGER,
                UsersData.COLUMN_GROUPS to TEXT)
    }

    private fun createGroupTable(db: SQLiteDatabase) {

        // addToGroups matches group rows by the number column, not by id. Number carries no UNIQUE
        // constraint, which is why that lookup is limited to one row.
        db.createTable(GroupData.TABLE_NAME, true,
                GroupData.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE,
                GroupData.COLUMN_GROUP_NAME to TEXT,
                GroupData.COLUMN_NUMBER to INTEGER,
                GroupData.COLUMN_PASS to TEXT,
                GroupData.COLUMN_ENABLED to INTEGER)
    }

    private fun createPlannerTable(db: SQLiteDatabase) {

        // The reminder column defaults to 0. addToPlanner inserts only the uid, so a new planner
        // entry starts with its reminder off until toggleReminder flips it.
        db.createTable(PlannerData.TABLE_NAME, true,
                PlannerData.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE,
                PlannerData.COLUMN_UNIQUE_ID to TEXT + UNIQUE,
                PlannerData.COLUMN_EVENT_REMINDER to INTEGER + DEFAULT("0"))
    }

    private fun createVersionTable(db: SQLiteDatabase) {

        db.createTable(VersionData.TABLE_NAME, true,
                VersionData.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE,
                VersionData.COLUMN_LATEST_GLOBAL_VERISON_NEWS to INTEGER,
                VersionData.COLUMN_LATEST_GLOBAL_VERISON_EVENTS to INTEGER,
                VersionData.COLUMN_LATEST_GLOBAL_VERISON_GOODIES to INTEGER)

        // Seeds the one version row with all three feeds at 0. On the empty table just created it
        // takes rowid 1, which is the row retrieveLatestGlobalVersion and saveLatestGlobalVersion
        // select.
        db.insert(VersionData.TABLE_NAME,
                VersionData.COLUMN_LATEST_GLOBAL_VERISON_EVENTS to 0,
                VersionData.COLUMN_LATEST_GLOBAL_VERISON_GOODIES to 0,
                VersionData.COLUMN_LATEST_GLOBAL_VERISON_NEWS to 0)
    }

    private fun createGoodiesTable(db: SQLiteDatabase) {

        // Same id and uid layout as news, plus a type and a group per item. Global version is the
        // sort key getAllGoodies uses.
        db.createTable(GoodiesFeedData.TABLE_NAME, true,
                GoodiesFeedData.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE,
                GoodiesFeedData.COLUMN_UNIQUE_ID to TEXT + UNIQUE,
                GoodiesFeedData.COLUMN_LOCAL_VERSION to INTEGER,
                GoodiesFeedData.COLUMN_GLOBAL_VERSION to INTEGER,
                GoodiesFeedData.COLUMN_IMAGE to TEXT,
                GoodiesFeedData.COLUMN_ATTACHMENT to TEXT,
                GoodiesFeedData.COLUMN_BODY_TEXT to TEXT,
                GoodiesFeedData.COLUMN_TYPE to INTEGER,
                GoodiesFeedData.COLUMN_GROUP to INTEGER)
    }

    /**
     * Reads row 1 of the version table. The handler receives the feed type and a second ref for
     * the number, and this returns that number, or null if the handler left it unset.
     */
    fun retrieveLatestGlobalVersion(type: FeedType): Int? {

        val returnedValue = Ref.ObjectRef<VersionData?>()
        val latestGlobalValue = Ref.ObjectRef<Int?>()
        datab.select(VersionData.TABLE_NAME).whereArgs("${VersionData.COLUMN_ID} = {id}", "id" to 1)
                .exec(RetrieveLatestGlobalVersionCursorHandler(returnedValue, type, latestGlobalValue))

        return latestGlobalValue.element
    }

    fun saveLatestGlobalVersion(newLatest: Int, type: FeedType) {

        // Starts at the news column, so any FeedType other than Events or Goodies writes the news
        // version. News also sets it explicitly below.
        var columnType = VersionData.COLUMN_LATEST_GLOBAL_VERISON_NEWS

        if (type == FeedType.News) {
            columnType = VersionData.COLUMN_LATEST_GLOBAL_VERISON_NEWS
        }
        else if (type == FeedType.Events) {
            columnType = VersionData.COLUMN_LATEST_GLOBAL_VERISON_EVENTS
        }
        else if (type == FeedType.Goodies) {
            columnType = VersionData.COLUMN_LATEST_GLOBAL_VERISON_GOODIES
        }

        // Only whether the handler stored a row matters here; it picks update or insert below.
        val returnedValue = Ref.ObjectRef<VersionData?>()
        datab.select(VersionData.TABLE_NAME).whereArgs("${VersionData.COLUMN_ID} = {id}", "id" to 1)
                .exec(SaveLatestGlobalVersionCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        // The update below has no where clause, so it writes the column on every row of the
        // version table. With only the seeded row present, that is row 1 alone.
        if (returnedResults != null) {

            println("RETURNED $columnType")
            println("$returnedResults")

            try {
                datab.update(VersionData.TABLE_NAME,
                        columnType to newLatest)
                        .exec()

                println("$columnType $newLatest CINDFNDFNDFN")
            }
            catch (e: SQLiteException) {
                println("$e ABORT ---------")
            }
        }
        else {

            // When no row was found, a new row gets just this column and the other two version
            // columns stay null. On an empty table it takes rowid 1 again, so later lookups by id
            // 1 find it.
            try {
                println("CREATING")

                datab.insert(VersionData.TABLE_NAME,
                        columnType to newLatest)
            }
            catch (e: SQLiteException) {
                println("$e Fucker")
            }
        }
    }

    /**
     * Newest first: rows are sorted by global version descending, so an item at version 12 comes
     * before one at 9. The result is whatever GetAllNewsCursorHandler stored, or null.
     */
    fun getAllNews(): List<NewsFeedData>? {

        val returnedValue = Ref.ObjectRef<List<NewsFeedData>?>()
        datab.select(NewsFeedData.TABLE_NAME)
                .orderBy(NewsFeedData.COLUMN_GLOBAL_VERSION, SqlOrderDirection.DESC)
                .exec(GetAllNewsCursorHandler(returnedValue))
        val returnedResults = returnedValue.element
        print("RETURNED ----------------------------> $returnedResults")
        return returnedResults
    }

    /**
     * Prints the list and the three version columns of its first element; get(0) needs at least
     * one row in the version table.
     */
    fun testVersionData() {

        val returnedValue = Ref.ObjectRef<List<VersionData>?>()
        datab.select(VersionData.TABLE_NAME).exec(TestVersionDataCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        if (returnedResults != null) {
            println(" -          -      NUMBER OF ITEMS$returnedResults")
            println("${returnedResults!!.get(0).latestGlobalVersionNews} ${returnedResults!!.get(0).latestGlobalVersionEvents} ${returnedResults!!.get(0).latestGlobalVersionGoodies}" )
        }
    }

    /**
     * The earliest-starting event comes first. Start times are INTEGER columns, so this is a
     * numeric order, not a text order.
     */
    fun getAllEvents(): List<EventFeedData>? {

        val returnedValue = Ref.ObjectRef<List<EventFeedData>?>()
        datab.select(EventFeedData.TABLE_NAME).orderBy(EventFeedData.COLUMN_STARTTIME, SqlOrderDirection.ASC)
                .exec(GetAllEventsCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        return returnedResults
    }

    /**
     * Newest first by global version, the same as news.
     */
    fun getAllGoodies(): List<GoodiesFeedData>? {

        val returnedValue = Ref.ObjectRef<List<GoodiesFeedData>?>()
        datab.select(GoodiesFeedData.TABLE_NAME).orderBy(GoodiesFeedData.COLUMN_GLOBAL_VERSION, SqlOrderDirection.DESC)
                .exec(GetAllGoodiesCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        return returnedResults
    }

    /**
     * No orderBy is given, so SQLite does not fix the order of the categories.
     */
    fun getCategories(): List<CategoriesData>? {

        val returnedValue = Ref.ObjectRef<List<CategoriesData>?>()
        datab.select(CategoriesData.TABLE_NAME).exec(GetCategoriesCursorHandler(returnedValue))
        val returnedResults = returnedValue.element
        print("RETURNED ----------------------------> $returnedResults")
        return returnedResults
    }

    /**
     * No orderBy is given, so SQLite does not fix the order of the areas.
     */
    fun getAreas(): List<AreaData>? {

        val returnedValue = Ref.ObjectRef<List<AreaData>?>()
        datab.select(AreaData.TABLE_NAME).exec(GetAreasCursorHandler(returnedValue))
        val returnedResults = returnedValue.element
        print("RETURNED ----------------------------> $returnedResults")
        return returnedResults
    }

    /**
     * Selects events flagged on the planner. The flag column has INTEGER affinity, so SQLite turns
     * the quoted '1' into the number 1 before comparing, and events set to 1 by addToPlanner
     * match.
     */
    fun getPlannerEvents(): List<EventFeedData> {

        val returnedValue = Ref.ObjectRef<List<EventFeedData>?>()
        datab.select(EventFeedData.TABLE_NAME).whereArgs(EventFeedData.COLUMN_ON_PLANNER + "='1'")
                .exec(GetPlannerEventsCursorHandler(returnedValue))
        val returnedResults = returnedValue.element
        // The !! throws if the handler leaves the ref null, so callers get a list or an exception,
        // never null.
        return returnedResults!!
    }

    /**
     * Groups come back in table order with no sort.
     */
    fun getGroups(): List<GroupData>? {

        val returnedValue = Ref.ObjectRef<List<GroupData>?>()
        datab.select(GroupData.TABLE_NAME).exec(GetGroupsCursorHandler(returnedValue))
        val returnedResults = returnedValue.element
        return returnedResults
    }

    /**
     * Planner membership is kept twice, as a planner row and as the on-planner flag on the event
     * row, and this sets both. Returns false, writing nothing, when the uid already has a planner
     * row.
     */
    fun addToPlanner(uid: String): Boolean {

        var success = true

        val returnedValue = Ref.ObjectRef<PlannerData?>()
        datab.select(PlannerData.TABLE_NAME).whereArgs("${PlannerData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                .exec(AddToPlannerCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        if (returnedResults == null) {
            // Flags the event first. If no event has this uid, the update changes nothing, yet the
            // planner row is still inserted below.
            datab.update(EventFeedData.TABLE_NAME,
                    EventFeedData.COLUMN_ON_PLANNER to 1)
                    .whereArgs("${EventFeedData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                    .exec()
            // Only the uid is given, so the reminder takes its default 0 and the id takes the next
            // rowid.
            datab.insert(PlannerData.TABLE_NAME,
                    PlannerData.COLUMN_UNIQUE_ID to uid)
        }
        else {
            success = false
        }
        return success
    }

    /**
     * Reverses addToPlanner by clearing the event flag and deleting the planner row. Returns true
     * only when a planner row with this uid was found.
     */
    fun removeFromPlanner(uid: String): Boolean {

        var success = false

        var returnedResults: PlannerData? = null
        // An abort during the lookup is printed and leaves returnedResults null, so the method
        // then returns false without writing.
        try{
            val returnedValue = Ref.ObjectRef<PlannerData?>()
            datab.select(PlannerData.TABLE_NAME).whereArgs("${PlannerData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid).limit(1)

                    .exec(RemoveFromPlannerCursorHandler(returnedValue))
            returnedResults = returnedValue.element
        }
        catch (e: SQLiteAbortException) {
            println(e)
        }


        if (returnedResults != null) {
            datab.update(EventFeedData.TABLE_NAME,
                    EventFeedData.COLUMN_ON_PLANNER to 0)
                    .whereArgs("${EventFeedData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                    .exec()
            // The delete removes every planner row with this uid; the UNIQUE constraint keeps that
            // to one.
            datab.delete(PlannerData.TABLE_NAME,
                    "${PlannerData.COLUMN_UNIQUE_ID} = {uid}",
                    "uid" to uid)
            success = true
        }
        return success
    }

    /**
     * True unless the handler leaves the ref null. Only the planner table is read, not the event's
     * on-planner flag.
     */
    fun checkIfInPlanner(uid: String): Boolean {

        var inPlanner = true
        val returnedValue = Ref.ObjectRef<PlannerData?>()
        datab.select(PlannerData.TABLE_NAME).whereArgs("${PlannerData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid).limit(1)
                .exec(CheckIfInPlannerCursorHandler(returnedValue))
        val returnedResults = returnedValue.element
        if (returnedResults == null) {
            inPlanner = false
        }
        return inPlanner
    }

    /**
     * The !! throws when the uid has no planner row, so toggleReminder and checkReminder need the
     * event to have been added with addToPlanner first.
     */
    private fun getReminderState(uid: String): Int {

        val returnedValue = Ref.ObjectRef<PlannerData?>()
        datab.select(PlannerData.TABLE_NAME).whereArgs("${PlannerData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                .exec(GetReminderStateCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        return returnedResults!!.eventReminder
    }

    fun toggleReminder(uid: String) {
        // 0 becomes 1 and any other stored value becomes 0; for example, a reminder of 1 is
        // written back as 0.
        if (getReminderState(uid) == 0) {
            datab.update(PlannerData.TABLE_NAME,
                    PlannerData.COLUMN_EVENT_REMINDER to 1)
                    .whereArgs("${PlannerData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                    .exec()
        }
        else {
            datab.update(PlannerData.TABLE_NAME,
                    PlannerData.COLUMN_EVENT_REMINDER to 0)
                    .whereArgs("${PlannerData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                    .exec()
        }
    }

    /**
     * True only when the stored reminder is exactly 1; any other value, including the default 0,
     * gives false.
     */
    fun checkReminder(uid: String): Boolean {

        var isReminderSet = true
        val returnedValue = Ref.ObjectRef<PlannerData?>()
        datab.select(PlannerData.TABLE_NAME).whereArgs("${PlannerData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                .exec(CheckReminderCursorHandler(returnedValue))
        val returnedResults = returnedValue.element
        if (returnedResults!!.eventReminder == 1) {
            isReminderSet = true
        }
        else {
            isReminderSet = false
        }
        return isReminderSet
    }

    /**
     * Upserts one news item by uid. The lookup and the write run inside the same cursor block, so
     * the write happens while the lookup's cursor is still open.
     */
    fun addToNews(uid: String, globalID: Int, localVersion: Int, title: String, content: String) {

        println("TITLE -------------------------- $title")
        var returnedResults: NewsFeedData? = null
        datab.select(NewsFeedData.TABLE_NAME).whereArgs("${NewsFeedData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                .exec(
                        {
                            // parseOpt gives null for an empty cursor, which picks the insert
                            // branch. Because uid is UNIQUE, there is never more than one row for
                            // it to parse.
                            returnedResults = this.parseOpt(classParser<NewsFeedData>())

                            // Insert the item if it is new, otherwise update the stored copy
                            if (returnedResults == null) {
                                // The insert leaves out the id, so SQLite assigns the next rowid.
                                // The uid is written only here, because the update uses it as the
                                // match key.
                                datab.insert(NewsFeedData.TABLE_NAME,
                                        NewsFeedData.COLUMN_UNIQUE_ID to uid,
                                        NewsFeedData.COLUMN_GLOBAL_VERSION to globalID,
                                        NewsFeedData.COLUMN_LOCAL_VERSION to localVersion,
                                        NewsFeedData.COLUMN_TITLE to title,
                                        NewsFeedData.COLUMN_CONTENT to content)
                            }
                            else {
                                // Rewrites every field except uid and id, so a newer copy of the
                                // item fully replaces the stored one.
                                datab.update(NewsFeedData.TABLE_NAME,
                                        NewsFeedData.COLUMN_GLOBAL_VERSION to globalID,
                                        NewsFeedData.COLUMN_LOCAL_VERSION to localVersion,
                                        NewsFeedData.COLUMN_TITLE to title,
                                        NewsFeedData.COLUMN_CONTENT to content)
                                        .whereArgs("${NewsFeedData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                                        .exec()
                            }
                        })
    }

    /**
     * Same upsert by uid as addToNews, over the goodies table with its type, group, body,
     * attachment and image fields.
     */
    fun addToGoodies(uid: String, globalID: Int, localVersion: Int, group: Int, type: Int, body: String, attachment: String, image: String) {

        var returnedResults: GoodiesFeedData? = null
        datab.select(GoodiesFeedData.TABLE_NAME).whereArgs("${GoodiesFeedData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                .exec(
                        {
                            returnedResults = this.parseOpt(classParser<GoodiesFeedData>())

                            if (returnedResults == null) {
                                datab.insert(GoodiesFeedData.TABLE_NAME,
                                        GoodiesFeedData.COLUMN_UNIQUE_ID to uid,
                                        GoodiesFeedData.COLUMN_GLOBAL_VERSION to globalID,
                                        GoodiesFeedData.COLUMN_LOCAL_VERSION to localVersion,
                                        GoodiesFeedData.COLUMN_GROUP to group,
                                        GoodiesFeedData.COLUMN_TYPE to type,
                                        GoodiesFeedData.COLUMN_BODY_TEXT to body,
                                        GoodiesFeedData.COLUMN_ATTACHMENT to attachment,
                                        GoodiesFeedData.COLUMN_IMAGE to image)
                            }
                            else {
                                datab.update(GoodiesFeedData.TABLE_NAME,
                                        GoodiesFeedData.COLUMN_GLOBAL_VERSION to globalID,
                                        GoodiesFeedData.COLUMN_LOCAL_VERSION to localVersion,
                                        GoodiesFeedData.COLUMN_GROUP to group,
                                        GoodiesFeedData.COLUMN_TYPE to type,
                                        GoodiesFeedData.COLUMN_BODY_TEXT to body,
                                        GoodiesFeedData.COLUMN_ATTACHMENT to attachment,
                                        GoodiesFeedData.COLUMN_IMAGE to image)
                                        .whereArgs("${GoodiesFeedData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                                        .exec()
                            }
                        })
    }

    fun addToGroups(number: Int, name: String, enabled: Int, pass: String) {

        var returnedResults: GroupData? = null
        // Keyed by group number rather than id. limit(1) keeps parseOpt from seeing more than one
        // row even if several rows share the number.
        datab.select(GroupData.TABLE_NAME).whereArgs("${GroupData.COLUMN_NUMBER} = {number}", "number" to number).limit(1)
                .exec(
                        {
                            returnedResults = this.parseOpt(classParser<GroupData>())

                            if (returnedResults == null) {
                                datab.insert(GroupData.TABLE_NAME,
                                        GroupData.COLUMN_NUMBER to number,
                                        GroupData.COLUMN_GROUP_NAME to name,
                                        GroupData.COLUMN_ENABLED to enabled,
                                        GroupData.COLUMN_PASS to pass)
                            }
                            else {
                                // The update matches on number without a limit, so every row with
                                // this number gets the new name, enabled flag and pass.
                                datab.update(GroupData.TABLE_NAME,
                                        GroupData.COLUMN_GROUP_NAME to name,
                                        GroupData.COLUMN_ENABLED to enabled,
                                        GroupData.COLUMN_PASS to pass)
                                        .whereArgs("${GroupData.COLUMN_NUMBER} = {number}", "number" to number)
                                        .exec()
                            }
                        })
    }

    /**
     * Upserts one event by uid. Unlike news and goodies, the insert also sets the on-planner flag
     * from the caller, while the update leaves it alone.
     */
    fun addToEvents(uid: String, localVersion: Int, globalVersion: Int, dropIn: Boolean, category: Int, area: Int,
                    fullName: String, shortName: String, startTime: Int, endTime: Int, fullAddress: String,
                    shortAddress: String, latitude: Double, longitude: Double, longDescription: String,
                    shortDescription: String, organiser: String, image: String, onPlanner: Boolean, releaseDate: Int, eventGroup: Int) {

        println("UID: ----------- $uid")
        var returnedResults: EventFeedData? = null
        datab.select(EventFeedData.TABLE_NAME).whereArgs("${EventFeedData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                .exec(
                        {
                            try {
                                // A failed parse is logged; the stored row is still updated below,
                                // since the insert path follows only when no row has this uid.
                                returnedResults = this.parseOpt(classParser<EventFeedData>())
                            }
                            catch (e: SQLiteException) {
                                println("$e ABORT ----------- >< ")
                            }

                            // Because uid is UNIQUE, count is 0 or 1 here. With 0, a new event is
                            // inserted using the caller's on-planner value.
                            if (this.count == 0) {
                                datab.insert(EventFeedData.TABLE_NAME,
                                        EventFeedData.COLUMN_UNIQUE_ID to uid,
                                        EventFeedData.COLUMN_GLOBAL_VERSION to globalVersion,
                                        EventFeedData.COLUMN_LOCAL_VERSION to localVersion,
                                        EventFeedData.COLUMN_DROPIN to dropIn,
                                        EventFeedData.COLUMN_CATEGORY to category,
                                        EventFeedData.COLUMN_AREA to area,
                                        EventFeedData.COLUMN_FULLNAME to fullName,
                                        EventFeedData.COLUMN_SHORTNAME to shortName,
                                        EventFeedData.COLUMN_STARTTIME to startTime,
                                        EventFeedData.COLUMN_ENDTIME to endTime,
                                        EventFeedData.COLUMN_FULLADDRESS to fullAddress,
                                        EventFeedData.COLUMN_SHORTADDRESS to shortAddress,
                                        EventFeedData.COLUMN_LATITUDE to latitude,
                                        EventFeedData.COLUMN_LONGITUDE to longitude,
                                        EventFeedData.COLUMN_LONGDESCRIPTION to longDescription,
                                        EventFeedData.COLUMN_SHORTDESCRIPTION to shortDescription,
                                        EventFeedData.COLUMN_ORGANISER to organiser,
                                        EventFeedData.COLUMN_IMAGE to image,
                                        EventFeedData.COLUMN_ON_PLANNER to onPlanner,
                                        EventFeedData.COLUMN_RELEASE_DATE to releaseDate,
                                        EventFeedData.COLUMN_GROUP to eventGroup)
                            }
                            else {
                                // The on-planner column is left out of the update, so refreshing
                                // an event from the feed keeps the user's choice set by
                                // addToPlanner or removeFromPlanner.
                                datab.update(EventFeedData.TABLE_NAME,
                                        EventFeedData.COLUMN_GLOBAL_VERSION to globalVersion,
                                        EventFeedData.COLUMN_LOCAL_VERSION to localVersion,
                                        EventFeedData.COLUMN_DROPIN to dropIn,
                                        EventFeedData.COLUMN_CATEGORY to category,
                                        EventFeedData.COLUMN_AREA to area,
                                        EventFeedData.COLUMN_FULLNAME to fullName,
                                        EventFeedData.COLUMN_SHORTNAME to shortName,
                                        EventFeedData.COLUMN_STARTTIME to startTime,
                                        EventFeedData.COLUMN_ENDTIME to endTime,
                                        EventFeedData.COLUMN_FULLADDRESS to fullAddress,
                                        EventFeedData.COLUMN_SHORTADDRESS to shortAddress,
                                        EventFeedData.COLUMN_LATITUDE to latitude,
                                        EventFeedData.COLUMN_LONGITUDE to longitude,
                                        EventFeedData.COLUMN_LONGDESCRIPTION to longDescription,
                                        EventFeedData.COLUMN_SHORTDESCRIPTION to shortDescription,
                                        EventFeedData.COLUMN_ORGANISER to organiser,
                                        EventFeedData.COLUMN_IMAGE to image,
                                        EventFeedData.COLUMN_RELEASE_DATE to releaseDate,
                                        EventFeedData.COLUMN_GROUP to eventGroup)
                                        .whereArgs("${EventFeedData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                                        .exec()
                            }
                        })
    }

    fun addToAreas(id: Int, name: String) {

        // Upserts an area by the caller's id; an existing row has only its name replaced.
        datab.select(AreaData.TABLE_NAME).whereArgs("${AreaData.COLUMN_ID} = {id}", "id" to id).exec(
                {
                    val returnedResults = this.parseOpt(classParser<AreaData>())
                    if (returnedResults != null) {

                        datab.update(AreaData.TABLE_NAME,
                                 AreaData.COLUMN_NAME to name)
                                .whereArgs("${AreaData.COLUMN_ID} = {id}", "id" to id)
                                .exec()
                    }
                    else {
                        // The area keeps its id, which the events refer to and the next lookup finds.
                        datab.insert(AreaData.TABLE_NAME,
                                AreaData.COLUMN_ID to id,
                                AreaData.COLUMN_NAME to name)
                    }
                })
    }

    fun addToCategories(id: Int, name: String) {

        // Same upsert by id as addToAreas, over the categories table.
        datab.select(CategoriesData.TABLE_NAME).whereArgs("${CategoriesData.COLUMN_ID} = {id}", "id" to id).exec(
                {
                    val returnedResults = this.parseOpt(classParser<CategoriesData>())
                    if (returnedResults != null) {
                        datab.update(CategoriesData.TABLE_NAME,
                                CategoriesData.COLUMN_NAME to name)
                                .whereArgs("${CategoriesData.COLUMN_ID} = {id}", "id" to id)
                                .exec()
                    }
                    else {
                        // The category keeps its id, which the events refer to and the next
                        // lookup finds.
                        datab.insert(CategoriesData.TABLE_NAME,
                                CategoriesData.COLUMN_ID to id,
                                CategoriesData.COLUMN_NAME to name)
                    }
                })
    }

    /**
     * Returns a list rather than one item; because uid is UNIQUE, the list holds at most one
     * event.
     */
    fun getSingleEvent(uid: String): List<EventFeedData>? {

        val returnedValue = Ref.ObjectRef<List<EventFeedData>?>()
        datab.select(EventFeedData.TABLE_NAME).whereArgs("${EventFeedData.COLUMN_UNIQUE_ID} = {uid}", "uid" to uid)
                .exec(GetSingleEventCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        return returnedResults
    }

    /**
     * Runs from onCreate using that call's handle. It adds the user row only when row 1 is absent,
     * so a repeated call does not duplicate the row.
     */
    private fun insertIntoUserTable(db: SQLiteDatabase) {

        val returnedValue = Ref.ObjectRef<UsersData?>()
        db.select(UsersData.TABLE_NAME).whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1).limit(1)
                .exec(InsertIntoUserTableCursorHandler(returnedValue))
        val returnedResults = returnedValue.element
        if (returnedResults == null) {
            // The uid and push token start as "default" until setUserUID and setPushToken replace
            // them, the counters start at 0, and the groups list starts as the single token "0".
            // On the empty table this row gets rowid 1.
            db.insert(UsersData.TABLE_NAME,
                    UsersData.COLUMN_PUSH_TOKEN to "default",
                    UsersData.COLUMN_PLANNER_USED to 0,
                    UsersData.COLUMN_TIMES_OPENED to 0,
                    UsersData.COLUMN_PLATFORM to "android",
                    UsersData.COLUMN_UNIQUE_ID to "default",
                    UsersData.COLUMN_GROUPS to "0")
        }
    }

    /**
     * Returns the whole user row 1, or null if the handler left it unset.
     */
    fun reportStats(): UsersData? {

        val returnedValue = Ref.ObjectRef<UsersData?>()
        datab.select(UsersData.TABLE_NAME).whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1).limit(1)
                .exec(ReportStatsCursorHandler(returnedValue))
        val returnedResults = returnedValue.element
        return returnedResults
    }

    fun getUserUID(): String {

        val returnedValue = Ref.ObjectRef<UsersData?>()
        datab.select(UsersData.TABLE_NAME).whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1).limit(1)
                .exec(GetUserUidCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        // With no user row, this returns the same "default" text the seed row uses, so a missing
        // row reads like a fresh one.
        if (returnedResults == null) {
            return "default"
        }
        else {
            return returnedResults!!.uid
        }
    }

    fun setUserUID(uid: String) {

        val returnedValue = Ref.ObjectRef<UsersData?>()
        datab.select(UsersData.TABLE_NAME).whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1).limit(1)
                .exec(SetUserUidCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        // Writes only when row 1 exists; with no row, the uid is not stored and nothing is
        // inserted.
        if (returnedResults != null) {
            datab.update(UsersData.TABLE_NAME,
                    UsersData.COLUMN_UNIQUE_ID to uid)
                    .whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1)
                    .exec()
        }
    }

    fun incrementTimesOpened() {

        val returnedValue = Ref.ObjectRef<UsersData?>()
        datab.select(UsersData.TABLE_NAME).whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1).limit(1)
        .exec(IncrementTimesOpenedCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        if (returnedResults != null) {
            // Reads the stored count and writes count plus one back, so 4 becomes 5.
            datab.update(UsersData.TABLE_NAME,
                    UsersData.COLUMN_TIMES_OPENED to returnedResults!!.timesOpened + 1)
                    .whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1)
                    .exec()
        }
    }

    fun getTimesOpened(): Int {

        val returnedValue = Ref.ObjectRef<UsersData?>()
        datab.select(UsersData.TABLE_NAME).whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1).limit(1)
        .exec(GetTimesOpenedCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        // Returns 0 when row 1 is missing, the same value a freshly seeded row holds.
        if (returnedResults != null) {
            return returnedResults!!.timesOpened
        }
        else {
            return 0
        }
    }

    fun getPushToken(): String {

        val returnedValue = Ref.ObjectRef<UsersData?>()
        datab.select(UsersData.TABLE_NAME).whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1)
                .exec(GetPushTokenCursorHandler(returnedValue))
        val returnedResults = returnedValue.element
        // Returns the stored token, or "default" when the handler leaves the ref null.
        if (returnedResults != null) {
            return returnedResults!!.userPushToken
        }
        else {
            return "default"
        }
    }

    fun setPushToken(token: String) {

        // No lookup first; if row 1 does not exist, the update matches nothing and the token is
        // not stored.
        datab.update(UsersData.TABLE_NAME,
                UsersData.COLUMN_PUSH_TOKEN to token)
                .whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1)
                .exec()
    }

    fun getPlannerUsed(): Boolean {

        val returnedValue = Ref.ObjectRef<UsersData?>()
        datab.select(UsersData.TABLE_NAME).whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1)
                .exec(GetPlannerUsedCursorHandler(returnedValue))
        val returnedResults = returnedValue.element
        if (returnedResults != null) {
            // Any nonzero stored value counts as used; a missing row gives false.
            if (returnedResults!!.plannerUsed != 0) {
                return true
            }
            else {
                return false
            }
        }
        return false
    }

    fun setPlannerUsed() {
        // Sets the flag to 1 with no lookup. If row 1 is absent, nothing changes.
        datab.update(UsersData.TABLE_NAME,
                UsersData.COLUMN_PLANNER_USED to 1)
                .whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1)
                .exec()
    }

    /**
     * Returns the space-separated group list from row 1: "0" for a freshly seeded row and
     * "default" when no row is found.
     */
    fun getEnabledGroups(): String {

        val returnedValue = Ref.ObjectRef<UsersData?>()
        datab.select(UsersData.TABLE_NAME).whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1).limit(1)
                .exec(GetEnabledGroupsCursorHandler(returnedValue))
        val returnedResults = returnedValue.element

        if (returnedResults == null) {
            return "default"
        }
        else {
            return returnedResults!!.groups
        }
    }

    /**
     * Adds the given text to the stored list as one token unless it is already there, then writes
     * the result to row 1.
     */
    fun updateEnabledGroups(groups: String) {

        val existingGroups = getEnabledGroups()
        var groupsToUpdate = groups
        // An empty stored list is replaced outright by groups. Otherwise the list is split on
        // spaces and groups is appended once: stored "0" with groups "3" gives "0 3", and calling
        // again with "3" finds the token and keeps "0 3".
        if (existingGroups != "") {
            if (!existingGroups.split(" ").contains(groups)) {
                groupsToUpdate = existingGroups + " " + groups
            }
            else {
                groupsToUpdate = existingGroups
            }
        }
        println("THE NEW GROUP $groupsToUpdate")
        // When there is no user row, getEnabledGroups returned "default", so this update matches
        // no row and nothing is stored.
        datab.update(UsersData.TABLE_NAME,
                UsersData.COLUMN_GROUPS to groupsToUpdate)
                .whereArgs("${UsersData.COLUMN_ID} = {id}", "id" to 1)
                .exec()
    }

    private fun wrapString(input: String): String {
        return("'" + input + "'")
    }
}
