// Stand-in for Anko's SQLite column types (org.jetbrains.anko.db), which no registry serves:
// only the types and modifiers that the app's schema names.
package org.jetbrains.anko.db

class SqlType(private val definition: String) {
    operator fun plus(modifier: SqlType) = SqlType("$definition ${modifier.definition}")

    override fun toString() = definition
}

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val REAL = SqlType("REAL")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val UNIQUE = SqlType("UNIQUE")

fun DEFAULT(value: String) = SqlType("DEFAULT $value")
