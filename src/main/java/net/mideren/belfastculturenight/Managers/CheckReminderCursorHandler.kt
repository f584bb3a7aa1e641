package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.PlannerData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt

/*catch the data class usign anko and the factory then return the result so it can be passed by the getter*/
      internal class CheckReminderCursorHandler(private val returnedResults: Ref.ObjectRef<PlannerData?>) : Lambda<Unit>(1), (Cursor) -> Unit {
        /**
         * Zero rows leave the element null, one row fills it, and more than one row makes parseOpt
         * throw. The caller reads the result through the shared reference.
         */
        override fun invoke(p1: Cursor) {
            returnedResults.element = p1.parseOpt(classParser())
        }
    }
