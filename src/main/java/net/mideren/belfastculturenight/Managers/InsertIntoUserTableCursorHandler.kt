/*
 * Parses a query cursor into at most one UsersData and hands it back through the caller's shared
 * reference.
 */
package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.UsersData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt

internal class InsertIntoUserTableCursorHandler(private val returnedValue: Ref.ObjectRef<UsersData?>) : Function1<Cursor, Unit> {

    override fun invoke(cursor: Cursor) {
         // Stores null when the cursor has no rows.
         returnedValue.element = cursor.parseOpt(classParser<UsersData>())
    }
}
