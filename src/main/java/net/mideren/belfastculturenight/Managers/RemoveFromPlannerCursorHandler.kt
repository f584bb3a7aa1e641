/*
 * Parses a query cursor into at most one PlannerData and hands it back through the caller's shared
 * reference.
 */
package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.PlannerData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt

internal class RemoveFromPlannerCursorHandler(private val returnedResults: Ref.ObjectRef<PlannerData?>) : Function1<Cursor, Unit> {

    override fun invoke(cursor: Cursor) {
        // Stores null when the cursor has no rows.
        returnedResults.element = cursor.parseOpt(classParser<PlannerData>())
    }
}
