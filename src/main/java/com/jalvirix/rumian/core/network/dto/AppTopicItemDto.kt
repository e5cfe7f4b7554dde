/*
 * Holds one item of an app topic as parsed from the network; every field is nullable and defaults
 * to null when absent.
 */
package com.jalvirix.rumian.core.network.dto

data class AppTopicItemDto(
    val topicId: Long? = null,
    val topicItemId: Long? = null,
    val id: Long? = null,
    val itemType: Int? = null,
    val sourceType: String? = null,
    val bizType: String? = null,
    val name: String? = null,
    val image: String? = null,
    val contentType: Int? = null,
    val contentId: Long? = null,
    val accessType: Int? = null,
    val sort: Int? = null,
)
