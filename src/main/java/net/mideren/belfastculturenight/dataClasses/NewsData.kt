/*
 * One news item. Every field is a mutable String, versions included.
 */
package net.mideren.belfastculturenight.dataClasses

data class NewsData(var uid: String, var localVersion: String, var globalVersion: String, var title: String, var body: String)
