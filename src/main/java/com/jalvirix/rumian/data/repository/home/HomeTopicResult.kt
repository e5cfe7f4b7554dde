/*
 * Holds fetched home topics, whether they came from cache, when cached, and time-bucket code and
 * label.
 */
package com.jalvirix.rumian.data.repository.home

import com.jalvirix.rumian.core.network.dto.AppTopicDto

data class HomeTopicResult(
    val topics: List<AppTopicDto>,
    val fromCache: Boolean,
    val cachedAtMs: Long?,
    val timeBucket: String,
    val timeBucketLabel: String
)
