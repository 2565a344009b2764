// Stand-in for the web service that the app reads, its login page and the app's config endpoint,
// none of which can be had here. Every answer is computed from data.json beside this file; the
// media files are served from media/. Run it by itself with a port, or from the launcher and tests.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class StubServer(port: Int, private val dir: File = File("stubs/server")) {

    /** The users with their posts, stories and comments, the page size and the app's config. */
    val data: JsonObject = JsonParser.parseString(File(dir, "data.json").readText()).asJsonObject

    private val sessions = ConcurrentHashMap.newKeySet<String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "text/plain", e.toString().toByteArray())
            }
        }
    }

    fun start() = server.start()

    private fun users() = data.getAsJsonArray("users").map { it.asJsonObject }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = form(exchange.requestURI.rawQuery)
        val pageSize = data.get("pageSize").asInt
        when {
            path == "/config" -> json(exchange, data.get("config"))
            path == "/login" -> login(exchange)
            path == "/search" -> {
                val text = query["q"].orEmpty().lowercase()
                val results = JsonArray()
                users().filter { text.isNotEmpty() && (it.text("username") + "\n" + it.text("fullName")).lowercase().contains(text) }
                        .forEach { user -> results.add(JsonObject().also { hit -> listOf("userId", "username", "fullName").forEach { hit.addProperty(it, user.text(it)) } }) }
                json(exchange, JsonObject().also { it.add("results", results) })
            }
            path == "/feed" -> {
                val user = users().firstOrNull { it.text("userId") == query["id"] }
                val answer = JsonObject()
                val posts = JsonArray()
                answer.add("feedModels", posts)
                if (user != null && user.get("private").asBoolean && cookie(exchange, "sessionid").orEmpty() !in sessions) {
                    answer.addProperty("isLoginRequired", true)
                } else if (user != null) {
                    val all = user.getAsJsonArray("posts").map { it.asJsonObject }
                    val page = all.drop(all.indexOfFirst { it.text("id") == query["cursor"] } + 1).take(pageSize)
                    page.forEach { posts.add(media(it)) }
                    answer.addProperty("nextCursor", page.lastOrNull()?.text("id") ?: query["cursor"])
                }
                json(exchange, answer)
            }
            path == "/stories" -> {
                val stories = JsonArray()
                users().firstOrNull { it.text("userId") == query["user"] }?.getAsJsonArray("stories")?.forEach { stories.add(media(it.asJsonObject)) }
                json(exchange, stories)
            }
            path == "/comments" -> {
                // oldest first; a page is the pageSize comments just older than the cursor
                val all = users().mapNotNull { it.getAsJsonObject("comments").getAsJsonArray(query["media"]) }.firstOrNull() ?: JsonArray()
                val cursor = query["cursor"].orEmpty()
                val end = if (cursor.isEmpty()) all.size() else maxOf(0, all.indexOfFirst { it.asJsonObject.text("id") == cursor })
                val models = JsonArray()
                all.toList().subList(maxOf(0, end - pageSize), end).forEach { models.add(it) }
                json(exchange, JsonObject().also { it.add("models", models) })
            }
            path.startsWith("/media/") -> {
                val file = File(File(dir, "media"), path.removePrefix("/media/"))
                if (file.isFile) send(exchange, 200, URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream", file.readBytes())
                else send(exchange, 404, "text/plain", "no such file".toByteArray())
            }
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    /** A post or story as the app reads it: url its image, media its video. */
    private fun media(item: JsonObject) = JsonObject().also {
        it.addProperty("id", item.text("id"))
        it.addProperty("url", baseUrl + "media/" + item.text("image"))
        it.addProperty("isVideo", item.has("video"))
        if (item.has("video")) it.addProperty("media", baseUrl + "media/" + item.text("video"))
    }

    /** The form; a known name and password answers with the session cookies. */
    private fun login(exchange: HttpExchange) {
        var message = ""
        if (exchange.requestMethod == "POST") {
            val fields = form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val user = users().firstOrNull { it.text("username") == fields["username"] && it.text("password") == fields["password"] }
            if (user != null) {
                val session = UUID.randomUUID().toString()
                sessions.add(session)
                exchange.responseHeaders.add("Set-Cookie", "sessionid=$session; Path=/")
                exchange.responseHeaders.add("Set-Cookie", "csrftoken=${UUID.randomUUID()}; Path=/")
                exchange.responseHeaders.add("Set-Cookie", "userid=${user.text("userId")}; Path=/")
                send(exchange, 200, "text/html", "<html><body>Logged in as ${user.text("username")}</body></html>".toByteArray())
                return
            }
            message = "<p>Wrong name or password</p>"
        }
        send(exchange, 200, "text/html", ("<html><body>$message<form method=\"post\" action=\"/login\">" +
                "<input name=\"username\"><input name=\"password\" type=\"password\"><button>Log in</button></form></body></html>").toByteArray())
    }

    private fun form(text: String?): Map<String, String> = text.orEmpty().split("&").filter { "=" in it }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun cookie(exchange: HttpExchange, name: String) = exchange.requestHeaders.getFirst("Cookie").orEmpty()
            .split(";").map { it.trim() }.firstOrNull { it.startsWith("$name=") }?.substringAfter("=")

    private fun json(exchange: HttpExchange, value: JsonElement) = send(exchange, 200, "application/json", value.toString().toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8080)
    server.start()
    println("Stand-in server at " + server.baseUrl)
}
