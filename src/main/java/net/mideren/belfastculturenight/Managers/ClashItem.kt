/*
 * Holds the UIDs of two planner events whose times overlap.
 */
package net.mideren.belfastculturenight.Managers

data class ClashItem(
        val eventAUID : String,
        val eventBUID : String
) {

}
