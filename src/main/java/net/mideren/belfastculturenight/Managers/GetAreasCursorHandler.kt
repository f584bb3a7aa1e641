package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.AreaData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList

/*catch the data class usign anko and the factory then return the result so it can be passed by the getter*/
      internal class GetAreasCursorHandler(private val returnedResults: Ref.ObjectRef<List<AreaData>?>) : (Cursor) -> Unit {
        /**
         * Every row becomes one entry, in cursor order. An empty cursor gives an empty list, so a
         * null element means this never ran.
         */
        override fun invoke(cursor: Cursor) {
            // classParser passes the columns, in select order, to the AreaData constructor. Their
            // number and order must match its parameters.
            returnedResults.element = cursor.parseList(classParser())
        }
    }
