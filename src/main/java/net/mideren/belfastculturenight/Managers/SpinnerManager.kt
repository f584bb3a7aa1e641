/*
 * Fills the category and area spinners from the database singleton. Each gets an "ALL ..." entry
 * at position 0, followed by the stored names in upper case and in database order. As a result,
 * spinner position n maps to database row n-1.
 */
package net.mideren.belfastculturenight.Managers

import android.app.Activity
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Spinner

import net.mideren.belfastculturenight.R

class SpinnerManager {

    companion object {

        fun fillCategories(ctx: Context, activity: Activity) {
            System.out.println("FILLING CATEGORIES ---------------")
            val data = DatabaseManager.getInstance(ctx)
            val cat = activity.findViewById<Spinner>(R.id.spinner)
            val cats = data.getCategories()
            val catList = ArrayList<String>()
            catList.add("ALL CATEGORIES")

            // The !! throws NullPointerException if getCategories returns null, before any adapter
            // is set.
            for (i in cats!!.indices) {
                catList.add(cats[i].name.toUpperCase())
            }

            val adapter = ArrayAdapter(ctx, R.layout.spinner_item, catList)
            cat.adapter = adapter
        }

        fun fillLocation(ctx: Context, activity: Activity) {
            System.out.println("FILLING CATEGORIES ---------------")
            val data = DatabaseManager.getInstance(ctx)
            val area = activity.findViewById<Spinner>(R.id.spinner1)
            val areas = data.getAreas()
            val areaList = ArrayList<String>()
            areaList.add("ALL AREAS")

            // Same layout as the categories list: "ALL AREAS" first, and a null result from
            // getAreas throws at the !!.
            for (i in areas!!.indices) {
                areaList.add(areas[i].name.toUpperCase())
            }

            val adapter = ArrayAdapter(ctx, R.layout.spinner_item, areaList)
            area.adapter = adapter
        }

    }
}
