// Stand-in for the app's servers, so that tests and the start command run without them: the
// MyCBTApp API (ApiClient.BASE_URL, all of ApiService), the questions server (questions.php), the
// results server (submit_result.php), the notifications script (NotificationApiClient) and the
// app-update download. It is not part of the app: it is compiled with the tests and runs in their
// JVM on 127.0.0.1, and its data are the JSON files in stubs/data.
package com.galvira.mycbtapp.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors

object StubServer {
    /** The app's setting (network/ServerUrl.kt): it replaces scheme and host of every server URL. */
    private const val SERVER_PROPERTY = "mycbtapp.server"

    /** Where a started stand-in is recorded, so a second class loader (Robolectric's) reuses it. */
    private const val STARTED_PROPERTY = "mycbtapp.stubs.url"

    /** A path that a test makes fail with HTTP 500, shared by every class loader like the URL. */
    private const val FAILING_PROPERTY = "mycbtapp.stubs.failing"

    private const val PING_PATH = "/stubs/ping"
    private const val PING_ANSWER = "mycbtapp stand-in"

    /**
     * Starts the stand-in once per JVM on a free loopback port, points the app's setting at it
     * and returns its URL ("http://127.0.0.1:PORT"). Called again, from any class loader, it
     * returns the running one.
     */
    // The lock is the property's name: a string constant is one object in the whole JVM, shared
    // by every class loader.
    fun start(): String = synchronized(STARTED_PROPERTY) {
        val running = System.getProperty(STARTED_PROPERTY)
        if (running != null && answers(running)) {
            System.setProperty(SERVER_PROPERTY, running)
            running
        } else {
            startServer()
        }
    }

    /** Set by a test to make one path (without its query) fail with HTTP 500; null for none. */
    var failingPath: String?
        get() = System.getProperty(FAILING_PROPERTY)
        set(path) {
            if (path == null) System.clearProperty(FAILING_PROPERTY) else System.setProperty(FAILING_PROPERTY, path)
        }

    private fun startServer(): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        val url = "http://127.0.0.1:${server.address.port}"
        server.createContext("/") { exchange -> handle(exchange, url) }
        // One thread answers every request in turn, so the endpoints' stores need no locking.
        server.executor = Executors.newSingleThreadExecutor { task ->
            Thread(task, "mycbtapp-stand-in").apply { isDaemon = true }
        }
        // The server's dispatcher thread takes its daemon flag from the thread that starts it, so
        // a daemon starter lets the JVM end when the tests or the app are done.
        val starter = Thread { server.start() }.apply { isDaemon = true }
        starter.start()
        starter.join()
        System.setProperty(STARTED_PROPERTY, url)
        System.setProperty(SERVER_PROPERTY, url)
        return url
    }

    private fun answers(url: String): Boolean = try {
        val connection = URL(url + PING_PATH).openConnection() as HttpURLConnection
        connection.connectTimeout = 1000
        connection.readTimeout = 2000
        try {
            connection.responseCode == 200 &&
                connection.inputStream.bufferedReader().use { it.readText() } == PING_ANSWER
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        false
    }

    /** Each endpoint by the last segment of its path, whatever server the app thinks it calls. */
    private val endpoints: Map<String, (Call) -> Reply> = mapOf(
        "create_student.php" to post(Accounts::createStudent),
        "login_student.php" to post(Accounts::loginStudent),
        "check_activation.php" to post(Accounts::checkActivation),
        "activate_pin.php" to post(Accounts::activatePin),
        "sessions.php" to get(Exams::sessions),
        "get_session_topics.php" to get(Exams::sessionTopics),
        "mock_sessions.php" to get(Exams::mockSessions),
        "final_sessions.php" to get(Exams::finalSessions),
        "questions.php" to get(Exams::questions),
        "submit_result.php" to post(Exams::submitResult),
        "sync_result_performance.php" to post(Results::syncResultPerformance),
        "get_ranking.php" to get(Results::ranking),
        "get_literature_chapters.php" to get(Literature::chapters),
        "get_literature_chapter.php" to get(Literature::chapter),
        "get_literature_questions.php" to get(Literature::questions),
        "get_pin_checker_prices.php" to get(Billing::pinCheckerPrices),
        "utme_prices.php" to get(Billing::utmePrices),
        "create_pin_checker_transaction.php" to post(Billing::createPinCheckerTransaction),
        "verify_pin_checker_transaction.php" to get(Billing::verifyPinCheckerTransaction),
        "create_utme_transaction.php" to post(Billing::createUtmeTransaction),
        "verify_utme_transaction.php" to get(Billing::verifyUtmeTransaction),
        "material_initialize.php" to post(Billing::materialInitialize),
        "mycbtapp-latest.apk" to get(::appUpdate)
    )

    private fun route(call: Call): Reply {
        val last = call.path.substringAfterLast('/')
        return when {
            call.path == PING_PATH -> Reply(200, PING_ANSWER.toByteArray(), "text/plain; charset=utf-8")
            call.path == failingPath -> throw Refusal(500, "The stand-in was told to fail ${call.path}.")
            call.path.startsWith(Billing.CHECKOUT_PATH) -> Billing.checkoutPage(call)
            // ApiService and NotificationApiService both ask for the base URL itself ("."),
            // choosing the endpoint by its action.
            last.isEmpty() && call.query.containsKey("action") -> when (call.param("action")) {
                "getNotificationUpdates" -> get(::notifications)(call)
                else -> throw Refusal(400, "Unknown action: ${call.param("action")}")
            }
            else -> endpoints[last]?.invoke(call)
                ?: throw Refusal(404, "No such endpoint on the stand-in: ${call.path}")
        }
    }

    private fun handle(exchange: HttpExchange, baseUrl: String) {
        try {
            val reply = try {
                route(
                    Call(
                        method = exchange.requestMethod.uppercase(),
                        path = exchange.requestURI.path,
                        query = parseQuery(exchange.requestURI.rawQuery),
                        rawBody = exchange.requestBody.readBytes().toString(Charsets.UTF_8),
                        baseUrl = baseUrl
                    )
                )
            } catch (refusal: Refusal) {
                json(refusal.status, "success" to false, "message" to refusal.message)
            } catch (error: Exception) {
                json(500, "success" to false, "message" to "Stand-in error: $error")
            }
            exchange.responseHeaders.set("Content-Type", reply.contentType)
            if (exchange.requestMethod.equals("HEAD", ignoreCase = true) || reply.body.isEmpty()) {
                exchange.sendResponseHeaders(reply.status, -1)
            } else {
                exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
                exchange.responseBody.write(reply.body)
            }
        } finally {
            exchange.close()
        }
    }

    private fun parseQuery(rawQuery: String?): Map<String, String> =
        rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val name = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun post(handler: (Call) -> Reply): (Call) -> Reply = { call ->
        if (call.method != "POST") throw Refusal(405, "Use POST for ${call.path}.")
        handler(call)
    }

    private fun get(handler: (Call) -> Reply): (Call) -> Reply = { call ->
        if (call.method != "GET" && call.method != "HEAD") throw Refusal(405, "Use GET for ${call.path}.")
        handler(call)
    }

    /** The notifications script: the notices of notifications.json. */
    private fun notifications(call: Call): Reply {
        val notices = dataFile("notifications.json").list("notifications")
        return ok("message" to "${notices.size} notification(s).", "count" to notices.size, "notifications" to notices)
    }

    /** The app-update download: a small stand-in file where the dashboard looks for the update. */
    private fun appUpdate(call: Call): Reply =
        Reply(200, dataBytes("mycbtapp-latest.apk"), "application/vnd.android.package-archive")
}

