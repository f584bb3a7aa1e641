package net.mideren.belfastculturenight.RecyclersContainer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates a row layout with this list as its parent */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/** Shortens a formatted clock time for display: "09:30 PM" and "09:30PM" both become "9:30pm" */
fun String.parseTime(): String = removePrefix("0").replace(" ", "").toLowerCase()
