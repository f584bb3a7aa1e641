/*
 * Reads at most one UsersData from the query cursor into the shared reference, which the caller
 * reads once the query returns.
 */
package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.UsersData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt

internal class ReportStatsCursorHandler(private val returnedValue: Ref.ObjectRef<UsersData?>) : Function1<Cursor, Unit> {

    override fun invoke(cursor: Cursor) {
        // An empty cursor leaves null here.
        returnedValue.element = cursor.parseOpt(classParser<UsersData>())
    }
}
