/*
 * Holds one event's values as an immutable data class, with a companion object naming the SQLite
 * table and columns those values map to.
 */
package net.mideren.belfastculturenight.dataClasses

data class
/**
 * Equality, hashCode, toString and copy are generated from all constructor properties, so two
 * events differ if any field, including onPlanner, differs.
 */
EventFeedData(
        val id: Int,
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
        val onPlanner: Boolean,
        val releaseDate: Int,
        val bookingLink: String?,
        val group: Int ){

    companion object {
        // constants for SQLite
        val TABLE_NAME = "EventTable"
        val COLUMN_ID = "id"
        val COLUMN_UNIQUE_ID = "uid"
        val COLUMN_LOCAL_VERSION = "localVersion"
        val COLUMN_GLOBAL_VERSION = "globalVersion"
        val COLUMN_DROPIN = "dropIn"
        val COLUMN_CATEGORY = "category"
        val COLUMN_AREA = "area"
        /**
         * Lowercase "fullname" differs from the property name, though SQLite matches column names
         * case-insensitively.
         */
        val COLUMN_FULLNAME = "fullname"
        val COLUMN_SHORTNAME = "shortName"
        val COLUMN_STARTTIME = "startTime"
        val COLUMN_ENDTIME = "endTime"
        val COLUMN_FULLADDRESS = "fullAddress"
        val COLUMN_SHORTADDRESS = "shortAddress"
        val COLUMN_LATITUDE = "latitude"
        val COLUMN_LONGITUDE = "longitude"
        val COLUMN_LONGDESCRIPTION = "longDescription"
        val COLUMN_SHORTDESCRIPTION = "shortDescription"
        val COLUMN_ORGANISER = "organiser"
        val COLUMN_IMAGE = "image"
        /**
         * Column name differs from the onPlanner property it pairs with.
         */
        val COLUMN_ON_PLANNER = "planner"
        val COLUMN_RELEASE_DATE = "releaseDate"
        /**
         * bookingLink is the only nullable property, so this column is the one expected to hold
         * NULL.
         */
        val COLUMN_BOOKING_LINK = "bookingLink"
        /**
         * "eventGroup", unlike GROUP, is not an SQL reserved word, so it needs no quoting in
         * queries.
         */
        val COLUMN_GROUP = "eventGroup"
    }
}
