/*
 * Turns any failure from a request into a user-facing message and a coarse category. resolveResult
 * walks the cause chain once and tries typed checks in a fixed priority, then falls back to
 * keyword matching over every message in the chain. Each branch only picks an AppErrorCode.
 * buildResult then asks AppErrorPresenter for both the text and the category, and resolve is a
 * shortcut that keeps only the text.
 */
package com.jalvirix.rumian.core.network

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.HashSet
import retrofit2.HttpException

object RequestErrorMessageResolver {

    /**
     * defaultMessage is passed through unchanged, and AppErrorPresenter decides when it is used.
     */
    fun resolve(
        throwable: Throwable?,
        defaultMessage: String = "请求失败"
    ): String {
        return resolveResult(throwable, defaultMessage).message
    }

    fun resolveResult(
        throwable: Throwable?,
        defaultMessage: String = "请求失败"
    ): RequestErrorResult {
        // A missing throwable is treated as UNKNOWN rather than as a failure of the resolver.
        if (throwable == null) {
            return buildResult(AppErrorCode.UNKNOWN, defaultMessage = defaultMessage)
        }

        // The chain starts with throwable itself and is built into a list so it can be scanned
        // several times. The first HttpException anywhere in the chain wins, even over a business
        // exception nearer the top.
        val chain = generateCauseSequence(throwable).toList()
        chain.filterIsInstance<HttpException>().firstOrNull()?.let { httpEx ->
            return buildResult(mapHttpCode(httpEx.code()), defaultMessage = defaultMessage)
        }

        chain.filterIsInstance<ApiBusinessException>().firstOrNull()?.let { bizEx ->
            return mapBusinessCode(bizEx.code, bizEx.message, defaultMessage)
        }

        // A failed DNS lookup counts as no network. It is checked before timeouts, so a chain
        // holding both maps to NETWORK_UNAVAILABLE.
        if (chain.any { it is UnknownHostException }) {
            return buildResult(AppErrorCode.NETWORK_UNAVAILABLE, defaultMessage = defaultMessage)
        }

        // A socket timeout is blamed on the service side, not on the device's connection.
        if (chain.any { it is SocketTimeoutException }) {
            return buildResult(AppErrorCode.SERVICE_UNAVAILABLE, defaultMessage = defaultMessage)
        }

        // Only here does the exception's message decide the outcome. For example, "Network is
        // unreachable" lowercases to a listed phrase and gives NETWORK_UNAVAILABLE, while
        // "Connection refused" matches none and gives SERVICE_UNAVAILABLE.
        chain.filterIsInstance<ConnectException>().firstOrNull()?.let { connEx ->
            val connMsg = connEx.message.orEmpty().lowercase()
            return buildResult(
                if (containsAny(
                        connMsg,
                        "network is unreachable",
                        "no route to host",
                        "unable to resolve host",
                        "failed to resolve",
                        "unreachable"
                    )
                ) {
                    AppErrorCode.NETWORK_UNAVAILABLE
                } else {
                    AppErrorCode.SERVICE_UNAVAILABLE
                },
                defaultMessage = defaultMessage
            )
        }

        // Fall back to keyword matching over all messages in the cause chain
        val simplifiedText = buildString {
            // Null messages add nothing, and the joined text is lowercased once so each check
            // below matches regardless of case.
            append(throwable.message.orEmpty())
            chain.forEach { t ->
                append(" ")
                append(t.message.orEmpty())
            }
        }.lowercase()

        // Messages about a duplicate playlist entry always produce the same fixed business text,
        // whatever the status code.
        if (containsAny(simplifiedText, "已在播单中", "已经在播单中", "重复加入播单", "already in playlist")) {
            return buildResult(AppErrorCode.BUSINESS, businessMessage = "已在播单中", defaultMessage = defaultMessage)
        }
        // Checks run in order and the first hit wins. For example, a text containing both "404"
        // and "timeout" maps to CONTENT_UNAVAILABLE.
        if (containsAny(simplifiedText, "401", "unauthorized")) {
            return buildResult(AppErrorCode.LOGIN_EXPIRED, defaultMessage = defaultMessage)
        }
        if (containsAny(simplifiedText, "403", "forbidden")) {
            return buildResult(AppErrorCode.PERMISSION_DENIED, defaultMessage = defaultMessage)
        }
        if (containsAny(simplifiedText, "404", "410", "not found")) {
            return buildResult(AppErrorCode.CONTENT_UNAVAILABLE, defaultMessage = defaultMessage)
        }
        // Server status codes, refused connections and timeouts all map to SERVICE_UNAVAILABLE.
        // They are tested before the reachability phrases below.
        if (containsAny(
                simplifiedText,
                "503",
                "service unavailable",
                "maintenance",
                "500",
                "502",
                "504",
                "internal server error",
                "bad gateway",
                "gateway timeout",
                "connection refused",
                "econnrefused",
                "timed out",
                "timeout"
            )
        ) {
            return buildResult(AppErrorCode.SERVICE_UNAVAILABLE, defaultMessage = defaultMessage)
        }
        if (containsAny(
                simplifiedText,
                "unknown host",
                "network is unreachable",
                "no route to host",
                "unable to resolve host",
                "failed to resolve",
                "unreachable"
            )
        ) {
            return buildResult(AppErrorCode.NETWORK_UNAVAILABLE, defaultMessage = defaultMessage)
        }

        // Reached only when no typed check and no keyword group matched.
        return buildResult(AppErrorCode.UNKNOWN, defaultMessage = defaultMessage)
    }

