package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.PlannerData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt

/*catch the data class usign anko and the factory then return the result so it can be passed by the getter*/
      internal class CheckIfInPlannerCursorHandler(private val returnedResults: Ref.ObjectRef<PlannerData?>) : (Cursor) -> Unit {
        /**
         * Zero rows leave the element null, one row fills it, and more than one row makes parseOpt
         * throw. The caller reads the result through the shared reference.
         */
        override fun invoke(cursor: Cursor) {
            // classParser passes the columns, in select order, to the PlannerData constructor.
            // Their number and order must match its parameters.
            returnedResults.element = cursor.parseOpt(classParser())
        }
    }
