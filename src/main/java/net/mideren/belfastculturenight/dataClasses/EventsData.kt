/*
 * Immutable value holding one event's fields plus an InfoActivityController reference; as a data
 * class it gets generated equals, hashCode, copy and toString.
 */
package net.mideren.belfastculturenight.dataClasses

import net.mideren.belfastculturenight.Controllers.InfoActivityController

/**
 * The controller sits in the constructor, so it counts toward equals and hashCode.
 */
data class EventsData(
    val uid: String,
    val localVersion: Int,
    val globalVersion: Int,
    val dropIn: Boolean,
    val category: Int,
    val area: Int,
    val fullName: String,
    val shortName: String,
    val startTime: Int,
    val endTime: Int,
    val fullAddress: String,
    val shortAddress: String,
    val latitude: Double,
    val longitude: Double,
    val longDescription: String,
    val shortDescription: String,
    val organiser: String,
    val image: String,
    val title: String,
    val content: String,
    val controller: InfoActivityController
)
