/*
 * Immutable holder pairing a nullable default mentor id with a mentor count.
 */
package com.jalvirix.rumian.data.repository.content

data class ContentDetailRefreshResult(
    val defaultMentorId: Long?,
    val mentorCount: Int
)
