/*
 * Coarse class of a failed request, chosen by AppErrorPresenter.category.
 */
package com.jalvirix.rumian.core.network

enum class RequestErrorCategory {
    NETWORK,
    SERVER,
    OTHER
}
