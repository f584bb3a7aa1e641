/*
 * Holds one planner row, an event reminder value for a unique id, along with the PlannerTable
 * column names.
 */
package net.mideren.belfastculturenight.dataClasses

data class PlannerData(
    val id: Int,
    val uid: String,
    val eventReminder: Int
){
    companion object{
        val TABLE_NAME = "PlannerTable"
        val COLUMN_ID = "id"
        val COLUMN_UNIQUE_ID = "uid"
        val COLUMN_EVENT_REMINDER = "eventReminder"
    }
}
