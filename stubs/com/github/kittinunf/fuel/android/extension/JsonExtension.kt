// Stand-in for Fuel 1.x's Android responseJson (see Fuel.kt): the response with its body as Json.
package com.github.kittinunf.fuel.android.extension

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response

fun Request.responseJson(handler: (Request, Response, Result<Json>) -> Unit) =
        response { request, response, result -> handler(request, response, result.map { Json(String(it)) }) }
