/*
 * Holds a dataset's version and minDeltaVersion, both defaulting to zero.
 */
package com.jalvirix.rumian.core.network.dto

data class ContentManifestItemDto(
    val version: Int = 0,
    val minDeltaVersion: Int = 0
)
