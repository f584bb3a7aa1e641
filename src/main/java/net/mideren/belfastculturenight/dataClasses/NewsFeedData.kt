/*
 * Models one news item: the companion object names the NewsTable columns, and a Fuel deserializer
 * turns a response body into this same class.
 */
package net.mideren.belfastculturenight.dataClasses

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class NewsFeedData(
    val id: Int,
    val uid: String,
    val localVersion: Int,
    val globalVersion: Int,
    val title: String,
    val content: String
){
    companion object{
        val TABLE_NAME = "NewsTable"
        val COLUMN_ID = "id"
        val COLUMN_UNIQUE_ID = "uid"
        val COLUMN_LOCAL_VERSION = "localVersion"
        val COLUMN_GLOBAL_VERSION = "globalVersion"
        val COLUMN_TITLE = "title"
        val COLUMN_CONTENT = "content"
    }

    class Deserializer : ResponseDeserializable<NewsFeedData>{
        /**
         * Parses the body as one JSON object keyed by the property names, using a new Gson on each
         * call.
         */
        override fun deserialize(content: String): NewsFeedData =
            Gson().fromJson(content, NewsFeedData::class.java)
    }
}
