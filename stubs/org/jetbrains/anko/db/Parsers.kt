// Stand-in for Anko's row parsers (org.jetbrains.anko.db), which no registry serves: classParser
// builds a class through the constructor whose parameters match the row's columns by position.
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteException
import java.lang.reflect.Constructor

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

inline fun <reified T : Any> classParser(): RowParser<T> = classParser(T::class.java)

/**
 * Picks the first public constructor whose parameter count equals the column count, once per row
 * and without checking parameter types; Anko picks and checks the constructor once, when the
 * parser is made.
 */
fun <T> classParser(clazz: Class<T>): RowParser<T> = object : RowParser<T> {
    override fun parseRow(columns: Array<Any?>): T {
        @Suppress("UNCHECKED_CAST")
        val constructor = clazz.constructors.firstOrNull { it.parameterTypes.size == columns.size } as Constructor<T>?
                ?: throw SQLiteException("No constructor of ${clazz.name} takes ${columns.size} columns")
        val args = Array(columns.size) { castValue(columns[it], constructor.parameterTypes[it]) }
        return constructor.newInstance(*args)
    }
}

/**
 * Leaves the cursor open here, unlike Anko's parse functions, which close it.
 */
fun <T : Any> Cursor.parseSingle(parser: RowParser<T>): T {
    if (count != 1) throw SQLiteException("parseSingle accepts only cursors with a single entry, this one has $count")
    moveToFirst()
    return parser.parseRow(readColumns())
}

fun <T : Any> Cursor.parseOpt(parser: RowParser<T>): T? {
    if (count > 1) throw SQLiteException("parseOpt accepts only cursors with one entry or none, this one has $count")
    if (count == 0) return null
    moveToFirst()
    return parser.parseRow(readColumns())
}

fun <T : Any> Cursor.parseList(parser: RowParser<T>): List<T> {
    val list = ArrayList<T>(count)
    moveToPosition(-1)
    while (moveToNext()) {
        list.add(parser.parseRow(readColumns()))
    }
    return list
}

private fun Cursor.readColumns(): Array<Any?> = Array(columnCount) {
    when (getType(it)) {
        Cursor.FIELD_TYPE_NULL -> null
        Cursor.FIELD_TYPE_INTEGER -> getLong(it)
        Cursor.FIELD_TYPE_FLOAT -> getDouble(it)
        Cursor.FIELD_TYPE_BLOB -> getBlob(it)
        else -> getString(it)
    }
}

/** SQLite gives whole numbers as Long and reals as Double; the constructor may want narrower types. */
private fun castValue(value: Any?, type: Class<*>): Any? = when {
    value is Long && (type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType) -> value.toInt()
    value is Long && (type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType) -> value != 0L
    value is Long && (type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType) -> value.toDouble()
    value is Double && (type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType) -> value.toFloat()
    value != null && type == String::class.java -> value.toString()
    else -> value
}
