/*
 * Builds the app's local SQLite schema and keeps one version row that records the latest global
 * version seen for the news, events and goodies feeds. When the helper opens a database with no
 * schema, it calls onCreate, which runs populateDatabase to issue one CREATE TABLE per data class,
 * using each class's table and column name constants. retrieveLatestGlobalVersion and
 * saveLatestGlobalVersion both map a feed type to a column and address only the row whose id is 0.
 * Until insertFirstVersionRow has added that row, reads return 0 and updates match no row. Each
 * database call fetches writableDatabase afresh rather than using the datab field.
 */
package net.mideren.belfastculturenight.Managers

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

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

/**
 * Opens the file MyNewDatabase at schema version 1 with the default cursor factory; raising that
 * number makes the helper call onUpgrade on the next open.
 */
class DatabaseManagerNonWrapper(context: Context) : SQLiteOpenHelper(context, "MyNewDatabase", null, 1) {

    //database
    var datab: SQLiteDatabase? = null

    /**
     * Handles any version change by rerunning onCreate, which issues the same CREATE TABLE
     * statements and reassigns datab.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    /**
     * The helper calls this only when the database has no schema yet, passing the database being
     * created.
     */
    override fun onCreate(db: SQLiteDatabase) {
        populateDatabase(db)
        datab = db
    }

    /**
     * No table declares a reference to another, so the order only decides which CREATE TABLE runs
     * first.
     */
    private fun populateDatabase(db: SQLiteDatabase) {
        createEventsTable(db)
        createNewsTable(db)
        createAreaTable(db)
        createCategoryTable(db)
        createUserTable(db)
        createGroupTable(db)
        createPlannerTable(db)
        createVersionTable(db)
        createGoodiesTable(db)
    }

