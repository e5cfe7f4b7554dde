/*
 * Gson model of the server's response envelope; data may be null even on success.
 */
package com.jalvirix.rumian.core.network

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String,
    @SerializedName("data")
    val data: T?
)
