package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import android.database.sqlite.SQLiteException
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.EventFeedData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt

/*catch the data class usign anko and the factory then return the result so it can be passed by the getter*/
      internal class GetSingleEventCursorHandler(private val returnedResults: Ref.ObjectRef<List<EventFeedData>?>) : (Cursor) -> Unit {
        /**
         * The one row, if there is one, is wrapped in a one-entry list so it fits the same list
         * type the feed queries use. The columns must match EventFeedData's constructor.
         */
        override fun invoke(cursor: Cursor) {
            try {
                // Zero rows store null and more than one row throws. If an SQLiteException is
                // caught, the element keeps its earlier value.
                returnedResults.element = cursor.parseOpt(classParser<EventFeedData>())?.let { listOf(it) }
            }
            catch (e: SQLiteException)
            { println(e.toString() + " fucker") }
        }
    }
