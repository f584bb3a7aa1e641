/*
 * Parses at most one VersionData row from the cursor into the caller's shared reference.
 */
package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import android.database.sqlite.SQLiteException
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.VersionData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt

internal class SaveLatestGlobalVersionCursorHandler(private val returnedValue: Ref.ObjectRef<VersionData?>) : Function1<Cursor, Unit> {

    override fun invoke(cursor: Cursor) {
        try {
            returnedValue.element = cursor.parseOpt(classParser<VersionData>())
        } catch (e: SQLiteException) {
            println("$e fck")
        }
    }
}
