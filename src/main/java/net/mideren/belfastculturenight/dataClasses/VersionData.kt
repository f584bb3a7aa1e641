/*
 * Holds the latest global versions of news, events and goodies, along with the VersionTable column
 * names.
 */
package net.mideren.belfastculturenight.dataClasses

/**
 * Every field is nullable, so an instance can be built with any of these values missing.
 */
data class VersionData(
    val id: Int?,
    val latestGlobalVersionNews: Int?,
    val latestGlobalVersionEvents: Int?,
    val latestGlobalVersionGoodies: Int?
){
    companion object{
        val TABLE_NAME = "VersionTable"
        val COLUMN_ID = "id"
        val COLUMN_LATEST_GLOBAL_VERISON_NEWS = "latestGlobalVersionNews"
        val COLUMN_LATEST_GLOBAL_VERISON_EVENTS = "latestGlobalVersionEvents"
        val COLUMN_LATEST_GLOBAL_VERISON_GOODIES = "latestGlobalVersionGoodies"
    }
}
