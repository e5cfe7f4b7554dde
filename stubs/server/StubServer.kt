// Replacement for the app's backend, for runs and tests: a small server on loopback that answers the
// calls of core/network/ApiService.kt and BreathingApiService.kt (paths under api/app/) in the
// envelopes of core/network/dto, keeps per-user state, and serves the audio, images and icon font its
// answers point at. Start it alone with `stubs.StubServerKt [port] [dataDir]` (port 8787 by default).
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Who may call a route: anyone (login, refresh), anyone but a stale token (catalogue), or a signed-in user. */
enum class Access { NONE, OPTIONAL, USER }

class Call(
    val query: Map<String, String>,
    val params: Map<String, String>,
    val body: JsonObject,
    private val signedIn: User?,
    val token: String?,
) {
    val user: User get() = signedIn ?: error("route needs a user")
    val userOrNull: User? get() = signedIn

    fun q(name: String): String? = query[name]?.takeIf { it.isNotBlank() }
    fun qInt(name: String): Int? = q(name)?.toIntOrNull()
    fun qLong(name: String): Long? = q(name)?.toLongOrNull()
    fun p(name: String): String = params.getValue(name)
}

class Reply(val status: Int, val body: Any?, val contentType: String = "application/json; charset=utf-8")

class Route(val method: String, path: String, val access: Access, val handle: (Call) -> Reply) {
    val parts = path.split("/")
}

class StubServer(private val dataDir: File? = null) {
    internal val catalogue = Catalogue.load()
    internal val store = Store.load(dataDir)
    internal var baseUrl = ""
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val lock = Any()
    private val api = Api(this)
    private val routes = api.routes()
    private var server: HttpServer? = null

    /** Starts on 127.0.0.1 (0 picks a free port) and returns the base URL the app's Retrofit takes. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> exchange.use { answer(it) } }
        http.executor = Executors.newCachedThreadPool { Thread(it, "stub-backend").apply { isDaemon = true } }
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        (server?.executor as? ExecutorService)?.shutdown()
        server = null
    }

    /** Sets a user's server-side VIP record (for tests; no endpoint does this). */
    fun setVip(userId: Long, vip: Boolean, days: Int = 30) = synchronized(lock) {
        val user = store.users.first { it.id == userId }
        user.vipExpireAt = if (vip) System.currentTimeMillis() + days * DAY_MS else 0L
        user.vipType = if (vip) "VIP" else null
        store.save(dataDir)
    }

    /** Lets every access token (and, if asked, every refresh token) run out now (for tests). */
    fun expireTokens(includeRefresh: Boolean = false) = synchronized(lock) {
        store.tokens.filter { it.kind == ACCESS || includeRefresh }.forEach { it.expiresAt = 0L }
        store.save(dataDir)
    }

    internal fun url(path: String) = baseUrl + path

    internal fun issueTokens(user: User): Pair<Token, Token> {
        val now = System.currentTimeMillis()
        store.tokens.removeAll { it.expiresAt <= now }
        val access = Token(newSecret(), user.id, ACCESS, now + ACCESS_TTL_S * 1000)
        val refresh = Token(newSecret(), user.id, REFRESH, now + REFRESH_TTL_S * 1000)
        store.tokens += listOf(access, refresh)
        return access to refresh
    }

    private fun newSecret() = UUID.randomUUID().toString().replace("-", "")

    private fun answer(exchange: HttpExchange) {
        val reply = synchronized(lock) {
            try {
                dispatch(exchange)
            } catch (e: Exception) {
                Reply(500, mapOf("code" to 500, "msg" to (e.message ?: e.javaClass.simpleName)))
            }
        }
        val bytes = when (val body = reply.body) {
            is ByteArray -> body
            is File -> body.readBytes()
            else -> gson.toJson(body).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        val head = exchange.requestMethod == "HEAD"
        exchange.sendResponseHeaders(reply.status, if (head) -1 else bytes.size.toLong())
        if (!head) exchange.responseBody.write(bytes)
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val segments = exchange.requestURI.rawPath.trim('/').split("/").map { URLDecoder.decode(it, "UTF-8") }
        if (segments.firstOrNull() == "files") return api.file(segments.drop(1))
        if (segments.size < 3 || segments[0] != "api" || segments[1] != "app") return notFound()
        val path = segments.drop(2)
        val method = exchange.requestMethod
        for (route in routes) {
            if (route.method != method || route.parts.size != path.size) continue
            val params = mutableMapOf<String, String>()
            val matches = route.parts.indices.all { i ->
                val part = route.parts[i]
                if (part.startsWith("{")) {
                    params[part.trim('{', '}')] = path[i]; true
                } else part == path[i]
            }
            if (!matches) continue
            val token = exchange.requestHeaders.getFirst("Authorization")
                ?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }
            var user: User? = null
            if (route.access != Access.NONE) {
                if (token == null && route.access == Access.USER) return unauthorized()
                if (token != null) {
                    val found = store.tokens.find { it.value == token && it.kind == ACCESS }
                    if (found == null || found.expiresAt <= System.currentTimeMillis()) return unauthorized()
                    user = store.users.find { it.id == found.userId } ?: return unauthorized()
                }
            }
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val reply = route.handle(Call(query(exchange.requestURI.rawQuery), params, body, user, token))
            if (method != "GET") store.save(dataDir)
            return reply
        }
        return notFound()
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&")
        .filter { it.isNotEmpty() }
        .associate {
            val key = it.substringBefore("=")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    private fun unauthorized() = Reply(401, mapOf("code" to 401, "msg" to "登录已过期，请重新登录"))

    internal fun notFound() = Reply(404, mapOf("code" to 404, "msg" to "not found"))

    companion object {
        internal const val ACCESS = "access"
        internal const val REFRESH = "refresh"
        internal const val ACCESS_TTL_S = 2 * 3600L
        internal const val REFRESH_TTL_S = 30 * 24 * 3600L
        internal const val DAY_MS = 24 * 3600 * 1000L
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(1)?.let(::File))
    val url = server.start(args.getOrNull(0)?.toInt() ?: 8787)
    println("stub backend at $url")
    Thread.currentThread().join()
}
