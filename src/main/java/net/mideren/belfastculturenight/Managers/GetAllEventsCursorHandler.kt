package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import android.database.sqlite.SQLiteException
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.EventFeedData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList

/*catch the data class usign anko and the factory then return the result so it can be passed by the getter*/
internal class GetAllEventsCursorHandler(private val returnedResults: Ref.ObjectRef<List<EventFeedData>?>) : (Cursor) -> Unit {
    /**
     * classParser passes the columns, in select order, to the EventFeedData constructor. Their
     * number and order must match its parameters.
     */
    override fun invoke(cursor: Cursor) {
        // An empty cursor gives an empty list, not null. If an SQLiteException is caught, the
        // element keeps whatever it held before, so the caller may still see null.
        try{returnedResults.element = cursor.parseList(classParser())}
        catch (e: SQLiteException)
        { println(e.toString() + " fucker") }

    }
}
