// Stand-in for Anko's SQLite helpers (org.jetbrains.anko.db), which no registry serves: the
// helper, table creation and the insert/update/delete/select builders that the app calls, over
// android.database. Values named as {name} in a where clause are bound as SQL parameters.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Empty, unlike Anko's ManagedSQLiteOpenHelper, which adds a use { } block that opens the database
 * and closes it once the last nested use ends.
 */
abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
        SQLiteOpenHelper(ctx, name, factory, version)

enum class SqlOrderDirection { ASC, DESC }

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNotExistsText\"$tableName\"(${columns.joinToString { "\"${it.first}\" ${it.second}" }})")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
        insert(tableName, null, values.toContentValues())

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) = UpdateQueryBuilder(this, tableName, values)

/**
 * Named values in the where clause become bound parameters here, unlike Anko, which writes them
 * into the SQL as escaped literals.
 */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val where = bindNamedArgs(whereClause, args)
    return delete(tableName, where.first, where.second)
}

fun SQLiteDatabase.select(tableName: String) = SelectQueryBuilder(this, tableName)

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val tableName: String, private val values: Array<out Pair<String, Any?>>) {
    private var where: Pair<String?, Array<String>?> = Pair(null, null)

    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder {
        where = bindNamedArgs(select, args)
        return this
    }

    fun exec(): Int = db.update(tableName, values.toContentValues(), where.first, where.second)
}

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var where: Pair<String?, Array<String>?> = Pair(null, null)
    private var orderBy: String? = null
    private var limit: String? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        where = bindNamedArgs(select, args)
        return this
    }

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        // A second call replaces the earlier order here, while Anko adds each call as another sort
        // key.
        orderBy = "\"$value\" $direction"
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T =
            db.query(tableName, null, where.first, where.second, null, null, orderBy, limit).use { it.f() }
}

/** Turns "a = {id}" with "id" to 1 into "a = ?" and the argument list ["1"]. */
private fun bindNamedArgs(select: String, args: Array<out Pair<String, Any>>): Pair<String?, Array<String>?> {
    if (select.isEmpty()) return Pair(null, null)
    val named = args.toMap()
    val bound = ArrayList<String>()
    val sql = Regex("\\{(\\w+)\\}").replace(select) {
        val value = named[it.groupValues[1]] ?: throw IllegalArgumentException("No value for ${it.value} in $select")
        bound.add(if (value is Boolean) (if (value) "1" else "0") else value.toString())
        "?"
    }
    return Pair(sql, bound.toTypedArray())
}

private fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val values = ContentValues()
    for ((key, value) in this) {
        when (value) {
            null -> values.putNull(key)
            is Boolean -> values.put(key, if (value) 1 else 0)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Double -> values.put(key, value)
            is Float -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            else -> values.put(key, value.toString())
        }
    }
    return values
}
