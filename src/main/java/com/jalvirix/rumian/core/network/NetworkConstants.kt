package com.jalvirix.rumian.core.network

object NetworkConstants {
    /**
     * Keep the trailing slash. executeRefresh appends a path that has no leading slash.
     * The system property rumian.baseUrl, when set, points it at another server (the local
     * replacement server for runs and tests).
     */
    val BASE_URL: String
        get() = System.getProperty("rumian.baseUrl") ?: "https://api.service-host.example/"
}