/** One request as the endpoints see it. */
internal class Call(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    private val rawBody: String,
    val baseUrl: String
) {
    fun param(name: String): String = query[name]?.trim().orEmpty()

    fun intParam(name: String): Int {
        val value = param(name)
        if (value.isEmpty()) throw Refusal(400, "The query parameter $name is required.")
        return value.toIntOrNull() ?: throw Refusal(400, "The query parameter $name must be a whole number.")
    }

    /** The JSON body; anything else is refused with HTTP 400. */
    val body: JsonObject by lazy {
        val element = try {
            JsonParser.parseString(rawBody)
        } catch (e: Exception) {
            null
        }
        if (element == null || !element.isJsonObject) throw Refusal(400, "The request body must be a JSON object.")
        element.asJsonObject
    }
}

internal class Reply(val status: Int, val body: ByteArray, val contentType: String)

/** Ends an endpoint with {"success": false, "message": …} and the given HTTP status. */
internal class Refusal(val status: Int, override val message: String) : Exception(message)

internal val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

internal fun json(status: Int, vararg fields: Pair<String, Any?>): Reply =
    Reply(status, gson.toJson(linkedMapOf(*fields)).toByteArray(), "application/json; charset=utf-8")

internal fun ok(vararg fields: Pair<String, Any?>): Reply = json(200, "success" to true, *fields)

/** An answer made of success, message and every field of [record], which holds the wire names. */
internal fun okRecord(message: String, record: Any): Reply {
    val answer = JsonObject()
    answer.addProperty("success", true)
    answer.addProperty("message", message)
    for ((name, value) in gson.toJsonTree(record).asJsonObject.entrySet()) answer.add(name, value)
    return Reply(200, gson.toJson(answer).toByteArray(), "application/json; charset=utf-8")
}

internal fun dataBytes(name: String): ByteArray =
    (StubServer::class.java.getResourceAsStream("/stubs/$name")
        ?: error("The stand-in's data file stubs/data/$name is not on the class path."))
        .use { it.readBytes() }

internal fun dataFile(name: String): JsonObject =
    JsonParser.parseString(dataBytes(name).toString(Charsets.UTF_8)).asJsonObject

internal fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

internal fun money(amount: Double): String = "NGN %,.2f".format(amount)

/** A text field, trimmed; "" when it is missing, null or not a string or number. */
internal fun JsonObject.text(name: String): String {
    val element: JsonElement? = get(name)
    return if (element != null && element.isJsonPrimitive) element.asString.trim() else ""
}

internal fun JsonObject.int(name: String): Int? {
    val element: JsonElement? = get(name)
    return if (element != null && element.isJsonPrimitive && element.asJsonPrimitive.isNumber) element.asInt else null
}

internal fun JsonObject.number(name: String): Double? {
    val element: JsonElement? = get(name)
    return if (element != null && element.isJsonPrimitive && element.asJsonPrimitive.isNumber) element.asDouble else null
}

internal fun JsonObject.list(name: String): List<JsonObject> =
    (get(name) as? JsonArray)?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()

internal fun JsonObject.texts(name: String): List<String> =
    (get(name) as? JsonArray)?.filter { it.isJsonPrimitive }?.map { it.asString.trim() }.orEmpty()

/** Refuses, with [status], the first of [fields] (wire name to label) that is blank. */
internal fun JsonObject.requireText(status: Int, vararg fields: Pair<String, String>) {
    for ((name, label) in fields) {
        if (text(name).isEmpty()) throw Refusal(status, "$label is required.")
    }
}
