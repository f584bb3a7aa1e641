package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.PlannerData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseSingle

/*catch the data class usign anko and the factory then return the result so it can be passed by the getter*/
internal class GetReminderStateCursorHandler(private val returnedResults: Ref.ObjectRef<PlannerData?>) : (Cursor) -> Unit {
    /**
     * Unlike parseOpt, parseSingle throws unless exactly one row is returned, so a missing row
     * raises an exception instead of storing null.
     */
    override fun invoke(cursor: Cursor) {
        // Callers must only query rows known to exist. The columns must match the PlannerData
        // constructor in number and order.
        returnedResults.element = cursor.parseSingle(classParser())
    }
}
