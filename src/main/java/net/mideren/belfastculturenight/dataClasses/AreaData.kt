/*
 * Holds an area's id and name, with matching table and column names.
 */
package net.mideren.belfastculturenight.dataClasses

data class AreaData (val id: Int, val name: String) {
    companion object {
        val TABLE_NAME = "AreaTable"
        val COLUMN_ID = "id"
        val COLUMN_NAME = "name"
    }
}
