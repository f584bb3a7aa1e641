/*
 * Reads at most one UsersData from the cursor and publishes it through the shared reference for
 * the caller after the query.
 */
package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.UsersData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt

internal class SetUserUidCursorHandler(private val returnedValue: Ref.ObjectRef<UsersData?>) : Function1<Cursor, Unit> {

    override fun invoke(cursor: Cursor) {
        returnedValue.element = cursor.parseOpt(classParser<UsersData>())
    }
}
