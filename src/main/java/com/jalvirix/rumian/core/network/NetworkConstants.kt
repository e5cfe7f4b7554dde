package com.jalvirix.rumian.core.network

object NetworkConstants {
    /**
     * Keep the trailing slash. executeRefresh appends a path that has no leading slash.
     */
    val BASE_URL: String
        get() = "https://api.service-host.example/"
}
