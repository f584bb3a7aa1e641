/*
 * Holds a category's id and name, with matching table and column names.
 */
package net.mideren.belfastculturenight.dataClasses

data class CategoriesData (val id: Int, val name: String) {
    companion object {
        val TABLE_NAME = "CateogriesTable"
        val COLUMN_ID = "id"
        val COLUMN_NAME = "name"
    }
}
