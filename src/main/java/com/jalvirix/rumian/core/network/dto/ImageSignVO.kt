/*
 * Holds the fields of a signed image download description, such as URL, cache key, expiry and
 * availability; every field is nullable and defaults to null, so callers must check each before
 * use.
 */
package com.jalvirix.rumian.core.network.dto

data class ImageSignVO(
    val resourceType: String? = null,
    val resourceId: Long? = null,
    val version: Int? = null,
    val downloadUrl: String? = null,
    val cacheKey: String? = null,
    val expiresIn: Long? = null,
    val ext: String? = null,
    val contentType: String? = null,
    val canCache: Boolean? = null,
    val available: Boolean? = null,
    val message: String? = null,
)
