/*
 * Turns a media3 PlaybackException into a user-facing message by choosing an AppErrorCode and
 * passing it, with one fixed default message, to AppErrorPresenter.message. resolve walks the
 * exception's cause chain once into a list. It then tries typed checks in order: an HTTP response
 * code, an unknown host, a socket timeout and a connect failure. Only after those does it fall
 * back to keyword matching over the lowercased messages of the whole chain. The first check that
 * matches decides the code, so when several causes are present the order of the checks sets which
 * one wins.
 */
package com.jalvirix.rumian.capability.playback.manager

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import com.jalvirix.rumian.core.network.AppErrorCode
import com.jalvirix.rumian.core.network.AppErrorPresenter
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

object PlaybackErrorMessageResolver {
    fun resolve(error: PlaybackException?): String {
        // A null error has nothing to inspect and goes straight to UNKNOWN.
        if (error == null) {
            return AppErrorPresenter.message(
                code = AppErrorCode.UNKNOWN,
                defaultMessage = "加载失败，请稍后重试",
            )
        }

        // The list starts with the error itself, and it is built once so each check below can scan
        // it without walking the chain again.
        val causes = error.causeSequence().toList()

        // Checked first, so a response-code exception anywhere in the chain wins over any network
        // cause found below; only the first one in the chain is used.
        causes.filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
            .firstOrNull()
            ?.let { httpError ->
                return AppErrorPresenter.message(
                    code = mapHttpCode(httpError.responseCode),
                    defaultMessage = "加载失败，请稍后重试",
                )
            }

        if (causes.any { it is UnknownHostException }) {
            return AppErrorPresenter.message(
                code = AppErrorCode.NETWORK_UNAVAILABLE,
                defaultMessage = "加载失败，请稍后重试",
            )
        }

        if (causes.any { it is SocketTimeoutException }) {
            return AppErrorPresenter.message(
                code = AppErrorCode.SERVICE_UNAVAILABLE,
                defaultMessage = "加载失败，请稍后重试",
            )
        }

        // For a connect failure, the message decides the code: any of the listed reachability
        // phrases gives NETWORK_UNAVAILABLE, and anything else, including a null message, gives
        // SERVICE_UNAVAILABLE.
        causes.filterIsInstance<ConnectException>().firstOrNull()?.let { connectException ->
            val connectMessage = connectException.message.orEmpty().lowercase()
            val code = when {
                connectMessage.containsAny(
                    "network is unreachable",
                    "no route to host",
                    "unable to resolve host",
                    "failed to resolve",
                    "unreachable",
                ) -> AppErrorCode.NETWORK_UNAVAILABLE

                else -> AppErrorCode.SERVICE_UNAVAILABLE
            }
            return AppErrorPresenter.message(
                code = code,
                defaultMessage = "加载失败，请稍后重试",
            )
        }

        // Fallback used when no typed cause matched: the messages of every element in the chain
        // are joined with spaces, and null messages add nothing.
        val text = buildString {
            append(error.message.orEmpty())
            causes.forEach { throwable ->
                append(" ")
                append(throwable.message.orEmpty())
            }
        }.lowercase()

        // Groups are tried top to bottom, so a message such as "failed to connect: network is
        // unreachable" hits the first group and yields SERVICE_UNAVAILABLE, not
        // NETWORK_UNAVAILABLE.
        return when {
            text.containsAny(
                "timed out",
                "timeout",
                "unable to connect",
                "failed to connect",
            ) -> {
                AppErrorPresenter.message(AppErrorCode.SERVICE_UNAVAILABLE, defaultMessage = "加载失败，请稍后重试")
            }

            text.containsAny(
                "network is unreachable",
                "unreachable",
                "unknown host",
                "no route to host",
                "unable to resolve host",
                "failed to resolve",
            ) -> {
                AppErrorPresenter.message(AppErrorCode.NETWORK_UNAVAILABLE, defaultMessage = "加载失败，请稍后重试")
            }

            text.containsAny(
                "503",
                "service unavailable",
                "maintenance",
                "500",
                "502",
                "504",
                "internal server error",
                "bad gateway",
                "gateway timeout",
            ) -> {
                AppErrorPresenter.message(AppErrorCode.SERVICE_UNAVAILABLE, defaultMessage = "加载失败，请稍后重试")
            }

            text.containsAny(
                "404",
                "410",
                "not found",
                "403",
                "forbidden",
                "unauthorized",
            ) -> {
                AppErrorPresenter.message(AppErrorCode.CONTENT_UNAVAILABLE, defaultMessage = "加载失败，请稍后重试")
            }

            else -> AppErrorPresenter.message(AppErrorCode.UNKNOWN, defaultMessage = "加载失败，请稍后重试")
        }
    }

    /**
     * Explicit codes come first and the ranges catch the rest: 429 falls in 400..499 and gives
     * CONTENT_UNAVAILABLE, 599 gives SERVICE_UNAVAILABLE, and a 3xx or any other code outside
     * 400..599 gives UNKNOWN.
     */
    private fun mapHttpCode(code: Int): AppErrorCode {
        return when (code) {
            404, 410 -> AppErrorCode.CONTENT_UNAVAILABLE
            401, 403 -> AppErrorCode.CONTENT_UNAVAILABLE
            500, 502, 503, 504 -> AppErrorCode.SERVICE_UNAVAILABLE
            in 400..499 -> AppErrorCode.CONTENT_UNAVAILABLE
            in 500..599 -> AppErrorCode.SERVICE_UNAVAILABLE
            else -> AppErrorCode.UNKNOWN
        }
    }

    // Yields the exception and its causes, stopping if the chain loops back on itself.
    private fun PlaybackException.causeSequence(): Sequence<Throwable> = sequence {
        var current: Throwable? = this@causeSequence
        val visited = HashSet<Throwable>()
        while (current != null && visited.add(current)) {
            yield(current)
            current = current.cause
        }
    }

    /**
     * Both the receiver and each marker are lowercased, so callers may pass text in any case; with
     * no markers the result is false.
     */
    private fun String.containsAny(vararg markers: String): Boolean {
        val value = lowercase()
        return markers.any { marker -> value.contains(marker.lowercase()) }
    }
}
