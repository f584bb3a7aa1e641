/*
 * Holds one user row, with push token, platform, open and planner-use counts and groups, together
 * with the string names of UsersTable and its columns.
 */
package net.mideren.belfastculturenight.dataClasses

data class UsersData(
    val id: Int,
    val uid: String,
    val userPushToken: String,
    val platform: String,
    val timesOpened: Int,
    val plannerUsed: Int,
    val groups: String
){
    companion object{
        val TABLE_NAME = "UsersTable"
        val COLUMN_ID = "id"
        val COLUMN_UNIQUE_ID = "uid"
        val COLUMN_PUSH_TOKEN = "userpPushToken"
        val COLUMN_PLATFORM = "platform"
        val COLUMN_TIMES_OPENED = "timesOpened"
        val COLUMN_PLANNER_USED = "plannerUsed"
        val COLUMN_GROUPS = "groups"
    }
}
