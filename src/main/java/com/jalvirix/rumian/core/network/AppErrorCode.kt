/*
 * Error kinds that AppErrorPresenter maps to messages, categories and login navigation.
 */
package com.jalvirix.rumian.core.network

enum class AppErrorCode {
    NETWORK_UNAVAILABLE,
    SERVICE_UNAVAILABLE,
    LOGIN_EXPIRED,
    PERMISSION_DENIED,
    CONTENT_UNAVAILABLE,
    BUSINESS,
    UNKNOWN
}
