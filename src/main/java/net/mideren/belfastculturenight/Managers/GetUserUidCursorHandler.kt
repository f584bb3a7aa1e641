package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.UsersData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt

/*catch the data class usign anko and the factory then return the result so it can be passed by the getter*/
internal class GetUserUidCursorHandler(private val returnedValue: Ref.ObjectRef<UsersData?>) : (Cursor) -> Unit {
    /**
     * Zero rows store null and more than one row makes parseOpt throw, so the query must match at
     * most one row.
     */
    override fun invoke(cursor: Cursor) {
        // classParser passes the columns, in select order, to the UsersData constructor. Their
        // number and order must match its parameters.
        returnedValue.element = cursor.parseOpt(classParser())
    }
}
