// Stand-in for the festival API server (https://festivalapi.example/), which can't be had here: serves the JSON and media files of a data folder.
package example.festivalapi

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Serves events.php, news.php, goodies.php, report.php and media.php from [dataDir], which holds
 * events.json, news.json, goodies.json and media/<uid>.jpg|mp3|mp4. The files are read again on
 * every request, so a test may change them between requests.
 */
class FestivalApiServer(val dataDir: File, private val port: Int = 0) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val requestLog = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
    private val reportLog = CopyOnWriteArrayList<Map<String, String>>()

    /** "http://127.0.0.1:<port>/", valid after [start]. */
    val url: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    /** Every request in order: endpoint name (e.g. "news.php") and its parameters. */
    val requests: List<Pair<String, Map<String, String>>>
        get() = requestLog.toList()

    /** The parameters of each report.php call, in order. */
    val reports: List<Map<String, String>>
        get() = reportLog.toList()

    fun start(): FestivalApiServer {
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newFixedThreadPool(4)
        httpServer.executor = pool
        httpServer.createContext("/") { exchange -> handle(exchange) }
        httpServer.start()
        server = httpServer
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val endpoint = exchange.requestURI.path.trimStart('/')
            val params = parseForm(exchange.requestURI.rawQuery) +
                parseForm(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
            requestLog.add(endpoint to params)
            val since = params["since"]?.trim()?.toIntOrNull() ?: 0
            when (endpoint) {
                "events.php" -> {
                    val data = readJson("events.json")
                    val reply = JsonObject()
                    reply.add("events", newerThan(data.getAsJsonArray("events"), since))
                    reply.add("categories", data.getAsJsonArray("categories"))
                    reply.add("areas", data.getAsJsonArray("areas"))
                    sendJson(exchange, reply)
                }
                "news.php" -> {
                    val reply = JsonObject()
                    reply.add("news", newerThan(readJson("news.json").getAsJsonArray("news"), since))
                    sendJson(exchange, reply)
                }
                "goodies.php" -> {
                    val data = readJson("goodies.json")
                    val reply = JsonObject()
                    reply.add("groups", data.getAsJsonArray("groups"))
                    reply.add("goodies", newerThan(data.getAsJsonArray("goodies"), since))
                    sendJson(exchange, reply)
                }
                "report.php" -> {
                    reportLog.add(params)
                    val uid = params["uid"] ?: ""
                    val reply = if (uid == "" || uid == "default") {
                        "id_" + UUID.randomUUID().toString().replace("-", "")
                    } else {
                        "ok"
                    }
                    send(exchange, 200, "text/plain; charset=utf-8", reply.toByteArray())
                }
                "media.php" -> sendMedia(exchange, params["uid"] ?: "", params["type"] ?: "")
                else -> send(exchange, 404, "text/plain", ByteArray(0))
            }
        } catch (e: Exception) {
            runCatching { send(exchange, 500, "text/plain; charset=utf-8", e.toString().toByteArray()) }
        } finally {
            exchange.close()
        }
    }

    private fun sendMedia(exchange: HttpExchange, uid: String, type: String) {
        val (extension, contentType) = when (type) {
            "image" -> "jpg" to "image/jpeg"
            "music" -> "mp3" to "audio/mpeg"
            "video" -> "mp4" to "video/mp4"
            else -> "" to ""
        }
        // Only plain names, so a uid can't reach outside the media folder.
        val file = File(File(dataDir, "media"), "$uid.$extension")
        if (extension == "" || !uid.matches(Regex("[A-Za-z0-9_-]+")) || !file.isFile) {
            send(exchange, 404, "text/plain", ByteArray(0))
        } else {
            send(exchange, 200, contentType, file.readBytes())
        }
    }

    private fun readJson(name: String): JsonObject =
        JsonParser().parse(File(dataDir, name).readText(Charsets.UTF_8)).asJsonObject

    private fun newerThan(items: JsonArray, since: Int): JsonArray {
        val result = JsonArray()
        for (item in items) {
            if (item.asJsonObject.get("globalVersion").asInt > since) result.add(item)
        }
        return result
    }

    private fun sendJson(exchange: HttpExchange, reply: JsonObject) =
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().toByteArray(Charsets.UTF_8))

    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        // -1 tells the server there is no body at all.
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1L else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    private fun parseForm(text: String?): Map<String, String> {
        if (text.isNullOrEmpty()) return emptyMap()
        return text.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = if ('=' in pair) pair.substringAfter('=') else ""
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }
}

/** Arguments: port (0 for a free one), data folder. Prints the url and runs until killed. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 0
    val dataDir = File(args.getOrNull(1) ?: "stubs/example/festivalapi/data")
    val server = FestivalApiServer(dataDir, port).start()
    println(server.url)
}