    /**
     * Besides the listed codes, any other 5xx status, such as 507, also maps to
     * SERVICE_UNAVAILABLE. An unlisted 4xx, such as 400, gives UNKNOWN.
     */
    private fun mapHttpCode(code: Int): AppErrorCode {
        return when (code) {
            401 -> AppErrorCode.LOGIN_EXPIRED
            403 -> AppErrorCode.PERMISSION_DENIED
            404, 410 -> AppErrorCode.CONTENT_UNAVAILABLE
            500, 502, 503, 504 -> AppErrorCode.SERVICE_UNAVAILABLE
            else -> if (code in 500..599) AppErrorCode.SERVICE_UNAVAILABLE else AppErrorCode.UNKNOWN
        }
    }

    /**
     * A 409 is always a business error: a duplicate-playlist phrase gets the fixed text, and
     * anything else gets the trimmed server message. HTTP-like codes then map as in mapHttpCode.
     * Every other code, such as 1001 or an unlisted 507, becomes BUSINESS carrying the server
     * message.
     */
    private fun mapBusinessCode(
        code: Int,
        message: String?,
        defaultMessage: String
    ): RequestErrorResult {
        val normalizedMessage = message?.trim().orEmpty()
        if (code == 409 && containsAny(normalizedMessage, "已在播单中", "已经在播单中", "重复加入播单", "already in playlist")) {
            return buildResult(AppErrorCode.BUSINESS, businessMessage = "已在播单中", defaultMessage = defaultMessage)
        }
        if (code == 409) {
            return buildResult(AppErrorCode.BUSINESS, businessMessage = normalizedMessage, defaultMessage = defaultMessage)
        }
        return when (code) {
            401 -> buildResult(AppErrorCode.LOGIN_EXPIRED, defaultMessage = defaultMessage)
            403 -> buildResult(AppErrorCode.PERMISSION_DENIED, defaultMessage = defaultMessage)
            404, 410 -> buildResult(AppErrorCode.CONTENT_UNAVAILABLE, defaultMessage = defaultMessage)
            500, 502, 503, 504 -> buildResult(AppErrorCode.SERVICE_UNAVAILABLE, defaultMessage = defaultMessage)
            else -> buildResult(AppErrorCode.BUSINESS, businessMessage = normalizedMessage, defaultMessage = defaultMessage)
        }
    }

    /**
     * Message and category are always derived from the same code, so the two can never disagree.
     */
    private fun buildResult(
        code: AppErrorCode,
        businessMessage: String? = null,
        defaultMessage: String
    ): RequestErrorResult {
        return RequestErrorResult(
            message = AppErrorPresenter.message(code, businessMessage, defaultMessage),
            category = AppErrorPresenter.category(code)
        )
    }

    // Walks the cause chain, stopping on cycles
    private fun generateCauseSequence(error: Throwable) = sequence {
        val seen = HashSet<Throwable>()
        var current: Throwable? = error
        while (current != null && seen.add(current)) {
            yield(current)
            current = current.cause
        }
    }

    /**
     * Both sides are lowercased and a null source becomes empty, so a missing message never
     * matches.
     */
    private fun containsAny(source: String?, vararg keywords: String): Boolean {
        val text = source.orEmpty().lowercase()
        return keywords.any { text.contains(it.lowercase()) }
    }
}
