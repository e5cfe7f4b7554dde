/*
 * Describes one icon font by id with optional font file URLs; Gson accepts each URL under its
 * camelCase or snake_case key.
 */
package com.jalvirix.rumian.core.network.dto

import com.google.gson.annotations.SerializedName

data class IconfontDto(
    val id: Long,
    @SerializedName(value = "ttfUrl", alternate = ["ttf_url"]) val ttfUrl: String? = null,
    @SerializedName(value = "woff2Url", alternate = ["woff2_url"]) val woff2Url: String? = null,
)