    /**
     * The id is the integer primary key, while the text unique id is a separate UNIQUE column, so
     * a second row with the same text id is rejected. Flags such as drop-in and on-planner and the
     * start, end and release times are INTEGER, and the coordinates are REAL.
     */
    private fun createEventsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE " + EventFeedData.TABLE_NAME + "("
                + EventFeedData.COLUMN_ID + " INTEGER PRIMARY KEY UNIQUE,"
                + EventFeedData.COLUMN_UNIQUE_ID + " TEXT UNIQUE,"
                + EventFeedData.COLUMN_LOCAL_VERSION + " INTEGER, "
                + EventFeedData.COLUMN_GLOBAL_VERSION + " INTEGER, "
                + EventFeedData.COLUMN_DROPIN + " INTEGER, "
                + EventFeedData.COLUMN_CATEGORY + " INTEGER, "
                + EventFeedData.COLUMN_AREA + " INTEGER, "
                + EventFeedData.COLUMN_FULLNAME + " TEXT, "
                + EventFeedData.COLUMN_SHORTNAME + " TEXT, "
                + EventFeedData.COLUMN_STARTTIME + " INTEGER, "
                + EventFeedData.COLUMN_ENDTIME + " INTEGER, "
                + EventFeedData.COLUMN_FULLADDRESS + " TEXT, "
                + EventFeedData.COLUMN_SHORTADDRESS + " TEXT, "
                + EventFeedData.COLUMN_LATITUDE + " REAL, "
                + EventFeedData.COLUMN_LONGITUDE + " REAL, "
                + EventFeedData.COLUMN_LONGDESCRIPTION + " TEXT, "
                + EventFeedData.COLUMN_SHORTDESCRIPTION + " TEXT, "
                + EventFeedData.COLUMN_ORGANISER + " TEXT, "
                + EventFeedData.COLUMN_IMAGE + " TEXT, "
                + EventFeedData.COLUMN_ON_PLANNER + " INTEGER, "
                + EventFeedData.COLUMN_RELEASE_DATE + " INTEGER, "
                + EventFeedData.COLUMN_BOOKING_LINK + " TEXT );"
        )
    }

    /**
     * Uses the same id, unique id and local and global version layout as the events table, plus a
     * title and content.
     */
    private fun createNewsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE " + NewsFeedData.TABLE_NAME + "("
                + NewsFeedData.COLUMN_ID + " INTEGER PRIMARY KEY UNIQUE,"
                + NewsFeedData.COLUMN_UNIQUE_ID + " TEXT UNIQUE,"
                + NewsFeedData.COLUMN_LOCAL_VERSION + " INTEGER, "
                + NewsFeedData.COLUMN_GLOBAL_VERSION + " INTEGER, "
                + NewsFeedData.COLUMN_TITLE + " TEXT, "
                + NewsFeedData.COLUMN_CONTENT + " TEXT );"
        )
    }

    /**
     * Areas, like categories below, are plain id to name pairs.
     */
    private fun createAreaTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE " + AreaData.TABLE_NAME + "(" + AreaData.COLUMN_ID + " INTEGER PRIMARY KEY UNIQUE," + AreaData.COLUMN_NAME + " TEXT);")
    }

    private fun createCategoryTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE " + CategoriesData.TABLE_NAME + "(" + CategoriesData.COLUMN_ID + " INTEGER PRIMARY KEY UNIQUE," + CategoriesData.COLUMN_NAME + " TEXT);")
    }

    private fun createUserTable(db: SQLiteDatabase) {
        // The text unique id is UNIQUE here too; the push token, platform and two usage counters
        // sit alongside it.
        db.execSQL("CREATE TABLE " + UsersData.TABLE_NAME + "(" + UsersData.COLUMN_ID + " INTEGER PRIMARY KEY UNIQUE," + UsersData.COLUMN_UNIQUE_ID + " TEXT UNIQUE," + UsersData.COLUMN_PUSH_TOKEN + " TEXT," + UsersData.COLUMN_PLATFORM + " TEXT," + UsersData.COLUMN_TIMES_OPENED + " INTEGER," + UsersData.COLUMN_PLANNER_USED + " INTEGER);")
    }

    private fun createGroupTable(db: SQLiteDatabase) {
        // The group number is its own column, separate from the primary key, and is stored next to
        // the pass text and an enabled flag.
        db.execSQL("CREATE TABLE " + GroupData.TABLE_NAME + "(" + GroupData.COLUMN_ID + " INTEGER PRIMARY KEY UNIQUE," + GroupData.COLUMN_GROUP_NAME + " TEXT," + GroupData.COLUMN_NUMBER + " INTEGER," + GroupData.COLUMN_PASS + " TEXT," + GroupData.COLUMN_ENABLED + " INTEGER);")
    }

    private fun createPlannerTable(db: SQLiteDatabase) {
        // The reminder column defaults to 0 when an insert leaves it out.
        db.execSQL("CREATE TABLE " + PlannerData.TABLE_NAME + "(" + PlannerData.COLUMN_ID + " INTEGER PRIMARY KEY UNIQUE," + PlannerData.COLUMN_UNIQUE_ID + " TEXT UNIQUE," + PlannerData.COLUMN_EVENT_REMINDER + " INTEGER DEFAULT 0);")
    }

    private fun createVersionTable(db: SQLiteDatabase) {
        // Holds one latest-version column per feed type; the version methods below use only the
        // row whose id is 0.
        db.execSQL("CREATE TABLE " + VersionData.TABLE_NAME + "(" + VersionData.COLUMN_ID + " INTEGER PRIMARY KEY UNIQUE," + VersionData.COLUMN_LATEST_GLOBAL_VERISON_NEWS + " INTEGER," + VersionData.COLUMN_LATEST_GLOBAL_VERISON_EVENTS + " INTEGER," + VersionData.COLUMN_LATEST_GLOBAL_VERISON_GOODIES + " INTEGER);")
    }

    private fun createGoodiesTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE " + GoodiesFeedData.TABLE_NAME + "("
                + GoodiesFeedData.COLUMN_ID + " INTEGER PRIMARY KEY UNIQUE,"
                + GoodiesFeedData.COLUMN_UNIQUE_ID + " TEXT UNIQUE,"
                + GoodiesFeedData.COLUMN_LOCAL_VERSION + " INTEGER,"
                + GoodiesFeedData.COLUMN_GLOBAL_VERSION + " INTEGER,"
                + GoodiesFeedData.COLUMN_IMAGE + " TEXT,"
                + GoodiesFeedData.COLUMN_ATTACHMENT + " TEXT,"
                + GoodiesFeedData.COLUMN_BODY_TEXT + " TEXT,"
                + GoodiesFeedData.COLUMN_TYPE + " INTEGER,"
                + GoodiesFeedData.COLUMN_GROUP + " INTEGER);"
        )
    }

    fun addToAreas(id: Int, name: String) {
    }

    fun getAreas(): List<AreaData>? {
        return null
    }

    fun addToCategories(id: Int, name: String) {
    }

    fun getCategories(): List<CategoriesData>? {
        return null
    }

    fun getAllEvents(): List<EventFeedData>? {
        return null
    }

    fun getAllNews(): List<NewsFeedData>? {
        return null
    }

    fun addToEvents(uid: String, localVersion: Int, globalVersion: Int, dropIn: Boolean, category: Int, area: Int, fullName: String, shortName: String, startTime: Int, endTime: Int, fullAddress: String, shortAddress: String, latitude: Double, longitude: Double, longDescription: String, shortDescription: String, organiser: String, image: String, onPlanner: Boolean, releaseDate: Int) {
    }

    fun addToGroups(number: Int, name: String, enabled: Int, pass: String) {
    }

    fun addToGoodies(uid: String, globalID: Int, localVersion: Int, group: Int, type: Int, body: String, attachment: String, image: String) {
    }

    fun getAllGoodies(): List<GoodiesFeedData>? {
        return null
    }

    fun addToNews(uid: String, globalID: Int, localVersion: Int, title: String, content: String) {
    }

    /**
     * Selects the feed's column from row 0 and parses the text as an Int. For example, after
     * saveLatestGlobalVersion(12, FeedType.Events), the events column holds 12, getString returns
     * "12" and this returns 12.
     */
    fun retrieveLatestGlobalVersion(type: FeedType): Int {

        // Starts at the news column, so the else branch, which assigns nothing, falls back to
        // news.
        var columnName = VersionData.COLUMN_LATEST_GLOBAL_VERISON_NEWS
        when (type) {
            FeedType.News ->
                columnName = VersionData.COLUMN_LATEST_GLOBAL_VERISON_NEWS
            FeedType.Events ->
                columnName = VersionData.COLUMN_LATEST_GLOBAL_VERISON_EVENTS
            FeedType.Goodies ->
                columnName = VersionData.COLUMN_LATEST_GLOBAL_VERISON_GOODIES
            else -> {
            }
        }

        // stays 0 when the version row is missing
        var result = "0"
        var c: Cursor? = null

        // On first use this opens or creates the database, which is when onCreate builds the
        // tables.
        val db = writableDatabase

        // The id is compared with the quoted text '0'; the INTEGER PRIMARY KEY affinity turns it
        // into the number 0, so row 0 matches.
        val sql = "SELECT " + columnName + " FROM " + VersionData.TABLE_NAME + " WHERE " + VersionData.COLUMN_ID + "='0'"

        try {
            c = db.rawQuery(sql, null)
        } catch (e: SQLiteException) {
            // A query error, such as a missing table, also yields 0, just as a missing row does.
            return 0
        }

        if (c == null) {
            throw NullPointerException()
        } else {
            if (c.moveToFirst()) {
                // Reads every matching row, though with the id as primary key at most one row can
                // match.
                do {
                    result = c.getString(c.getColumnIndex(columnName))
                    System.out.println("$result -------------------<<><>")
                } while (c.moveToNext())
            }
            // The cursor is closed before parsing, so a parse failure below leaves no cursor open.
            c.close()
        }
        // If the row exists but the column is NULL, getString returns null and parseInt throws.
        // With more than one matching row, the last one read wins.
        return Integer.parseInt(result)
    }

    /**
     * Uses the same type to column mapping as retrieveLatestGlobalVersion. Before
     * insertFirstVersionRow has run, the UPDATE matches nothing, raises no error and the value is
     * not kept.
     */
    fun saveLatestGlobalVersion(newLatest: Int, type: FeedType) {

        var columnName = VersionData.COLUMN_LATEST_GLOBAL_VERISON_NEWS
        when (type) {
            FeedType.News ->
                columnName = VersionData.COLUMN_LATEST_GLOBAL_VERISON_NEWS
            FeedType.Events ->
                columnName = VersionData.COLUMN_LATEST_GLOBAL_VERISON_EVENTS
            FeedType.Goodies ->
                columnName = VersionData.COLUMN_LATEST_GLOBAL_VERISON_GOODIES
            else -> {
            }
        }

        // For 7 and FeedType.Events this builds SET with the events column equal to '7' followed
        // directly by WHERE and the id column equal to '0'. INTEGER affinity stores the quoted '7'
        // as the number 7.
        val sql = "UPDATE " + VersionData.TABLE_NAME + " SET " + columnName + "=" + wrapString(newLatest.toString()) + "WHERE " + VersionData.COLUMN_ID + "='0'"

        try {
            val db = writableDatabase
            db.execSQL(sql)
        } catch (e: SQLiteException) {
            // Failures are only printed, so the caller is not told when the version was not
            // stored.
            println(e)
        }

    }

    fun insertFirstVersionRow() {
        // This inserts id 0 with all three versions at 0, the row that the version readers and
        // writers target. A second call hits the primary key, and the resulting SQLiteException is
        // only printed.
        val sql = "INSERT INTO " + VersionData.TABLE_NAME + " (" + VersionData.COLUMN_ID + ", " + VersionData.COLUMN_LATEST_GLOBAL_VERISON_NEWS + ", " + VersionData.COLUMN_LATEST_GLOBAL_VERISON_EVENTS + ", " + VersionData.COLUMN_LATEST_GLOBAL_VERISON_GOODIES + ") Values ('0', '0', '0', '0')"

        try {
            val db = writableDatabase
            db.execSQL(sql)
        } catch (e: SQLiteException) {
            println(e)
        }

    }

    fun getPlannerEvents(): List<EventFeedData>? {
        return null
    }

    fun addToPlanner(uid: String): Boolean {
        return true
    }

    fun removeFromPlanner(uid: String): Boolean {
        return true
    }

    fun checkIfInPlanner(uid: String): Boolean {
        return true
    }

    fun getReminderState(uid: String): Int {
        return 0
    }

    fun toggleReminder(uid: String) {
    }

    /**
     * Wraps the text in single quotes as an SQL string literal; its only caller passes the digits
     * of an Int, so 7 becomes '7'.
     */
    private fun wrapString(input: String): String {
        return "'$input'"
    }

    fun testVersionData() {
    }
}
