/*
 * Topic with sort, priority, time-period code and nested items; each field is nullable, defaulting
 * to null.
 */
package com.jalvirix.rumian.core.network.dto

data class AppTopicDto(
    val id: Long? = null,
    val topicId: Long? = null,
    val name: String? = null,
    val subtitle: String? = null,
    val sort: Int? = null,
    val priority: Int? = null,
    val timePeriodCode: String? = null,
    val items: List<AppTopicItemDto>? = null,
)
