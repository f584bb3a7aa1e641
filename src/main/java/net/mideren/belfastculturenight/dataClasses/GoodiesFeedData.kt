/*
 * Holds one row of the goodies table as an immutable value. The companion object supplies the
 * table and column names that SQL code uses to read and write it.
 */
package net.mideren.belfastculturenight.dataClasses

data class GoodiesFeedData(
    val id: Int,
    val uid: String,
    val localVersion: Int,
    val globalVersion: Int,
    val image: String,
    val attachment: String,
    val bodyText: String,
    val type: Int,
    val group: Int
    ) {
    companion object {
        val TABLE_NAME = "GoodiesTable"

        val COLUMN_ID = "id"
        val COLUMN_UNIQUE_ID = "uid"
        val COLUMN_LOCAL_VERSION = "localVersion"
        val COLUMN_GLOBAL_VERSION = "globalVersion"
        val COLUMN_IMAGE = "image"
        val COLUMN_ATTACHMENT = "attachment"
        val COLUMN_BODY_TEXT = "bodyText"
        val COLUMN_TYPE = "type"
        /**
         * The stored column is named "groups", not "group".
         */
        val COLUMN_GROUP = "groups"
    }
}
