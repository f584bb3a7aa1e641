/*
 * Parses every row of the cursor into a list of VersionData and passes it back through the
 * caller's shared reference.
 */
package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.VersionData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList

internal class TestVersionDataCursorHandler(private val returnedData: Ref.ObjectRef<List<VersionData>?>) : Function1<Cursor, Unit> {

    override fun invoke(cursor: Cursor) {
        println("-------------- FUCKER DATABASE ")
        // An empty cursor yields an empty list.
        returnedData.element = cursor.parseList<VersionData>(classParser<VersionData>())
    }
}
