// Stand-in for Fuel 1.x's Response (see Fuel.kt): the status and the body. A request that never
// reached a server has status -1 and an empty body.
package com.github.kittinunf.fuel.core

import java.net.URL

/**
 * This stub holds no headers, unlike Fuel's Response.
 */
class Response(val url: URL, val statusCode: Int = -1, val data: ByteArray = ByteArray(0))
