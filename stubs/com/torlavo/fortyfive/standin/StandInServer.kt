/*
 * STAND-IN, not the product's server: the real API can't be had here, so this small HTTP server
 * answers every path the app calls, from an in-memory store, on 127.0.0.1 and a free port. It is
 * compiled as test code (the app doesn't ship it); the tests and the start command run it and
 * point the app's address setting (SessionStore's api_base) at baseUrl.
 *
 * Wire format, as the app's ApiClient expects it: "Authorization: Bearer <token>"; success is
 * HTTP 200 with {"data": …}; failure is the status with {"message": "<Chinese text>",
 * "required_entitlements": […]}. A missing or unknown token answers 401. Each area of the app
 * registers its paths in a file of its own (AccountRoutes.kt, …).
 */
package com.torlavo.fortyfive.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/** Thrown by a handler to answer with status and a Chinese message. */
class Refusal(val status: Int, message: String, val requiredEntitlements: List<String> = emptyList()) : Exception(message)

/** A handler's answer served as a plain web page instead of the JSON envelope (the stand-in payment and name-card pages). */
class StandInPage(val html: String)

class Call(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val body: JSONObject,
    private val signedIn: StandInStore.User?,
) {
    /** The signed-in user; 401 without a known token. */
    val user: StandInStore.User
        get() = signedIn ?: throw Refusal(401, "登录已失效，请重新登录。")

    fun queryInt(name: String): Int = query[name]?.toIntOrNull() ?: 0
}

class StandInServer {
    val store = StandInStore()
    private val routes = mutableMapOf<String, Call.() -> Any?>()
    private var http: HttpServer? = null

    val baseUrl: String
        get() = "http://127.0.0.1:${http!!.address.port}"

    init {
        accountRoutes()
        homeRoutes()
        learningRoutes()
        examRoutes()
        customerRoutes()
        workRoutes()
        lifeStyleRoutes()
        aiCoachRoutes()
        meetingRoutes()
        teamRoutes()
        addressRoutes()
        aiRoutes()
        commerceRoutes()
        externalOrderRoutes()
    }

    /** Registers a handler; it returns the value of "data" (usually a JSONObject). */
    fun route(method: String, path: String, handler: Call.() -> Any?) {
        routes["$method $path"] = handler
    }

    fun start(port: Int = 0): StandInServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> answer(exchange) }
        server.executor = Executors.newFixedThreadPool(4)
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun answer(exchange: HttpExchange) {
        val (status, body) = try {
            val uri = exchange.requestURI
            val handler = routes["${exchange.requestMethod} ${uri.path}"]
                ?: throw Refusal(404, "内容不存在或已移除。")
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").trim()
            val data = synchronized(store) {
                val call = Call(
                    exchange.requestMethod,
                    uri.path,
                    parseQuery(uri.rawQuery),
                    if (text.isBlank()) JSONObject() else JSONObject(text),
                    store.userByToken(token),
                )
                handler(call)
            }
            200 to (data as? StandInPage ?: JSONObject().put("data", data ?: JSONObject()))
        } catch (refusal: Refusal) {
            refusal.status to JSONObject().put("message", refusal.message)
                .put("required_entitlements", JSONArray(refusal.requiredEntitlements))
        } catch (error: Exception) {
            println("stand-in: ${exchange.requestMethod} ${exchange.requestURI} failed: $error")
            500 to JSONObject().put("message", "服务暂时不可用。")
        }
        val bytes = ((body as? StandInPage)?.html ?: body.toString()).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", if (body is StandInPage) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.contains('=') }.associate { pair ->
            val (key, value) = pair.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}

/** Runs the stand-in alone, on the port given as the first argument (8045 when none). */
fun main(args: Array<String>) {
    val server = StandInServer().start(args.firstOrNull()?.toInt() ?: 8045)
    println("stand-in API server at ${server.baseUrl}")
}
