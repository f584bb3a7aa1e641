/*
 * Mutable value: every property is var, so equals and hashCode follow reassignment.
 */
package net.mideren.belfastculturenight.dataClasses

data class GoodiesData(
    var uid: String,
    var version: String,
    var title: String,
    var body: String,
    var headerImage: Int
)
