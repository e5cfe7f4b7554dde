/*
 * Holds a list of home topics together with the cache time in milliseconds, nullable local minute
 * and weekday, and a time bucket with its label.
 */
package com.jalvirix.rumian.data.repository.home

import com.jalvirix.rumian.core.network.dto.AppTopicDto

internal data class HomeTopicCacheSnapshot(
    val topics: List<AppTopicDto>,
    val cachedAtMs: Long,
    val localMinute: Int?,
    val weekday: Int?,
    val timeBucket: String,
    val timeBucketLabel: String,
)
