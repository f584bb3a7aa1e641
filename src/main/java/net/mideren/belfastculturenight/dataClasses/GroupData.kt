/*
 * Holds one row of the group table as an immutable value. Its table and column names sit in the
 * companion object.
 */
package net.mideren.belfastculturenight.dataClasses

data class GroupData(
    val id: Int,
    val name: String,
    val number: Int,
    val pass: String,
    val enabled: Int
) {
    companion object {
        val TABLE_NAME = "GroupTable"

        val COLUMN_ID = "id"
        val COLUMN_GROUP_NAME = "name"
        val COLUMN_NUMBER = "number"
        val COLUMN_PASS = "pass"
        val COLUMN_ENABLED = "enabled"
    }
}
