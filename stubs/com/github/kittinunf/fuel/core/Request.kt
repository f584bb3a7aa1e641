// Stand-in for Fuel 1.x's Request (see Fuel.kt). The request runs on a background thread and the
// handler is called on the main looper, as Fuel's Android build does, whatever the outcome: a
// failed request gives a Response with status -1 and an empty body. A download writes the body
// to the destination file only when the server answers 2xx.
package com.github.kittinunf.fuel.core

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

class Request(private val method: String, path: String, parameters: List<Pair<String, Any?>>) {
    private val query = parameters.joinToString("&") {
        URLEncoder.encode(it.first, "UTF-8") + "=" + URLEncoder.encode(it.second?.toString() ?: "", "UTF-8")
    }
    val url = URL(if (method == "GET" && query.isNotEmpty()) "$path?$query" else path)
    private var destination: ((Response, URL) -> File)? = null
    private var progress: ((Long, Long) -> Unit)? = null

    fun destination(destination: (Response, URL) -> File): Request {
        this.destination = destination
        return this
    }

    fun progress(handler: (readBytes: Long, totalBytes: Long) -> Unit): Request {
        progress = handler
        return this
    }

    /**
     * The handler here receives a kotlin.Result, unlike Fuel 1.x, whose response handler receives
     * its own Result<ByteArray, FuelError>.
     */
    fun response(handler: (Request, Response, Result<ByteArray>) -> Unit): Request {
        executor.execute {
            var response = Response(url)
            val result = try {
                response = perform()
                if (response.statusCode in 200..299) Result.success(response.data)
                else Result.failure(IOException("HTTP ${response.statusCode} from $url"))
            } catch (e: IOException) {
                Result.failure(e)
            }
            Handler(Looper.getMainLooper()).post { handler(this, response, result) }
        }
        return this
    }

    private fun perform(): Response {
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            if (method == "POST") {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(query.toByteArray()) }
            }
            val status = connection.responseCode
            val stream: InputStream? = if (status in 200..299) connection.inputStream else connection.errorStream
            val total = connection.contentLengthLong
            val target = destination
            if (target != null && status in 200..299) {
                val file = target(Response(url, status), url)
                file.outputStream().use { out -> stream?.use { copy(it, out::write, total) } }
                return Response(url, status)
            }
            val body = java.io.ByteArrayOutputStream()
            stream?.use { copy(it, body::write, total) }
            return Response(url, status, body.toByteArray())
        } finally {
            connection.disconnect()
        }
    }

    private fun copy(input: InputStream, write: (ByteArray, Int, Int) -> Unit, total: Long) {
        val buffer = ByteArray(8192)
        var read = 0L
        while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            write(buffer, 0, n)
            read += n
            progress?.invoke(read, total)
        }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool { Thread(it, "fuel").apply { isDaemon = true } }
    }
}
