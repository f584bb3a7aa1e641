/*
 * Parses one VersionData row and copies the version number for the requested feed type into num,
 * with 0 as the fallback.
 */
package net.mideren.belfastculturenight.Managers

import android.database.Cursor
import kotlin.jvm.internal.Ref
import net.mideren.belfastculturenight.dataClasses.FeedType
import net.mideren.belfastculturenight.dataClasses.VersionData
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt

internal class RetrieveLatestGlobalVersionCursorHandler(private val returnedResults: Ref.ObjectRef<VersionData?>, private val type: FeedType, private val num: Ref.ObjectRef<Int?>) : Function1<Cursor, Any> {

    override fun invoke(cursor: Cursor): Any {
        returnedResults.element = cursor.parseOpt(classParser<VersionData>())
        // With no row, invoke returns 0 and leaves num untouched.
        val ver = returnedResults.element ?: return {
            println("RETRIEVED GLOBAL VERSION FAILED ------------------------- 0")
            0
        }()
        println("RETRIEVED GLOBAL VERSION ------------------------- ${ver.latestGlobalVersionNews}")
        // Each check needs both a non-null field and a matching type; otherwise control falls to
        // the next block, e.g. type Events with news 3 and events 5 gives num 5.
        ver.latestGlobalVersionNews?.let {
            if (type == FeedType.News) {
                num.element = it
                return Unit
            }
        }
        ver.latestGlobalVersionEvents?.let {
            if (type == FeedType.Events) {
                num.element = it
                return Unit
            }
        }
        // A non-null goodies value ends the chain: its number for Goodies, otherwise 0.
        ver.latestGlobalVersionGoodies?.let {
            if (type == FeedType.Goodies) {
                num.element = it
                return Unit
            } else {
                num.element = 0
                return Unit
            }
        }
        num.element = 0
        return Unit
    }
}
