// Stand-in for the Fuel 1.x HTTP client (com.github.kittinunf.fuel), whose 1.x builds no registry
// serves: the post and download calls that the app makes, over the JDK's HttpURLConnection.
package com.github.kittinunf.fuel

import com.github.kittinunf.fuel.core.Request

object Fuel {
    fun post(path: String, parameters: List<Pair<String, Any?>>? = null) = Request("POST", path, parameters.orEmpty())

    fun download(path: String, parameters: List<Pair<String, Any?>>? = null) = Request("GET", path, parameters.orEmpty())
}
