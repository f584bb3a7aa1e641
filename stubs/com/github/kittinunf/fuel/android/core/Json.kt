// Stand-in for Fuel 1.x's Android Json (see Fuel.kt): a JSON body read with org.json.
package com.github.kittinunf.fuel.android.core

import org.json.JSONObject

/**
 * This stub has only obj(). Fuel's Json also has array().
 */
class Json(val content: String) {
    fun obj() = JSONObject(content)
}
