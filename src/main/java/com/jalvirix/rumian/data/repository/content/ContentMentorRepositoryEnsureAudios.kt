package com.jalvirix.rumian.data.repository.content

/**
 * Refreshes one mentor's audios for a content item when forced or when the cached rows are older
 * than ttlMs (or missing). Returns false only when a refresh ran and the server refused it; a
 * fresh cache counts as success.
 */
suspend fun ContentMentorRepository.ensureAudios(
    contentType: Int,
    contentId: Long,
    mentorId: Long,
    ttlMs: Long,
    force: Boolean,
): Boolean {
    if (!force && !shouldRefreshAudios(contentType, contentId, mentorId, ttlMs)) return true
    return refreshAudios(contentType, contentId, mentorId)
}
